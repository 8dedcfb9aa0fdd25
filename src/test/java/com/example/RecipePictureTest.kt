package com.example

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.example.TestSupport.await
import com.example.TestSupport.launch
import com.example.TestSupport.local
import com.example.TestSupport.runTag
import com.example.ui.ImageUtils
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A picture from the camera or the gallery on the form, saved with the recipe. */
@RunWith(RobolectricTestRunner::class)
class RecipePictureTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun tearDown() = TestSupport.cleanCloud()

    private fun picture(width: Int, color: Int): Bitmap =
        Bitmap.createBitmap(width, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /** Presses a picture button and hands the form what the camera or the gallery would give. */
    private fun deliver(scenario: ActivityScenario<MainActivity>, button: String, result: Intent) {
        rule.onNodeWithTag(button).performScrollTo().performClick()
        scenario.onActivity {
            val shadow = shadowOf(it)
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, result)
        }
    }

    @Test
    fun galleryAndCameraPicturesShowAndTheSavedRecipeCarriesThem() {
        val (scenario, _) = launch(rule)
        val file = File(TestSupport.app.cacheDir, "gallery.png")
        file.outputStream().use { picture(12, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, it) }

        deliver(scenario, "upload_image_btn", Intent().setData(Uri.fromFile(file)))
        rule.onNodeWithTag("recipe_image_preview").assertExists()
        rule.onNodeWithTag("delete_image_btn").performScrollTo().performClick()
        rule.onNodeWithTag("recipe_image_preview").assertDoesNotExist()
        rule.onNodeWithText("Nincs kép csatolva a recepthez").assertExists()

        deliver(scenario, "capture_image_btn", Intent().putExtra("data", picture(20, Color.BLUE)))
        rule.onNodeWithTag("recipe_image_preview").assertExists()
        rule.onNodeWithTag("recipe_title_input").performScrollTo().performTextInput("$runTag Fényképes")
        rule.onNodeWithTag("recipe_ingredients_input").performScrollTo().performTextInput("alma")
        rule.onNodeWithTag("recipe_instructions_input").performScrollTo().performTextInput("Hámozd meg.")
        rule.onNodeWithTag("save_recipe_button").performScrollTo().performClick()

        rule.await { local().isNotEmpty() }
        assertEquals(20, ImageUtils.base64ToBitmap(local().single().imageUri!!)!!.width)
    }

    @Test
    fun aStoredPictureThatDoesNotDecodeShowsTheFailureText() {
        val (first, vm) = launch(rule)
        vm.addRecipe("$runTag Rossz kép", "Egyéb", "", "só", "Sózd.", 5, "Könnyű", imageUri = "nem kép")
        rule.await { local().isNotEmpty() }
        first.close()
        launch(rule, local().single().id, fresh = false)
        // The form loads the recipe from Room in the background after the start-up sync.
        rule.await { rule.onAllNodesWithText("Sikertelen kép betöltés").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Sikertelen kép betöltés").assertExists()
        rule.onNodeWithTag("recipe_image_preview").assertDoesNotExist()
    }
}
