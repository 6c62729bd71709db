package app.json

import retrofit2.Converter

/**
 * Reads and writes JSON for the help component and its API.
 */
interface JsonProvider {
  fun getConverterFactory(): Converter.Factory

  fun <T : Any> adapter(type: Class<T>): JsonCodec<T>
}
