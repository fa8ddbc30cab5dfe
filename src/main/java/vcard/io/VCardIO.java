/*
 * Bound Android service that in-process clients reach through LocalBinder, which hands back the
 * service instance. It owns a SQLite database with one sync table that maps a person id to a
 * unique sync id. onCreate sets up the database helper and starts in the IDLE action.
 */
package vcard.io;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Binder;
import android.os.IBinder;

public class VCardIO extends Service {
    static final String PERSONID = "person";
    static final String SYNCID = "syncid";
    static final String DATABASE_NAME = "syncdata.db";
    static final String SYNCDATA_TABLE_NAME = "sync";
    private static final int DATABASE_VERSION = 1;
    private final IBinder mBinder;
    final Object syncMonitor = "SyncMonitor";
    Action mAction;

    private DatabaseHelper mOpenHelper;
    String syncFileName;

    /**
     * One binder per service instance, so getService returns this instance.
     */
    public VCardIO() {
        mBinder = new LocalBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        // The open helper does not open the file yet. The database is created and onCreate runs
        // the first time a database is requested.
        mOpenHelper = new DatabaseHelper(getApplicationContext());
        mAction = Action.IDLE; //Default Action
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * This is the list of actions that can be performed.
     */
    enum Action {
        IDLE, IMPORT, EXPORT
    }

    /**
     * Binder returned from onBind(Intent intent) that gives access to this service.
     */
    public class LocalBinder extends Binder {
        VCardIO getService() {
            return VCardIO.this;
        }
    }

////////////////////////////// Database Helper //////////////////////////////////////////////

    /**
     * The Database helper creates the sync table.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The INTEGER PRIMARY KEY column acts as the rowid. UNIQUE makes SQLite reject a
            // second row with the same sync id.
            db.execSQL("CREATE TABLE " + SYNCDATA_TABLE_NAME + " (" + PERSONID + " INTEGER PRIMARY KEY,"
                    + SYNCID + " TEXT UNIQUE);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
