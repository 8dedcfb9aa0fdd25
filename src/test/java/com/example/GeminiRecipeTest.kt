package com.example

import android.graphics.Bitmap
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.example.TestSupport.await
import com.example.TestSupport.cloud
import com.example.TestSupport.launch
import com.example.TestSupport.local
import com.example.TestSupport.runTag
import com.example.ui.ImageUtils
import com.example.ui.RecipeViewModel
import java.net.InetAddress
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Recipes and pictures from Gemini, played by a server on recipebook.gemini.url. */
@RunWith(RobolectricTestRunner::class)
class GeminiRecipeTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val server = MockWebServer()
    private val requests = CopyOnWriteArrayList<String>()
    private var textReplies: (model: String) -> MockResponse = { reply(recipeJson) }
    private var imageReply = reply(null, inlineData = ImageUtils.bitmapToBase64(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)))
    private lateinit var vm: RecipeViewModel

    private val recipeJson = """{"title":"$runTag Csirkés rizs","category":"Főétel","description":"Gyors ebéd.",
        "ingredients":["csirke","rizs"],"instructions":["Párold.","Tálald."],"cookingTimeMinutes":35,"difficulty":"Könnyű"}"""

    private fun reply(text: String?, inlineData: String? = null): MockResponse {
        val part = if (text != null) """{"text":${JSONObject.quote(text)}}""" else """{"inlineData":{"mimeType":"image/jpeg","data":"$inlineData"}}"""
        return MockResponse().setBody("""{"candidates":[{"content":{"parts":[$part]}}]}""")
    }

    @Before
    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request.path + " " + request.body.readUtf8()
                val model = request.path!!.substringAfter("/v1beta/").substringBefore(":generateContent")
                return if (model.endsWith("-image")) imageReply else textReplies(model)
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), URI(System.getProperty("recipebook.gemini.url")).port)
        vm = launch(rule).second
    }

    @After
    fun stop() {
        server.shutdown()
        TestSupport.cleanCloud()
    }

    private fun awaitRecipeAndPicture() = rule.await { vm.generatedRecipe.value != null && !vm.isGeneratingImage.value }

    @Test
    fun recipeFromIngredientsComesWithAPicture() {
        vm.generateRecipeFromIngredients("")
        assertEquals("Kérjük, adjon meg legalább egy alapanyagot!", vm.generationError.value)

        vm.generateRecipeFromIngredients("csirke, rizs")
        awaitRecipeAndPicture()
        assertEquals(listOf("csirke", "rizs"), vm.generatedRecipe.value!!.ingredients)
        assertEquals(16, ImageUtils.base64ToBitmap(vm.generatedRecipeImage.value!!)!!.width)
        assertTrue(requests[0].startsWith("/v1beta/models/gemini-2.5-flash-lite:generateContent?key="))
        assertTrue("Megadott alapanyagok: csirke, rizs" in JSONObject(requests[0].substringAfter(" "))
            .getJSONArray("contents").getJSONObject(0).getJSONArray("parts").getJSONObject(0).getString("text"))
        assertTrue(requests[1].contains("Csirkés rizs") && requests[1].contains("\"responseModalities\":[\"IMAGE\"]"))
        assertFalse(vm.isGenerating.value)
    }

    @Test
    fun recipeByDishName() {
        vm.generateRecipeByName(" ")
        assertEquals("Kérjük, adja meg az étel nevét!", vm.generationError.value)

        vm.generateRecipeByName("Töltött káposzta")
        awaitRecipeAndPicture()
        assertEquals("$runTag Csirkés rizs", vm.generatedRecipe.value!!.title)
        assertTrue(requests[0].contains("az alábbi ételhez: Töltött káposzta."))
        assertNull(vm.generationError.value)
    }

    @Test
    fun cancelStopsTheGenerationAndClearEmptiesTheResult() {
        textReplies = { reply(recipeJson).setHeadersDelay(1, TimeUnit.SECONDS) }
        vm.generateRecipeByName("Lassú leves")
        rule.await { requests.isNotEmpty() }
        assertTrue(vm.isGenerating.value)
        vm.cancelGeneration()
        assertFalse(vm.isGenerating.value)
        assertEquals("Generálás megszakítva.", vm.generationError.value)
        Thread.sleep(1500)
        rule.await { true }
        assertNull(vm.generatedRecipe.value)
        assertEquals(1, requests.size)

        textReplies = { reply(recipeJson) }
        vm.generateRecipeByName("Gyors leves")
        awaitRecipeAndPicture()
        vm.clearGeneratedRecipe()
        assertEquals(listOf(null, null, null), listOf(vm.generatedRecipe.value, vm.generatedRecipeImage.value, vm.generationError.value))
    }

    @Test
    fun savedGeneratedRecipeIsStoredLocallyAndInTheCloudWithItsPicture() {
        vm.generateRecipeFromIngredients("csirke, rizs")
        awaitRecipeAndPicture()
        val picture = vm.generatedRecipeImage.value
        vm.saveGeneratedRecipe(vm.generatedRecipe.value!!)

        rule.await { vm.generatedRecipe.value == null }
        val saved = local().single()
        assertEquals(listOf("csirke\nrizs", "Párold.\nTálald.", 35, true, picture),
            listOf(saved.ingredients, saved.instructions, saved.cookingTimeMinutes, saved.isAiGenerated, saved.imageUri))
        assertEquals(saved, cloud().single())
        assertEquals("Sikeresen szinkronizálva", vm.syncStatus.value)
        assertNull(vm.generatedRecipeImage.value)
    }

    @Test
    fun fencedReplyIsReadAndAFailingModelFallsThroughToTheNext() {
        textReplies = { model ->
            if (model.endsWith("flash-lite")) MockResponse().setResponseCode(503) else reply("```json\n$recipeJson\n```")
        }
        vm.generateRecipeFromIngredients("csirke")
        awaitRecipeAndPicture()
        assertEquals("$runTag Csirkés rizs", vm.generatedRecipe.value!!.title)
        assertEquals(listOf("gemini-2.5-flash-lite", "gemini-2.5-flash", "gemini-2.5-flash-image"),
            requests.map { it.substringAfter("/models/").substringBefore(":") })
    }

    @Test
    fun whenEveryModelFailsTheLastErrorIsShown() {
        textReplies = { model -> if (model.endsWith("3.5-flash")) MockResponse().setBody("{}") else MockResponse().setResponseCode(500) }
        vm.generateRecipeByName("Gulyás")
        rule.await { !vm.isGenerating.value }
        assertEquals(3, requests.size)
        assertEquals("Nem érkezett válasz a Gemini modelltől.", vm.generationError.value)
        assertNull(vm.generatedRecipe.value)
    }

    @Test
    fun aFailingPictureLeavesTheRecipeWithoutOne() {
        imageReply = MockResponse().setResponseCode(500)
        vm.generateRecipeFromIngredients("tojás")
        awaitRecipeAndPicture()
        assertEquals("$runTag Csirkés rizs", vm.generatedRecipe.value!!.title)
        assertNull(vm.generatedRecipeImage.value)
        assertNull(vm.generationError.value)
    }
}
