/*
 * Renders a scrollable form for creating a recipe or editing an existing one, and keeps every
 * field in local Compose state. When recipeId is non-null, a launched effect fetches that recipe
 * from RecipeViewModel and copies its values into the fields; otherwise the defaults stay. Photos
 * from the camera preview or a content picker are turned into Base64 text by ImageUtils, stored in
 * imageUri, and decoded back for the preview. Pressing save checks that the title, ingredients and
 * instructions are not blank and flags the empty ones. Only when all three pass does it send an
 * updated copy of the loaded recipe, or the new values, to the view model and then call
 * onNavigateBack.
 */
package com.example.ui.screens

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.Recipe
import com.example.ui.ImageUtils
import com.example.ui.RecipeViewModel

/**
 * recipeId selects the mode: null opens an empty form for a new recipe, and any other value loads
 * that recipe for editing. onNavigateBack is called by the top bar back button and after a save
 * that passed validation. The modifier goes to the Scaffold.
 */
@Composable
fun AddEditRecipeScreen(
    recipeId: Int?,
    viewModel: RecipeViewModel,
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Form mező állapotok
    var title by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    // The default is one of the entries in categories below, so the dropdown starts on a listed
    // value.
    var category by remember { mutableStateOf("Főétel") }
    var ingredients by remember { mutableStateOf("") }
    var instructions by remember { mutableStateOf("") }
    // Kept as text because it backs the time field, whose onValueChange keeps only digit
    // characters. It is parsed to an Int only when saving, so typing "4a5" leaves "45".
    var cookingTimeMinutes by remember { mutableStateOf("30") }
    // The default is one of the entries in difficulties, so a new form starts with exactly one
    // chip selected.
    var difficulty by remember { mutableStateOf("Közepes") }
    var isPublic by remember { mutableStateOf(false) }
    // Holds the Base64 text produced by ImageUtils from either launcher, or the value loaded from
    // an existing recipe. Null or blank means no picture, and the card below then shows the
    // placeholder.
    var imageUri by remember { mutableStateOf<String?>(null) }

    // The recipe as loaded. The save handler copies it, so any recipe fields this form does not
    // edit keep their stored values.
    var existingRecipe by remember { mutableStateOf<Recipe?>(null) }
    // Set by the parameter alone, not by whether the load succeeded. The top bar title and the
    // save button label follow it.
    val isEditMode = recipeId != null

    // Hiba állapotok formázáshoz
    var titleError by remember { mutableStateOf(false) }
    // Each error flag is set only by the save handler and cleared by the matching field's
    // onValueChange. The red message under a field therefore disappears on the first edit after a
    // failed save.
    var ingredientsError by remember { mutableStateOf(false) }
    var instructionsError by remember { mutableStateOf(false) }

    // Opciók
    val categories = listOf("Leves", "Főétel", "Desszert", "Pékáru", "Előétel", "Saláta", "Egyéb")
    // The chips match on these exact strings. A loaded difficulty outside this list leaves no chip
    // selected, and a loaded category outside categories is still shown in the read-only field.
    val difficulties = listOf("Könnyű", "Közepes", "Nehéz")

    // Toggled by tapping the category field. It is reset to false when a menu item is picked or
    // the menu is dismissed.
    var isMenuExpanded by remember { mutableStateOf(false) }

    val context = LocalContext.current
    // TakePicturePreview returns a small preview Bitmap, or null when the camera is cancelled. A
    // null result leaves the current picture untouched.
    val takePictureLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicturePreview()
    ) { bitmap: Bitmap? ->
        if (bitmap != null) {
            // A blank encoding result is ignored, so a failed conversion keeps the previous
            // imageUri instead of clearing it.
            val base64String = ImageUtils.bitmapToBase64(bitmap)
            if (base64String.isNotBlank()) {
                imageUri = base64String
            }
        }
    }

    val pickImageLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        if (uri != null) {
            // uriToBase64 takes the context so it can read the Uri, and its result may be null.
            // Both null and blank leave the current picture unchanged.
            val base64String = ImageUtils.uriToBase64(context, uri)
            if (base64String != null && base64String.isNotBlank()) {
                imageUri = base64String
            }
        }
    }

    // Meglévő recept betöltése szerkesztéshez
    LaunchedEffect(recipeId, viewModel) {
        // The effect restarts whenever recipeId or viewModel changes. The explicit null check
        // repeats the isEditMode test so that recipeId is smart-cast to Int for getRecipeById.
        if (isEditMode && recipeId != null) {
            val loaded = viewModel.getRecipeById(recipeId)
            // When no recipe comes back, the form keeps its defaults and existingRecipe stays
            // null. When one does, every field is overwritten, including anything typed before the
            // result arrived.
            if (loaded != null) {
                existingRecipe = loaded
                title = loaded.title
                description = loaded.description
                category = loaded.category
                ingredients = loaded.ingredients
                instructions = loaded.instructions
                // The stored Int is turned back into text for the digits-only field; for example,
                // 45 becomes "45".
                cookingTimeMinutes = loaded.cookingTimeMinutes.toString()
                difficulty = loaded.difficulty
                isPublic = loaded.isPublic
                imageUri = loaded.imageUri
            }
        }
    }

    // The safeDrawing insets produce innerPadding. The column applies that padding before
    // verticalScroll and the 16dp padding after it, so the 16dp margin scrolls with the content
    // while the top bar area stays clear.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = if (isEditMode) "Recept szerkesztése" else "Új recept",
                        fontWeight = FontWeight.Bold
                    )
                },
                navigationIcon = {
                    IconButton(
                        onClick = onNavigateBack,
                        modifier = Modifier.testTag("recipe_form_back_btn")
                    ) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Vissza")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background
                )
            )
        },
        contentWindowInsets = WindowInsets.safeDrawing
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // --- 1. Recept Neve ---
            OutlinedTextField(
                value = title,
                onValueChange = {
                    title = it
                    titleError = false
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("recipe_title_input"),
                label = { Text("Recept neve *") },
                placeholder = { Text("Pl. Paradicsomos Gulyásleves") },
                isError = titleError,
                singleLine = true
            )
            // Shown only after a save attempt with a blank title. Editing the title hides it
            // again.
            if (titleError) {
                Text(
                    text = "A recept nevének kitöltése kötelező!",
                    modifier = Modifier.padding(start = 4.dp),
                    color = MaterialTheme.colorScheme.error,
                    fontSize = 12.sp
                )
            }

            // --- 2. Recept Rövid Leírása ---
            OutlinedTextField(
                value = description,
                onValueChange = { description = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("recipe_desc_input"),
                label = { Text("Leírás / Rövid infó") },
                placeholder = { Text("Miről szól ez az étel?") },
                minLines = 1,
                maxLines = 3
            )

            // --- 3. Fotó hozzáadás blokk ---
            Text(
                text = "Recept illusztrációja 📸",
                color = MaterialTheme.colorScheme.primary,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
            // The card's content depends on imageUri. When a picture is set, it shows a preview
            // with a delete button; otherwise it shows a placeholder with camera and gallery
            // buttons.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("recipe_image_card"),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f))
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    // Blank text is treated like null, so an empty stored string shows the
                    // placeholder rather than attempting a decode.
                    if (!imageUri.isNullOrBlank()) {
                        // Keyed on imageUri, so the Base64 decode runs once per new value instead
                        // of on every recomposition. The !! holds because this branch is entered
                        // only with a non-blank value.
                        val bitmap = remember(imageUri) {
                            ImageUtils.base64ToBitmap(imageUri!!)
                        }
                        // If decoding fails, the message shows in place of the picture, and the
                        // delete button stays so that the picture can be removed or replaced.
                        if (bitmap != null) {
                            Image(
                                bitmap = bitmap.asImageBitmap(),
                                contentDescription = "Recept képe",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(180.dp)
                                    .clip(RoundedCornerShape(12.dp))
                                    .testTag("recipe_image_preview"),
                                contentScale = ContentScale.Crop
                            )
                        } else {
                            Text("Sikertelen kép betöltés", color = MaterialTheme.colorScheme.error)
                        }
                        // The inner column has no spacedBy, so these Spacers alone set the gaps
                        // between the preview and the button row.
                        Spacer(Modifier.height(12.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Center
                        ) {
                            // Setting imageUri to null switches the card back to the placeholder
                            // branch. The stored recipe loses its picture only if the form is
                            // saved afterwards.
                            Button(
                                onClick = { imageUri = null },
                                modifier = Modifier.testTag("delete_image_btn"),
                                shape = RoundedCornerShape(12.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = MaterialTheme.colorScheme.error
                                )
                            ) {
                                Icon(Icons.Default.Delete, contentDescription = "Kép törlése")
                                Spacer(Modifier.width(6.dp))
                                Text("Kép törlése")
                            }
                        }
                    } else {
                        // Placeholder ikon kép nélkül
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(120.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.8f)),
                            contentAlignment = Alignment.Center
                        ) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Text("🍳", fontSize = 36.sp)
                                Spacer(Modifier.height(4.dp))
                                Text(
                                    text = "Nincs kép csatolva a recepthez",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    fontSize = 12.sp
                                )
                            }
                        }
                        // As in the preview branch, this Spacer sets the gap between the
                        // placeholder box and the buttons, because the inner column adds no
                        // spacing of its own.
                        Spacer(Modifier.height(16.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // TakePicturePreview takes no input, hence launch(null). The Bitmap
                            // arrives in takePictureLauncher's callback above.
                            OutlinedButton(
                                onClick = { takePictureLauncher.launch(null) },
                                modifier = Modifier
                                    .weight(1f)
                                    .testTag("capture_image_btn"),
                                shape = RoundedCornerShape(12.dp)
                            ) {
                                Icon(Icons.Default.PhotoCamera, contentDescription = null)
                                Spacer(Modifier.width(6.dp))
                                Text("Fotó kattintás", maxLines = 1)
                            }
                            // Both buttons use weight(1f), so they split the row width evenly
                            // after the 12dp gap. The chosen Uri is handled by pickImageLauncher's
                            // callback.
                            Button(
                                onClick = { pickImageLauncher.launch("image/*") },
                                modifier = Modifier
                                    .weight(1f)
                                    .testTag("upload_image_btn"),
                                shape = RoundedCornerShape(12.dp)
                            ) {
                                Icon(Icons.Default.Settings, contentDescription = null)
                                Spacer(Modifier.width(6.dp))
                                Text("Galéria tallózás", maxLines = 1)
                            }
                        }
                    }
                }
            }

            // --- 4. Kategória legördülő ---
            ExposedDropdownMenuBox(
                expanded = isMenuExpanded,
                onExpandedChange = { isMenuExpanded = !isMenuExpanded },
                modifier = Modifier.fillMaxWidth()
            ) {
                // Read-only with an empty onValueChange, so the category can change only through
                // the menu items below. menuAnchor ties the menu's position and width to this
                // field.
                OutlinedTextField(
                    value = category,
                    onValueChange = {},
                    modifier = Modifier
                        .fillMaxWidth()
                        .menuAnchor()
                        .testTag("recipe_category_dropdown"),
                    readOnly = true,
                    label = { Text("Kategória") },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = isMenuExpanded) },
                    colors = ExposedDropdownMenuDefaults.outlinedTextFieldColors()
                )
                // ExposedDropdownMenu and menuAnchor are members of the ExposedDropdownMenuBox
                // scope, which is why they work only inside this block.
                ExposedDropdownMenu(
                    expanded = isMenuExpanded,
                    onDismissRequest = { isMenuExpanded = false }
                ) {
                    // One item is created per category, and its test tag embeds the name, for
                    // example "category_menu_item_Leves". Picking an item sets category and closes
                    // the menu in the same click.
                    categories.forEach { cat ->
                        DropdownMenuItem(
                            text = { Text(cat) },
                            onClick = {
                                category = cat
                                isMenuExpanded = false
                            },
                            modifier = Modifier.testTag("category_menu_item_$cat")
                        )
                    }
                }
            }

            // --- 5. Főzési Idő és Nehézség ---
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Főzési idő
                OutlinedTextField(
                    value = cookingTimeMinutes,
                    onValueChange = {
                        cookingTimeMinutes = it.filter { c -> c.isDigit() }
                    },
                    modifier = Modifier
                        .weight(1f)
                        .testTag("recipe_time_input"),
                    label = { Text("Idő (perc)") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )

                // Nehézség szegmentálva
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "Nehézség",
                        modifier = Modifier.padding(bottom = 4.dp),
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    // Each chip has weight(1f), so the three difficulties share this half-width
                    // column equally. The selection test is difficulty == diff, so at most one
                    // chip is highlighted at a time.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Tapping a chip only replaces the difficulty string. Tapping the selected
                        // chip again sets the same value, so a selection can never be cleared.
                        difficulties.forEach { diff ->
                            FilterChip(
                                selected = difficulty == diff,
                                onClick = { difficulty = diff },
                                label = { Text(diff, fontSize = 11.sp) },
                                modifier = Modifier
                                    .weight(1f)
                                    .testTag("diff_chip_$diff"),
                                colors = FilterChipDefaults.filterChipColors(
                                    selectedContainerColor = MaterialTheme.colorScheme.primary,
                                    selectedLabelColor = Color.White
                                )
                            )
                        }
                    }
                }
            }

            // --- 6. Hozzávalók listája ---
            OutlinedTextField(
                value = ingredients,
                onValueChange = {
                    ingredients = it
                    ingredientsError = false
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("recipe_ingredients_input"),
                label = { Text("Hozzávalók *") },
                placeholder = { Text("Soronként egy hozzávaló...") },
                isError = ingredientsError,
                minLines = 4
            )
            // Follows the same pattern as the title: shown after a failed save until the
            // ingredients field is edited.
            if (ingredientsError) {
                Text(
                    text = "A hozzávalók megadása kötelező!",
                    modifier = Modifier.padding(start = 4.dp),
                    color = MaterialTheme.colorScheme.error,
                    fontSize = 12.sp
                )
            }

            // --- 7. Elkészítési leírás ---
            OutlinedTextField(
                value = instructions,
                onValueChange = {
                    instructions = it
                    instructionsError = false
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("recipe_instructions_input"),
                label = { Text("Elkészítés lépései *") },
                placeholder = { Text("1. Lépés: Melegítsd elő...\n2. Lépés: Addj hozzá...") },
                isError = instructionsError,
                minLines = 5
            )
            // Shown after a failed save until the instructions field is edited; the message sits
            // directly under the field because it is the next item in the column.
            if (instructionsError) {
                Text(
                    text = "Az elkészítési lépések megadása kötelező!",
                    modifier = Modifier.padding(start = 4.dp),
                    color = MaterialTheme.colorScheme.error,
                    fontSize = 12.sp
                )
            }

            // --- 8. Kapcsoló: Publikus megosztás ---
            Spacer(Modifier.height(8.dp))
            // The switch only sets isPublic. When an edited recipe is saved, this value also
            // decides whether the author fields are filled from the user profile or set to null.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("recipe_public_toggle_card"),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = "Publikálás a közösségnek 🌍",
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(Modifier.height(2.dp))
                        Text(
                            text = "Ha engedélyezed, a recept megosztásra kerül a közös felhőben, és bárki láthatja.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 11.sp,
                            lineHeight = 15.sp
                        )
                    }
                    // Bound directly to isPublic; onCheckedChange passes the new checked state, so
                    // the switch and the state never differ.
                    Switch(
                        checked = isPublic,
                        onCheckedChange = { isPublic = it },
                        modifier = Modifier.testTag("recipe_public_switch")
                    )
                }
            }

            // On a save click, all three blank checks run before any flag is read, so every empty
            // required field is marked at once rather than only the first. The flags are then read
            // back in the same handler. A blank field blocks the save, and a field flagged earlier
            // but edited since was already cleared by its onValueChange. isNotBlank treats
            // whitespace-only text as empty, so "   " fails.
            Spacer(Modifier.height(16.dp))

            // --- 9. Mentés gomb ---
            Button(
                onClick = {
                    val isTitleOk = title.isNotBlank()
                    val isIngredientsOk = ingredients.isNotBlank()
                    val isInstructionsOk = instructions.isNotBlank()

                    if (!isTitleOk) titleError = true
                    if (!isIngredientsOk) ingredientsError = true
                    if (!isInstructionsOk) instructionsError = true

                    if (!titleError && !ingredientsError && !instructionsError) {
                        // The field holds only digits, so toIntOrNull fails only on an empty field
                        // or on a number too large for Int; both fall back to 30. For example, ""
                        // gives 30 and "045" gives 45.
                        val timeValue = cookingTimeMinutes.toIntOrNull() ?: 30
                        
                        // The update branch needs the loaded recipe to copy from. Whenever
                        // existingRecipe is null, the else branch calls addRecipe instead,
                        // whatever isEditMode says.
                        if (isEditMode && existingRecipe != null) {
                            // Frissítés
                            val userInfo = if (isPublic) viewModel.getUserProfile() else Pair(null, null)
                            // copy keeps the loaded recipe's other fields, and the text fields are
                            // trimmed here. The author fields take getUserProfile()'s first and
                            // second values when the recipe is public and become null when it is
                            // private.
                            val updatedRecipe = existingRecipe!!.copy(
                                title = title.trim(),
                                description = description.trim(),
                                category = category,
                                ingredients = ingredients.trim(),
                                instructions = instructions.trim(),
                                cookingTimeMinutes = timeValue,
                                difficulty = difficulty,
                                isPublic = isPublic,
                                authorName = userInfo.first,
                                authorEmail = userInfo.second,
                                imageUri = imageUri
                            )
                            // Unlike this copy, the addRecipe call below receives title,
                            // description, ingredients and instructions as typed, without trimming
                            // in this screen.
                            viewModel.updateRecipe(updatedRecipe)
                        } else {
                            // Hozzáadás
                            viewModel.addRecipe(
                                title = title,
                                category = category,
                                description = description,
                                ingredients = ingredients,
                                instructions = instructions,
                                cookingTimeMinutes = timeValue,
                                difficulty = difficulty,
                                isPublic = isPublic,
                                imageUri = imageUri
                            )
                        }
                        // Reached only when validation passed, straight after updateRecipe or
                        // addRecipe returns. A blocked save therefore keeps the user on the form
                        // with the error messages visible.
                        onNavigateBack()
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .testTag("save_recipe_button"),
                shape = RoundedCornerShape(16.dp)
            ) {
                Icon(Icons.Default.Check, contentDescription = "Mentés")
                Spacer(Modifier.width(8.dp))
                // The label follows isEditMode, matching the top bar title.
                Text(
                    text = if (isEditMode) "Változtatások mentése" else "Recept elmentése",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            
            // Adds room below the save button at the end of the scroll, on top of the 16dp spacing
            // and padding of the outer column.
            Spacer(Modifier.height(24.dp))
        }
    }
}
