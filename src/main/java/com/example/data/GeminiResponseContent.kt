/*
 * Moshi maps a JSON object's "parts" array into this list.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi generates this adapter at build time, not through reflection.
 */
@JsonClass(generateAdapter = true)
data class GeminiResponseContent(
    @Json(name = "parts")
    val parts: List<GeminiResponsePart>
)
