/*
 * Holds settings that default to a single "IMAGE" modality and a default GeminiImageConfig when
 * the JSON omits either field.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GeminiImageGenerationConfig(
    @Json(name = "responseModalities") val responseModalities: List<String> = listOf("IMAGE"),
    @Json(name = "imageConfig") val imageConfig: GeminiImageConfig = GeminiImageConfig()
)
