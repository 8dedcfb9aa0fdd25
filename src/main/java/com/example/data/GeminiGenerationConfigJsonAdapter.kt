/*
 * Reads and writes GeminiGenerationConfig as a JSON object with a single optional string field,
 * responseMimeType. fromJson records in a bit mask whether that field appeared. When it appeared,
 * the normal constructor is called. Otherwise a reflected default-argument constructor receives
 * the mask, so Kotlin fills in the default value. That reflected constructor is looked up once and
 * kept in constructorRef, and unknown names in the input are skipped instead of failing the parse.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class GeminiGenerationConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GeminiGenerationConfig>() {
  private val options: JsonReader.Options = JsonReader.Options.of("responseMimeType")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "responseMimeType")

  @Volatile
  private var constructorRef: Constructor<GeminiGenerationConfig>? = null

  /**
   * The capacity 44 is the exact output length: 21 characters for the prefix, 22 for the class
   * name and 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("GeminiGenerationConfig").append(')')
  }

  public override fun fromJson(reader: JsonReader): GeminiGenerationConfig {
    var responseMimeType: String? = null
    // Every bit starts set. Bit 0 is cleared once responseMimeType is read, even as an explicit
    // JSON null, so that null is kept rather than replaced by the default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          responseMimeType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffe is -1 with only bit 0 cleared, which means the field was present.
    if (mask0 == 0xfffffffe.toInt()) {
      return GeminiGenerationConfig(
        responseMimeType = responseMimeType,
      )
    } else {
      val localConstructor: Constructor<GeminiGenerationConfig> = this.constructorRef ?:
          GeminiGenerationConfig::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          responseMimeType,
          mask0,
          null,
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: GeminiGenerationConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("responseMimeType")
    nullableStringAdapter.toJson(writer, value_.responseMimeType)
    writer.endObject()
  }
}
