/*
 * Converts GeminiRequest to and from JSON with Moshi, handing contents to a list adapter and
 * generationConfig to a nullable adapter. fromJson matches keys against a fixed options table and
 * records in a bitmask whether generationConfig appeared. If it did, the ordinary constructor is
 * called. If it did not, Kotlin's synthetic defaults constructor is found by reflection, cached,
 * and given the mask so the declared default applies. toJson always writes both keys in the same
 * order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GeminiRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GeminiRequest>() {
    /**
     * The order of the names here fixes the indices that selectName returns: 0 for contents and 1
     * for generationConfig.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("contents", "generationConfig")

    private val listOfGeminiContentAdapter: JsonAdapter<List<GeminiContent>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, GeminiContent::class.java), emptySet(),
            "contents")

    private val nullableGeminiGenerationConfigAdapter: JsonAdapter<GeminiGenerationConfig?> =
        moshi.adapter(GeminiGenerationConfig::class.java, emptySet(), "generationConfig")

    @Volatile
    private var constructorRef: Constructor<GeminiRequest>? = null

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("GeminiRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): GeminiRequest {
        var contents: List<GeminiContent>? = null
        var generationConfig: GeminiGenerationConfig? = null
        // Every bit starts set, and a set bit tells the defaults constructor to use that
        // parameter's default. Bit 1 (value 2) stands for generationConfig, the second parameter.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for contents fails here with unexpectedNull, while a
                    // missing contents key fails later with missingProperty.
                    contents = listOfGeminiContentAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("contents", "contents", reader)
                }
                1 -> {
                    generationConfig = nullableGeminiGenerationConfigAdapter.fromJson(reader)
                    // The bit is cleared even when the value was JSON null, so an explicit null
                    // replaces the default. Example: -1 and 0xfffffffd gives 0xfffffffd.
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
        // The mask equals 0xfffffffd only when the generationConfig key was read, so every
        // defaulted parameter has a value and no reflection is needed.
        if (mask0 == 0xfffffffd.toInt()) {
            return GeminiRequest(
                contents = contents ?: throw Util.missingProperty("contents", "contents", reader),
                generationConfig = generationConfig
            )
        } else {
            // The lookup matches Kotlin's synthetic signature: the two properties, an Int mask and
            // the DefaultConstructorMarker.
            val localConstructor: Constructor<GeminiRequest> = GeminiRequest::class.java.let {
                constructorRef ?: it.getDeclaredConstructor(List::class.java,
                    GeminiGenerationConfig::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    constructorRef = it
                }
            }
            // When the key was absent, mask0 is still -1, so bit 1 is set and the constructor
            // substitutes generationConfig's default.
            return localConstructor.newInstance(
                contents ?: throw Util.missingProperty("contents", "contents", reader),
                generationConfig,
                mask0,
                /* DefaultConstructorMarker */ null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: GeminiRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("contents")
        listOfGeminiContentAdapter.toJson(writer, value_.contents)
        // The key is always written, and a null value goes through the nullable adapter. Whether
        // the key then appears depends on the writer's serializeNulls setting.
        writer.name("generationConfig")
        nullableGeminiGenerationConfigAdapter.toJson(writer, value_.generationConfig)
        writer.endObject()
    }
}
