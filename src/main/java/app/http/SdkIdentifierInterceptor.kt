package app.http

import com.melvinia.beacon.internal.core.util.SDKInformation
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Names the help component and its version on each request, in the header [HEADER].
 */
class SdkIdentifierInterceptor(private val sdkInformation: SDKInformation) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header(HEADER, "android-${sdkInformation.versionName()}").build())

    companion object {
        const val HEADER = "X-Beacon-Sdk"
    }
}
