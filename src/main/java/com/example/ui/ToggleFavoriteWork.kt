package com.example.ui

import android.util.Log
import com.example.data.MySqlDatabaseHelper
import com.example.data.Recipe

/**
 * Toggles the favorite status locally and syncs with Cloud Database if available.
 */
suspend fun RecipeViewModel.toggleFavoriteWork(recipe: Recipe) {
    val newFavoriteStatus = !recipe.isFavorite
    val updatedRecipe = recipe.copy(isFavorite = newFavoriteStatus, timestamp = System.currentTimeMillis())
    // The local change is made first and kept even if the cloud call fails, so the two can differ.
    repository.updateRecipe(updatedRecipe)

    if (_isCloudDbAvailable.value) {
        try {
            val email = getUserProfile().second
            if (newFavoriteStatus) {
                MySqlDatabaseHelper.addFavorite(recipe.id, email)
            } else {
                MySqlDatabaseHelper.removeFavorite(recipe.id, email)
            }
            // Refetch favorites counts to update UI immediately
            // Counts come back from the cloud rather than being adjusted locally. A failed add or
            // remove skips this.
            _favoritesCounts.value = MySqlDatabaseHelper.fetchFavoritesCounts()
        } catch (e: Throwable) {
            Log.e("RecipeViewModel", "Failed to sync favorite on cloud db", e)
        }
    }
}
