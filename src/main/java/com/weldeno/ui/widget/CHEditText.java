/*
 * A labelled text field: a FrameLayout that inflates a layout resolved by name at runtime, pairing
 * an EditText with a description label and a clickable content area. The constructor reads the
 * description text and a password flag from XML attributes, and onFinishInflate wires the children
 * and applies both. The label shows only while the trimmed text is non-empty, and this is
 * rechecked on each focus change and after each edit. The setters and the getter use children
 * found in onFinishInflate, so that method must have run outside edit mode.
 */
package com.weldeno.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CHEditText extends FrameLayout implements View.OnClickListener{
    private String hint;
    private TextView tvDes;
    private View layoutContent;
    private EditText editText;
    /**
     * Read from the pwd attribute, default false; applied once in onFinishInflate.
     */
    private boolean setPwd;
    public CHEditText(Context context,AttributeSet attrs) {
        this(context,attrs,0);
    }

    public CHEditText(Context context,AttributeSet attrs,int def) {
        super(context, attrs,def);
        // Attribute and styleable ids are looked up by name, and getIdentifier gives 0 for a
        // missing name; the styleable value serves as the index into the returned array.
        int attrId=getResId("des","attr");
        TypedArray typedArray=context.obtainStyledAttributes(attrs,new int[]{attrId});
        int styleableId=getResId("edit_des","styleable");
        hint=typedArray.getString(styleableId);
        typedArray.recycle();
        attrId=getResId("pwd","attr");
        typedArray=context.obtainStyledAttributes(attrs,new int[]{attrId});
        styleableId=getResId("edit_pwd","styleable");
        setPwd=typedArray.getBoolean(styleableId,false);
        typedArray.recycle();
        // Inflating here attaches the layout's children to this view, so findViewById in
        // onFinishInflate can reach them.
        onLoadXml();
    }

    private void onLoadXml() {
        int layoutId=getResId("ch_view_edit","layout");
        View.inflate(getContext(),layoutId,this);
    }
    public void setInputType(int type){
        editText.setInputType(type);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout preview the children are not wired, and the fields stay null.
        if(isInEditMode()){
            return;
        }
        layoutContent=getView(getResId("ch_editview_layout_content","id"));
        layoutContent.setOnClickListener(this);
        editText=getView(getResId("ch_editview_edit","id"));
        if(setPwd){
            // The password flag replaces the layout's input type; a later setInputType call
            // replaces it again.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        tvDes=getView(getResId("ch_editview_tv_des","id"));
        tvDes.setText(hint);
        editText.setHint(hint);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Text is trimmed, so whitespace-only input such as three spaces hides the label
                // just as empty text does.
                String val=editText.getText().toString().trim();
                if(TextUtils.isEmpty(val)){
                    tvDes.setVisibility(GONE);
                }else {
                    tvDes.setVisibility(VISIBLE);
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String val=editText.getText().toString().trim();
                if(TextUtils.isEmpty(val)){
                    tvDes.setVisibility(GONE);
                }else {
                    tvDes.setVisibility(VISIBLE);
                }
            }
        });
    }

    public void setHint(String hint) {
        this.hint = hint;
        // Updates both the label and the field's hint, as onFinishInflate does.
        tvDes.setText(hint);
        editText.setHint(hint);
    }

    @Override
    public void onClick(View v) {
        // Taps on the content area move focus to the field.
        editText.requestFocus();
    }

    public void setContentText(String text){
        editText.setText(text);
    }
    public String getContentText(){
        // Returns trimmed text, so surrounding spaces in the field are dropped.
        return editText.getText().toString().trim();
    }

    private int getResId(String name, String type) {
        return getContext().getResources().getIdentifier(name, type, getContext().getPackageName());
    }
    private <T extends View> T getView(int id) {
        return (T) findViewById(id);
    }
}
