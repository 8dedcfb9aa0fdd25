/*
 * Plain value holder for a user's email, full name, createdAt text and favorite count.
 */
package com.example.data

data class PublicUserProfile(
    val email: String,
    val fullname: String,
    val createdAt: String,
    val totalFavorites: Int
)
