package com.example.data

data class GeminiContent(
    val parts: List<GeminiPart>
)
