/*
 * Converts GeminiImageGenerationConfig to and from a JSON object holding a string list and a
 * nested GeminiImageConfig object. Each field is read by its own Moshi adapter, and fromJson
 * clears one mask bit for each field it finds. A JSON null in either field throws. When both
 * fields are present the primary constructor runs. Otherwise the reflected default-argument
 * constructor, cached in constructorRef, receives the mask and supplies the defaults. Unknown
 * names are skipped.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class GeminiImageGenerationConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GeminiImageGenerationConfig>() {
  private val options: JsonReader.Options = JsonReader.Options.of("responseModalities",
      "imageConfig")

  /**
   * Built with Types.newParameterizedType so that Moshi resolves an adapter for List<String> and
   * checks each element as a string.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "responseModalities")

  private val geminiImageConfigAdapter: JsonAdapter<GeminiImageConfig> =
      moshi.adapter(GeminiImageConfig::class.java, emptySet(), "imageConfig")

  @Volatile
  private var constructorRef: Constructor<GeminiImageGenerationConfig>? = null

  public override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("GeminiImageGenerationConfig").append(')')
  }

  public override fun fromJson(reader: JsonReader): GeminiImageGenerationConfig {
    var responseModalities: List<String>? = null
    var imageConfig: GeminiImageConfig? = null
    // Bit 0 tracks responseModalities and bit 1 tracks imageConfig; any bit still set at the end
    // selects the default for that parameter.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An empty array is accepted and kept as an empty list; only JSON null is rejected.
          responseModalities = listOfStringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("responseModalities", "responseModalities", reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          // The nested object goes through GeminiImageConfig's own adapter, so its missing fields
          // take "1:1" and "1K" independently of this mask.
          imageConfig = geminiImageConfigAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("imageConfig", "imageConfig", reader)
          mask0 = mask0 and 2.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"imageConfig":{}} clears only bit 1, giving 0xfffffffd rather than 0xfffffffc, so
    // the reflected path supplies listOf("IMAGE").
    if (mask0 == 0xfffffffc.toInt()) {
      return GeminiImageGenerationConfig(
        responseModalities = responseModalities!!,
        imageConfig = imageConfig!!,
      )
    } else {
      val localConstructor: Constructor<GeminiImageGenerationConfig> = this.constructorRef ?:
          GeminiImageGenerationConfig::class.java.getDeclaredConstructor(List::class.java,
          GeminiImageConfig::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          responseModalities,
          imageConfig,
          mask0,
          null,
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: GeminiImageGenerationConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("responseModalities")
    // Both fields are always written, including defaults that were absent from the JSON that was
    // read.
    listOfStringAdapter.toJson(writer, value_.responseModalities)
    writer.name("imageConfig")
    geminiImageConfigAdapter.toJson(writer, value_.imageConfig)
    writer.endObject()
  }
}
