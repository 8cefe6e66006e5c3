/*
 * Single shared SQLiteOpenHelper for the prebuilt question database, which ships as the asset
 * "qml" and is copied into the app's databases folder. The constructor works out the folder, then
 * prepareDatabase checks for an existing file. An existing file is version-checked and rebuilt
 * when it is old or a repair flag is set, and a missing one is copied from the asset. A read-write
 * connection is then opened and kept in a static field for query to use. Errors in the constructor
 * are only printed, so the shared connection can be left unset, and a later query then throws;
 * Question wraps every query call in a catch.
 */
package com.valtetor.qml;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.crashlytics.android.Crashlytics;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QuestionDatabase extends SQLiteOpenHelper {
	private static String databaseName = "qml";
	private String databasePath = "/data/data/com.valtetor.qml/databases/";

	private static SQLiteDatabase sharedDatabase;
	private static QuestionDatabase instance;

	QuestionDatabase() {
		// The helper version is 7; when SQLite reports an older stored version, onUpgrade rebuilds
		// the file from the asset.
		super(SoodexApp.getContext(), databaseName, null, 7);

        // From API 17 the folder comes from the application's dataDir; older builds put it
        // together from the package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) 
        	databasePath = SoodexApp.getContext().getApplicationInfo().dataDir + "/databases/";
        else 
        	databasePath = "/data/data/" + SoodexApp.getContext().getPackageName() + "/databases/";
        
		try {
			prepareDatabase();
			openSharedDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the helper on the first call and returns the same object after that.
	 */
	public static QuestionDatabase getInstance() {
		if (instance == null)
			instance = new QuestionDatabase();
		return instance;
	}

	private void prepareDatabase() throws Exception {
		// Existence has to be checked before getReadableDatabase, because that call creates the
		// file and would make the check always succeed.
		boolean dbExist = databaseExists();

		/*
		 * This will create a 0 byte file in our file data/data/pack.../database
		 * directory
		 */
		this.getReadableDatabase().close();

		if (!dbExist) {
			try {
				copyDatabase();
			} catch (Exception e) {
				Crashlytics.logException(e);
				// Rethrowing makes the constructor skip openSharedDatabase, since both calls are
				// in the same try.
				throw new Exception(e.getMessage());
			}
		}
	}

	/**
	 * A failed open means no file. A successful open also runs the version check, which may
	 * replace the file before this returns true.
	 */
	private boolean databaseExists() {
		SQLiteDatabase checkDB = null;

		try {
			checkDB = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) {
			// database doesn't exist yet.
		}

		if (checkDB != null)
			checkVersion(checkDB);

		if (checkDB != null && checkDB.isOpen()) {
			checkDB.close();
		}

		return checkDB != null;
	}

    /**
     * The version is read from the info table. A missing table or empty result leaves the default
     * of 1, which is below 7 and so forces a rebuild.
     */
    private void checkVersion(SQLiteDatabase dbToCheck) {
        Cursor cursor = null;
        int version = 1;

        try {
            cursor = dbToCheck.rawQuery("SELECT version FROM info;", null);
        } catch(Exception e) {
            // do nothing version 1 as default value
        }

        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            version = cursor.getInt(cursor.getColumnIndex("version"));
            cursor.close();
        }

        // The repair flag is removed before the reset, so setting it causes only one rebuild.
        if(version < 7 || SoodexApp.getBoolean("database_repair", false)) {
            SoodexApp.removeKey("database_repair");
            resetDatabase(dbToCheck);
        }

    }

	/**
	 * Overwrites the file at the database path with the asset, copying it in 1024-byte chunks.
	 */
	public void copyDatabase() throws IOException {
		// Open your local db as the input stream
		InputStream myInput = SoodexApp.getContext().getAssets().open(databaseName);

		// Path to the just created empty db
		String outFileName = databasePath + databaseName;

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the input file to the output file
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at the end of the stream, which ends the loop.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}
	/**
	 * Opens a new connection only when none exists or the old one was closed, so repeated calls
	 * keep using the same connection.
	 */
	private void openSharedDatabase() {
		if (sharedDatabase == null || !sharedDatabase.isOpen())
			sharedDatabase = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * The SQL is passed with no bind arguments, so callers must send the full statement text.
	 */
	public Cursor query(String sql) {
		return sharedDatabase.rawQuery(sql, null);
	}
	
	@Override
	public synchronized void close() {
		if (sharedDatabase != null)
			sharedDatabase.close();
		
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        resetDatabase(db);
	}

    /**
     * The connections are closed before the file is deleted, so no open handle points at the
     * removed file. A failed copy or reopen is only logged, and clearQuestions is called in either
     * case.
     */
    private void resetDatabase(SQLiteDatabase db) {
        this.close();

        if (db != null) {
            if (db.isOpen())
                db.close();
        }

        SoodexApp.getContext().deleteDatabase(databaseName);

        try {
            this.copyDatabase();
        } catch (IOException e) {
            Crashlytics.logException(e);
        }

        try {
            this.openSharedDatabase();
        } catch (SQLException e) {
            Crashlytics.logException(e);
        }

        SoodexApp.clearQuestions();
    }
}
