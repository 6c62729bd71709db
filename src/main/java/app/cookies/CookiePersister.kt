package app.cookies

import okhttp3.Cookie
import okhttp3.Response

/**
 * Keeps the cookies the help API sets on article and search answers.
 */
class CookiePersister {
    val cookies = mutableListOf<Cookie>()

    fun persist(response: Response) {
        cookies += Cookie.parseAll(response.request.url, response.headers)
    }
}
