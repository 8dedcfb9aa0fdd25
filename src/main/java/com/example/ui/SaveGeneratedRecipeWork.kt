/*
 * Builds a Recipe from an AI output, joining the ingredient and instruction lists with newlines,
 * and saves it to the cloud database when that is flagged available, then to the local repository
 * on every path except cancellation. The sync status text reports progress and where the recipe
 * ended up. The generated recipe and image are cleared only at the end, after the image has been
 * read into the new recipe.
 */
package com.example.ui

import com.example.data.AiRecipeOutput
import com.example.data.MySqlDatabaseHelper
import com.example.data.Recipe
import java.util.concurrent.CancellationException

suspend fun RecipeViewModel.saveGeneratedRecipeWork(output: AiRecipeOutput) {
    val newRecipe = Recipe(
        title = output.title,
        category = output.category,
        description = output.description,
        ingredients = output.ingredients.joinToString("\n"),
        instructions = output.instructions.joinToString("\n"),
        cookingTimeMinutes = output.cookingTimeMinutes,
        difficulty = output.difficulty,
        imageUri = _generatedRecipeImage.value,
        isAiGenerated = true,
        timestamp = System.currentTimeMillis()
    )

    _syncStatus.value = "AI Recept mentése..."

    if (_isCloudDbAvailable.value) {
        try {
            val insertedId = MySqlDatabaseHelper.insert(newRecipe)
            // A non-positive cloud id is replaced by 0. For example, an insertedId of -1 stores
            // the local copy with id 0, and the status says it was saved only locally.
            val resolvedId = if (insertedId > 0) insertedId else 0
            repository.insertRecipe(newRecipe.copy(id = resolvedId))
            _syncStatus.value = if (insertedId > 0) "Sikeresen szinkronizálva" else "AI Recept mentve helyben"
        } catch (e: Throwable) {
            // A save cancelled by the app closing is no cloud failure: it is not stored again.
            if (e is CancellationException) throw e
            repository.insertRecipe(newRecipe)
            _syncStatus.value = "AI Recept mentve helyben"
        }
    } else {
        repository.insertRecipe(newRecipe)
        _syncStatus.value = "AI Recept mentve helyben"
    }

    // Every non-cancelled save path reaches this line, so the generated state is cleared whether
    // or not the cloud save worked.
    _generatedRecipe.value = null
    _generatedRecipeImage.value = null
}
