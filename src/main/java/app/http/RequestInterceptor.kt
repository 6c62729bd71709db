package app.http

/**
 * Any interceptor a caller adds to the help API's requests (HttpClientBuilder.setInterceptor).
 */
typealias RequestInterceptor = okhttp3.Interceptor
