/*
 * Converts GeminiImageCandidate to and from a JSON object with one nullable field, content, and
 * hands that value to the adapter Moshi supplies for GeminiResponseContent. The constructor
 * parameter has no default, so fromJson needs no bit mask: a missing content key and an explicit
 * null both yield null. Unknown names are skipped.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class GeminiImageCandidateJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GeminiImageCandidate>() {
  private val options: JsonReader.Options = JsonReader.Options.of("content")

  private val nullableGeminiResponseContentAdapter: JsonAdapter<GeminiResponseContent?> =
      moshi.adapter(GeminiResponseContent::class.java, emptySet(), "content")

  /**
   * The capacity 42 is 21 prefix characters, plus 20 for the class name, plus 1 for the closing
   * parenthesis.
   */
  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("GeminiImageCandidate").append(')')
  }

  public override fun fromJson(reader: JsonReader): GeminiImageCandidate {
    var content: GeminiResponseContent? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If the content key appears more than once, the later value overwrites the earlier one.
        0 -> content = nullableGeminiResponseContentAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return GeminiImageCandidate(
        content = content,
    )
  }

  public override fun toJson(writer: JsonWriter, value_: GeminiImageCandidate?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("content")
    nullableGeminiResponseContentAdapter.toJson(writer, value_.content)
    writer.endObject()
  }
}
