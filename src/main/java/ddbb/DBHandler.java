/*
 * Keeps one shared DBHelper and one DBCategory in static fields for the whole app. cContext must
 * be set before instance(), dbSource() or dbFolder() is called, because each of them builds
 * missing helpers from it.
 */
package ddbb;

import android.content.Context;

public class DBHandler {
    private static DBHelper dbNotes;
    private static DBCategory dbCategory;
    private static DBHandler PasswordDB=null;
    public static Context cContext;
    public static synchronized DBHandler instance(){
        if(PasswordDB ==null){
            // The first call builds the handler, whose constructor also replaces both static
            // helpers.
            PasswordDB =new DBHandler(cContext);
        }

        return PasswordDB;
    }

    public DBHandler(Context context){
        try {
            dbNotes= new DBHelper(context);
            dbCategory= new DBCategory(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static DBHelper dbSource() {
        // Creates the helper lazily if the constructor never ran or failed.
        if (null == dbNotes) {
            dbNotes = new DBHelper(cContext);
        }
        return dbNotes;
    }

    public static DBCategory dbFolder() {
        if (null == dbCategory) {
            dbCategory = new DBCategory(cContext);
        }
        return dbCategory;
    }

}
