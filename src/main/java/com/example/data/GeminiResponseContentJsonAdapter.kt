/*
 * Reads and writes GeminiResponseContent as a JSON object whose only known key is parts, and
 * passes the list to a Moshi adapter for GeminiResponsePart. Unknown keys are skipped when
 * reading. parts is required, so the constructor is called directly without any default mask.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GeminiResponseContentJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GeminiResponseContent>() {
    /**
     * selectName returns 0 for parts and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("parts")

    private val listOfGeminiResponsePartAdapter: JsonAdapter<List<GeminiResponsePart>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, GeminiResponsePart::class.java), emptySet(),
            "parts")

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("GeminiResponseContent").append(')')
    }

    override fun fromJson(reader: JsonReader): GeminiResponseContent {
        var parts: List<GeminiResponsePart>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A parts key holding JSON null fails right away, instead of yielding an empty
                    // list.
                    parts = listOfGeminiResponsePartAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("parts", "parts", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the parts key never appeared, parsing fails here with missingProperty, naming the
        // property and the reader's path.
        return GeminiResponseContent(
            parts = parts ?: throw Util.missingProperty("parts", "parts", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: GeminiResponseContent?) {
        if (value_ == null) {
            // Writing a null value fails at once; callers that need null support use the nullSafe
            // wrapper.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("parts")
        listOfGeminiResponsePartAdapter.toJson(writer, value_.parts)
        writer.endObject()
    }
}
