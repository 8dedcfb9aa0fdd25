package com.example

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.viewModelScope
import com.example.TestSupport.await
import com.example.TestSupport.cloud
import com.example.TestSupport.insertLocal
import com.example.TestSupport.launch
import com.example.TestSupport.local
import com.example.TestSupport.recipe
import com.example.TestSupport.runTag
import com.example.data.MySqlDatabaseHelper
import com.example.data.Recipe
import com.example.ui.RecipeViewModel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Against MariaDB: favourite, delete, publish, unpublish, sync and the public profile. */
@RunWith(RobolectricTestRunner::class)
class CloudRecipeTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val email = "$runTag@pelda.hu"

    @After
    fun tearDown() = TestSupport.cleanCloud()

    private fun signedIn() = TestSupport.app.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit()
        .putString("user_name", "Teszt Elek").putString("user_email", email).commit()

    /** A recipe added through the view model while online: stored in both places under one id. */
    private fun added(vm: RecipeViewModel, title: String, isPublic: Boolean = false): Recipe {
        vm.addRecipe("$runTag $title", "Főétel", "", "hagyma", "Pirítsd.", 15, "Könnyű", isPublic)
        rule.await { local().any { it.title == "$runTag $title" } }
        return local().single { it.title == "$runTag $title" }.also { r -> assertTrue(cloud().any { it.id == r.id }) }
    }

    private fun RecipeViewModel.statuses() = mutableListOf<String>().also { seen ->
        viewModelScope.launch { syncStatus.collect { seen += it } }
    }

    @Test
    fun favouriteIsSetLocallyAndCountedInTheCloudBothWays() {
        val (_, vm) = launch(rule)
        val recipe = added(vm, "Kedvenc")
        vm.toggleFavorite(recipe)
        rule.await { vm.favoritesCounts.value[recipe.id] == 1 && local().single().isFavorite }
        vm.toggleFavorite(local().single())
        rule.await { vm.favoritesCounts.value[recipe.id] == null && !local().single().isFavorite }
    }

    @Test
    fun deleteRemovesTheRecipeLocallyAndFromTheCloud() {
        val (_, vm) = launch(rule)
        vm.deleteRecipe(added(vm, "Törlendő"))
        rule.await { local().isEmpty() && cloud().isEmpty() }
        rule.await { vm.syncStatus.value == "Sikeresen törölve a felhőből" }
    }

    @Test
    fun deleteFindsTheCloudCopyThatTheSyncPairedUnderAnotherId() {
        val (_, vm) = launch(rule)
        val otherId = runBlocking {
            MySqlDatabaseHelper.insert(recipe("Rakott krumpli"))
            MySqlDatabaseHelper.insert(recipe("Idegen"))
        }
        // As after a sync that paired the recipes by title: the local copy holds another cloud recipe's id.
        val localCopy = recipe("Rakott krumpli").copy(id = otherId)
        insertLocal(localCopy)
        vm.deleteRecipe(localCopy)
        rule.await { vm.syncStatus.value == "Sikeresen törölve a felhőből" }
        assertEquals(listOf("$runTag Idegen"), cloud().map { it.title })
    }

    @Test
    fun publishTakesTheAuthorFromThePreferences() {
        val (_, vm) = launch(rule)
        signedIn()
        vm.publishRecipe(added(vm, "Megosztott"))
        rule.await { vm.syncStatus.value == "Sikeresen publikálva" }
        for (r in listOf(local().single(), cloud().single())) {
            assertEquals(listOf(true, "Teszt Elek", email), listOf(r.isPublic, r.authorName, r.authorEmail))
        }
    }

    @Test
    fun unpublishMakesTheRecipePrivateEverywhereThenSyncs() {
        val (_, vm) = launch(rule)
        val recipe = added(vm, "Visszavont", isPublic = true)
        val statuses = vm.statuses()
        vm.unpublishRecipe(recipe)
        rule.await {
            statuses.takeLast(3) == listOf("Szinkronizálás (priváttá tétel)...", "Csatlakozás a MySQL adatbázishoz...", "Sikeresen szinkronizálva")
        }
        assertTrue(!local().single().isPublic && !cloud().single().isPublic)
    }

    @Test
    fun syncPullsNewerAndNewCloudRecipesAndPushesLocalOnesUnderTheCloudId() {
        val (_, vm) = launch(rule)
        runBlocking {
            MySqlDatabaseHelper.insert(recipe("Lecsó", timestamp = 5000).copy(description = "a felhőből"))
            MySqlDatabaseHelper.insert(recipe("Pörkölt", timestamp = 5000))
            MySqlDatabaseHelper.insert(recipe("Főzelék", timestamp = 5000).copy(description = "régi felhős"))
        }
        val lecsoId = insertLocal(recipe("Lecsó", timestamp = 1000).copy(isFavorite = true))
        insertLocal(recipe("Főzelék", timestamp = 9000).copy(description = "újabb helyi"))
        insertLocal(recipe("Csak helyi"))

        vm.syncWithMySql()
        TestSupport.waitForSync(rule, vm)
        assertEquals("Sikeresen szinkronizálva", vm.syncStatus.value)
        val byTitle = local().associateBy { it.title.removePrefix("$runTag ") }
        assertEquals(setOf("Lecsó", "Pörkölt", "Főzelék", "Csak helyi"), byTitle.keys)
        assertEquals(listOf(lecsoId, "a felhőből", true), byTitle.getValue("Lecsó").let { listOf(it.id, it.description, it.isFavorite) })
        assertEquals("újabb helyi", byTitle.getValue("Főzelék").description)
        assertEquals(cloud().single { it.title == "$runTag Csak helyi" }.id, byTitle.getValue("Csak helyi").id)
    }

    @Test
    fun publicProfileShowsTheAuthorAndTheFavouritesOfTheirRecipes() {
        val (_, vm) = launch(rule)
        assertTrue(runBlocking { MySqlDatabaseHelper.registerUser("Teszt Elek", email, "titok123") })
        signedIn()
        vm.toggleFavorite(added(vm, "Népszerű", isPublic = true))
        rule.await { vm.favoritesCounts.value.isNotEmpty() }

        vm.loadPublicUserProfile(email)
        rule.await { vm.publicUserProfile.value != null }
        val profile = vm.publicUserProfile.value!!
        assertEquals(listOf(email, "Teszt Elek", 1), listOf(profile.email, profile.fullname, profile.totalFavorites))
        assertTrue(profile.createdAt.isNotBlank())
        vm.clearPublicUserProfile()
        assertNull(vm.publicUserProfile.value)
    }
}
