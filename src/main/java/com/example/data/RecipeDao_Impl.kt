/*
 * Stores and reads Recipe rows in the SQLite table recipes through a RoomDatabase, as the
 * RecipeDao implementation. Three statement adapters, for insert, update and delete, turn a Recipe
 * into bound parameters. The suspend write methods run those adapters inside a write transaction
 * on a connection supplied by performSuspending. The list queries return Flows from createFlow
 * that run again whenever the recipes table is reported changed, while getRecipeById reads once.
 * Every read maps the fifteen columns back into a Recipe by column name, turning integer flags
 * into Booleans and SQL NULL into null for the three optional strings.
 */
package com.example.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Silences unchecked-cast and name-shadowing warnings for the whole class; neither changes how the
 * code runs.
 */
@Suppress("UNCHECKED_CAST", "NAME_SHADOWING")
class RecipeDao_Impl(
  private val __db: RoomDatabase,
) : RecipeDao {
  /**
   * Builds the insert statement for one Recipe. Its bind method fills the fifteen placeholders in
   * the same order as the column list in createQuery, so adding, removing or reordering a column
   * means changing both together, or values land in the wrong columns.
   */
  private val __insertAdapterOfRecipe: EntityInsertAdapter<Recipe> = object :
      EntityInsertAdapter<Recipe>() {
    // OR ABORT makes a constraint violation, such as a duplicate key, fail this statement and undo
    // its changes instead of replacing the existing row. nullif(?, 0) turns an id of 0 into NULL;
    // when id is an integer primary key, SQLite then chooses the key itself, so a Recipe built
    // with id 0 gets a fresh id while any other id is inserted as given.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `recipes` (`id`,`title`,`category`,`description`,`ingredients`,`instructions`,`cookingTimeMinutes`,`difficulty`,`isFavorite`,`imageUri`,`isAiGenerated`,`timestamp`,`isPublic`,`authorName`,`authorEmail`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: Recipe) {
      // Position 1 feeds nullif, so a 0 here means that the database picks the id; it does not
      // mean a row with id 0.
      statement.bindLong(1, entity.id.toLong())
      statement.bindText(2, entity.title)
      statement.bindText(3, entity.category)
      statement.bindText(4, entity.description)
      statement.bindText(5, entity.ingredients)
      statement.bindText(6, entity.instructions)
      statement.bindLong(7, entity.cookingTimeMinutes.toLong())
      statement.bindText(8, entity.difficulty)
      // Booleans are written as 1 or 0. The readers below turn any nonzero value back into true,
      // and getFavoriteRecipes filters on the literal 1 written here.
      val _tmp: Int = if (entity.isFavorite) 1 else 0
      statement.bindLong(9, _tmp.toLong())
      // imageUri, authorName and authorEmail are the only nullable fields. Each one is bound as
      // SQL NULL rather than as text when absent, and the readers test isNull before calling
      // getText.
      val _tmpImageUri: String? = entity.imageUri
      if (_tmpImageUri == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpImageUri)
      }
      val _tmp_1: Int = if (entity.isAiGenerated) 1 else 0
      statement.bindLong(11, _tmp_1.toLong())
      // timestamp is bound as a full Long with no narrowing; every list query sorts on this column
      // with the largest value first.
      statement.bindLong(12, entity.timestamp)
      val _tmp_2: Int = if (entity.isPublic) 1 else 0
      statement.bindLong(13, _tmp_2.toLong())
      val _tmpAuthorName: String? = entity.authorName
      if (_tmpAuthorName == null) {
        statement.bindNull(14)
      } else {
        statement.bindText(14, _tmpAuthorName)
      }
      val _tmpAuthorEmail: String? = entity.authorEmail
      if (_tmpAuthorEmail == null) {
        statement.bindNull(15)
      } else {
        statement.bindText(15, _tmpAuthorEmail)
      }
    }
  }

  /**
   * Deletes by primary key alone. Only entity.id is bound, so the other fields of the passed
   * Recipe are ignored, and a Recipe whose id matches no row deletes nothing.
   */
  private val __deleteAdapterOfRecipe: EntityDeleteOrUpdateAdapter<Recipe> = object :
      EntityDeleteOrUpdateAdapter<Recipe>() {
    protected override fun createQuery(): String = "DELETE FROM `recipes` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: Recipe) {
      statement.bindLong(1, entity.id.toLong())
    }
  }

  /**
   * Rewrites every column of the row whose id equals entity.id. Placeholders 1 to 15 take the new
   * values in the same order as the insert adapter, and placeholder 16 is the WHERE key.
   */
  private val __updateAdapterOfRecipe: EntityDeleteOrUpdateAdapter<Recipe> = object :
      EntityDeleteOrUpdateAdapter<Recipe>() {
    // The row is found by the same id it is assigned, so an update never moves a row to a
    // different key. OR ABORT makes a constraint failure on any column undo the statement.
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `recipes` SET `id` = ?,`title` = ?,`category` = ?,`description` = ?,`ingredients` = ?,`instructions` = ?,`cookingTimeMinutes` = ?,`difficulty` = ?,`isFavorite` = ?,`imageUri` = ?,`isAiGenerated` = ?,`timestamp` = ?,`isPublic` = ?,`authorName` = ?,`authorEmail` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: Recipe) {
      statement.bindLong(1, entity.id.toLong())
      statement.bindText(2, entity.title)
      statement.bindText(3, entity.category)
      statement.bindText(4, entity.description)
      statement.bindText(5, entity.ingredients)
      statement.bindText(6, entity.instructions)
      statement.bindLong(7, entity.cookingTimeMinutes.toLong())
      statement.bindText(8, entity.difficulty)
      val _tmp: Int = if (entity.isFavorite) 1 else 0
      statement.bindLong(9, _tmp.toLong())
      val _tmpImageUri: String? = entity.imageUri
      if (_tmpImageUri == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpImageUri)
      }
      val _tmp_1: Int = if (entity.isAiGenerated) 1 else 0
      statement.bindLong(11, _tmp_1.toLong())
      statement.bindLong(12, entity.timestamp)
      val _tmp_2: Int = if (entity.isPublic) 1 else 0
      statement.bindLong(13, _tmp_2.toLong())
      val _tmpAuthorName: String? = entity.authorName
      if (_tmpAuthorName == null) {
        statement.bindNull(14)
      } else {
        statement.bindText(14, _tmpAuthorName)
      }
      val _tmpAuthorEmail: String? = entity.authorEmail
      if (_tmpAuthorEmail == null) {
        statement.bindNull(15)
      } else {
        statement.bindText(15, _tmpAuthorEmail)
      }
      // The sixteenth value selects the row and is the same id as position 1. A Recipe whose id is
      // not in the table updates no row and raises no error.
      statement.bindLong(16, entity.id.toLong())
    }
  }

  /**
   * Runs the insert on a writable connection inside a transaction (isReadOnly = false,
   * inTransaction = true) and returns the row id SQLite reports for the new row. For an id of 0,
   * that is the freshly assigned key. A constraint failure surfaces as an exception from this
   * call, not as a return value.
   */
  public override suspend fun insertRecipe(recipe: Recipe): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfRecipe.insertAndReturnId(_connection, recipe)
    _result
  }

  /**
   * Runs the delete adapter in a write transaction. The affected-row count that handle returns is
   * dropped, so callers cannot tell from this method whether a row was removed.
   */
  public override suspend fun deleteRecipe(recipe: Recipe): Unit = performSuspending(__db, false,
      true) { _connection ->
    __deleteAdapterOfRecipe.handle(_connection, recipe)
  }

  /**
   * Uses the same write path as deleteRecipe but with the update adapter. An id that matches no
   * row leaves the table unchanged, and the call still returns normally.
   */
  public override suspend fun updateRecipe(recipe: Recipe): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfRecipe.handle(_connection, recipe)
  }

  /**
   * Emits the whole table as a list, largest timestamp first. createFlow runs the block when the
   * flow is collected and again each time Room reports a change to a table in the array, here only
   * recipes. A write to that table through this database therefore yields a fresh list. With an
   * empty table, the emitted list is empty rather than null.
   */
  public override fun getAllRecipes(): Flow<List<Recipe>> {
    val _sql: String = "SELECT * FROM recipes ORDER BY timestamp DESC"
    // The false argument runs the query without a transaction. The table array must name every
    // table the SQL reads; a table left out would not trigger a rerun when it changes.
    return createFlow(__db, false, arrayOf("recipes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the prepared statement whether mapping succeeds or throws, so a
      // missing column or conversion error still releases it.
      try {
        // Columns are looked up by name once per run, before stepping. Because the SQL is SELECT
        // *, a table missing any of these fifteen columns throws here before any row is read. The
        // found indexes then hold for every row.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfIngredients: Int = getColumnIndexOrThrow(_stmt, "ingredients")
        val _columnIndexOfInstructions: Int = getColumnIndexOrThrow(_stmt, "instructions")
        val _columnIndexOfCookingTimeMinutes: Int = getColumnIndexOrThrow(_stmt, "cookingTimeMinutes")
        val _columnIndexOfDifficulty: Int = getColumnIndexOrThrow(_stmt, "difficulty")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfImageUri: Int = getColumnIndexOrThrow(_stmt, "imageUri")
        val _columnIndexOfIsAiGenerated: Int = getColumnIndexOrThrow(_stmt, "isAiGenerated")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfIsPublic: Int = getColumnIndexOrThrow(_stmt, "isPublic")
        val _columnIndexOfAuthorName: Int = getColumnIndexOrThrow(_stmt, "authorName")
        val _columnIndexOfAuthorEmail: Int = getColumnIndexOrThrow(_stmt, "authorEmail")
        val _result: MutableList<Recipe> = mutableListOf()
        // step moves to the next row and returns false after the last one. Rows are therefore
        // added in ORDER BY order: timestamps 300, 100 and 200 come out as 300, 200, 100.
        while (_stmt.step()) {
          val _item: Recipe
          val _tmpId: Int
          // id and cookingTimeMinutes are read as 64-bit integers and narrowed to Int. Long.toInt
          // keeps only the low 32 bits, so a stored 4294967297 comes back as 1.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpIngredients: String
          _tmpIngredients = _stmt.getText(_columnIndexOfIngredients)
          val _tmpInstructions: String
          _tmpInstructions = _stmt.getText(_columnIndexOfInstructions)
          val _tmpCookingTimeMinutes: Int
          _tmpCookingTimeMinutes = _stmt.getLong(_columnIndexOfCookingTimeMinutes).toInt()
          val _tmpDifficulty: String
          _tmpDifficulty = _stmt.getText(_columnIndexOfDifficulty)
          val _tmpIsFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          // A flag reads true for any nonzero value, so 1, 2 and -1 all give true, and only 0
          // gives false.
          _tmpIsFavorite = _tmp != 0
          // Each nullable column is checked with isNull first; getText runs only when a value is
          // present.
          val _tmpImageUri: String?
          if (_stmt.isNull(_columnIndexOfImageUri)) {
            _tmpImageUri = null
          } else {
            _tmpImageUri = _stmt.getText(_columnIndexOfImageUri)
          }
          val _tmpIsAiGenerated: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsAiGenerated).toInt()
          _tmpIsAiGenerated = _tmp_1 != 0
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpIsPublic: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsPublic).toInt()
          _tmpIsPublic = _tmp_2 != 0
          val _tmpAuthorName: String?
          if (_stmt.isNull(_columnIndexOfAuthorName)) {
            _tmpAuthorName = null
          } else {
            _tmpAuthorName = _stmt.getText(_columnIndexOfAuthorName)
          }
          val _tmpAuthorEmail: String?
          if (_stmt.isNull(_columnIndexOfAuthorEmail)) {
            _tmpAuthorEmail = null
          } else {
            _tmpAuthorEmail = _stmt.getText(_columnIndexOfAuthorEmail)
          }
          // Arguments go to the Recipe constructor by position, so their order must follow that
          // constructor's parameter order, whatever order the table's columns have.
          _item =
              Recipe(_tmpId,_tmpTitle,_tmpCategory,_tmpDescription,_tmpIngredients,_tmpInstructions,_tmpCookingTimeMinutes,_tmpDifficulty,_tmpIsFavorite,_tmpImageUri,_tmpIsAiGenerated,_tmpTimestamp,_tmpIsPublic,_tmpAuthorName,_tmpAuthorEmail)
          _result.add(_item)
        }
        // The list built in this run is the block's result, which createFlow emits. Each rerun
        // builds a new list, so a list emitted earlier is not changed by later writes.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads a single Recipe by id once and does not watch for later changes. performSuspending is
   * called with isReadOnly = true and inTransaction = false, so the read may use a read connection
   * and sees the table as it is at that moment.
   */
  public override suspend fun getRecipeById(id: Int): Recipe? {
    val _sql: String = "SELECT * FROM recipes WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // _argIndex is the 1-based placeholder position; this query has only position 1.
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, id.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfIngredients: Int = getColumnIndexOrThrow(_stmt, "ingredients")
        val _columnIndexOfInstructions: Int = getColumnIndexOrThrow(_stmt, "instructions")
        val _columnIndexOfCookingTimeMinutes: Int = getColumnIndexOrThrow(_stmt, "cookingTimeMinutes")
        val _columnIndexOfDifficulty: Int = getColumnIndexOrThrow(_stmt, "difficulty")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfImageUri: Int = getColumnIndexOrThrow(_stmt, "imageUri")
        val _columnIndexOfIsAiGenerated: Int = getColumnIndexOrThrow(_stmt, "isAiGenerated")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfIsPublic: Int = getColumnIndexOrThrow(_stmt, "isPublic")
        val _columnIndexOfAuthorName: Int = getColumnIndexOrThrow(_stmt, "authorName")
        val _columnIndexOfAuthorEmail: Int = getColumnIndexOrThrow(_stmt, "authorEmail")
        // The code steps only to the first row. If the WHERE clause matched several rows, the rest
        // are never read. If it matched none, step returns false and the method returns null.
        val _result: Recipe?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpIngredients: String
          _tmpIngredients = _stmt.getText(_columnIndexOfIngredients)
          val _tmpInstructions: String
          _tmpInstructions = _stmt.getText(_columnIndexOfInstructions)
          val _tmpCookingTimeMinutes: Int
          _tmpCookingTimeMinutes = _stmt.getLong(_columnIndexOfCookingTimeMinutes).toInt()
          val _tmpDifficulty: String
          _tmpDifficulty = _stmt.getText(_columnIndexOfDifficulty)
          val _tmpIsFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp != 0
          val _tmpImageUri: String?
          if (_stmt.isNull(_columnIndexOfImageUri)) {
            _tmpImageUri = null
          } else {
            _tmpImageUri = _stmt.getText(_columnIndexOfImageUri)
          }
          val _tmpIsAiGenerated: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsAiGenerated).toInt()
          _tmpIsAiGenerated = _tmp_1 != 0
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpIsPublic: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsPublic).toInt()
          _tmpIsPublic = _tmp_2 != 0
          val _tmpAuthorName: String?
          if (_stmt.isNull(_columnIndexOfAuthorName)) {
            _tmpAuthorName = null
          } else {
            _tmpAuthorName = _stmt.getText(_columnIndexOfAuthorName)
          }
          val _tmpAuthorEmail: String?
          if (_stmt.isNull(_columnIndexOfAuthorEmail)) {
            _tmpAuthorEmail = null
          } else {
            _tmpAuthorEmail = _stmt.getText(_columnIndexOfAuthorEmail)
          }
          _result =
              Recipe(_tmpId,_tmpTitle,_tmpCategory,_tmpDescription,_tmpIngredients,_tmpInstructions,_tmpCookingTimeMinutes,_tmpDifficulty,_tmpIsFavorite,_tmpImageUri,_tmpIsAiGenerated,_tmpTimestamp,_tmpIsPublic,_tmpAuthorName,_tmpAuthorEmail)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Gives the same live list as getAllRecipes, restricted to one category. The match uses SQL = on
   * text, so under SQLite's default BINARY collation it is exact and case-sensitive unless the
   * column declares another collation: 'Dessert' does not match 'dessert'.
   */
  public override fun getRecipesByCategory(category: String): Flow<List<Recipe>> {
    val _sql: String = "SELECT * FROM recipes WHERE category = ? ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("recipes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // The category is bound as a parameter, so its characters, including quotes or %, are
        // compared as plain text.
        _stmt.bindText(_argIndex, category)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfIngredients: Int = getColumnIndexOrThrow(_stmt, "ingredients")
        val _columnIndexOfInstructions: Int = getColumnIndexOrThrow(_stmt, "instructions")
        val _columnIndexOfCookingTimeMinutes: Int = getColumnIndexOrThrow(_stmt, "cookingTimeMinutes")
        val _columnIndexOfDifficulty: Int = getColumnIndexOrThrow(_stmt, "difficulty")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfImageUri: Int = getColumnIndexOrThrow(_stmt, "imageUri")
        val _columnIndexOfIsAiGenerated: Int = getColumnIndexOrThrow(_stmt, "isAiGenerated")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfIsPublic: Int = getColumnIndexOrThrow(_stmt, "isPublic")
        val _columnIndexOfAuthorName: Int = getColumnIndexOrThrow(_stmt, "authorName")
        val _columnIndexOfAuthorEmail: Int = getColumnIndexOrThrow(_stmt, "authorEmail")
        val _result: MutableList<Recipe> = mutableListOf()
        while (_stmt.step()) {
          val _item: Recipe
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpIngredients: String
          _tmpIngredients = _stmt.getText(_columnIndexOfIngredients)
          val _tmpInstructions: String
          _tmpInstructions = _stmt.getText(_columnIndexOfInstructions)
          val _tmpCookingTimeMinutes: Int
          _tmpCookingTimeMinutes = _stmt.getLong(_columnIndexOfCookingTimeMinutes).toInt()
          val _tmpDifficulty: String
          _tmpDifficulty = _stmt.getText(_columnIndexOfDifficulty)
          val _tmpIsFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp != 0
          val _tmpImageUri: String?
          if (_stmt.isNull(_columnIndexOfImageUri)) {
            _tmpImageUri = null
          } else {
            _tmpImageUri = _stmt.getText(_columnIndexOfImageUri)
          }
          val _tmpIsAiGenerated: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsAiGenerated).toInt()
          _tmpIsAiGenerated = _tmp_1 != 0
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpIsPublic: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsPublic).toInt()
          _tmpIsPublic = _tmp_2 != 0
          val _tmpAuthorName: String?
          if (_stmt.isNull(_columnIndexOfAuthorName)) {
            _tmpAuthorName = null
          } else {
            _tmpAuthorName = _stmt.getText(_columnIndexOfAuthorName)
          }
          val _tmpAuthorEmail: String?
          if (_stmt.isNull(_columnIndexOfAuthorEmail)) {
            _tmpAuthorEmail = null
          } else {
            _tmpAuthorEmail = _stmt.getText(_columnIndexOfAuthorEmail)
          }
          _item =
              Recipe(_tmpId,_tmpTitle,_tmpCategory,_tmpDescription,_tmpIngredients,_tmpInstructions,_tmpCookingTimeMinutes,_tmpDifficulty,_tmpIsFavorite,_tmpImageUri,_tmpIsAiGenerated,_tmpTimestamp,_tmpIsPublic,_tmpAuthorName,_tmpAuthorEmail)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Gives a live list of rows whose isFavorite column holds exactly 1, which is the value the
   * insert and update adapters write for true. Rows come out largest timestamp first.
   */
  public override fun getFavoriteRecipes(): Flow<List<Recipe>> {
    val _sql: String = "SELECT * FROM recipes WHERE isFavorite = 1 ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("recipes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfIngredients: Int = getColumnIndexOrThrow(_stmt, "ingredients")
        val _columnIndexOfInstructions: Int = getColumnIndexOrThrow(_stmt, "instructions")
        val _columnIndexOfCookingTimeMinutes: Int = getColumnIndexOrThrow(_stmt, "cookingTimeMinutes")
        val _columnIndexOfDifficulty: Int = getColumnIndexOrThrow(_stmt, "difficulty")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfImageUri: Int = getColumnIndexOrThrow(_stmt, "imageUri")
        val _columnIndexOfIsAiGenerated: Int = getColumnIndexOrThrow(_stmt, "isAiGenerated")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfIsPublic: Int = getColumnIndexOrThrow(_stmt, "isPublic")
        val _columnIndexOfAuthorName: Int = getColumnIndexOrThrow(_stmt, "authorName")
        val _columnIndexOfAuthorEmail: Int = getColumnIndexOrThrow(_stmt, "authorEmail")
        val _result: MutableList<Recipe> = mutableListOf()
        while (_stmt.step()) {
          val _item: Recipe
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpIngredients: String
          _tmpIngredients = _stmt.getText(_columnIndexOfIngredients)
          val _tmpInstructions: String
          _tmpInstructions = _stmt.getText(_columnIndexOfInstructions)
          val _tmpCookingTimeMinutes: Int
          _tmpCookingTimeMinutes = _stmt.getLong(_columnIndexOfCookingTimeMinutes).toInt()
          val _tmpDifficulty: String
          _tmpDifficulty = _stmt.getText(_columnIndexOfDifficulty)
          val _tmpIsFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp != 0
          val _tmpImageUri: String?
          if (_stmt.isNull(_columnIndexOfImageUri)) {
            _tmpImageUri = null
          } else {
            _tmpImageUri = _stmt.getText(_columnIndexOfImageUri)
          }
          val _tmpIsAiGenerated: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsAiGenerated).toInt()
          _tmpIsAiGenerated = _tmp_1 != 0
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpIsPublic: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsPublic).toInt()
          _tmpIsPublic = _tmp_2 != 0
          val _tmpAuthorName: String?
          if (_stmt.isNull(_columnIndexOfAuthorName)) {
            _tmpAuthorName = null
          } else {
            _tmpAuthorName = _stmt.getText(_columnIndexOfAuthorName)
          }
          val _tmpAuthorEmail: String?
          if (_stmt.isNull(_columnIndexOfAuthorEmail)) {
            _tmpAuthorEmail = null
          } else {
            _tmpAuthorEmail = _stmt.getText(_columnIndexOfAuthorEmail)
          }
          _item =
              Recipe(_tmpId,_tmpTitle,_tmpCategory,_tmpDescription,_tmpIngredients,_tmpInstructions,_tmpCookingTimeMinutes,_tmpDifficulty,_tmpIsFavorite,_tmpImageUri,_tmpIsAiGenerated,_tmpTimestamp,_tmpIsPublic,_tmpAuthorName,_tmpAuthorEmail)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Gives a live list of recipes whose title or ingredients contains query as a substring, largest
   * timestamp first. SQLite's LIKE ignores case for ASCII letters, so 'egg' matches a title 'Eggs
   * Benedict'. An empty query builds the pattern '%%', which matches every row whose title or
   * ingredients is not NULL. A % or _ inside query acts as a wildcard rather than as a literal
   * character.
   */
  public override fun searchRecipes(query: String): Flow<List<Recipe>> {
    // The two ? marks are separate placeholders even though both carry the same text, so the query
    // string is bound twice below.
    val _sql: String =
        "SELECT * FROM recipes WHERE title LIKE '%' || ? || '%' OR ingredients LIKE '%' || ? || '%' ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("recipes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, query)
        // Position 2 must get the same query as position 1. An unbound placeholder is NULL, and
        // LIKE against a NULL pattern matches nothing, so the ingredients test would never
        // succeed.
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfIngredients: Int = getColumnIndexOrThrow(_stmt, "ingredients")
        val _columnIndexOfInstructions: Int = getColumnIndexOrThrow(_stmt, "instructions")
        val _columnIndexOfCookingTimeMinutes: Int = getColumnIndexOrThrow(_stmt, "cookingTimeMinutes")
        val _columnIndexOfDifficulty: Int = getColumnIndexOrThrow(_stmt, "difficulty")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfImageUri: Int = getColumnIndexOrThrow(_stmt, "imageUri")
        val _columnIndexOfIsAiGenerated: Int = getColumnIndexOrThrow(_stmt, "isAiGenerated")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfIsPublic: Int = getColumnIndexOrThrow(_stmt, "isPublic")
        val _columnIndexOfAuthorName: Int = getColumnIndexOrThrow(_stmt, "authorName")
        val _columnIndexOfAuthorEmail: Int = getColumnIndexOrThrow(_stmt, "authorEmail")
        val _result: MutableList<Recipe> = mutableListOf()
        while (_stmt.step()) {
          val _item: Recipe
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpIngredients: String
          _tmpIngredients = _stmt.getText(_columnIndexOfIngredients)
          val _tmpInstructions: String
          _tmpInstructions = _stmt.getText(_columnIndexOfInstructions)
          val _tmpCookingTimeMinutes: Int
          _tmpCookingTimeMinutes = _stmt.getLong(_columnIndexOfCookingTimeMinutes).toInt()
          val _tmpDifficulty: String
          _tmpDifficulty = _stmt.getText(_columnIndexOfDifficulty)
          val _tmpIsFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp != 0
          val _tmpImageUri: String?
          if (_stmt.isNull(_columnIndexOfImageUri)) {
            _tmpImageUri = null
          } else {
            _tmpImageUri = _stmt.getText(_columnIndexOfImageUri)
          }
          val _tmpIsAiGenerated: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsAiGenerated).toInt()
          _tmpIsAiGenerated = _tmp_1 != 0
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpIsPublic: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsPublic).toInt()
          _tmpIsPublic = _tmp_2 != 0
          val _tmpAuthorName: String?
          if (_stmt.isNull(_columnIndexOfAuthorName)) {
            _tmpAuthorName = null
          } else {
            _tmpAuthorName = _stmt.getText(_columnIndexOfAuthorName)
          }
          val _tmpAuthorEmail: String?
          if (_stmt.isNull(_columnIndexOfAuthorEmail)) {
            _tmpAuthorEmail = null
          } else {
            _tmpAuthorEmail = _stmt.getText(_columnIndexOfAuthorEmail)
          }
          _item =
              Recipe(_tmpId,_tmpTitle,_tmpCategory,_tmpDescription,_tmpIngredients,_tmpInstructions,_tmpCookingTimeMinutes,_tmpDifficulty,_tmpIsFavorite,_tmpImageUri,_tmpIsAiGenerated,_tmpTimestamp,_tmpIsPublic,_tmpAuthorName,_tmpAuthorEmail)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes by id without needing a Recipe object, inside a write transaction. One step runs the
   * DELETE; its Boolean result is ignored because a DELETE returns no rows. An id that matches
   * nothing completes without error.
   */
  public override suspend fun deleteRecipeById(id: Int): Unit {
    val _sql: String = "DELETE FROM recipes WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, id.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * getRequiredConverters returns an empty list, so this DAO asks for no type converters. The bind
   * and read code stores every Recipe field directly as integer or text.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
