package com.example.data

data class UserProfile(
    val email: String,
    val fullname: String
)
