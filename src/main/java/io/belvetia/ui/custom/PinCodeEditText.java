/*
 * An edit text that tells a BackspaceListener about each delete press, including when the keyboard
 * deletes through deleteSurroundingText instead of sending key events. It wraps the input
 * connection the base class creates, so all other editing passes through unchanged.
 */
package io.belvetia.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

import io.belvetia.listeners.BackspaceListener;

public class PinCodeEditText extends AppCompatEditText {

    private BackspaceListener backspaceListener;
    public PinCodeEditText(Context context) {
        super(context);
    }

    public PinCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackspaceListener(BackspaceListener backspaceListener) {
        this.backspaceListener = backspaceListener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Passing mutable as true allows the wrapper's target to be replaced later through
        // setTarget.
        return new PinCodeInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    private class PinCodeInputConnection extends InputConnectionWrapper {
        public PinCodeInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only the down half of a key event counts, so one press gives one callback. The event
            // is passed on either way, so the text is still edited, and with no listener set
            // nothing is reported.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_DEL
                    && backspaceListener != null) {
                backspaceListener.onBackspacePressed();
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // a single backspace may arrive as deleteSurroundingText(1, 0); forward it as key events
            if (beforeLength == 1 && afterLength == 0) {
                // Both events go through this wrapper's sendKeyEvent, which fires the listener.
                // The up event is sent only if the down event returned true, and the result is
                // true only when both are accepted.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            // Other lengths, such as a whole word deleted at once, pass through without notifying
            // the listener.
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }
}
