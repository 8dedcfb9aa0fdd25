/*
 * Builds one shared Retrofit client for the Gemini generative-language API and wraps it in suspend
 * helpers that turn ingredients or a dish name into a parsed recipe, or a prompt into inline image
 * data. Both recipe helpers build a Hungarian prompt that demands bare JSON in a fixed schema and
 * pass it to executeRecipeGeneration. That method tries a fixed list of models in order and parses
 * the first usable reply with the shared Moshi instance. Recipe failures surface as exceptions,
 * while the image helper returns null.
 */
package com.example.data

import android.util.Log
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object GeminiClient {
    // Set the JVM system property recipebook.gemini.url to reach another server.
    private val BASE_URL = System.getProperty("recipebook.gemini.url", "https://generativelanguage.googleapis.com/")

    private val moshi: Moshi = Moshi.Builder()
        .addLast(KotlinJsonAdapterFactory())
        .build()

    /**
     * Each model attempt gets these limits separately, so a call that fails on every model can
     * take several times longer than one timeout.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * Retrofit requires the base URL to end with a slash, so a value from the system property that
     * lacks one makes this builder throw when the object is first used.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()

    val api: GeminiApi = retrofit.create(GeminiApi::class.java)

    // Helper method to generate a Hungarian recipe from ingredients
    suspend fun generateRecipeFromIngredients(ingredientsInput: String): AiRecipeOutput? {
        val apiKey = "YOUR_GEMINI_API_KEY"
        if (apiKey.isEmpty() || apiKey == "MY_GEMINI_API_KEY") {
            throw Exception("A Gemini API kulcs hiányzik! Kérjük, állítsa be az AI Studio Secrets paneljén.")
        }

        // The prompt asks for a Hungarian home recipe as bare JSON without markdown fences, with
        // category and difficulty limited to fixed Hungarian lists; the input is inserted
        // verbatim, without escaping.
        val prompt = """
            Feladat: Írj egy részletes magyar nyelvű házi receptet az alábbi alapanyagok felhasználásával. Biztosítsd, hogy a recept könnyen elkészíthető legyen otthoni körülmények között.
            Megadott alapanyagok: $ingredientsInput

            A válasznak egy Szigorú JSON formátumnak kell lennie, semmilyen más kísérőszöveg vagy markdown formázás ne legyen (ne használj ```json ... ``` blokkokat)!
            
            A JSON sémája a következő legyen:
            {
              "title": "A recept neve (pl. Fokhagymás Tejszínes Csirkemell)",
              "category": "A kategória neve, ami kötelezően ezek közül az egyik legyen: 'Leves', 'Főétel', 'Desszert', 'Pékáru', 'Előétel', 'Saláta' vagy 'Egyéb'",
              "description": "Rövid, étvágygerjesztő leírás a receptről (max 2 mondat).",
              "ingredients": ["1. alapanyag mennyiséggel", "2. alapanyag mennyiséggel", "stb."],
              "instructions": ["1. lépés leírása...", "2. lépés leírása...", "stb."],
              "cookingTimeMinutes": 45, (egy egész szám percben kifejezve)
              "difficulty": "Nehézség, ami kötelezően ezek közül az egyik legyen: 'Könnyű', 'Közepes' vagy 'Nehéz'"
            }
        """.trimIndent()

        return executeRecipeGeneration(apiKey, prompt)
    }

    // Helper method to generate a Hungarian recipe from a dish name
    suspend fun generateRecipeByName(dishName: String): AiRecipeOutput? {
        val apiKey = "YOUR_GEMINI_API_KEY"
        if (apiKey.isEmpty() || apiKey == "MY_GEMINI_API_KEY") {
            throw Exception("A Gemini API kulcs hiányzik! Kérjük, állítsa be az AI Studio Secrets paneljén.")
        }

        // The prompt uses the same schema as the ingredient prompt; only the task line differs,
        // asking for a traditional recipe for the named dish.
        val prompt = """
            Feladat: Írj egy pontos, részletes és autentikus magyar nyelvű házi receptet az alábbi ételhez: $dishName. Biztosítsd, hogy a recept a hagyományos alapokat kövesse (vagy ahol lehet logikusan, könnyen elkészíthető legyen).

            A válasznak egy Szigorú JSON formátumnak kell lennie, semmilyen más kísérőszöveg vagy markdown formázás ne legyen (ne használj ```json ... ``` blokkokat)!
            
            A JSON sémája a következő legyen:
            {
              "title": "A recept neve (pl. Fokhagymás Tejszínes Csirkemell)",
              "category": "A kategória neve, ami kötelezően ezek közül az egyik legyen: 'Leves', 'Főétel', 'Desszert', 'Pékáru', 'Előétel', 'Saláta' vagy 'Egyéb'",
              "description": "Rövid, étvágygerjesztő leírás a receptről (max 2 mondat).",
              "ingredients": ["1. alapanyag mennyiséggel", "2. alapanyag mennyiséggel", "stb."],
              "instructions": ["1. lépés leírása...", "2. lépés leírása...", "stb."],
              "cookingTimeMinutes": 45, (egy egész szám percben kifejezve)
              "difficulty": "Nehézség, ami kötelezően ezek közül az egyik legyen: 'Könnyű', 'Közepes' vagy 'Nehéz'"
            }
        """.trimIndent()

        return executeRecipeGeneration(apiKey, prompt)
    }

    private suspend fun executeRecipeGeneration(apiKey: String, prompt: String): AiRecipeOutput? {
        val request = GeminiRequest(
            contents = listOf(
                GeminiContent(
                    parts = listOf(GeminiPart(text = prompt))
                )
            )
        )

        // Models are tried in this order, and the loop stops at the first one whose reply parses.
        val modelsToTry = listOf("models/gemini-2.5-flash-lite", "models/gemini-2.5-flash", "models/gemini-3.5-flash")
        var lastException: Throwable? = null

        for (model in modelsToTry) {
            try {
                Log.d("GeminiClient", "Attempting recipe generation with model: $model")
                val response = api.generateContent(model, apiKey, request)
                // A missing candidate, content, part or text becomes an exception, so an empty
                // reply moves on to the next model just like a network error.
                val rawJson = response.candidates?.firstOrNull()?.content?.parts?.firstOrNull()?.text
                    ?: throw Exception("Nem érkezett válasz a Gemini modelltől.")

                // The anchors match only the very start and end of the whole reply, before
                // trimming, so "```json\n{...}\n```" becomes "{...}".
                val cleanJson = rawJson
                    .replace(Regex("^```json"), "")
                    .replace(Regex("^```"), "")
                    .replace(Regex("```$"), "")
                    .trim()

                // Malformed or mismatched JSON throws here and falls through to the next model;
                // only a literal JSON null yields a null result.
                return moshi.adapter(AiRecipeOutput::class.java).fromJson(cleanJson)
            } catch (e: Throwable) {
                Log.w("GeminiClient", "Failed to generate recipe with model $model: ${e.message}", e)
                lastException = e
                // Cancellation from the caller ends the loop at once instead of trying the
                // remaining models.
                if (e is CancellationException) throw e
            }
        }

        // With a non-empty model list, lastException is always set by this point, so the caller
        // sees the last model's error.
        throw lastException ?: Exception("Sikertelen recept generálás az összes kiválasztott modellel.")
    }

    // Helper method to generate an image from a Gemini prompt and return its inline data
    suspend fun generateImageFromPrompt(prompt: String): String? {
        val apiKey = "YOUR_GEMINI_API_KEY"
        if (apiKey.isEmpty() || apiKey == "MY_GEMINI_API_KEY") {
            return null
        }

        val request = GeminiImageRequest(
            contents = listOf(
                GeminiContent(
                    parts = listOf(GeminiPart(text = prompt))
                )
            )
        )

        // Image failures yield null, unlike the recipe calls; only the caller's cancellation is
        // rethrown.
        return try {
            val response = api.generateImage(apiKey, request)
            // Returns the inline data string of the first part of the first candidate, or null if
            // any step of that path is absent; unlike generateContent, no model name is passed.
            response.candidates?.firstOrNull()?.content?.parts?.firstOrNull()?.inlineData?.data
        } catch (e: Throwable) {
            Log.e("GeminiClient", "Failed to generate image from Gemini API", e)
            if (e is CancellationException) throw e
            null
        }
    }
}
