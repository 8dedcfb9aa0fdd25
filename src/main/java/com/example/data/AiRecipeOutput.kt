package com.example.data

/** The recipe that Gemini replies with, in the JSON schema of GeminiClient's prompts. */
data class AiRecipeOutput(
    val title: String,
    val category: String,
    val description: String,
    val ingredients: List<String>,
    val instructions: List<String>,
    val cookingTimeMinutes: Int,
    val difficulty: String
)
