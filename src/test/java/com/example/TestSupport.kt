package com.example

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.data.AppDatabase
import com.example.data.MySqlDatabaseHelper
import com.example.data.Recipe
import com.example.ui.RecipeViewModel
import java.sql.DriverManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Starts the app as its host does, and reads what it stored, locally and in MariaDB. */
object TestSupport {
    /** Marks this run's rows so that [cleanCloud] removes them and nothing else. */
    val runTag = "t${System.currentTimeMillis() % 100000000}"

    val app: Context get() = ApplicationProvider.getApplicationContext()

    /** Launches MainActivity (with a recipe id when given) and waits for its start-up sync. */
    fun launch(rule: ComposeTestRule, recipeId: Int? = null, fresh: Boolean = true): Pair<ActivityScenario<MainActivity>, RecipeViewModel> {
        if (fresh) freshProcess()
        val intent = Intent(app, MainActivity::class.java)
        if (recipeId != null) intent.putExtra(MainActivity.EXTRA_RECIPE_ID, recipeId)
        val scenario = ActivityScenario.launch<MainActivity>(intent)
        lateinit var vm: RecipeViewModel
        scenario.onActivity { vm = ViewModelProvider(it)[RecipeViewModel::class.java] }
        waitForSync(rule, vm)
        return scenario to vm
    }

    fun waitForSync(rule: ComposeTestRule, vm: RecipeViewModel) {
        rule.await(30_000) {
            vm.syncStatus.value.let { it == "Sikeresen szinkronizálva" || it == "MySQL offline (Helyi mód)" || it.startsWith("Hiba") }
        }
    }

    /** Waits while running what the app posted to its main thread, which waitUntil alone does not. */
    fun ComposeTestRule.await(timeoutMs: Long = 15_000, condition: () -> Boolean) = waitUntil(timeoutMs) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /**
     * Robolectric keeps static fields from test to test, while a test's Application is new: each
     * test starts as a new process would, with no database and no view model factory of the last.
     */
    private fun freshProcess() {
        val database = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (database.get(null) as AppDatabase?)?.close()
        database.set(null, null)
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }

    /** This run's recipes in Room; a sync also brings those of others from the cloud. */
    fun local(): List<Recipe> = runBlocking { AppDatabase.getDatabase(app).recipeDao().getAllRecipes().first() }.filter { runTag in it.title }

    fun insertLocal(recipe: Recipe): Int = runBlocking { AppDatabase.getDatabase(app).recipeDao().insertRecipe(recipe).toInt() }

    fun cloud(): List<Recipe> = runBlocking { MySqlDatabaseHelper.fetchAll() }.filter { runTag in it.title }

    fun recipe(title: String, timestamp: Long = System.currentTimeMillis(), category: String = "Főétel") = Recipe(
        title = "$runTag $title", category = category, description = "leírás", ingredients = "liszt",
        instructions = "süsd meg", cookingTimeMinutes = 20, difficulty = "Könnyű", imageUri = null, timestamp = timestamp
    )

    fun cloudConnection() = DriverManager.getConnection(
        "jdbc:mysql://${System.getProperty("recipebook.db.host")}:3306/recipebook?useSSL=false", "recipebook", "YOUR_DB_PASSWORD"
    )

    /** Deletes this run's recipes, favourites and users from MariaDB. */
    fun cleanCloud() {
        cloudConnection().use { conn ->
            conn.prepareStatement(
                "DELETE FROM recipe_favorites WHERE user_email LIKE ? OR recipe_id IN (SELECT id FROM recipes WHERE title LIKE ?)"
            ).use { it.setString(1, "%$runTag%"); it.setString(2, "%$runTag%"); it.executeUpdate() }
            conn.prepareStatement("DELETE FROM recipes WHERE title LIKE ?").use { it.setString(1, "%$runTag%"); it.executeUpdate() }
            conn.prepareStatement("DELETE FROM users WHERE email LIKE ?").use { it.setString(1, "%$runTag%"); it.executeUpdate() }
        }
    }
}
