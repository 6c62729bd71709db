/*
 * Each text change reports typing and restarts a countdown, and when a countdown runs out without
 * a newer change, not typing is reported. setTyping calls the callback only when the state flips.
 * A burst of keystrokes therefore yields one true and, after secondsToFinish seconds of quiet, one
 * false.
 */
package app.ui.ext

import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher

/**
 * Reports through a callback whenever the user starts typing or has stopped
 * typing for a period of time.
 */
internal class TypingDetector(
  private val isTyping: (Boolean) -> Unit,
  private val secondsToFinish: Long
) : TextWatcher {
  private var typing = false
  private var timer: CountDownTimer? = null

  fun setTyping(value: Boolean) {
    if (typing != value) {
      isTyping(value)
    }
    typing = value
  }

  override fun beforeTextChanged(p0: CharSequence?, start: Int, count: Int, after: Int) {
  }

  override fun onTextChanged(p0: CharSequence?, start: Int, before: Int, count: Int) {
  }

  override fun afterTextChanged(p0: Editable?) {
    setTyping(true)
    // Cancelling the previous timer ensures only the newest countdown can report the end of
    // typing.
    timer?.cancel()
    timer = TypingTimer(secondsToFinish, this).apply {
      start()
    }
  }

  internal class TypingTimer(
    secondsToFinish: Long,
    private val detector: TypingDetector
  ) : CountDownTimer(secondsToFinish * 1000, 1500) {

    override fun onFinish() {
      detector.setTyping(false)
    }

    override fun onTick(millisUntilFinished: Long) {}
  }
}
