/*
 * Runs a block at most once per interval and drops calls that arrive too soon after the last run.
 */
package app.attachments

class Throttler(
  private val minIntervalInMillis: Long = 1000
) {
  private var lastRunTime: Long = 0

  fun throttle(code: () -> Unit) {
    val currentTime = System.currentTimeMillis()
    if (lastRunTime == 0L || currentTime - lastRunTime > minIntervalInMillis) {
      lastRunTime = currentTime
      code()
    }
  }
}
