package com.example.data

data class GeminiImageRequest(
    val contents: List<GeminiContent>,
    val generationConfig: GeminiImageGenerationConfig = GeminiImageGenerationConfig()
)
