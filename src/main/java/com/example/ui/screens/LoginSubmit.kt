/*
 * Signs a user in with the trimmed, lowercased email and the raw password, then clears the loading
 * flag whatever the result. A non-null user is recorded as logged in within private "user_prefs"
 * and passed to the callback. A null result only sets the error message.
 */
package com.example.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.data.MySqlDatabaseHelper

suspend fun submitLogin(
    context: Context,
    onLoginSuccess: (name: String, email: String, photoUri: String?) -> Unit,
    loginEmail: MutableState<String>,
    loginPassword: MutableState<String>,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String>
) {
    val user = MySqlDatabaseHelper.loginUser(
        loginEmail.value.trim().lowercase(),
        loginPassword.value
    )
    isLoading.value = false
    if (user != null) {
        val sharedPref = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE)
        sharedPref.edit().apply {
            putBoolean("is_logged_in", true)
            putString("user_name", user.fullname)
            putString("user_email", user.email)
            // Writing null removes the stored photo, so no earlier photo survives a new login.
            putString("user_photo", null)
            apply()
        }
        onLoginSuccess(user.fullname, user.email, null)
    } else {
        errorMessage.value = "Helytelen email cím vagy jelszó!"
    }
}
