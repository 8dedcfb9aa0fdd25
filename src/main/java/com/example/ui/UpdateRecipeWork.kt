package com.example.ui

import com.example.data.MySqlDatabaseHelper
import com.example.data.Recipe

/**
 * Stores the recipe with a fresh timestamp locally, then syncs it to the cloud database when it is available.
 * A failed cloud sync only changes the sync status; the local copy stays saved.
 */
suspend fun updateRecipeWork(recipe: Recipe, model: RecipeViewModel) {
    // timestamp is overwritten with the current time on every update.
    val updatedRecipe = recipe.copy(timestamp = System.currentTimeMillis())
    // The local write runs before any cloud attempt, so the recipe stays saved even when the sync
    // below throws.
    model.repository.updateRecipe(updatedRecipe)
    if (model._isCloudDbAvailable.value) {
        try {
            model._syncStatus.value = "Szinkronizálás..."
            MySqlDatabaseHelper.update(updatedRecipe)
            model._syncStatus.value = "Sikeresen szinkronizálva"
        } catch (e: Throwable) {
            model._syncStatus.value = "Mentve helyben (felhő hiba)"
        }
    }
}
