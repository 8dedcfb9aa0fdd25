package com.example

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.viewModelScope
import com.example.TestSupport.await
import com.example.TestSupport.insertLocal
import com.example.TestSupport.launch
import com.example.TestSupport.local
import com.example.TestSupport.recipe
import com.example.TestSupport.runTag
import com.example.ui.filterRecipes
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Browsing and filtering the local recipes, and downloading a published one. */
@RunWith(RobolectricTestRunner::class)
class RecipeListTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun tearDown() = TestSupport.cleanCloud()

    private val bableves = recipe("Bableves", timestamp = 1, category = "Leves").copy(authorName = "Kovács Éva")
    private val rantottHus = recipe("Rántott hús", timestamp = 2).copy(isFavorite = true)
    private val husleves = recipe("Húsleves", timestamp = 3, category = "Leves").copy(isFavorite = true)

    @Test
    fun categorySearchAndFavouritesFilterTheListNewestFirst() {
        val (_, vm) = launch(rule)
        listOf(bableves, rantottHus, husleves).forEach { insertLocal(it) }
        vm.viewModelScope.launch { vm.recipes.collect {} }
        fun shows(vararg titles: String) = rule.await {
            vm.recipes.value.filter { runTag in it.title }.map { it.title.removePrefix("$runTag ") } == titles.toList()
        }

        shows("Húsleves", "Rántott hús", "Bableves")
        vm.setCategory("Leves")
        shows("Húsleves", "Bableves")
        vm.setSearchQuery("bab")
        shows("Bableves")
        vm.setSearchQuery("")
        vm.toggleOnlyFavorites()
        shows("Húsleves")
        vm.setCategory("Összes")
        shows("Húsleves", "Rántott hús")
    }

    @Test
    fun filterMatchesCategoryWithoutCaseAndTextInTheAuthorName() {
        val (_, vm) = launch(rule)
        val all = listOf(husleves, rantottHus, bableves)
        runBlocking {
            assertEquals(listOf(husleves, bableves), vm.filterRecipes(all, "leves", "", false))
            assertEquals(listOf(bableves), vm.filterRecipes(all, "Összes", "kovács", false))
            // The text is also looked for in the description and the ingredients.
            assertEquals(all, vm.filterRecipes(all, "Összes", "LISZT", false))
            assertEquals(listOf(husleves, rantottHus), vm.filterRecipes(all, "Összes", " ", true))
        }
    }

    @Test
    fun downloadMakesANewPrivateLocalCopy() {
        val (_, vm) = launch(rule)
        TestSupport.app.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit().putString("user_email", "$runTag@pelda.hu").commit()
        val published = husleves.copy(isPublic = true, authorName = "Kovács Éva", authorEmail = "eva@pelda.hu")
        val id = insertLocal(published)

        vm.downloadRecipe(published.copy(id = id))
        rule.await { local().size == 2 }
        val copy = local().single { it.id != id }
        assertNotEquals(0, copy.id)
        assertFalse(copy.isPublic || copy.isFavorite)
        assertEquals("$runTag@pelda.hu", copy.authorEmail)
        assertEquals(published.title, copy.title)
    }
}
