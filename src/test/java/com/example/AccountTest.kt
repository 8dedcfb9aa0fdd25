package com.example

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.example.TestSupport.launch
import com.example.TestSupport.runTag
import com.example.ui.screens.submitLogin
import com.example.ui.screens.submitRegistration
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Registering an account and logging in, against MariaDB. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val fullName = mutableStateOf(" Kiss Anna ")
    private val email = mutableStateOf(" Anna.$runTag@Pelda.hu ")
    private val password = mutableStateOf("Jelszó 1")
    private val isLoading = mutableStateOf(true)
    private val success = mutableStateOf("")
    private val error = mutableStateOf("")
    private val loginEmail = mutableStateOf("")
    private val signUpMode = mutableStateOf(true)

    @Before
    fun startApp() {
        launch(rule) // its start-up sync creates the users table
    }

    @After
    fun tearDown() = TestSupport.cleanCloud()

    private fun register() = runBlocking {
        submitRegistration(fullName, email, password, isLoading, success, loginEmail, signUpMode, error)
    }

    @Test
    fun registerThenLogInFillsThePreferences() {
        register()
        assertEquals("Sikeres regisztráció! Most már bejelentkezhetsz.", success.value)
        assertEquals(listOf("anna.$runTag@pelda.hu", false, "", ""), listOf(loginEmail.value, signUpMode.value, email.value, password.value))
        assertFalse(isLoading.value)

        var loggedIn: Pair<String, String>? = null
        runBlocking {
            submitLogin(TestSupport.app, { name, mail, _ -> loggedIn = name to mail }, loginEmail, mutableStateOf("Jelszó 1"), isLoading, error)
        }
        assertEquals("Kiss Anna" to "anna.$runTag@pelda.hu", loggedIn)
        val prefs = TestSupport.app.getSharedPreferences("user_prefs", Context.MODE_PRIVATE)
        assertEquals(listOf(true, "Kiss Anna", "anna.$runTag@pelda.hu"),
            listOf(prefs.getBoolean("is_logged_in", false), prefs.getString("user_name", null), prefs.getString("user_email", null)))
        assertEquals("", error.value)
    }

    @Test
    fun aTakenEmailAndAWrongPasswordGiveTheirMessages() {
        val firstEmail = email.value
        register()
        email.value = firstEmail.uppercase()
        register()
        assertEquals("Regisztrációs hiba! Lehet, hogy már létezik fiók ezzel az email címmel.", error.value)

        var called = false
        runBlocking {
            submitLogin(TestSupport.app, { _, _, _ -> called = true }, loginEmail, mutableStateOf("jelszó 1"), isLoading, error)
        }
        assertEquals("Helytelen email cím vagy jelszó!", error.value)
        assertFalse(called)
    }

    @Test
    fun passwordsAreStoredSaltedAndAnOlderUnsaltedHashStillLogsIn() {
        register()
        email.value = " Bela.$runTag@Pelda.hu "
        password.value = "Jelszó 1"
        register()
        val hashes = TestSupport.cloudConnection().use { conn ->
            conn.prepareStatement("SELECT password_hash FROM users WHERE email LIKE ?").use {
                it.setString(1, "%$runTag%")
                val rs = it.executeQuery()
                generateSequence { if (rs.next()) rs.getString(1) else null }.toList()
            }
        }
        // One password for two accounts: each stored hash has its own salt.
        assertEquals(2, hashes.toSet().size)

        val unsalted = MessageDigest.getInstance("SHA-256").digest("Jelszó 1".toByteArray()).joinToString("") { "%02x".format(it) }
        TestSupport.cloudConnection().use { conn ->
            conn.prepareStatement("UPDATE users SET password_hash = ? WHERE email = ?").use {
                it.setString(1, unsalted)
                it.setString(2, "anna.$runTag@pelda.hu")
                it.executeUpdate()
            }
        }
        var called = false
        runBlocking {
            submitLogin(TestSupport.app, { _, _, _ -> called = true }, mutableStateOf("anna.$runTag@pelda.hu"), mutableStateOf("Jelszó 1"), isLoading, error)
        }
        assertTrue(called)
    }
}
