/*
 * Registers a user with the trimmed name and the trimmed, lowercased email, clearing the loading
 * flag on either outcome. On success it shows a message, switches to login mode and empties the
 * form. On failure it only sets the error message.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.data.MySqlDatabaseHelper

suspend fun submitRegistration(
    regFullName: MutableState<String>,
    regEmail: MutableState<String>,
    regPassword: MutableState<String>,
    isLoading: MutableState<Boolean>,
    successMessage: MutableState<String>,
    loginEmail: MutableState<String>,
    isSignUpMode: MutableState<Boolean>,
    errorMessage: MutableState<String>
) {
    val isSuccess = MySqlDatabaseHelper.registerUser(
        regFullName.value.trim(),
        regEmail.value.trim().lowercase(),
        regPassword.value
    )
    isLoading.value = false
    if (isSuccess) {
        successMessage.value = "Sikeres regisztráció! Most már bejelentkezhetsz."
        // This must run before the fields are emptied below, and it normalizes the email the same
        // way login does, so the prefilled value matches.
        loginEmail.value = regEmail.value.trim().lowercase()
        isSignUpMode.value = false
        regFullName.value = ""
        regEmail.value = ""
        regPassword.value = ""
    } else {
        errorMessage.value = "Regisztrációs hiba! Lehet, hogy már létezik fiók ezzel az email címmel."
    }
}
