package com.example.data

/** A picture in a reply part, as Base64 text. */
data class GeminiInlineData(
    val data: String
)
