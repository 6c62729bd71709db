/*
 * Builds one shared Moshi instance, with the core module's adapters registered ahead of Kotlin
 * reflection, and hands it out both as a Retrofit converter factory and as typed codecs. Each
 * MoshiCodec resolves its adapter once, when it is constructed. The adapter is either for a plain
 * class or for a parameterized type built from the type arguments. The codec then reuses it to
 * parse strings or buffered sources and to serialize objects.
 */
package app.data

import app.json.JsonCodec
import app.json.JsonProvider
import com.melvinia.beacon.internal.core.model.adapter.BeaconCoreMoshiAdapters
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okio.BufferedSource
import retrofit2.Converter
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * A [JsonProvider] that uses Moshi.
 */
object MoshiJsonProvider : JsonProvider {

  /**
   * Moshi consults adapters in the order they were added, so the core adapters take precedence
   * over KotlinJsonAdapterFactory for any type both can handle.
   */
  @JvmStatic
  val moshi: Moshi = Moshi.Builder()
    .apply {
      // Picks up Moshi adapters registered by the core module.
      BeaconCoreMoshiAdapters.get().forEach(::add)
    }
    .add(KotlinJsonAdapterFactory())
    .build()

  private val converterFactory: Converter.Factory = MoshiConverterFactory.create(moshi)

  override fun getConverterFactory() = converterFactory

  /**
   * For example, parameterizedAdapter(List::class.java, Item::class.java) yields a codec for
   * List<Item>.
   */
  fun <T : Any> parameterizedAdapter(type: Class<T>, vararg typeArgs: Class<*>): MoshiCodec<T> {
    return MoshiCodec(type, *typeArgs)
  }

  override fun <T : Any> adapter(
    type: Class<T>
  ): MoshiCodec<T> = MoshiCodec(type)

  class MoshiCodec<T : Any>(type: Class<T>, vararg typeArgs: Class<*>) :
    JsonCodec<T> {
    private val adapter: JsonAdapter<T> = if (typeArgs.isEmpty()) {
      moshi.adapter(type)
    } else {
      moshi.adapter(Types.newParameterizedType(type, *typeArgs))
    }

    override fun from(json: String): T? = adapter.fromJson(json)

    override fun from(source: BufferedSource): T? = adapter.fromJson(source)

    override fun to(obj: T): String =
      adapter.toJson(obj)
  }
}
