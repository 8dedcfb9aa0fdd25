package com.example.data

/** The reply of both calls: candidates -> content -> parts. */
data class GeminiResponse(
    val candidates: List<GeminiImageCandidate>?
)
