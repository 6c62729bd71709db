package app.json

import okio.BufferedSource

/**
 * Converts one type to and from JSON.
 */
interface JsonCodec<T : Any> {
  fun from(json: String): T?

  fun from(source: BufferedSource): T?

  fun to(obj: T): String
}
