/*
 * Stores recipe details and shopping-list entries in a local SQLite database through
 * SQLiteOpenHelper. Two tables are created on first open. One holds Detail rows keyed by an
 * autoincrement tbl_id plus a separate text id, and the other holds ShoppingList rows keyed by an
 * autoincrement id. Each public method gets the database, builds ContentValues or a query with
 * bound arguments from the companion's column names, and maps cursor rows back to model objects by
 * column position. Write methods close the database after their one statement, while read methods
 * close only their cursor.
 */
package com.drarerix.dish.kitchen.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.drarerix.dish.kitchen.model.Detail
import com.drarerix.dish.kitchen.model.ShoppingList

import java.util.ArrayList

/**
 * The name and version come from the companion. SQLiteOpenHelper calls onCreate the first time the
 * file is opened, and calls onUpgrade only when DATABASE_VERSION rises above the version stored in
 * the file.
 */
class DatabaseHandler(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null,
    DATABASE_VERSION) {

    /**
     * These table and column names are shared by the schema in onCreate and by every query. An
     * existing database file keeps the names it was created with, because onCreate does not run
     * again.
     */
    companion object {
        private var DATABASE_VERSION = 1
        private var DATABASE_NAME = "tasteofhome20"

        private var TABLE_DETAIL = "tbl_detail"
        private var TABLE_SHOPPING_LIST = "tbl_shopping_list"

        private var DETAIL_TABLE_ID = "tbl_id"
        private var DETAIL_ID = "id"
        private var DETAIL_NAME = "name"
        private var DETAIL_IMAGE = "image"
        private var DETAIL_DESCRIPTION = "description"
        private var DETAIL_PREPTIME = "prepTime"
        private var DETAIL_COOKTIME = "cookTime"
        private var DETAIL_TOTALTIME = "totalTime"
        private var DETAIL_RECIPEYIELD = "recipeYield"
        private var DETAIL_RECIPEINSTRUCTIONS = "recipeInstructions"
        private var DETAIL_NUTRITION = "nutrition"
        private var DETAIL_RATE = "rate"
        private var DETAIL_COUNT_EXIT_COMMENT = "count_exit_comment"
        private var DETAIL_LIST_TP = "list_tp"

        private var SHOPPING_LIST_ID = "id"
        private var SHOPPING_LIST_RECIPE_ID = "recipe_id"
        private var SHOPPING_LIST_NAME = "name"
        private var SHOPPING_LIST_INGREDIENT = "ingredient"
    }

    override fun onCreate(sqLiteDatabase: SQLiteDatabase) {

        // Column order here fixes the positions the readers use: tbl_id is 0, id is 1, and so on
        // up to list_tp at 13. Adding a column anywhere but the end shifts every getString/getInt
        // index. id is plain TEXT with no unique constraint, so several rows may share it.
        val CREATE_DETAIL = ("CREATE TABLE IF NOT EXISTS " + TABLE_DETAIL+ "("
                + DETAIL_TABLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DETAIL_ID + " TEXT,"
                + DETAIL_NAME + " TEXT,"
                + DETAIL_IMAGE + " TEXT,"
                + DETAIL_DESCRIPTION + " TEXT,"
                + DETAIL_PREPTIME + " TEXT,"
                + DETAIL_COOKTIME + " TEXT,"
                + DETAIL_TOTALTIME + " TEXT,"
                + DETAIL_RECIPEYIELD + " TEXT,"
                + DETAIL_RECIPEINSTRUCTIONS + " TEXT,"
                + DETAIL_NUTRITION + " TEXT,"
                + DETAIL_RATE + " INTEGER,"
                + DETAIL_COUNT_EXIT_COMMENT + " INTEGER,"
                + DETAIL_LIST_TP + " TEXT)")

        // No foreign key ties recipe_id to tbl_detail, and it is INTEGER while Detail's id is
        // TEXT.
        val CREATE_SHOPPING_LIST = ("CREATE TABLE IF NOT EXISTS " + TABLE_SHOPPING_LIST + "("
                + SHOPPING_LIST_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + SHOPPING_LIST_RECIPE_ID + " INTEGER,"
                + SHOPPING_LIST_NAME + " TEXT,"
                + SHOPPING_LIST_INGREDIENT + " TEXT)")
        // IF NOT EXISTS in both statements lets this run against a file that already has either
        // table without failing.
        sqLiteDatabase.execSQL(CREATE_DETAIL)
        sqLiteDatabase.execSQL(CREATE_SHOPPING_LIST)
    }

    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }

    /**
     * tbl_id is not put, so SQLite assigns the next autoincrement value. Calling this twice with
     * the same id adds a second row rather than replacing the first.
     */
    fun addDetail(detail: Detail) {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put(DETAIL_ID, detail.id)
        values.put(DETAIL_NAME, detail.name)
        values.put(DETAIL_IMAGE, detail.image)
        values.put(DETAIL_DESCRIPTION, detail.description)
        values.put(DETAIL_PREPTIME, detail.prepTime)
        values.put(DETAIL_COOKTIME, detail.cookTime)
        values.put(DETAIL_TOTALTIME, detail.totalTime)
        values.put(DETAIL_RECIPEYIELD, detail.recipeYield)
        values.put(DETAIL_RECIPEINSTRUCTIONS, detail.recipeInstructions)
        values.put(DETAIL_NUTRITION, detail.nutrition)
        values.put(DETAIL_RATE, detail.rate)
        values.put(DETAIL_COUNT_EXIT_COMMENT, detail.count_exit_comment)
        values.put(DETAIL_LIST_TP, detail.listTp)
        db.insert(TABLE_DETAIL, null, values)
        db.close() // Closing database connection
    }

    /**
     * Looks up rows by the text id, not tbl_id. If nothing matches, the fresh Detail() comes back
     * with its constructor defaults. If several rows match, the first one the cursor yields is
     * returned.
     */
    fun getDetailbyId(detailId: String):Detail {
        val db = this.writableDatabase
        val detail = Detail()
        val selectQuery = "SELECT * FROM " + TABLE_DETAIL +
                " where " + DETAIL_ID + " = ?"
        val cursor = db.rawQuery(
            selectQuery,
            arrayOf(detailId)
        )
        if (cursor.moveToFirst()) {
            detail.tblId = cursor.getInt(0)
            detail.id = cursor.getString(1)
            detail.name = cursor.getString(2)
            detail.image = cursor.getString(3)
            detail.description = cursor.getString(4)
            detail.prepTime = cursor.getString(5)
            detail.cookTime = cursor.getString(6)
            detail.totalTime = cursor.getString(7)
            detail.recipeYield = cursor.getString(8)
            detail.recipeInstructions = cursor.getString(9)
            detail.nutrition = cursor.getString(10)
            detail.rate = cursor.getInt(11)
            detail.count_exit_comment = cursor.getInt(12)
            detail.listTp = cursor.getString(13)
        }
        cursor.close()
        return detail
    }


    /**
     * Uses the same positional mapping but is keyed on tbl_id. The Int is bound in string form, so
     * 7 becomes "7", which SQLite compares against the INTEGER column.
     */
    fun getDetailbyTableId(tblId: Int):Detail {
        val db = this.writableDatabase
        val detail = Detail()
        val selectQuery = "SELECT * FROM " + TABLE_DETAIL +
                " where " + DETAIL_TABLE_ID + " = ?"
        val cursor = db.rawQuery(
            selectQuery,
            arrayOf(tblId.toString())
        )
        if (cursor.moveToFirst()) {
                detail.tblId = cursor.getInt(0)
                detail.id = cursor.getString(1)
                detail.name = cursor.getString(2)
                detail.image = cursor.getString(3)
                detail.description = cursor.getString(4)
                detail.prepTime = cursor.getString(5)
                detail.cookTime = cursor.getString(6)
                detail.totalTime = cursor.getString(7)
                detail.recipeYield = cursor.getString(8)
                detail.recipeInstructions = cursor.getString(9)
                detail.nutrition = cursor.getString(10)
                detail.rate = cursor.getInt(11)
                detail.count_exit_comment = cursor.getInt(12)
                detail.listTp = cursor.getString(13)
        }
        cursor.close()
        return detail
    }

    /**
     * Reads every tbl_detail row in the order the query returns them. On an empty table
     * moveToFirst is false, so an empty list comes back.
     */
    fun getAllDetails(): ArrayList<Detail> {
        val detailList = ArrayList<Detail>()
        val selectQuery = "SELECT  * FROM $TABLE_DETAIL"
        val db = this.writableDatabase
        val cursor = db.rawQuery(selectQuery, null)
        if (cursor.moveToFirst()) {
            do {
                val detail = Detail()
                detail.tblId = cursor.getInt(0)
                detail.id = cursor.getString(1)
                detail.name = cursor.getString(2)
                detail.image = cursor.getString(3)
                detail.description = cursor.getString(4)
                detail.prepTime = cursor.getString(5)
                detail.cookTime = cursor.getString(6)
                detail.totalTime = cursor.getString(7)
                detail.recipeYield = cursor.getString(8)
                detail.recipeInstructions = cursor.getString(9)
                detail.nutrition = cursor.getString(10)
                detail.rate = cursor.getInt(11)
                detail.count_exit_comment = cursor.getInt(12)
                detail.listTp = cursor.getString(13)
                detailList.add(detail)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return detailList
    }

    /**
     * Rows are matched by detail.tblId, so the Detail needs the row key a reader filled in. Every
     * other column, including id, is overwritten, and a tblId that matches no row leaves the table
     * unchanged.
     */
    fun updateDetail(detail: Detail) {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put(DETAIL_ID, detail.id)
        values.put(DETAIL_NAME, detail.name)
        values.put(DETAIL_IMAGE, detail.image)
        values.put(DETAIL_DESCRIPTION, detail.description)
        values.put(DETAIL_PREPTIME, detail.prepTime)
        values.put(DETAIL_COOKTIME, detail.cookTime)
        values.put(DETAIL_TOTALTIME, detail.totalTime)
        values.put(DETAIL_RECIPEYIELD, detail.recipeYield)
        values.put(DETAIL_RECIPEINSTRUCTIONS, detail.recipeInstructions)
        values.put(DETAIL_NUTRITION, detail.nutrition)
        values.put(DETAIL_RATE, detail.rate)
        values.put(DETAIL_COUNT_EXIT_COMMENT, detail.count_exit_comment)
        values.put(DETAIL_LIST_TP, detail.listTp)
        // updating row
       db.update(
            TABLE_DETAIL, values, DETAIL_TABLE_ID + " = ?", arrayOf(detail.tblId.toString()))
        db.close() // Closing database connection
    }
    /**
     * Deletes by the text id, so every row sharing that id is removed at once.
     */
    fun deleteDetail(detailId: String) {
        val db = this.writableDatabase
        db.delete(
            TABLE_DETAIL,
            DETAIL_ID + " = ?", arrayOf(detailId)
        )
        db.close()
    }
    /**
     * A null where clause removes all rows of tbl_detail and leaves tbl_shopping_list as it is.
     */
    fun deleteALlProduct() {
        val db = this.writableDatabase
        db.delete(
            TABLE_DETAIL, null, null
        )
        db.close()
    }
    /**
     * Returns true when at least one row has this text id. Only cursor.count is checked, and both
     * branches close the cursor before returning.
     */
    fun checkProductExist(detailId: String): Boolean {
        val db = this.writableDatabase
        val cursor = db.rawQuery(
            "Select * from " + TABLE_DETAIL + " where " + DETAIL_ID + " = ?",
            arrayOf(detailId)
        )
        if (cursor.count <= 0) {
            cursor.close()
            return false
        }
        cursor.close()
        return true
    }

/**
 * Maps each row by position (id 0, recipe_id 1, name 2, ingredient 3), matching
 * CREATE_SHOPPING_LIST. An empty table yields an empty list.
 */
fun getAllShoppingList(): ArrayList<ShoppingList> {
    val arrayList = ArrayList<ShoppingList>()
    val selectQuery = "SELECT  * FROM $TABLE_SHOPPING_LIST"
    val db = this.writableDatabase
    val cursor = db.rawQuery(selectQuery, null)
    if (cursor.moveToFirst()) {
        do {
            val shoppingList = ShoppingList()
            shoppingList.id = cursor.getInt(0)
            shoppingList.recipe_id = cursor.getInt(1)
            shoppingList.name = cursor.getString(2)
            shoppingList.ingredient = cursor.getString(3)

            arrayList.add(shoppingList)
        } while (cursor.moveToNext())
    }
    cursor.close()
    return arrayList
}

    /**
     * The id column is left out so SQLite assigns it. A null shoppingList puts null into all three
     * columns, inserting a row where only id is set.
     */
    fun addShoppingList(shoppingList: ShoppingList?) {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put(SHOPPING_LIST_RECIPE_ID, shoppingList?.recipe_id)
        values.put(SHOPPING_LIST_NAME, shoppingList?.name)
        values.put(SHOPPING_LIST_INGREDIENT, shoppingList?.ingredient)
        db.insert(TABLE_SHOPPING_LIST, null, values)
        db.close() // Closing database connection
    }

    /**
     * Matches on shoppingList.id and replaces recipe_id, name and ingredient. With a null
     * shoppingList the key becomes the string "null", which no INTEGER id equals, so nothing
     * changes.
     */
    fun updateShoppingList(shoppingList: ShoppingList?) {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put(SHOPPING_LIST_RECIPE_ID, shoppingList?.recipe_id)
        values.put(SHOPPING_LIST_NAME, shoppingList?.name)
        values.put(SHOPPING_LIST_INGREDIENT, shoppingList?.ingredient)
        // updating row
        db.update(
            TABLE_SHOPPING_LIST,
            values,
            SHOPPING_LIST_ID + " = ?",
            arrayOf(shoppingList?.id.toString()))

        db.close()
    }
    /**
     * Removes the row whose autoincrement id equals shoppingListId. An id that matches nothing
     * deletes nothing.
     */
    fun deleteShoppingList(shoppingListId: Int) {
        val db = this.writableDatabase
        db.delete(TABLE_SHOPPING_LIST, SHOPPING_LIST_ID + " = ?",
            arrayOf(shoppingListId.toString()))
        db.close()
    }
}
