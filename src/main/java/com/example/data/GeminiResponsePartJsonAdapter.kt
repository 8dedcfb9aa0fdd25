/*
 * Converts GeminiResponsePart to and from JSON, using Moshi adapters for a nullable String and a
 * nullable GeminiInlineData. fromJson clears one mask bit for each known key it reads. If both
 * keys were present, the primary constructor is called. Otherwise a reflectively cached defaults
 * constructor receives the mask and fills in the missing values. toJson writes text and then
 * inlineData.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GeminiResponsePartJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GeminiResponsePart>() {
    private val options: JsonReader.Options = JsonReader.Options.of("text", "inlineData")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "text")

    private val nullableGeminiInlineDataAdapter: JsonAdapter<GeminiInlineData?> =
        moshi.adapter(GeminiInlineData::class.java, emptySet(), "inlineData")

    @Volatile
    private var constructorRef: Constructor<GeminiResponsePart>? = null

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("GeminiResponsePart").append(')')
    }

    override fun fromJson(reader: JsonReader): GeminiResponsePart {
        var text: String? = null
        var inlineData: GeminiInlineData? = null
        // Bit 0 stands for text and bit 1 for inlineData. Both start set, which means "use the
        // default".
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    text = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 0 happens even when text is JSON null, so a present null counts
                    // as supplied.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    inlineData = nullableGeminiInlineDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc means both bits were cleared, so both keys were present. Example: only text
        // present gives 0xfffffffe, which does not match, so the defaults path runs.
        if (mask0 == 0xfffffffc.toInt()) {
            return GeminiResponsePart(
                text = text,
                inlineData = inlineData
            )
        } else {
            // The constructor is looked up once and kept in constructorRef, so later partial
            // objects skip the reflection lookup.
            val localConstructor: Constructor<GeminiResponsePart> = GeminiResponsePart::class.java.let {
                constructorRef ?: it.getDeclaredConstructor(String::class.java,
                    GeminiInlineData::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    constructorRef = it
                }
            }
            // In the 0xfffffffe example, bit 1 is still set, so inlineData takes its default of
            // null while text keeps the parsed value.
            return localConstructor.newInstance(
                text,
                inlineData,
                mask0,
                /* DefaultConstructorMarker */ null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: GeminiResponsePart?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("text")
        // Both keys are emitted even when null; the writer's serializeNulls setting decides
        // whether they appear.
        nullableStringAdapter.toJson(writer, value_.text)
        writer.name("inlineData")
        nullableGeminiInlineDataAdapter.toJson(writer, value_.inlineData)
        writer.endObject()
    }
}
