/*
 * Converts GeminiImageConfig to and from a JSON object with aspectRatio and imageSize, reading
 * both through one shared non-null String adapter. fromJson clears one mask bit for each field it
 * finds and throws if either field is JSON null. With both fields present it calls the primary
 * constructor. Otherwise it passes the mask to the cached default-argument constructor, so the
 * missing fields take their declared defaults. toJson always writes both fields.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class GeminiImageConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GeminiImageConfig>() {
  private val options: JsonReader.Options = JsonReader.Options.of("aspectRatio", "imageSize")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "aspectRatio")

  @Volatile
  private var constructorRef: Constructor<GeminiImageConfig>? = null

  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("GeminiImageConfig").append(')')
  }

  public override fun fromJson(reader: JsonReader): GeminiImageConfig {
    var aspectRatio: String? = null
    var imageSize: String? = null
    // Bit 0 tracks aspectRatio and bit 1 tracks imageSize; a bit that is still set means that
    // field was absent.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null is rejected with an exception naming the field and the reader's path,
          // instead of falling back to the default.
          aspectRatio = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("aspectRatio",
              "aspectRatio", reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          imageSize = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imageSize",
              "imageSize", reader)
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
    // Example: when only aspectRatio is given, mask0 is 0xfffffffe and fails this test, so the
    // else branch runs with bit 1 still set and imageSize becomes "1K".
    if (mask0 == 0xfffffffc.toInt()) {
      return GeminiImageConfig(
        aspectRatio = aspectRatio!!,
        imageSize = imageSize!!,
      )
    } else {
      // The parameter types must match Kotlin's synthetic constructor, which takes both fields,
      // then an int mask, then the marker.
      val localConstructor: Constructor<GeminiImageConfig> = this.constructorRef ?:
          GeminiImageConfig::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // A null passed for an absent field is ignored because its mask bit is set; the trailing
      // null fills the marker parameter.
      return localConstructor.newInstance(
          aspectRatio,
          imageSize,
          mask0,
          null,
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: GeminiImageConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("aspectRatio")
    stringAdapter.toJson(writer, value_.aspectRatio)
    writer.name("imageSize")
    stringAdapter.toJson(writer, value_.imageSize)
    writer.endObject()
  }
}
