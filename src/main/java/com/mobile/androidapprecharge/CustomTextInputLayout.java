/*
 * A text input layout that places its error text at the right/end edge. Whenever errors are turned
 * on, it reads TextInputLayout's private mErrorView field by reflection and changes that
 * TextView's gravity and layout params. If the field is absent or not a TextView, the exception is
 * printed and the error keeps its default placement.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;

public class CustomTextInputLayout extends TextInputLayout {
    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setErrorEnabled(boolean enabled) {
        super.setErrorEnabled(enabled);
        if (!enabled) return;

        try {
            // align the private error view to the end via reflection
            Field mErrorViewField = TextInputLayout.class.getDeclaredField("mErrorView");
            mErrorViewField.setAccessible(true);
            TextView mErrorView = (TextView) mErrorViewField.get(this);
            if (null != mErrorView) {
                mErrorView.setGravity(Gravity.RIGHT);

                // MATCH_PARENT width lets the RIGHT text gravity move the text to the edge, and
                // END gravity places the view at the end of its LinearLayout parent.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.END;
                mErrorView.setLayoutParams(params);
            }

        } catch(Exception e) {
            e.printStackTrace();

        }
    }

}
