/*
 * EditText helpers for cursor placement, focus, and wiring editor, focus and text listeners from
 * lambdas. addTextChangedListener wraps up to three optional lambdas in a TextWatcher, registers
 * it on the field and returns it, so the caller can remove it later. addAfterTextChangedListener
 * builds on it. addTypingListener instead registers a TypingDetector directly through the platform
 * method.
 */
package app.ui.ext

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

internal fun EditText.moveCursorToStart() {
  this.setSelection(0)
}

internal fun EditText.moveCursorToEnd() {
  this.setSelection(this.text.length)
}

internal fun EditText.setTextAndMoveCursor(text: String) {
  setText(text)
  // The cursor index comes from the passed string's length and is placed after the last character.
  setSelection(text.length)
}

internal fun EditText.focusAndShowKeyboard() {
  requestFocus()
  showKeyboard()
}

/**
 * secondsToFinish is how long the field must stay unchanged before isTyping(false) is reported.
 */
internal fun EditText.addTypingListener(secondsToFinish: Long, isTyping: ((Boolean) -> Unit)) =
  this.addTextChangedListener(TypingDetector(isTyping, secondsToFinish))

internal fun EditText.addTextChangedListener(
  beforeChanged: ((CharSequence, start: Int, count: Int, after: Int) -> Unit)? = null,
  onChanged: ((CharSequence, start: Int, before: Int, count: Int) -> Unit)? = null,
  afterChanged: ((Editable) -> Unit)? = null
) =
  object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
      beforeChanged?.invoke(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
      onChanged?.invoke(s, start, before, count)
    }

    override fun afterTextChanged(s: Editable) {
      afterChanged?.invoke(s)
    }
  }.apply { this@addTextChangedListener.addTextChangedListener(this) }

internal fun EditText.addAfterTextChangedListener(action: (Editable) -> Unit) =
  addTextChangedListener(afterChanged = action)

/**
 * By default only the Done action triggers runAction; includeEnterKey also accepts a hardware
 * Enter key press.
 */
internal fun EditText.setOnImeActionListener(
  action: Int = EditorInfo.IME_ACTION_DONE,
  includeEnterKey: Boolean = false,
  runAction: () -> Unit
) {
  setOnEditorActionListener { v, actionId, keyEvent ->
    handleEditorAction(action, includeEnterKey, runAction, v, actionId, keyEvent)
  }
}

private fun handleEditorAction(
  action: Int,
  includeEnterKey: Boolean,
  runAction: () -> Unit,
  v: TextView,
  actionId: Int,
  keyEvent: KeyEvent
): Boolean {
  // Runs on the requested IME action, or on a pressed Enter key when enabled
  if (actionId == action ||
    includeEnterKey &&
    actionId == EditorInfo.IME_NULL &&
    keyEvent.action == KeyEvent.ACTION_DOWN &&
    keyEvent.keyCode == KeyEvent.KEYCODE_ENTER
  ) {
    runAction()
    // Returning true consumes the event; false leaves it to the default editor handling.
    return true
  }
  return false
}

internal fun EditText.setOnFocusChangedListener(runAction: (Boolean) -> Unit) {
  // Assigning the property replaces any focus listener already set on the field.
  onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
    notifyFocusChanged(runAction, v, hasFocus)
  }
}

private fun notifyFocusChanged(runAction: (Boolean) -> Unit, v: View, hasFocus: Boolean) {
  runAction(hasFocus)
}
