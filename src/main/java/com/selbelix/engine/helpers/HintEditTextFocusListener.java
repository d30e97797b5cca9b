package com.selbelix.engine.helpers;

import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;

class HintEditTextFocusListener implements View.OnFocusChangeListener{
    final HintEditText editText;

    HintEditTextFocusListener(HintEditText editText)
    {
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // The hint moves only while the field is empty, so typed text is never overlapped.
        if(hasFocus && TextUtils.isEmpty(editText.getText()))
            editText.minimizeHint(true);
        else if (!hasFocus && TextUtils.isEmpty(editText.getText()))
            editText.restoreHint(true);

        // Validation runs only when focus is lost.
        if(editText.fieldValidator!=null && !hasFocus)
        {
            editText.fieldValidator.validate();
        }
        // A focus colour of 0 turns tinting off. Otherwise, losing focus always reverts to the
        // fixed grey.
        if(editText.editTextFocusColor!=0)
        {
            if(hasFocus)
                editText.editText.getBackground().mutate().setColorFilter(editText.editTextFocusColor, PorterDuff.Mode.SRC_IN);
            else
                editText.editText.getBackground().mutate().setColorFilter(0xff565656, PorterDuff.Mode.SRC_IN);
            editText.editText.invalidate();
        }
    }



}
