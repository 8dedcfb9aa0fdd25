package com.example.data

data class GeminiPart(
    val text: String
)
