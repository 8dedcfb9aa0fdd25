package com.example.ui

import com.example.data.Recipe

/**
 * Filters a list of recipes by category, text query, and favorite status.
 */
suspend fun RecipeViewModel.filterRecipes(
    all: List<Recipe>,
    category: String,
    query: String,
    showOnlyFavs: Boolean
): List<Recipe> {
    // Each step narrows the previous result, so the order of steps does not change the outcome and
    // the input order is kept.
    var filtered = all

    // 1. Filter by category
    if (category != "Összes") {
        // Matching ignores case, but the skip value above is compared exactly.
        filtered = filtered.filter { it.category.equals(category, ignoreCase = true) }
    }

    // 2. Filter by search query
    if (query.isNotBlank()) {
        // A blank query keeps every recipe, and a null authorName never matches.
        filtered = filtered.filter { recipe ->
            recipe.title.contains(query, ignoreCase = true) ||
            recipe.ingredients.contains(query, ignoreCase = true) ||
            recipe.description.contains(query, ignoreCase = true) ||
            recipe.authorName?.contains(query, ignoreCase = true) == true
        }
    }

    // 3. Filter by favorites (if only favs is checked)
    if (showOnlyFavs) {
        filtered = filtered.filter { it.isFavorite }
    }

    return filtered
}
