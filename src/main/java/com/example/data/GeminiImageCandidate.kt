/*
 * Holds one nullable content field, read and written by GeminiImageCandidateJsonAdapter.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GeminiImageCandidate(
    @Json(name = "content") val content: GeminiResponseContent?
)
