/*
 * Keeps one SQLite database of password entries, their archived versions, a settings row holding a
 * global password and a category table, and copies the database file to and from a folder on
 * external storage. Each query or write method reopens a connection through getWritableDatabase or
 * getReadableDatabase and stores it in the shared db field. isFieldExist and the file methods then
 * read that field without reopening it, so they need an earlier call, such as the constructor's,
 * to have set it. Before any entry is changed, updateItem and updateItemCategory copy its current
 * row into the history table. That copy keeps the entry's id in column od, and deleteItem later
 * removes both sets of rows. Most methods catch exceptions, print them and report the outcome
 * through a false, null, zero or numeric status result instead of throwing.
 */
package ddbb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.jalrirel.passwordmanager.Nota;
import com.jalrirel.passwordmanager.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Date;

public class DBHelper extends SQLiteOpenHelper {
    private static final String CREATE_TABLE_SETTINGS = "CREATE TABLE IF NOT EXISTS settings (id integer primary key, password text, dateModified datetime)";
    private static final String CREATE_TABLE_PSWD = "CREATE TABLE IF NOT EXISTS edbePassword (id integer primary key, name text, username text, account text, password text, url text, commnets text, image blob, colour text, dateModified datetime, category text)";
    /**
     * The history table repeats every column of edbePassword and adds od, which holds the id of
     * the live row that was copied. Its own id is a new key for each archived copy.
     */
    private static final String CREATE_TABLE_PSWD_HIST = "CREATE TABLE IF NOT EXISTS edbePasswordHist (id integer primary key, od integer, name text, username text, account text, password text, url text, commnets text, image blob, colour text, dateModified datetime, category text)";
    private static final String DROP_TABLE_SETTINGS = "DROP TABLE IF EXISTS settings";
    private static final String DROP_TABLE_PSWD = "DROP TABLE IF EXISTS edbePassword";
    private static final String DROP_TABLE_PSWD_HIST = "DROP TABLE IF EXISTS edbePasswordHist";
    /**
     * The last connection opened by any method. isFieldExist and the backup, restore, copy and
     * date methods read it without opening one themselves.
     */
    private SQLiteDatabase db;
    public static final String DATABASE_NAME = "PasswordManager.db";
    public static final String SOURCE_TABLE_NAME = "edbePassword";
    public static final String SOURCE_TABLE_HIST_NAME = "edbePasswordHist";
    public static final String SETTINGS_TABLE_NAME = "settings";
    public static final String TAG = DBHelper.class.getName();
    public static final String PACKAGE_NAME = "com.jalrirel.passwordmanager";
    /**
     * onUpgrade ignores version changes, so with the version at 1 the schema depends only on the
     * CREATE statements in onCreate.
     */
    public static final int DATABASE_VERSION = 1;

    public static final String PSWD_COLUMN_ID = "id";
    public static final String PSWD_COLUMN_NAME = "name";
    public static final String PSWD_COLUMN_USERNAME = "username";
    public static final String PSWD_COLUMN_ACCOUNT = "account";
    public static final String PSWD_COLUMN_PASSWORD = "password";
    public static final String PSWD_COLUMN_URL = "url";
    /**
     * This constant's value is the exact column name used in the CREATE statements. The history
     * copy SQL in updateItem and updateItemCategory writes that same name literally in its column
     * list.
     */
    public static final String PSWD_COLUMN_COMMENTS = "commnets";
    public static final String PSWD_COLUMN_IMAGE = "image";
    public static final String PSWD_COLUMN_COLOUR = "colour";
    public static final String PSWD_COLUMN_DATE = "dateModified";
    public static final String PSWD_COLUMN_CATEGORY = "category";

    /**
     * Settings columns. setGlobalPassword keeps this table at a single row.
     */
    public static final String ST_COLUMN_ID = "id";
    public static final String ST_COLUMN_PASSWORD = "password";
    public static final String ST_COLUMN_DATE = "dateModified";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        try {
            // If opening fails, the exception is printed and db stays null. isFieldExist and the
            // file methods then have no connection to use until another method assigns one.
            db = this.getWritableDatabase();
            // Running onCreate on every construction is harmless because each statement uses IF
            // NOT EXISTS, so existing tables and rows are kept.
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SETTINGS);

        db.execSQL(CREATE_TABLE_PSWD);
        db.execSQL(CREATE_TABLE_PSWD_HIST);

        // The category table is created only here. deleteAll neither drops nor recreates it, so
        // its rows survive a wipe.
        String create_category_table = "CREATE TABLE IF NOT EXISTS category (name text primary key, color text)";
        db.execSQL(create_category_table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Does nothing. Schema additions rely on the IF NOT EXISTS statements that onCreate reruns
        // on each construction.
        return;
    }

    /**
     * Adds one entry and lets SQLite assign its id. The image and colour columns are not set, so a
     * new row holds NULL there until updateItemImage fills the image. The result is true whenever
     * no exception was thrown; the row id returned by insert is not checked.
     */
    public boolean insertItem(String sTitle, String sUserName, String sAccount, String sPass, String sUrl,
                              String sComments, String sCategory) {
        boolean success = false;
        try{
            db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(PSWD_COLUMN_NAME, sTitle);
            contentValues.put(PSWD_COLUMN_USERNAME, sUserName);
            contentValues.put(PSWD_COLUMN_ACCOUNT, sAccount);
            contentValues.put(PSWD_COLUMN_PASSWORD, sPass);
            contentValues.put(PSWD_COLUMN_URL, sUrl);
            contentValues.put(PSWD_COLUMN_COMMENTS, sComments);
            contentValues.put(PSWD_COLUMN_CATEGORY, sCategory);
            // The timestamp comes from Utils.getDateTime() and is stored as the row's
            // dateModified. getItemHist later sorts archived copies by this value.
            contentValues.put(PSWD_COLUMN_DATE, Utils.getDateTime());

            db.insert(SOURCE_TABLE_NAME, null, contentValues);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Archives the current row and then overwrites its text fields. For example, updating id 7
     * first copies row 7 into the history table with od = 7 and then rewrites row 7. If no row 7
     * exists, both statements change nothing and the result is still true.
     */
    public boolean updateItem(Integer id, String sTitle, String sUserName, String sAccount, String sPass, String sUrl,
                              String sComments, String sCategory) {
        boolean success=false;
        try{
            db = this.getWritableDatabase();
            //En primer lugar movemos a la tala historico
            String strSQL = "insert into " + SOURCE_TABLE_HIST_NAME +
                    " (od ,name ,username ,account ,password ,url ,commnets ,image ,colour ,dateModified ,category)" +
                    " select "+ PSWD_COLUMN_ID + " ," + PSWD_COLUMN_NAME + " ,"+ PSWD_COLUMN_USERNAME + " ,"
                    + PSWD_COLUMN_ACCOUNT + " ,"+ PSWD_COLUMN_PASSWORD + " ,"+ PSWD_COLUMN_URL + " ,"
                    + PSWD_COLUMN_COMMENTS + " ,"+ PSWD_COLUMN_IMAGE +" ,"+ PSWD_COLUMN_COLOUR + " ,"
                    + PSWD_COLUMN_DATE + " ,"+ PSWD_COLUMN_CATEGORY + " from " +
                    SOURCE_TABLE_NAME + " where "+ PSWD_COLUMN_ID +"='"+ Integer.toString(id) + "'";
            // The copy must run before the update so the history keeps the previous values,
            // including the previous dateModified.
            db.execSQL(strSQL);

            //Ahora actualizamos
            ContentValues contentValues = new ContentValues();
            contentValues.put(PSWD_COLUMN_NAME, sTitle);
            contentValues.put(PSWD_COLUMN_USERNAME, sUserName);
            contentValues.put(PSWD_COLUMN_ACCOUNT, sAccount);
            contentValues.put(PSWD_COLUMN_PASSWORD, sPass);
            contentValues.put(PSWD_COLUMN_URL, sUrl);
            contentValues.put(PSWD_COLUMN_COMMENTS, sComments);
            contentValues.put(PSWD_COLUMN_CATEGORY, sCategory);
            contentValues.put(PSWD_COLUMN_DATE, Utils.getDateTime());

            // Only the fields put above change; image and colour keep their current values.
            db.update(SOURCE_TABLE_NAME, contentValues, PSWD_COLUMN_ID + " = ? ", new String[]{Integer.toString(id)});
            success=true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Replaces only the image blob. No history copy is written, any exception reaches the caller,
     * and the result is true whenever the call returns.
     */
    public boolean updateItemImage(Integer id, byte[] image) {
        db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(PSWD_COLUMN_IMAGE, image);
        db.update(SOURCE_TABLE_NAME, contentValues, PSWD_COLUMN_ID + " = ? ", new String[]{Integer.toString(id)});
        return true;
    }

    /**
     * Moves every entry from one category to another, archiving each affected row first.
     * String.valueOf turns a null argument into the text "null", so a null oldFolder matches rows
     * whose category is that text, not rows where it is NULL.
     */
    public boolean updateItemCategory(String oldFolder, String newFolder) {
        boolean value = false;
        // This call is outside the try, so a failure to open the database is thrown to the caller
        // instead of returning false.
        db = this.getWritableDatabase();
        try{
            //En primer lugar movemos a la tala historica
            String strSQL = "insert into " + SOURCE_TABLE_HIST_NAME +
                    " (od ,name ,username ,account ,password ,url ,commnets ,image ,colour ,dateModified ,category)" +
                    " select "+ PSWD_COLUMN_ID + " ," + PSWD_COLUMN_NAME + " ,"+ PSWD_COLUMN_USERNAME + " ,"
                    + PSWD_COLUMN_ACCOUNT + " ,"+ PSWD_COLUMN_PASSWORD + " ,"+ PSWD_COLUMN_URL + " ,"
                    + PSWD_COLUMN_COMMENTS + " ,"+ PSWD_COLUMN_IMAGE +" ,"+ PSWD_COLUMN_COLOUR + " ,"
                    + PSWD_COLUMN_DATE + " ,"+ PSWD_COLUMN_CATEGORY + " from " +
                    SOURCE_TABLE_NAME + " where "+ PSWD_COLUMN_CATEGORY +"=?";
            // With oldFolder "Work", every row whose category is "Work" is copied to the history
            // table before the UPDATE below renames it.
            db.execSQL(strSQL, new Object[]{String.valueOf(oldFolder)});

            //Ahora actualizamos
            strSQL = "UPDATE " + SOURCE_TABLE_NAME + " SET " + PSWD_COLUMN_CATEGORY + "=? where "+ PSWD_COLUMN_CATEGORY +"=?";
            db.execSQL(strSQL, new Object[]{String.valueOf(newFolder), String.valueOf(oldFolder)});
            value = true;
        } catch (Exception e){
            e.printStackTrace();
        }
        return value;
    }

    /**
     * id is the primary key, so the returned count is 0 or 1. The archived copies with od equal to
     * that id are removed too, but they are not counted in the result.
     */
    public Integer deleteItem (Integer id)
    {
        db = this.getWritableDatabase();
        Integer iNum = db.delete(SOURCE_TABLE_NAME, PSWD_COLUMN_ID + " = ? ", new String[] { Integer.toString(id) });
        db.delete(SOURCE_TABLE_HIST_NAME, "od" + " = ? ", new String[] { Integer.toString(id) });
        return iNum;
    }

    /**
     * Drops and recreates the settings, entry and history tables, so the global password and all
     * entries are erased and new ids start again. The category table is left as it is.
     */
    public boolean deleteAll() {
        boolean success=false;
        try{
            db = this.getWritableDatabase();
            db.execSQL(DROP_TABLE_SETTINGS);
            db.execSQL(DROP_TABLE_PSWD);
            db.execSQL(DROP_TABLE_PSWD_HIST);

            db.execSQL(CREATE_TABLE_SETTINGS);
            db.execSQL(CREATE_TABLE_PSWD);
            db.execSQL(CREATE_TABLE_PSWD_HIST);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Returns the open cursor for the caller to read and close. The id is joined directly into the
     * SQL text.
     */
    public Cursor select(int id) {
        db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + SOURCE_TABLE_NAME + " where " + PSWD_COLUMN_ID + "=" + id, null );
        return res;
    }

    public int numberOfRows(){
        db = this.getReadableDatabase();
        // queryNumEntries returns a long, which is narrowed to int here.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, SOURCE_TABLE_NAME);
        return numRows;
    }

    /**
     * Dropping and recreating the table before the insert leaves exactly one settings row holding
     * sPass. If an exception occurs after the drop, the result is false and the table may be
     * empty.
     */
    public boolean setGlobalPassword(String sPass) {
        boolean success=false;

        try{
            db = this.getWritableDatabase();
            //Borramos si ya existe
            db.execSQL(DROP_TABLE_SETTINGS);
            db.execSQL(CREATE_TABLE_SETTINGS);

            ContentValues contentValues = new ContentValues();
            contentValues.put(ST_COLUMN_PASSWORD, sPass);
            contentValues.put(ST_COLUMN_DATE, Utils.getDateTime());

            db.insert(SETTINGS_TABLE_NAME, null, contentValues);

            success=true;
        }  catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Returns the password from the last row read, or "" when the settings table has no rows.
     * Exceptions from opening or querying reach the caller.
     */
    public String getGlobalPassword() {
        String sPassword = "";
        db = this.getReadableDatabase();
        Cursor res = db.rawQuery( "select * from " + SETTINGS_TABLE_NAME, null);
        res.moveToFirst();

        if (res !=null) {
            // Each pass overwrites sPassword, so only the last row's value is kept. After
            // setGlobalPassword there is only one row.
            while (res.isAfterLast() == false) {
                sPassword = res.getString(res.getColumnIndex(ST_COLUMN_PASSWORD));
                res.moveToNext();
            }
            res.close();
            return sPassword;
        } else {
            return sPassword;
        }
    }

    /**
     * Counts entries whose category equals sCategory exactly, and returns 0 on any exception.
     */
    public int getNumItemsByCategory(String sCategory) {
        int result = 0;
        try{
            db = this.getReadableDatabase();
            String[] args2 = {sCategory};

            Cursor res = db.rawQuery( "select count(*) from " + SOURCE_TABLE_NAME +
                    " where " + PSWD_COLUMN_CATEGORY + " = ?", args2);
            res.moveToFirst();

            while (res.isAfterLast() == false) {
                // count(*) always yields one row. Its value is read as text and parsed back to an
                // int.
                result = Integer.valueOf(res.getString(0));
                res.moveToNext();
            }
            res.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * With a null or empty title it lists every entry. Otherwise it lists entries whose name or
     * account contains the title, so "mail" becomes "%mail%" and matches "Gmail". Any % or _ in
     * the title also works as a LIKE wildcard. Results are ordered by name without regard to case,
     * and the result is null if an exception occurs.
     */
    public String[][] getAllItems(String sTitle) {
        String[][] array_list = null;
        db = this.getReadableDatabase();
        try {
            Cursor res;
            if (Utils.isNullOrEmpty(sTitle)) {
                res =  db.rawQuery( "select * from " + SOURCE_TABLE_NAME + " order by " + PSWD_COLUMN_NAME + " collate nocase", null );
            } else {
                String sPattern = "%" + sTitle + "%";
                res = db.rawQuery( "select * from " + SOURCE_TABLE_NAME + " where " + PSWD_COLUMN_NAME + " like ? or "
                        + PSWD_COLUMN_ACCOUNT + " like ? order by " + PSWD_COLUMN_NAME + " collate nocase",
                        new String[]{sPattern, sPattern} );
            }
            res.moveToFirst();
            // Each row gets 10 strings: 0 id, 1 name, 2 account, 3 username, 4 password, 5 url, 6
            // comments, 7 colour, 8 dateModified, 9 category. Account comes before username,
            // unlike the table's column order. The image is not included.
            array_list = new String[res.getCount()][10];
            int i = 0;
            while (res.isAfterLast() == false) {
                array_list[i][0] = res.getString(res.getColumnIndex(PSWD_COLUMN_ID));
                array_list[i][1] = res.getString(res.getColumnIndex(PSWD_COLUMN_NAME));
                array_list[i][2] = res.getString(res.getColumnIndex(PSWD_COLUMN_ACCOUNT));
                array_list[i][3] = res.getString(res.getColumnIndex(PSWD_COLUMN_USERNAME));
                array_list[i][4] = res.getString(res.getColumnIndex(PSWD_COLUMN_PASSWORD));
                array_list[i][5] = res.getString(res.getColumnIndex(PSWD_COLUMN_URL));
                array_list[i][6] = res.getString(res.getColumnIndex(PSWD_COLUMN_COMMENTS));
                array_list[i][7] = res.getString(res.getColumnIndex(PSWD_COLUMN_COLOUR));
                array_list[i][8] = res.getString(res.getColumnIndex(PSWD_COLUMN_DATE));
                array_list[i][9] = res.getString(res.getColumnIndex(PSWD_COLUMN_CATEGORY));
                i++;
                res.moveToNext();
            }
            res.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array_list;
    }

    /**
     * Same 10-column layout and ordering as getAllItems, but it keeps only rows whose category
     * equals sCategory exactly. A null argument becomes the text "null" through String.valueOf.
     */
    public String[][] getItemsByCategory(String sCategory) {
        String[][] array_list = null;
        db = this.getReadableDatabase();
        try{
            Cursor res =  db.rawQuery( "select * from " + SOURCE_TABLE_NAME + " where " + PSWD_COLUMN_CATEGORY +
                    " = ? order by " + PSWD_COLUMN_NAME + " collate nocase", new String[]{String.valueOf(sCategory)} );
            res.moveToFirst();
            array_list = new String[res.getCount()][10];
            int i = 0;
            while (res.isAfterLast() == false) {
                array_list[i][0] = res.getString(res.getColumnIndex(PSWD_COLUMN_ID));
                array_list[i][1] = res.getString(res.getColumnIndex(PSWD_COLUMN_NAME));
                array_list[i][2] = res.getString(res.getColumnIndex(PSWD_COLUMN_ACCOUNT));
                array_list[i][3] = res.getString(res.getColumnIndex(PSWD_COLUMN_USERNAME));
                array_list[i][4] = res.getString(res.getColumnIndex(PSWD_COLUMN_PASSWORD));
                array_list[i][5] = res.getString(res.getColumnIndex(PSWD_COLUMN_URL));
                array_list[i][6] = res.getString(res.getColumnIndex(PSWD_COLUMN_COMMENTS));
                array_list[i][7] = res.getString(res.getColumnIndex(PSWD_COLUMN_COLOUR));
                array_list[i][8] = res.getString(res.getColumnIndex(PSWD_COLUMN_DATE));
                array_list[i][9] = res.getString(res.getColumnIndex(PSWD_COLUMN_CATEGORY));
                i++;
                res.moveToNext();
            }
            res.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array_list;
    }

    /**
     * Builds a Nota of type Contrasena from the matching row. It returns null when no row has that
     * id or when an exception occurs. Colour and image are not passed to Nota.
     */
    public Nota getItem(int id) {
        Nota nota = null;
        try{
            db = this.getReadableDatabase();
            Cursor res =  db.rawQuery( "select * from " + SOURCE_TABLE_NAME + " where " + PSWD_COLUMN_ID + "=" + id, null );
            res.moveToFirst();

            while(res.isAfterLast() == false){
                // Argument order matters here: id, name, account, username, password, url,
                // comments, category, then dateModified.
                nota = new Nota(Nota.NotaTipo.Contrasena,
                        res.getInt(res.getColumnIndex(PSWD_COLUMN_ID)),
                        res.getString(res.getColumnIndex(PSWD_COLUMN_NAME)),
                        res.getString(res.getColumnIndex(PSWD_COLUMN_ACCOUNT)),
                        res.getString(res.getColumnIndex(PSWD_COLUMN_USERNAME)),
                        res.getString(res.getColumnIndex(PSWD_COLUMN_PASSWORD)),
                        res.getString(res.getColumnIndex(PSWD_COLUMN_URL)),
                        res.getString(res.getColumnIndex(PSWD_COLUMN_COMMENTS)),
                        res.getString(res.getColumnIndex(PSWD_COLUMN_CATEGORY)),
                        res.getString(res.getColumnIndex(PSWD_COLUMN_DATE)));
                res.moveToNext();
            }
            res.close();
            return nota;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nota;
    }

    /**
     * Lists the archived copies of live entry id, newest first by the archived dateModified. The
     * layout is the same as getAllItems, except that column 0 holds the history row's own id, not
     * od.
     */
    public String[][] getItemHist(int id) {
        String[][] array_list = null;
        try{
            db = this.getReadableDatabase();
            Cursor res =  db.rawQuery( "select * from " + SOURCE_TABLE_HIST_NAME +
                    " where od='"+ id + "' order by dateModified desc", null );
            res.moveToFirst();
            array_list = new String[res.getCount()][10];
            int i = 0;
            while(res.isAfterLast() == false){
                array_list[i][0] = res.getString(res.getColumnIndex(PSWD_COLUMN_ID));
                array_list[i][1] = res.getString(res.getColumnIndex(PSWD_COLUMN_NAME));
                array_list[i][2] = res.getString(res.getColumnIndex(PSWD_COLUMN_ACCOUNT));
                array_list[i][3] = res.getString(res.getColumnIndex(PSWD_COLUMN_USERNAME));
                array_list[i][4] = res.getString(res.getColumnIndex(PSWD_COLUMN_PASSWORD));
                array_list[i][5] = res.getString(res.getColumnIndex(PSWD_COLUMN_URL));
                array_list[i][6] = res.getString(res.getColumnIndex(PSWD_COLUMN_COMMENTS));
                array_list[i][7] = res.getString(res.getColumnIndex(PSWD_COLUMN_COLOUR));
                array_list[i][8] = res.getString(res.getColumnIndex(PSWD_COLUMN_DATE));
                array_list[i][9] = res.getString(res.getColumnIndex(PSWD_COLUMN_CATEGORY));
                i++;
                res.moveToNext();
            }
            res.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array_list;
    }

    /**
     * Returns the decoded image of the entry, or null when no row matches, the blob is NULL or
     * BitmapFactory cannot decode the bytes. The cursor is closed on both paths.
     */
    public Bitmap getImage(String id) {
        Bitmap bitmap = null;
        db = this.getReadableDatabase();
        String qu = "select image from "+ SOURCE_TABLE_NAME +" where id=?";
        Cursor cur = db.rawQuery(qu, new String[]{String.valueOf(id)});
        if (cur.moveToFirst()){
            byte[] imgByte = cur.getBlob(0);
            cur.close();
            // Items without a stored image have a null blob
            if (imgByte != null) {
                bitmap = BitmapFactory.decodeByteArray(imgByte,0,imgByte.length );
            }
        } else {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return bitmap;
    }

    public boolean isFieldExist(String tableName, String fieldName) {
        boolean isExist = true;
        try{
            Cursor res =  db.rawQuery("PRAGMA table_info(" + tableName + ")",null );
            // Each row of table_info describes one column; its "name" holds the column name
            isExist = false;
            while (res.moveToNext()) {
                String sColumn = res.getString(res.getColumnIndex("name"));
                if (sColumn != null && sColumn.equals(fieldName)) {
                    isExist = true;
                }
            }
            res.close();
        } catch (Exception e){
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * Copies the live database file to the backup folder under external storage. For example,
     * folder "Backups" gives <external storage>/Backups/PasswordManager.db. The result is 0 on
     * success, 1 if external storage is not writable, 2 if the live file is missing and 3 on any
     * exception. An existing backup is overwritten.
     */
    public int createBackUpDB(String folder) {
        int iValue = 0;
        try{
            File sd = Environment.getExternalStorageDirectory();
            if (sd.canWrite()) {

                // The live file's path comes from the shared db field, so an earlier method must
                // have opened a connection.
                String currentDBPath = db.getPath();


                String backupDBPath = folder + "/" + DATABASE_NAME;
                File currentDB = new File(currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                if (currentDB.exists()) {
                    if (!backupDB.getParentFile().exists()) {
                        // The mkdirs result is not checked. If the folder still cannot be created,
                        // copyFile throws and the result becomes 3.
                        backupDB.getParentFile().mkdirs();
                    }
                    copyFile(currentDB, backupDB);
                } else {
                    iValue = 2;
                }
            } else {
                iValue = 1;
            }
        }  catch (Exception e) {
            iValue = 3;
            e.printStackTrace();
        }
        return iValue;
    }

    /**
     * Checks only that a backup file exists at the same path createBackUpDB writes to. It does not
     * need writable storage.
     */
    public boolean existBackUp(String folder) {
        boolean bResult = false;
        try{
            String backupDBPath = folder + "/" + DATABASE_NAME;
            File sd = Environment.getExternalStorageDirectory();
            File backupDB = new File(sd, backupDBPath);
            bResult = backupDB.exists();
        } catch(Exception e){
            e.printStackTrace();
        }
        return bResult;
    }

    /**
     * Overwrites the live database file with the backup, using the same status codes as
     * createBackUpDB. Here 2 means the live file is missing. A missing backup makes copyFile throw
     * after both helpers are already closed, which gives 3.
     */
    public int restoreDB(String folder) {
        int iValue = 0;
        try{
            File sd = Environment.getExternalStorageDirectory();
            if (sd.canWrite()) {
                String currentDBPath = db.getPath();
                String backupDBPath = folder + "/" + DATABASE_NAME;
                File currentDB = new File(currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                if (currentDB.exists()) {
                    // Both helpers close their connections first; the next call opens the restored file.
                    close();
                    DBHandler.dbFolder().close();
                    copyFile(backupDB, currentDB);
                } else {
                    iValue = 2;
                }

            } else {
                iValue = 1;
            }
        } catch (Exception e) {
            iValue = 3;
            e.printStackTrace();
        }
        return iValue;
    }

    /**
     * Makes the same copy as createBackUpDB but returns the copied File. It returns null when
     * storage is not writable, the live file is missing or an exception occurs.
     */
    public File getDBCopy(String folder) {
        File copyDB = null;
        try{
            File sd = Environment.getExternalStorageDirectory();

            if (sd.canWrite()) {

                String currentDBPath = db.getPath();

                String backupDBPath = folder + "/" + DATABASE_NAME;
                File currentDB = new File(currentDBPath);
                File backupDB = new File(sd, backupDBPath);
                if (currentDB.exists()) {
                    if (!backupDB.getParentFile().exists()) {
                        backupDB.getParentFile().mkdirs();
                    }
                    copyFile(currentDB, backupDB);
                    copyDB = backupDB;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copyDB;
    }

    /**
     * Returns the backup file's modification time as a locale-formatted string. It returns "" when
     * storage is not writable, the file is absent or lastModified reports 0. It needs writable
     * storage even though it only reads.
     */
    public String getBackUpDate(String folder) {
        String sDate = "";
        try{

            File sd = Environment.getExternalStorageDirectory();
            if (sd.canWrite()) {

                String backupDBPath = folder + "/" + DATABASE_NAME;
                File backupDB = new File(sd, backupDBPath);

                if (backupDB.exists()) {
                    long lastModified = backupDB.lastModified();
                    if (lastModified > 0) {
                        Date d = new Date(lastModified);
                        sDate = d.toLocaleString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sDate;
    }

    /**
     * Returns the live file's modification time, or null when the file is missing, its time is 0
     * or an exception occurs, including when db was never set.
     */
    public Date getDBLastModifiedDate() {
        Date dDate = null;
        try{
            String currentDBPath = db.getPath();
            File currentDB = new File(currentDBPath);
            if (currentDB.exists()) {
                long lastModified = currentDB.lastModified();
                if (lastModified > 0) {
                    dDate = new Date(lastModified);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dDate;
    }

    /**
     * Copies the whole of src into dst from position 0. FileOutputStream truncates dst first, and
     * both channels are closed in the finally block even if the transfer throws.
     */
    private static void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try{
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null) inChannel.close();
            if (outChannel != null) outChannel.close();
        }
    }
}
