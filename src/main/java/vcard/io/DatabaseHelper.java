package vcard.io;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens syncdata.db, which maps each raw contact id to the id it has in the backup.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	// database variables
	static final String PERSONID = "person";
	static final String SYNCID = "syncid";
	static final String SYNCDATA_TABLE_NAME = "sync";
	static final String RESTOREDCONTACTS_TABLE_NAME = "restoredcontacts";
	static final String DATABASE_NAME = "syncdata.db";
	private static final int DATABASE_VERSION = 2;

	/**
	 * Constructs {@code DatabaseHelper}
	 *
	 * @param context
	 *            the context object
	 */
	DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void onCreate(SQLiteDatabase db) {
		/*
		 * Create data sync table which contains the raw_id and backup_id for
		 * raw contacts
		 */
		try {
			// person is the raw contact id, and syncid is the backup id, unique across rows.
			db.execSQL("CREATE TABLE " + SYNCDATA_TABLE_NAME + " (" + PERSONID + " INTEGER PRIMARY KEY," + SYNCID
					+ " TEXT UNIQUE);");
		} catch (SQLiteException ex) {
			// ignored, the table may already exist
		}
		/*
		 * Create a table for the newly inserted contacts in the phone and its
		 * backup_ids restoredcontacts table contains the backup_id and raw_id
		 * of the contacts we recently added from the backup file to the phone
		 * it is used only while restoring
		 */
		db.execSQL("CREATE TABLE " + RESTOREDCONTACTS_TABLE_NAME + " (" + SYNCID + " TEXT PRIMARY KEY," + PERSONID
				+ " INTEGER);");
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade creates the tables again without dropping anything. Only the sync table
		// creation tolerates an existing table.
		onCreate(db);
	}
}
