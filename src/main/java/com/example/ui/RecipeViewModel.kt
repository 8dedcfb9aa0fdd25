/*
 * Backs the recipe screens with StateFlows, keeping a local Room store and a MySQL store in step
 * and driving Gemini recipe and image generation. Creating the view model opens the database and
 * repository, and init then launches syncWithMySql, which sets the cloud-availability flag. Later
 * add, delete, publish and profile calls check that flag before they touch the cloud. The recipes
 * list combines the Room stream with the category, search and favourites filters and sorts it
 * newest first. Generation runs in one tracked job, so a new request or cancelGeneration cancels
 * the one before it, and the user's name and email come from the user_prefs shared preferences.
 */
package com.example.ui

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AiRecipeOutput
import com.example.data.AppDatabase
import com.example.data.GeminiClient
import com.example.data.MySqlDatabaseHelper
import com.example.data.PublicUserProfile
import com.example.data.Recipe
import com.example.data.RecipeRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * AndroidViewModel supplies the Application, which is needed both to open the database and to read
 * the user_prefs shared preferences.
 */
class RecipeViewModel(application: Application) : AndroidViewModel(application) {

    private val db = AppDatabase.getDatabase(application)
    /**
     * Declared internal rather than private, so code elsewhere in the module can reach the
     * repository as well as this class.
     */
    internal val repository = RecipeRepository(db.recipeDao())

    // MySQL / Online connectivity status
    internal val _isCloudDbAvailable = MutableStateFlow(false)
    /**
     * Turns true only after a successful connection check in syncWithMySql, and is reset to false
     * when each sync starts; every cloud write in this class checks it first.
     */
    val isCloudDbAvailable: StateFlow<Boolean> = _isCloudDbAvailable.asStateFlow()

    /**
     * Starts with a connecting message, which the UI shows until the first sync writes a result.
     */
    internal val _syncStatus = MutableStateFlow("Kapcsolódás...")
    val syncStatus: StateFlow<String> = _syncStatus.asStateFlow()

    // Filtering and Sorting State
    private val _selectedCategory = MutableStateFlow("Összes")
    val selectedCategory: StateFlow<String> = _selectedCategory.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _isOnlyFavorites = MutableStateFlow(false)
    val isOnlyFavorites: StateFlow<Boolean> = _isOnlyFavorites.asStateFlow()

    // All Recipes stream from the local database
    val recipes: StateFlow<List<Recipe>> = combine(
        repository.allRecipes,
        _selectedCategory,
        _searchQuery,
        _isOnlyFavorites
    ) { allRecipes, category, query, onlyFav ->
        filterRecipes(allRecipes, category, query, onlyFav).sortedByDescending { it.timestamp }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000L),
        initialValue = emptyList()
    )

    // AI Recipe Generator State
    private val _isGenerating = MutableStateFlow(false)
    /**
     * True only while the text recipe request runs; it is cleared before the image request starts.
     */
    val isGenerating: StateFlow<Boolean> = _isGenerating.asStateFlow()

    private val _isGeneratingImage = MutableStateFlow(false)
    /**
     * Covers only the picture request that follows a successful recipe.
     */
    val isGeneratingImage: StateFlow<Boolean> = _isGeneratingImage.asStateFlow()

    private val _generationError = MutableStateFlow<String?>(null)
    val generationError: StateFlow<String?> = _generationError.asStateFlow()

    internal val _generatedRecipe = MutableStateFlow<AiRecipeOutput?>(null)
    val generatedRecipe: StateFlow<AiRecipeOutput?> = _generatedRecipe.asStateFlow()

    internal val _generatedRecipeImage = MutableStateFlow<String?>(null)
    val generatedRecipeImage: StateFlow<String?> = _generatedRecipeImage.asStateFlow()

    /**
     * Filled once per successful sync from the cloud. If that fetch fails, the previous map, which
     * starts empty, is kept.
     */
    internal val _favoritesCounts = MutableStateFlow<Map<Int, Int>>(emptyMap())
    val favoritesCounts: StateFlow<Map<Int, Int>> = _favoritesCounts.asStateFlow()

    // Pending generation Job for interrupt/stop capability
    private var generationJob: Job? = null

    /**
     * A two-way sync. Cloud recipes are first pulled into Room, and the newer timestamp wins. Room
     * recipes missing from the cloud are then pushed up. Both directions pair recipes by
     * isSameRecipe, not by id, because ids can differ between the stores.
     */
    fun syncWithMySql() {
        viewModelScope.launch {
            try {
                // Cleared first, so other actions save locally only while the connection check is
                // still pending.
                _isCloudDbAvailable.value = false
                _syncStatus.value = "Csatlakozás a MySQL adatbázishoz..."
                
                val isAvailable = MySqlDatabaseHelper.isConnectionAvailable()
                if (isAvailable) {
                    _isCloudDbAvailable.value = true
                    // The tables are ensured before any read or write, so a fresh cloud database
                    // does not fail the fetch below.
                    MySqlDatabaseHelper.createTableIfNotExists()
                    MySqlDatabaseHelper.createUsersTableIfNotExists()
                    
                    // Fetch favorite counts into state
                    try {
                        // This has its own try, so a failure to fetch the counts is logged and the
                        // recipe sync still goes on.
                        _favoritesCounts.value = MySqlDatabaseHelper.fetchFavoritesCounts()
                    } catch (e: Throwable) {
                        Log.e("RecipeViewModel", "Failed to fetch favorites counts", e)
                    }
                    
                    val cloudRecipes = MySqlDatabaseHelper.fetchAll()
                    // A one-time snapshot of Room taken via first(); the loop below does not see
                    // its own inserts.
                    val localRecipes = repository.allRecipes.first()
                    
                    // 1. Sync remote items to local SQLite
                    for (cloudRecipe in cloudRecipes) {
                        // If local has timestamp 100 and cloud has 200, the local row takes the
                        // cloud fields but keeps its own id, and the favourite flag is ORed. If
                        // local is newer or the timestamps are equal, nothing is written locally.
                        val match = localRecipes.find { isSameRecipe(it, cloudRecipe) }
                        if (match != null) {
                            // Same logical recipe (title && category) exists! Handle conflict resolution
                            if (match.timestamp < cloudRecipe.timestamp) {
                                // Cloud is newer: Update local Room record
                                repository.updateRecipe(
                                    cloudRecipe.copy(
                                        id = match.id,
                                        isFavorite = match.isFavorite || cloudRecipe.isFavorite
                                    )
                                )
                            }
                        } else {
                            // Check if the ID exists locally but belongs to a completely different logical recipe
                            val idConflict = localRecipes.any { it.id == cloudRecipe.id }
                            // Suppose the cloud recipe has id 7 but local id 7 is a different
                            // dish; inserting it as-is would collide. Without a conflict, the
                            // cloud id is kept, so both stores share the id.
                            if (idConflict) {
                                // Let Room assign a new auto-generated ID to avoid PK collisions
                                val newRecipe = cloudRecipe.copy(id = 0)
                                repository.insertRecipe(newRecipe)
                            } else {
                                repository.insertRecipe(cloudRecipe)
                            }
                        }
                    }
                    
                    // 2. Upload local-only recipes to the remote database
                    var uploadFailed = false
                    // Re-read after step 1 so the upload loop works on the current rows. Rows just
                    // pulled from the cloud match cloudRecipes, so they are not uploaded back.
                    val latestLocal = repository.allRecipes.first()
                    for (localRecipe in latestLocal) {
                        val existsInCloud = cloudRecipes.any { isSameRecipe(it, localRecipe) }
                        if (!existsInCloud) {
                            try {
                                val newCloudId = MySqlDatabaseHelper.insert(localRecipe)
                                // A non-positive id from the insert is treated as a failed upload,
                                // even though no exception was thrown.
                                if (newCloudId <= 0) uploadFailed = true
                                // Suppose local id 3 is uploaded and the cloud returns 15. The
                                // local row is deleted and re-inserted as 15, unless another local
                                // row already holds 15; in that case it keeps 3.
                                if (newCloudId > 0 && newCloudId != localRecipe.id) {
                                    // Verify cloudId is not already used by another local record
                                    val cloudIdConflicts = latestLocal.any { it.id == newCloudId }
                                    if (!cloudIdConflicts) {
                                        // Re-key the local Room record with the cloud ID
                                        repository.deleteRecipe(localRecipe)
                                        repository.insertRecipe(localRecipe.copy(id = newCloudId))
                                    }
                                }
                            } catch (e: Throwable) {
                                Log.e("RecipeViewModel", "Failed to upload local recipe to MySQL", e)
                                uploadFailed = true
                            }
                        }
                    }
                    // The status reports only upload failures. An error in the pull step or in
                    // table setup jumps to the outer catch instead.
                    _syncStatus.value = if (uploadFailed) "Hiba a szinkronizálás során" else "Sikeresen szinkronizálva"
                } else {
                    _syncStatus.value = "MySQL offline (Helyi mód)"
                }
            } catch (e: Throwable) {
                Log.e("RecipeViewModel", "MySQL sync error", e)
                // Any failure in the connection check, table setup, fetch or pull step ends the
                // whole sync here with the error message, while the availability flag keeps
                // whatever value it had reached.
                _syncStatus.value = "Hiba: ${e.localizedMessage}"
            }
        }
    }

    // One logical recipe in both stores: the same title and category, trimmed and ignoring case.
    private fun isSameRecipe(a: Recipe, b: Recipe) =
        a.title.trim().equals(b.title.trim(), ignoreCase = true) &&
        a.category.trim().equals(b.category.trim(), ignoreCase = true)

    /**
     * Kotlin runs initializers in declaration order, so the fields declared below this block are
     * not yet set here. The sync touches only the repository and the flows declared above.
     */
    init {
        syncWithMySql()
    }

    // ------------- Filter controls -------------
    fun setCategory(category: String) {
        // Each of these filter setters feeds the combine behind recipes, so the list recomputes on
        // every change.
        _selectedCategory.value = category
    }

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun toggleOnlyFavorites() {
        _isOnlyFavorites.value = !_isOnlyFavorites.value
    }

    // ------------- Home Tab Navigation -------------
    private val _currentTab = MutableStateFlow("private")
    /**
     * Tab keys are plain strings that the UI must match; the screen starts on "private".
     */
    val currentTab: StateFlow<String> = _currentTab.asStateFlow()

    private val _publishedSubTab = MutableStateFlow("all")
    val publishedSubTab: StateFlow<String> = _publishedSubTab.asStateFlow()

    fun setCurrentTab(tab: String) {
        _currentTab.value = tab
    }

    fun setPublishedSubTab(subTab: String) {
        _publishedSubTab.value = subTab
    }

    // ------------- Public Profile -------------
    val publicUserProfile = MutableStateFlow<PublicUserProfile?>(null)

    /**
     * Does nothing while the cloud is unavailable, so the previously loaded profile, or null,
     * stays visible.
     */
    fun loadPublicUserProfile(email: String) {
        viewModelScope.launch {
            if (_isCloudDbAvailable.value) {
                publicUserProfile.value = MySqlDatabaseHelper.getPublicUserProfile(email)
            }
        }
    }

    fun clearPublicUserProfile() {
        publicUserProfile.value = null
    }

    // ------------- Published Recipes Actions -------------
    fun unpublishRecipe(recipe: Recipe) {
        viewModelScope.launch {
            // The actual work is in unpublishRecipeWork; this method only launches it in
            // viewModelScope.
            unpublishRecipeWork(recipe)
        }
    }

    fun downloadRecipe(recipe: Recipe) {
        viewModelScope.launch {
            // A download makes a private copy owned by the current user's email. It gets id 0 so
            // the store does not collide with the source id, a fresh timestamp so it sorts first
            // in recipes, and favourite cleared.
            val downloadedRecipe = recipe.copy(
                id = 0, // new unique ID to avoid primary-key collision
                isPublic = false,
                authorEmail = getUserProfile().second,
                timestamp = System.currentTimeMillis(),
                isFavorite = false
            )
            repository.insertRecipe(downloadedRecipe)
        }
    }

    // ------------- Local SQLite CRUD operations -------------
    fun addRecipe(
        title: String,
        category: String,
        description: String,
        ingredients: String,
        instructions: String,
        cookingTimeMinutes: Int,
        difficulty: String,
        isPublic: Boolean = false,
        imageUri: String? = null
    ) {
        viewModelScope.launch {
            // Author fields are filled only for public recipes; a private recipe stores null for
            // both name and email.
            val prefs = getApplication<Application>().getSharedPreferences("user_prefs", android.content.Context.MODE_PRIVATE)
            val publisherName = if (isPublic) prefs.getString("user_name", "Minta Anna") else null
            val publisherEmail = if (isPublic) prefs.getString("user_email", "minta.anna@mail.example") else null
            
            val localRecipe = Recipe(
                title = title.trim(),
                category = category,
                description = description.trim(),
                ingredients = ingredients.trim(),
                instructions = instructions.trim(),
                cookingTimeMinutes = cookingTimeMinutes,
                difficulty = difficulty,
                imageUri = imageUri,
                timestamp = System.currentTimeMillis(),
                isPublic = isPublic,
                authorName = publisherName,
                authorEmail = publisherEmail
            )

            _syncStatus.value = "Recept mentése..."
            // The flag is read once per save. If a sync is running, it may still be false, and the
            // recipe is then saved only locally.
            if (_isCloudDbAvailable.value) {
                try {
                    val cloudId = MySqlDatabaseHelper.insert(localRecipe)
                    // If the cloud returns 42, the local row is stored as 42 and matches the cloud
                    // row. If it returns 0 or -1, id 0 is used, and the status reports a cloud
                    // error even though the local save worked.
                    val finalId = if (cloudId > 0) cloudId else 0
                    val syncedRecipe = localRecipe.copy(id = finalId)
                    repository.insertRecipe(syncedRecipe)
                    _syncStatus.value = if (cloudId > 0) "Sikeresen szinkronizálva" else "Helyi mentés kész (felhő hiba)"
                } catch (e: Throwable) {
                    // A save cancelled by the app closing is no cloud failure: it is not stored again.
                    if (e is CancellationException) throw e
                    // Fall back to a local-only save on cloud failure
                    repository.insertRecipe(localRecipe)
                    _syncStatus.value = "Helyi mentés kész (felhő hiba)"
                }
            } else {
                // Save straight to local Room database
                repository.insertRecipe(localRecipe)
                _syncStatus.value = "Mentve helyben"
            }
        }
    }

    fun updateRecipe(recipe: Recipe) {
        viewModelScope.launch {
            // Passes the view model itself along with the recipe, so the helper can reach this
            // view model's state.
            updateRecipeWork(recipe, this@RecipeViewModel)
        }
    }

    fun toggleFavorite(recipe: Recipe) {
        viewModelScope.launch {
            toggleFavoriteWork(recipe)
        }
    }

    /**
     * The local delete always happens first, so the recipe leaves the list even when the cloud
     * delete fails.
     */
    fun deleteRecipe(recipe: Recipe) {
        viewModelScope.launch {
            // Delete locally
            repository.deleteRecipe(recipe)
            
            // Delete from the cloud too when online
            if (_isCloudDbAvailable.value) {
                try {
                    _syncStatus.value = "Törlés a felhőből..."
                    // The sync pairs recipes by title and category, so the cloud copy may have another id.
                    val sameRecipe = MySqlDatabaseHelper.fetchAll().filter { isSameRecipe(it, recipe) }
                    (sameRecipe.find { it.id == recipe.id } ?: sameRecipe.firstOrNull())?.let { MySqlDatabaseHelper.delete(it.id) }
                    _syncStatus.value = "Sikeresen törölve a felhőből"
                } catch (e: Throwable) {
                    // Already deleted locally
                    _syncStatus.value = "Törölve helyileg (felhő hiba)"
                }
            }
        }
    }

    // ------------- Gemini AI Integration -------------
    fun generateRecipeFromIngredients(ingredientsText: String) {
        // With blank input, only an error is shown; no job starts and any running generation goes
        // on.
        if (ingredientsText.isBlank()) {
            _generationError.value = "Kérjük, adjon meg legalább egy alapanyagot!"
            return
        }

        // The running job is cancelled before the new one is stored, so only one generation writes
        // the shared result flows at a time.
        generationJob?.cancel()
        generationJob = viewModelScope.launch {
            // All result state is reset, so the UI never shows a previous recipe, picture or error
            // next to the new request.
            _isGenerating.value = true
            _isGeneratingImage.value = false
            _generationError.value = null
            _generatedRecipe.value = null
            _generatedRecipeImage.value = null

            try {
                val aiRecipe = GeminiClient.generateRecipeFromIngredients(ingredientsText)
                if (aiRecipe != null) {
                    _generatedRecipe.value = aiRecipe
                    // Cleared before the picture request, so the recipe text can be shown while
                    // the image is still loading.
                    _isGenerating.value = false
                    generateRecipeImage(aiRecipe)
                } else {
                    _generationError.value = "Sajnáljuk, nem sikerült értelmezni az AI választ."
                    _isGenerating.value = false
                }
            } catch (e: Exception) {
                // A cancelled job leaves the flag to cancelGeneration or to the job that replaced it.
                if (e !is CancellationException) {
                    _generationError.value = e.message ?: "Ismeretlen hiba történt a generálás során."
                    _isGenerating.value = false
                }
            }
        }
    }

    /**
     * Works like generateRecipeFromIngredients, but sends a dish name instead of an ingredient
     * list.
     */
    fun generateRecipeByName(dishName: String) {
        if (dishName.isBlank()) {
            _generationError.value = "Kérjük, adja meg az étel nevét!"
            return
        }

        generationJob?.cancel()
        generationJob = viewModelScope.launch {
            _isGenerating.value = true
            _isGeneratingImage.value = false
            _generationError.value = null
            _generatedRecipe.value = null
            _generatedRecipeImage.value = null

            try {
                val aiRecipe = GeminiClient.generateRecipeByName(dishName)
                if (aiRecipe != null) {
                    _generatedRecipe.value = aiRecipe
                    _isGenerating.value = false
                    generateRecipeImage(aiRecipe)
                } else {
                    _generationError.value = "Sajnáljuk, nem sikerült értelmezni az AI választ."
                    _isGenerating.value = false
                }
            } catch (e: Exception) {
                // A cancelled job leaves the flag to cancelGeneration or to the job that replaced it.
                if (e !is CancellationException) {
                    _generationError.value = e.message ?: "Ismeretlen hiba történt a generálás során."
                    _isGenerating.value = false
                }
            }
        }
    }

    // Asks Gemini for a picture of the generated recipe; no picture leaves generatedRecipeImage null.
    private suspend fun generateRecipeImage(recipe: AiRecipeOutput) {
        // Runs inside the generation job, so cancelGeneration or a new request cancels the picture
        // request too.
        _isGeneratingImage.value = true
        _generatedRecipeImage.value = GeminiClient.generateImageFromPrompt(
            "Étvágygerjesztő ételfotó erről a magyar ételről: ${recipe.title}. ${recipe.description}"
        )
        _isGeneratingImage.value = false
    }

    /**
     * The flags are reset here directly, because a cancelled job skips its own cleanup in the
     * catch.
     */
    fun cancelGeneration() {
        generationJob?.cancel()
        _isGenerating.value = false
        _isGeneratingImage.value = false
        _generationError.value = "Generálás megszakítva."
    }

    /**
     * Clears only the results and does not cancel generationJob, so a job still running can fill
     * them in again.
     */
    fun clearGeneratedRecipe() {
        _generatedRecipe.value = null
        _generatedRecipeImage.value = null
        _generationError.value = null
    }

    fun saveGeneratedRecipe(output: AiRecipeOutput) {
        viewModelScope.launch {
            // The work is in saveGeneratedRecipeWork; this only launches it in viewModelScope.
            saveGeneratedRecipeWork(output)
        }
    }

    /**
     * A suspend function, so the caller needs a coroutine. It returns whatever the repository
     * finds for the id.
     */
    suspend fun getRecipeById(id: Int): Recipe? {
        return repository.getRecipeById(id)
    }
    fun publishRecipe(recipe: Recipe) {
        viewModelScope.launch {
            val prefs = getApplication<Application>().getSharedPreferences("user_prefs", android.content.Context.MODE_PRIVATE)
            // The elvis fallback is needed because getString returns a nullable type even when a
            // default is given.
            val name = prefs.getString("user_name", "Minta Anna") ?: "Minta Anna"
            val email = prefs.getString("user_email", "minta.anna@mail.example") ?: "minta.anna@mail.example"
            
            val published = recipe.copy(
                isPublic = true,
                authorName = name,
                authorEmail = email,
                timestamp = System.currentTimeMillis()
            )
            
            // The local row is updated first, so the recipe stays published locally even when the
            // cloud update fails.
            repository.updateRecipe(published)
            
            if (_isCloudDbAvailable.value) {
                try {
                    _syncStatus.value = "Publikálás..."
                    MySqlDatabaseHelper.update(published)
                    _syncStatus.value = "Sikeresen publikálva"
                } catch (e: Throwable) {
                    _syncStatus.value = "Publikálva helyben (felhő hiba)"
                    Log.e("RecipeViewModel", "Failed to sync publish", e)
                }
            } else {
                _syncStatus.value = "Publikálva helyben (felhő offline)"
            }
        }
    }

    // Get User Profile Details from Shared Preferences
    fun getUserProfile(): Pair<String, String> {
        // A synchronous read of the prefs that returns (name, email); downloadRecipe uses the
        // second element as the author email.
        val prefs = getApplication<Application>().getSharedPreferences("user_prefs", android.content.Context.MODE_PRIVATE)
        val name = prefs.getString("user_name", "Minta Anna") ?: "Minta Anna"
        val email = prefs.getString("user_email", "minta.anna@mail.example") ?: "minta.anna@mail.example"
        return Pair(name, email)
    }
}
