/*
 * Configures an OkHttpClient.Builder by build type. Debug builds log full request and response
 * bodies and get 240-second timeouts. Release builds add no logging and use 30 seconds.
 */
package app.util

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

fun OkHttpClient.Builder.addDebugLogging(
  debuggable: Boolean
): OkHttpClient.Builder {
  if (debuggable.not()) return this
  return run {
    val loggingInterceptor =
      HttpLoggingInterceptor().apply { this.level = HttpLoggingInterceptor.Level.BODY }
    addInterceptor(loggingInterceptor)
  }
}

fun OkHttpClient.Builder.applyTimeouts(debuggable: Boolean): OkHttpClient.Builder {
  return this.apply {
    val connectTimeout: Long = if (debuggable) 240 else 30
    val readTimeout: Long = if (debuggable) 240 else 30

    connectTimeout(connectTimeout, TimeUnit.SECONDS)
    readTimeout(readTimeout, TimeUnit.SECONDS)
    // The write timeout reuses the read timeout value.
    writeTimeout(readTimeout, TimeUnit.SECONDS)
  }
}
