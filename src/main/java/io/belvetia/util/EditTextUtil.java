/*
 * Switches an EditText between its error look (red background and red text) and its normal look
 * (plain background and black text). Colors are resolved through the app-wide context, so the
 * view's own context is not needed.
 */
package io.belvetia.util;

import android.widget.EditText;

import androidx.core.content.ContextCompat;

import io.belvetia.App;
import io.belvetia.R;

public class EditTextUtil {

    public static void toErrorField(EditText editText) {
        int c = ContextCompat.getColor(App.getContext(), R.color.red);
        updateBackground(editText, R.drawable.input_red);
        editText.setTextColor(c);
    }

    public static void toNormalField(EditText editText) {
        int c = ContextCompat.getColor(App.getContext(), R.color.black);
        updateBackground(editText, R.drawable.input);
        editText.setTextColor(c);
    }

    /**
     * Setting a background resource replaces the view's padding with the drawable's padding. The
     * current padding is saved first and restored afterwards so the text does not shift when the
     * look toggles.
     */
    private static void updateBackground(EditText editText, int drawableId) {
        int paddingStart = editText.getPaddingLeft();
        int paddingTop = editText.getPaddingTop();
        int paddingEnd = editText.getPaddingRight();
        int paddingBottom = editText.getPaddingBottom();
        editText.setBackgroundResource(drawableId);
        editText.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
    }
}
