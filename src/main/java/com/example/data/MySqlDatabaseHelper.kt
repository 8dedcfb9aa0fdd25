/*
 * Stores recipes, per-user favourites and user accounts in a MySQL-compatible server over JDBC.
 * Each public suspend function switches to Dispatchers.IO, opens its own connection through
 * getConnection, and closes its result set, statement and connection in a finally block. No
 * connection is kept between calls; the only shared state is the constants that build the URL and
 * the driver loading done in init. The two schema functions must have run before the recipe,
 * favourite and user calls can find their tables. On failure some functions log and return a
 * fallback such as false, null, 0 or a partial result, while others log and rethrow.
 */
package com.example.data

import android.util.Log
import java.security.MessageDigest
import java.sql.Connection
import java.sql.DriverManager
import java.sql.PreparedStatement
import java.sql.SQLException
import java.sql.Statement
import java.util.Properties
import java.util.UUID
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object MySqlDatabaseHelper {
    private const val TAG = "MySqlDatabaseHelper"
    // Set the JVM system property recipebook.db.host to reach another server.
    private val HOST = System.getProperty("recipebook.db.host", "203.0.113.10")
    private const val PORT = "3306"
    private const val DATABASE = "recipebook"
    private const val USER = "recipebook"
    private const val PASSWORD = "YOUR_DB_PASSWORD"
    /**
     * For the MySQL driver both timeouts are in milliseconds, so 5000 means a call gives up after
     * about five seconds without a connection or a reply.
     */
    private val URL = "jdbc:mysql://$HOST:$PORT/$DATABASE?useSSL=false&connectTimeout=5000&socketTimeout=5000"

    init {
        try {
            // Loading the class registers the driver with DriverManager. Throwable is caught so
            // that a missing driver does not fail the object's initialisation; getConnection then
            // throws SQLException on every call instead.
            Class.forName("com.mysql.jdbc.Driver")
        } catch (e: Throwable) {
            Log.e(TAG, "MySQL JDBC Driver missing!", e)
        }
    }

    @Throws(SQLException::class)
    private fun getConnection(): Connection {
        // The credentials travel in Properties rather than in the URL. Each call opens a new
        // physical connection with no pooling, and the caller owns it and must close it.
        val props = Properties()
        props["user"] = USER
        props["password"] = PASSWORD
        props["useServerPrepStmts"] = "false" // Use client-side prepared statements
        return DriverManager.getConnection(URL, props)
    }

    /**
     * Opening a connection is the whole test, and no query is sent. The result is true only if
     * getConnection returned, and an error from close is swallowed so it cannot change that
     * answer.
     */
    suspend fun isConnectionAvailable(): Boolean = withContext(Dispatchers.IO) {
        var conn: Connection? = null
        try {
            conn = getConnection()
            true
        } catch (e: Throwable) {
            Log.e(TAG, "MySQL connection test failed", e)
            false
        } finally {
            try {
                conn?.close()
            } catch (e: Throwable) {
                // ignore
            }
        }
    }

    /**
     * All the DDL runs on one Statement. CREATE TABLE IF NOT EXISTS makes repeated calls harmless,
     * and the ALTERs that follow bring tables made before those columns existed up to the current
     * shape. Errors are only logged, so the caller gets no signal that the schema is incomplete.
     */
    suspend fun createTableIfNotExists() = withContext(Dispatchers.IO) {
        var conn: Connection? = null
        var stmt: Statement? = null
        try {
            conn = getConnection()
            stmt = conn.createStatement()
            
            // 1. Create `recipes` table
            val createSql = """
                CREATE TABLE IF NOT EXISTS recipes (
                    id INT AUTO_INCREMENT PRIMARY KEY,
                    title VARCHAR(255) NOT NULL,
                    category VARCHAR(100) NOT NULL,
                    description TEXT,
                    ingredients TEXT,
                    instructions TEXT,
                    cookingTimeMinutes INT,
                    difficulty VARCHAR(50),
                    isFavorite TINYINT(1) DEFAULT 0,
                    imageUri LONGTEXT,
                    isAiGenerated TINYINT(1) DEFAULT 0,
                    timestamp BIGINT,
                    isPublic TINYINT(1) DEFAULT 0,
                    authorName VARCHAR(255),
                    authorEmail VARCHAR(255)
                ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
            """.trimIndent()
            stmt.executeUpdate(createSql)
            Log.d(TAG, "Table 'recipes' checked/created successfully")

            // 2. Create `recipe_favorites` table
            val createFavoritesSql = """
                CREATE TABLE IF NOT EXISTS recipe_favorites (
                    recipe_id INT NOT NULL,
                    user_email VARCHAR(255) NOT NULL,
                    PRIMARY KEY (recipe_id, user_email)
                ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
            """.trimIndent()
            stmt.executeUpdate(createFavoritesSql)
            Log.d(TAG, "Table 'recipe_favorites' checked/created successfully")

            // Attempt to modify imageUri to LONGTEXT if it exists already as VARCHAR/TEXT in the recipes table
            try {
                // This runs on every call, including when the column is already LONGTEXT.
                stmt.executeUpdate("ALTER TABLE recipes MODIFY COLUMN imageUri LONGTEXT")
            } catch (e: Throwable) {
                Log.d(TAG, "Failed or skipped modifying imageUri column: ${e.message}")
            }
            
            // Safe add columns using try-catch to handle already existing columns
            try {
                // On a table just made by the CREATE above, the column already exists. The ALTER
                // then fails with a duplicate-column error, which is logged at debug level, and
                // the next ALTER still runs because each one has its own try.
                stmt.executeUpdate("ALTER TABLE recipes ADD COLUMN isPublic TINYINT(1) DEFAULT 0")
            } catch (e: Throwable) {
                Log.d(TAG, "isPublic column might already exist or skipped: ${e.message}")
            }
            try {
                stmt.executeUpdate("ALTER TABLE recipes ADD COLUMN authorName VARCHAR(255)")
            } catch (e: Throwable) {
                Log.d(TAG, "authorName column might already exist or skipped: ${e.message}")
            }
            try {
                stmt.executeUpdate("ALTER TABLE recipes ADD COLUMN authorEmail VARCHAR(255)")
            } catch (e: Throwable) {
                Log.d(TAG, "authorEmail column might already exist or skipped: ${e.message}")
            }

        } catch (e: Throwable) {
            Log.e(TAG, "Error creating table", e)
        } finally {
            try { stmt?.close() } catch (e: Throwable) {}
            try { conn?.close() } catch (e: Throwable) {}
        }
    }

    /**
     * The UNIQUE constraint on email is what makes registerUser return false for an address that
     * is already registered.
     */
    suspend fun createUsersTableIfNotExists() = withContext(Dispatchers.IO) {
        var conn: Connection? = null
        var stmt: Statement? = null
        try {
            conn = getConnection()
            stmt = conn.createStatement()
            val createSql = """
                CREATE TABLE IF NOT EXISTS users (
                    id INT AUTO_INCREMENT PRIMARY KEY,
                    fullname VARCHAR(255) NOT NULL,
                    email VARCHAR(255) UNIQUE NOT NULL,
                    password_hash VARCHAR(255) NOT NULL,
                    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP
                ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
            """.trimIndent()
            stmt.executeUpdate(createSql)
            Log.d(TAG, "Table 'users' checked/created successfully")
        } catch (e: Throwable) {
            Log.e(TAG, "Error creating users table", e)
        } finally {
            try { stmt?.close() } catch (e: Throwable) {}
            try { conn?.close() } catch (e: Throwable) {}
        }
    }

    // Salted PBKDF2, kept as "pbkdf2_sha1$<iterations>$<salt>$<hash>"; a login passes the stored
    // value so that its salt and iterations are used again. A stored value without that prefix is
    // an older unsalted SHA-256 hash and is checked as one.
    private fun hashPassword(password: String, stored: String? = null): String {
        // Example with stored = null: parts is null and unsalted is false, so the iterations are
        // 1300000 and the salt is a fresh random UUID. PBKDF2 then yields 160 bits, which is 20
        // bytes or 40 hex characters, and the result is "pbkdf2_sha1$1300000$<uuid>$<40 hex>". For
        // a stored value in that form, the split gives four parts and parts 1 and 2 are reused, so
        // the same password produces the same string.
        return try {
            val parts = stored?.split('$')
            // An older hex hash has no '$', so the split yields a single element whose first part
            // is not the prefix, and that value is treated as unsalted.
            val unsalted = parts != null && parts[0] != "pbkdf2_sha1"
            val iterations = parts?.getOrNull(1)?.toIntOrNull() ?: 1_300_000
            // A UUID's text holds only hex digits and hyphens, never '$', so the stored value
            // always splits back into exactly four parts.
            val salt = parts?.getOrNull(2) ?: UUID.randomUUID().toString()
            val bytes = if (unsalted) {
                // The unsalted branch gives 32 bytes, or 64 hex characters, with no prefix. A user
                // with an older hash therefore still compares equal, and the stored value is not
                // rewritten in the new format.
                val digest = MessageDigest.getInstance("SHA-256")
                digest.digest(password.toByteArray(Charsets.UTF_8))
            } else {
                val spec = PBEKeySpec(password.toCharArray(), salt.toByteArray(Charsets.UTF_8), iterations, 160)
                SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).encoded
            }
            val hexString = StringBuilder()
            for (b in bytes) {
                // The mask turns a signed byte into 0 to 255. For example, byte -1 becomes 255,
                // giving "ff", and byte 10 becomes "a", which the next line pads to "0a".
                val hex = Integer.toHexString(0xff and b.toInt())
                if (hex.length == 1) hexString.append('0')
                hexString.append(hex)
            }
            // The "\$" escapes stop Kotlin from reading the separators as string templates.
            if (unsalted) hexString.toString() else "pbkdf2_sha1\$$iterations\$$salt\$$hexString"
        } catch (e: Exception) {
            password
        }
    }

    /**
     * No stored value is passed, so a new user always gets a fresh salted hash. A duplicate email
     * or a connection error ends up in the catch and returns false.
     */
    suspend fun registerUser(fullname: String, email: String, passwordRaw: String): Boolean = withContext(Dispatchers.IO) {
        var conn: Connection? = null
        var stmt: PreparedStatement? = null
        try {
            conn = getConnection()
            val sql = "INSERT INTO users (fullname, email, password_hash) VALUES (?, ?, ?)"
            stmt = conn.prepareStatement(sql)
            stmt.setString(1, fullname)
            stmt.setString(2, email)
            stmt.setString(3, hashPassword(passwordRaw))
            val affected = stmt.executeUpdate()
            affected > 0
        } catch (e: Exception) {
            Log.e(TAG, "Error during user registration", e)
            false
        } finally {
            try { stmt?.close() } catch (e: Exception) {}
            try { conn?.close() } catch (e: Exception) {}
        }
    }

    /**
     * The login uses two queries on one connection. It first reads the stored hash to reuse its
     * salt, then compares the recomputed hash for equality in SQL. For an unknown email storedHash
     * is null, so hashPassword picks a random salt, the second query finds no row, and the result
     * is null.
     */
    suspend fun loginUser(email: String, passwordRaw: String): UserProfile? = withContext(Dispatchers.IO) {
        var conn: Connection? = null
        var stmt: PreparedStatement? = null
        var rs: java.sql.ResultSet? = null
        try {
            conn = getConnection()
            // The stored hash holds the salt that the typed password is hashed with.
            val storedHash = conn.prepareStatement("SELECT password_hash FROM users WHERE email = ?").use { hashStmt ->
                hashStmt.setString(1, email)
                // Because email is UNIQUE, at most one row can match, and only the first row is
                // read.
                hashStmt.executeQuery().use { if (it.next()) it.getString(1) else null }
            }
            val sql = "SELECT email, fullname FROM users WHERE email = ? AND password_hash = ?"
            stmt = conn.prepareStatement(sql)
            stmt.setString(1, email)
            stmt.setString(2, hashPassword(passwordRaw, storedHash))
            rs = stmt.executeQuery()
            if (rs.next()) {
                UserProfile(
                    email = rs.getString("email"),
                    fullname = rs.getString("fullname")
                )
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error during user login", e)
            null
        } finally {
            try { rs?.close() } catch (e: Exception) {}
            try { stmt?.close() } catch (e: Exception) {}
            try { conn?.close() } catch (e: Exception) {}
        }
    }

    /**
     * A failure to connect or query is logged and rethrown. A row that fails to map is logged and
     * left out, so the list can be shorter than the table.
     */
    suspend fun fetchAll(): List<Recipe> = withContext(Dispatchers.IO) {
        val list = mutableListOf<Recipe>()
        var conn: Connection? = null
        var stmt: Statement? = null
        var rs: java.sql.ResultSet? = null
        try {
            conn = getConnection()
            stmt = conn.createStatement()
            // The query has no ORDER BY, so the list keeps whatever order the server returns.
            // Columns are read by label, which is why SELECT * is enough.
            rs = stmt.executeQuery("SELECT * FROM recipes")
            while (rs.next()) {
                try {
                    // JDBC getInt and getLong return 0 for SQL NULL, so a NULL cooking time
                    // becomes 0 and a NULL flag becomes false. The three newer columns fall back
                    // to false or null if they are absent from the result set.
                    list.add(
                        Recipe(
                            id = rs.getInt("id"),
                            title = rs.getString("title") ?: "",
                            category = rs.getString("category") ?: "",
                            description = rs.getString("description") ?: "",
                            ingredients = rs.getString("ingredients") ?: "",
                            instructions = rs.getString("instructions") ?: "",
                            cookingTimeMinutes = rs.getInt("cookingTimeMinutes"),
                            difficulty = rs.getString("difficulty") ?: "",
                            isFavorite = rs.getInt("isFavorite") == 1,
                            imageUri = rs.getString("imageUri"),
                            isAiGenerated = rs.getInt("isAiGenerated") == 1,
                            timestamp = rs.getLong("timestamp"),
                            isPublic = try { rs.getInt("isPublic") == 1 } catch (e: Throwable) { false },
                            authorName = try { rs.getString("authorName") } catch (e: Throwable) { null },
                            authorEmail = try { rs.getString("authorEmail") } catch (e: Throwable) { null }
                        )
                    )
                } catch (e: Throwable) {
                    Log.e(TAG, "Error parsing row in MariaDB", e)
                }
            }
        } catch (e: Throwable) {
            Log.e(TAG, "Error fetching from MariaDB", e)
            throw e
        } finally {
            try { rs?.close() } catch (e: Throwable) {}
            try { stmt?.close() } catch (e: Throwable) {}
            try { conn?.close() } catch (e: Throwable) {}
        }
        list
    }

    /**
     * recipe.id is not sent to the server. The server assigns the id through AUTO_INCREMENT, and
     * generated keys are requested so that id can be read back.
     */
    suspend fun insert(recipe: Recipe): Int = withContext(Dispatchers.IO) {
        var conn: Connection? = null
        var stmt: PreparedStatement? = null
        var rs: java.sql.ResultSet? = null
        try {
            conn = getConnection()
            val sql = """
                INSERT INTO recipes (title, category, description, ingredients, instructions, cookingTimeMinutes, difficulty, isFavorite, imageUri, isAiGenerated, timestamp, isPublic, authorName, authorEmail)
                VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
            """.trimIndent()
            // Returns the generated id, or 0 on failure
            stmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)
            // The fourteen indexes must follow the column list in the SQL above. Booleans are
            // stored as 1 or 0 to fit the TINYINT(1) columns.
            stmt.setString(1, recipe.title)
            stmt.setString(2, recipe.category)
            stmt.setString(3, recipe.description)
            stmt.setString(4, recipe.ingredients)
            stmt.setString(5, recipe.instructions)
            stmt.setInt(6, recipe.cookingTimeMinutes)
            stmt.setString(7, recipe.difficulty)
            stmt.setInt(8, if (recipe.isFavorite) 1 else 0)
            stmt.setString(9, recipe.imageUri)
            stmt.setInt(10, if (recipe.isAiGenerated) 1 else 0)
            // The timestamp is written only here, because update leaves that column out of its SET
            // list.
            stmt.setLong(11, recipe.timestamp)
            stmt.setInt(12, if (recipe.isPublic) 1 else 0)
            stmt.setString(13, recipe.authorName)
            stmt.setString(14, recipe.authorEmail)
            stmt.executeUpdate()
            rs = stmt.generatedKeys
            if (rs.next()) {
                rs.getInt(1)
            } else {
                0
            }
        } catch (e: Throwable) {
            Log.e(TAG, "Error inserting into MariaDB", e)
            0
        } finally {
            try { rs?.close() } catch (e: Throwable) {}
            try { stmt?.close() } catch (e: Throwable) {}
            try { conn?.close() } catch (e: Throwable) {}
        }
    }

    /**
     * The withContext block returns the row count from executeUpdate, which is 0 when no recipe
     * has this id. A missing row is not reported as an error, but connection or SQL failures are
     * rethrown.
     */
    suspend fun update(recipe: Recipe) = withContext(Dispatchers.IO) {
        var conn: Connection? = null
        var stmt: PreparedStatement? = null
        try {
            conn = getConnection()
            val sql = """
                UPDATE recipes 
                SET title=?, category=?, description=?, ingredients=?, instructions=?, cookingTimeMinutes=?, difficulty=?, isFavorite=?, imageUri=?, isAiGenerated=?, isPublic=?, authorName=?, authorEmail=? 
                WHERE id=?
            """.trimIndent()
            stmt = conn.prepareStatement(sql)
            stmt.setString(1, recipe.title)
            stmt.setString(2, recipe.category)
            stmt.setString(3, recipe.description)
            stmt.setString(4, recipe.ingredients)
            stmt.setString(5, recipe.instructions)
            stmt.setInt(6, recipe.cookingTimeMinutes)
            stmt.setString(7, recipe.difficulty)
            stmt.setInt(8, if (recipe.isFavorite) 1 else 0)
            stmt.setString(9, recipe.imageUri)
            stmt.setInt(10, if (recipe.isAiGenerated) 1 else 0)
            stmt.setInt(11, if (recipe.isPublic) 1 else 0)
            stmt.setString(12, recipe.authorName)
            stmt.setString(13, recipe.authorEmail)
            // The id is the fourteenth parameter and follows the thirteen SET values.
            stmt.setInt(14, recipe.id)
            stmt.executeUpdate()
        } catch (e: Throwable) {
            Log.e(TAG, "Error updating MariaDB", e)
            throw e
        } finally {
            try { stmt?.close() } catch (e: Throwable) {}
            try { conn?.close() } catch (e: Throwable) {}
        }
    }

    /**
     * The two tables have no foreign key, so rows in recipe_favorites for this id stay in place.
     * Any error is logged and rethrown, and the result is the number of rows deleted.
     */
    suspend fun delete(id: Int) = withContext(Dispatchers.IO) {
        var conn: Connection? = null
        var stmt: PreparedStatement? = null
        try {
            conn = getConnection()
            stmt = conn.prepareStatement("DELETE FROM recipes WHERE id=?")
            stmt.setInt(1, id)
            stmt.executeUpdate()
        } catch (e: Exception) {
            Log.e(TAG, "Error deleting recipe from MariaDB", e)
            throw e
        } finally {
            try { stmt?.close() } catch (e: Exception) {}
            try { conn?.close() } catch (e: Exception) {}
        }
    }

    /**
     * Because of the composite primary key, INSERT IGNORE turns a repeated favourite into a no-op
     * that affects 0 rows. The isFavorite column on recipes is not changed here.
     */
    suspend fun addFavorite(recipeId: Int, userEmail: String) = withContext(Dispatchers.IO) {
        var conn: Connection? = null
        var stmt: PreparedStatement? = null
        try {
            conn = getConnection()
            val sql = "INSERT IGNORE INTO recipe_favorites (recipe_id, user_email) VALUES (?, ?)"
            stmt = conn.prepareStatement(sql)
            stmt.setInt(1, recipeId)
            stmt.setString(2, userEmail)
            stmt.executeUpdate()
        } catch (e: Exception) {
            Log.e(TAG, "Error adding favorite inside MariaDB", e)
            throw e
        } finally {
            try { stmt?.close() } catch (e: Exception) {}
            try { conn?.close() } catch (e: Exception) {}
        }
    }

    /**
     * Removing a pair that does not exist affects 0 rows and raises no error.
     */
    suspend fun removeFavorite(recipeId: Int, userEmail: String) = withContext(Dispatchers.IO) {
        var conn: Connection? = null
        var stmt: PreparedStatement? = null
        try {
            conn = getConnection()
            val sql = "DELETE FROM recipe_favorites WHERE recipe_id = ? AND user_email = ?"
            stmt = conn.prepareStatement(sql)
            stmt.setInt(1, recipeId)
            stmt.setString(2, userEmail)
            stmt.executeUpdate()
        } catch (e: Exception) {
            Log.e(TAG, "Error removing favorite inside MariaDB", e)
            throw e
        } finally {
            try { stmt?.close() } catch (e: Exception) {}
            try { conn?.close() } catch (e: Exception) {}
        }
    }

    /**
     * Recipes with no favourites do not appear in the map at all. On an error the map filled so
     * far is returned, without any exception.
     */
    suspend fun fetchFavoritesCounts(): Map<Int, Int> = withContext(Dispatchers.IO) {
        val countMap = mutableMapOf<Int, Int>()
        var conn: Connection? = null
        var stmt: Statement? = null
        var rs: java.sql.ResultSet? = null
        try {
            conn = getConnection()
            stmt = conn.createStatement()
            rs = stmt.executeQuery("SELECT recipe_id, COUNT(*) as count FROM recipe_favorites GROUP BY recipe_id")
            while (rs.next()) {
                countMap[rs.getInt("recipe_id")] = rs.getInt("count")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error fetching favorite counts from MariaDB", e)
        } finally {
            try { rs?.close() } catch (e: Exception) {}
            try { stmt?.close() } catch (e: Exception) {}
            try { conn?.close() } catch (e: Exception) {}
        }
        countMap
    }

    /**
     * The first query only checks that the user exists and supplies email and fullname. A second
     * query on the same connection adds the account's creation time and its favourite total.
     */
    suspend fun getPublicUserProfile(email: String): PublicUserProfile? = withContext(Dispatchers.IO) {
        var conn: Connection? = null
        var stmt: PreparedStatement? = null
        var rs: java.sql.ResultSet? = null
        try {
            conn = getConnection()
            val sql = "SELECT email, fullname FROM users WHERE email = ?"
            stmt = conn.prepareStatement(sql)
            stmt.setString(1, email)
            rs = stmt.executeQuery()
            if (rs.next()) {
                // totalFavorites counts the favourites on every cloud recipe whose authorEmail is this user's.
                conn.prepareStatement(
                    "SELECT created_at, (SELECT COUNT(*) FROM recipe_favorites f JOIN recipes r ON r.id = f.recipe_id WHERE r.authorEmail = ?) AS totalFavorites FROM users WHERE email = ?"
                ).use { statsStmt ->
                    statsStmt.setString(1, email)
                    // The join drops favourites whose recipe row has been deleted. Favourites that
                    // the author placed on their own recipes are counted.
                    statsStmt.setString(2, email)
                    val stats = statsStmt.executeQuery()
                    stats.next()
                    // The profile combines columns from both result sets, and created_at is read
                    // as the driver's text form of the TIMESTAMP.
                    PublicUserProfile(
                        email = rs.getString("email"),
                        fullname = rs.getString("fullname"),
                        createdAt = stats.getString("created_at"),
                        totalFavorites = stats.getInt("totalFavorites")
                    )
                }
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error fetching public user info", e)
            null
        } finally {
            try { rs?.close() } catch (e: Exception) {}
            try { stmt?.close() } catch (e: Exception) {}
            try { conn?.close() } catch (e: Exception) {}
        }
    }
}
