package com.example

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.example.TestSupport.await
import com.example.TestSupport.launch
import com.example.TestSupport.local
import com.example.TestSupport.runTag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Syncing and adding a recipe with no database server: run by the build with recipebook.db.host set to one. */
@RunWith(RobolectricTestRunner::class)
class OfflineTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun withoutAServerTheAppWorksLocally() {
        val (_, vm) = launch(rule)
        assertEquals("MySQL offline (Helyi mód)", vm.syncStatus.value)
        assertFalse(vm.isCloudDbAvailable.value)
        vm.addRecipe("$runTag Helyi", "Egyéb", "", "víz", "Forrald.", 5, "Könnyű")
        rule.await { vm.syncStatus.value == "Mentve helyben" }
        assertEquals("$runTag Helyi", local().single().title)
    }
}
