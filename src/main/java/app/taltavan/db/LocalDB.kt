/*
 * Room database of the country table: CountryDao reads every row, and create seeds a new database
 * file from a bundled JSON asset in the creation callback.
 */
package app.taltavan.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.taltavan.data.model.CountryModel
import com.google.gson.JsonParser

@Dao
interface CountryDao {
  @Query("SELECT * FROM CountryModel")
  suspend fun allCountry(): List<CountryModel>
}

@Database(entities = [CountryModel::class], version = 1, exportSchema = false)
abstract class LocalDB : RoomDatabase() {
  abstract fun countryDao(): CountryDao

  companion object {
    /** A new database starts with the countries of assets/countries.json, in their order. */
    fun create(context: Context): LocalDB =
      Room.databaseBuilder(context, LocalDB::class.java, "local.db").addCallback(object : Callback() {
        override fun onCreate(db: SupportSQLiteDatabase) {
          // onCreate runs only when the database file is first created, so later changes to the
          // asset never reach an existing version 1 database.
          val json = context.assets.open("countries.json").reader().use { it.readText() }
          for (country in JsonParser.parseString(json).asJsonArray) {
            val values = ContentValues()
            // Each JSON key becomes a column name and each value is put as a string, so the keys
            // must match CountryModel's fields.
            for ((key, value) in country.asJsonObject.entrySet()) values.put(key, value.asString)
            db.insert("CountryModel", SQLiteDatabase.CONFLICT_REPLACE, values)
          }
        }
      }).build()
  }
}
