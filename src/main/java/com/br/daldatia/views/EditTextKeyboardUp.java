package com.br.daldatia.views;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.KeyEvent;

import io.github.rockerhieu.emojicon.EmojiconEditText;

/**
 * An emoji text field for a window that sits on top of the keyboard. Back would only hide the
 * keyboard and leave the window floating alone, so Back closes activity instead.
 */
public class EditTextKeyboardUp extends EmojiconEditText {

    public AppCompatActivity activity;

    public EditTextKeyboardUp(Context context) {
        super(context);
    }

    public EditTextKeyboardUp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextKeyboardUp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && activity != null) {
            if (event.getAction() == KeyEvent.ACTION_UP)
                activity.finish();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
