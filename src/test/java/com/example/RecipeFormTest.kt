package com.example

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.example.TestSupport.await
import com.example.TestSupport.cloud
import com.example.TestSupport.launch
import com.example.TestSupport.local
import com.example.TestSupport.runTag
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start, and adding, validating and editing a recipe through the form. */
@RunWith(RobolectricTestRunner::class)
class RecipeFormTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun tearDown() = TestSupport.cleanCloud()

    private fun type(tag: String, text: String) = rule.onNodeWithTag(tag).performScrollTo().performTextInput(text)

    private fun save() = rule.onNodeWithTag("save_recipe_button").performScrollTo().performClick()

    @Test
    fun startShowsAddFormAndBackOpensAFreshOne() {
        val (scenario, _) = launch(rule)
        rule.onNodeWithText("Új recept").assertIsDisplayed()
        type("recipe_title_input", "félbehagyott")
        rule.onNodeWithTag("recipe_form_back_btn").performClick()
        rule.onNodeWithText("Új recept").assertIsDisplayed()
        rule.onNodeWithText("félbehagyott").assertDoesNotExist()
        scenario.onActivity { assertFalse(it.isFinishing) }
    }

    @Test
    fun addStoresEveryFieldLocallyAndInTheCloud() {
        launch(rule)
        type("recipe_title_input", "$runTag Gulyásleves")
        type("recipe_desc_input", "Bográcsban")
        rule.onNodeWithTag("recipe_category_dropdown").performScrollTo().performClick()
        rule.onNodeWithTag("category_menu_item_Leves").performClick()
        rule.onNodeWithTag("recipe_time_input").performScrollTo().performTextClearance()
        type("recipe_time_input", "9x0")
        rule.onNodeWithTag("diff_chip_Nehéz").performScrollTo().performClick()
        type("recipe_ingredients_input", "marhahús\nburgonya")
        type("recipe_instructions_input", "Főzd meg.")
        rule.onNodeWithTag("recipe_public_switch").performScrollTo().performClick().assertIsOn()
        save()

        rule.await { local().isNotEmpty() }
        val saved = local().single()
        assertEquals(listOf("Leves", "Bográcsban", "marhahús\nburgonya", "Főzd meg.", "Nehéz"),
            listOf(saved.category, saved.description, saved.ingredients, saved.instructions, saved.difficulty))
        assertEquals(90, saved.cookingTimeMinutes)
        assertTrue(saved.isPublic)
        assertEquals("Minta Anna", saved.authorName)
        // The local copy carries the id that the cloud gave it.
        assertEquals(saved, cloud().single { it.id == saved.id })
        rule.onNodeWithText("Új recept").assertIsDisplayed()
    }

    @Test
    fun closingTheAppWhileASaveIsUnderWayKeepsOneCopy() {
        val (scenario, vm) = launch(rule)
        vm.addRecipe("$runTag Sietős", "Egyéb", "", "só", "Sózd.", 5, "Könnyű")
        // The main thread waits, so the save is still under way when the app closes.
        val until = System.currentTimeMillis() + 15_000
        while (cloud().isEmpty() && System.currentTimeMillis() < until) Thread.sleep(10)
        scenario.close()
        Thread.sleep(500)
        rule.await { true }
        assertTrue(local().all { it.id == cloud().single().id })
    }

    @Test
    fun emptyRequiredFieldsShowTheirMessagesAndSaveNothing() {
        launch(rule)
        save()
        rule.onNodeWithText("A recept nevének kitöltése kötelező!").assertExists()
        rule.onNodeWithText("A hozzávalók megadása kötelező!").assertExists()
        rule.onNodeWithText("Az elkészítési lépések megadása kötelező!").assertExists()
        type("recipe_title_input", "$runTag Csak név")
        rule.onNodeWithText("A recept nevének kitöltése kötelező!").assertDoesNotExist()
        save()
        rule.onNodeWithText("A hozzávalók megadása kötelező!").assertExists()
        assertTrue(local().isEmpty())
    }

    @Test
    fun blankTimeSavesThirtyMinutes() {
        launch(rule)
        type("recipe_title_input", "$runTag Idő nélkül")
        rule.onNodeWithTag("recipe_time_input").performScrollTo().performTextClearance()
        type("recipe_ingredients_input", "tojás")
        type("recipe_instructions_input", "Keverd.")
        save()
        rule.await { local().isNotEmpty() }
        assertEquals(30, local().single().cookingTimeMinutes)
    }

    @Test
    fun editLoadsTheRecipeAndSavesChangesLocallyAndInTheCloud() {
        val (first, vm) = launch(rule)
        vm.addRecipe("$runTag Pogácsa", "Pékáru", "Omlós", "liszt", "Süsd meg.", 25, "Könnyű")
        rule.await { local().isNotEmpty() }
        val added = local().single()
        first.close()

        launch(rule, added.id, fresh = false)
        // The form loads the recipe from Room in the background after the start-up sync.
        rule.await { rule.onAllNodesWithText("$runTag Pogácsa").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Recept szerkesztése").assertIsDisplayed()
        rule.onNodeWithTag("recipe_title_input").assertTextContains("$runTag Pogácsa")
        rule.onNodeWithTag("recipe_category_dropdown").assertTextContains("Pékáru")
        rule.onNodeWithTag("recipe_title_input").performTextReplacement("$runTag Pogácsa sajtos")
        save()

        rule.await { cloud().any { it.id == added.id && it.title == "$runTag Pogácsa sajtos" } }
        assertEquals(added.copy(title = "$runTag Pogácsa sajtos"), local().single().copy(timestamp = added.timestamp))
    }

    @Test
    fun anEditTheCloudRefusesIsKeptLocallyAndSaysSo() {
        val (_, vm) = launch(rule)
        vm.addRecipe("$runTag Rétes", "Desszert", "", "alma", "Tekerd fel.", 40, "Nehéz")
        rule.await { local().isNotEmpty() }
        val longTitle = "$runTag Rétes " + "almás ".repeat(50) // longer than the cloud's 255 characters
        vm.updateRecipe(local().single().copy(title = longTitle))
        rule.await { vm.syncStatus.value == "Mentve helyben (felhő hiba)" }
        assertEquals(longTitle, local().single().title)
        assertEquals("$runTag Rétes", cloud().single().title)
    }

    @Test
    fun editOfARecipeThatNeverLoadedIsSavedAsNew() {
        launch(rule, recipeId = 987654)
        rule.onNodeWithText("Recept szerkesztése").assertIsDisplayed()
        type("recipe_title_input", "$runTag Új lett")
        type("recipe_ingredients_input", "víz")
        type("recipe_instructions_input", "Forrald.")
        save()
        rule.await { local().isNotEmpty() }
        assertEquals("$runTag Új lett", local().single().title)
    }
}
