/*
 * Custom TextView that shows a freshly drawn four-digit code from construction onward and replaces
 * it after each click. getAuthCode returns the code currently on screen, so typed input can be
 * compared against it.
 */
package com.weldeno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Random;

/**
 * Shows a random 4-digit code that the user types back; every click shows a new one.
 */
public class CHAuthCodeView extends TextView {

    private static final Random RANDOM = new Random();
    private String authCode;

    public CHAuthCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        newCode();
    }

    public String getAuthCode() {
        return authCode;
    }

    @Override
    public boolean performClick() {
        // Click listeners run before the code changes, so they still see the old code.
        boolean handled = super.performClick();
        newCode();
        return handled;
    }

    private void newCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        authCode = sb.toString();
        setText(authCode);
    }
}
