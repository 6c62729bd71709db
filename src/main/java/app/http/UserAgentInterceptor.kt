/*
 * Sets the User-Agent header of every request to the app id, a device and SDK description, and the
 * company name reduced to ASCII. The description is built once, at construction. The app id and
 * company name are read from the datastore on each request, so a change there shows up on the next
 * call.
 */
package app.http

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.util.DeviceInformation
import com.melvinia.beacon.internal.core.util.SDKInformation
import java.text.Normalizer
import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor(
    private val datastore: BeaconDatastore,
    deviceInformation: DeviceInformation,
    sdkInformation: SDKInformation
) : Interceptor {

    /**
     * Produces a string of the form "Android/<sdk version> (<brand>; <model>; Android <os
     * version>)".
     */
    private val userAgent = buildString {
        append("Android")
        append("/")
        append(sdkInformation.versionName())
        append(" (")
        append(deviceInformation.brand())
        append("; ")
        append(deviceInformation.model())
        append("; ")
        append("Android ${deviceInformation.osVersion()})")
    }

    private val sanitizedCompanyName: String
        get() {
            val companyName = datastore.companyName ?: return ""
            // NFD splits accented letters into a base letter plus combining marks, and the regex
            // then drops every non-ASCII character, so "Café" becomes "Cafe"; characters with no
            // ASCII base are removed completely.
            val tmp = Normalizer.normalize(companyName, Normalizer.Form.NFD)
            return "[^\\x00-\\x7F]".toRegex().replace(tmp, "")
        }

    override fun intercept(chain: Interceptor.Chain): Response {
        val companyName = sanitizedCompanyName
        // A null company name gives an empty string here, which leaves a trailing space at the end
        // of the header.
        val finalUserAgent = "${datastore.appId} $userAgent $companyName"
        return chain.proceed(
            chain.request()
                .newBuilder()
                .header("User-Agent", finalUserAgent)
                .build()
        )
    }
}
