/*
 * Marks a recipe private locally first, then, if the cloud is flagged available, pushes that
 * change and resyncs. A cloud failure only sets an error status, keeping the local private copy.
 */
package com.example.ui

import com.example.data.MySqlDatabaseHelper
import com.example.data.Recipe

/**
 * Retracts a recipe from the Cloud repository (unpublish).
 */
suspend fun RecipeViewModel.unpublishRecipeWork(recipe: Recipe) {
    val updated = recipe.copy(isPublic = false)
    repository.updateRecipe(updated)
    if (_isCloudDbAvailable.value) {
        try {
            _syncStatus.value = "Szinkronizálás (priváttá tétel)..."
            MySqlDatabaseHelper.update(updated)
            syncWithMySql()
        } catch (e: Throwable) {
            _syncStatus.value = "Hiba a szinkronizálás során"
        }
    }
}
