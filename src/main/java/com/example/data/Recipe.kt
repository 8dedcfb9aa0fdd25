package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One recipe of the local Room table `recipes`; MySqlDatabaseHelper keeps the same columns in the
 * cloud. imageUri holds the picture as Base64 text.
 */
@Entity(tableName = "recipes")
data class Recipe(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val title: String,
    val category: String,
    val description: String,
    val ingredients: String,
    val instructions: String,
    val cookingTimeMinutes: Int,
    val difficulty: String,
    val isFavorite: Boolean = false,
    val imageUri: String?,
    val isAiGenerated: Boolean = false,
    val timestamp: Long,
    val isPublic: Boolean = false,
    val authorName: String? = null,
    val authorEmail: String? = null
)
