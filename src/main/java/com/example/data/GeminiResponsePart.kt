/*
 * Models one response part with optional text and optional inline data, both defaulting to null.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GeminiResponsePart(
    @Json(name = "text")
    val text: String? = null,
    @Json(name = "inlineData")
    val inlineData: GeminiInlineData? = null
)
