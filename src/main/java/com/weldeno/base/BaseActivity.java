/*
 * Activity base that adds typed view lookup by numeric id or by an id name resolved at run time
 * through ViewUtil.
 */
package com.weldeno.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.weldeno.utils.ViewUtil;

public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The cast is unchecked, so a mismatched T surfaces as a ClassCastException at the caller's
     * assignment, not here.
     */
    public <T extends View> T getView(String idName) {
        int resId = ViewUtil.getIdRs(this, idName);
        return (T) findViewById(resId);
    }

    public <T extends View> T getView(int id) {
        return (T) findViewById(id);
    }


}
