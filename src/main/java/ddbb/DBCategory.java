/*
 * Stores category names and their colors in a "category" table, keyed by name, inside the database
 * file named by DBHelper.DATABASE_NAME. Each method fetches the database from the helper itself,
 * and most catch any exception, print it and return false, an empty list or null. Renaming or
 * deleting a category also relabels the matching items through
 * DBHandler.dbSource().updateItemCategory. onCreate and onUpgrade do nothing, so within this class
 * CREATE_TABLE runs only from deleteAll.
 */
package ddbb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBCategory extends SQLiteOpenHelper {

    public static final String TABLE_NAME="category";
    public static final String COLUMN_NAME="name";
    public static final String COLUMN_COLOR="color";
    /**
     * Because name is the primary key, inserting a name that already exists fails and insert then
     * returns false.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+
            TABLE_NAME + " (" +
            COLUMN_NAME + " text primary key, "+
            COLUMN_COLOR + " text)";
    private static final String DROP_TABLE ="DROP TABLE IF EXISTS "+TABLE_NAME;
    private SQLiteDatabase db;

    /**
     * Opening the writable database here makes the helper open the shared file at once; a failure
     * is only printed, since every method asks the helper for the database again.
     */
    public DBCategory(Context context){
        super(context, DBHelper.DATABASE_NAME, null, DBHelper.DATABASE_VERSION);
        try {
            db = this.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean insert(String name, String color) {
        try {
            db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_NAME, name);
            contentValues.put(COLUMN_COLOR, color);
            return db.insert(TABLE_NAME, null, contentValues) != -1;// -1 means the insert failed
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public int numberOfRows(){
            db=this.getReadableDatabase();
            // queryNumEntries returns a long that is narrowed to int; unlike the other methods,
            // exceptions are not caught here and reach the caller.
            int numRows = (int) DatabaseUtils.queryNumEntries(db, TABLE_NAME);
            return numRows;
    }

    public boolean existRowByName(String name){
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            Cursor res= db.rawQuery( "select * from "+TABLE_NAME+" where name=?", new String[]{name} );
            try{
                // With name as the primary key, at most one row can match, so the count is 0 or 1.
                if(res.getCount()>0){
                    return true;
                }
            } finally {
                res.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean update(String oldName, String name, String color) {
        db=this.getReadableDatabase();
        try {
            String strSQL = "UPDATE " +TABLE_NAME+ " SET name = ?, color = ? where name = ?";
            db.execSQL(strSQL, new Object[]{name, color, oldName});
            // Runs only if the UPDATE did not throw, so items move from oldName to the new name,
            // e.g. renaming "Work" to "Job" relabels every item in "Work".
            DBHandler.dbSource().updateItemCategory(oldName, name);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean updateColor(String sCategory, String sColour) {
        db=this.getReadableDatabase();
        try {
            String strSQL = "UPDATE " +TABLE_NAME+ " SET color = ? where name = ?";
            db.execSQL(strSQL, new Object[]{sColour, sCategory});

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean delete(String sCategory){
        try {
            db = this.getWritableDatabase();
            String strSQL="delete from " +TABLE_NAME+ " where name = ?";
            db.execSQL(strSQL, new Object[]{sCategory});
            // Items of the removed category are given an empty category name.
            DBHandler.dbSource().updateItemCategory(sCategory, "");

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean deleteAll(){
        boolean bResult;
        try {
            db=this.getWritableDatabase();
            // Dropping and then recreating leaves an empty table with the same schema; without
            // CREATE_TABLE, later queries on the table would fail.
            db.execSQL(DROP_TABLE);
            db.execSQL(CREATE_TABLE);
            bResult = true;
        } catch (Exception e) {
            e.printStackTrace();
            bResult = false;
        }
        return bResult;
    }

    /**
     * Get list of all category names
     * */
    public List<String> getAllCategoriesNames() {
        List<String> labels = new ArrayList<String>();

        try {
            // Select All Query
            String selectQuery = "select * from " + TABLE_NAME + " order by " +COLUMN_NAME+ " collate nocase";

            db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if ( cursor.moveToFirst() ) {
                do {
                    // Index 0 is the name column, because CREATE_TABLE declares name first and the
                    // query selects all columns.
                    labels.add(cursor.getString(0));
                } while ( cursor.moveToNext() );
            }

            // closing connection
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return labels;
    }

    public String[][] getAllCategories(){
        // Stays null if the query throws, so callers receive null rather than an empty array.
        String[][] array_list=null;
        db=this.getReadableDatabase();
        try {
           Cursor res=  db.rawQuery( "select * from "+TABLE_NAME+" order by "+COLUMN_NAME+" collate nocase", null );
           res.moveToFirst();
           // One row per category, each holding the name at index 0 and the color at index 1.
           array_list = new String[res.getCount()][2];
           int i=0;
           while(res.isAfterLast() == false){
                array_list[i][0]=res.getString(res.getColumnIndex(COLUMN_NAME));
                array_list[i][1]=res.getString(res.getColumnIndex(COLUMN_COLOR));
                i++;
                res.moveToNext();
           }
           res.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array_list;
    }
}
