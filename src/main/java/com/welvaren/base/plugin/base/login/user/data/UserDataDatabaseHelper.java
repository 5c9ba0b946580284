/*
 * Opens a SQLite database file in a caller-chosen directory, or an in-memory database when no name
 * is given, and keeps one writable handle that is reused until it is closed or turns out to be
 * read-only. The constructor checks the version and normalises the directory. getWritableDatabase
 * opens the file, compares its stored user version with the requested one, and runs onCreate,
 * onUpgrade or onDowngrade inside a single transaction before writing the new version. onOpen then
 * runs every time a fresh handle is opened. Subclasses supply the schema hooks and may override
 * getDatabaseFile to change where the file lives.
 */
package com.welvaren.base.plugin.base.login.user.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

/**
 * 极简省事的版本UserDataDatabaseHelper
 *
 */
public abstract class UserDataDatabaseHelper {
	private static final String TAG = "f";
	private SQLiteDatabase database = null;
	private boolean isOpening = false;
	private final String dirPath;
	private final String databaseName;
	private final SQLiteDatabase.CursorFactory cursorFactory;
	private final int version;

    /**
     * Version must be at least 1 because getWritableDatabase treats a stored version of 0 as an
     * empty database and calls onCreate for it. databaseDir must be a non-empty string, since its
     * last character is read. For example, "/data/x" becomes "/data/x/", so
     * getDatabaseFile("u.db") later yields "/data/x/u.db".
     */
    public UserDataDatabaseHelper(Context context, String databaseDir, String name, SQLiteDatabase.CursorFactory factory, int version) {
		if (version < 1) {
			throw new IllegalArgumentException("Version must be >= 1, was " + version);
		}

		// 将路径加上最后的'/'
		if (databaseDir.charAt(databaseDir.length() - 1) != '/') {
			databaseDir = databaseDir + '/';
		}
		this.dirPath = databaseDir;
		this.databaseName = name;
		this.cursorFactory = factory;
		this.version = version;
    }
    
    /**
     * Synchronized, so concurrent callers wait for one open to finish and then share the cached
     * handle.
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        if (database != null) {
        	if (!database.isOpen()) {
        		// The database was closed by the caller.
        		database = null;
        	} else if (!database.isReadOnly()) {
        		// The database is already open for business.
        		return database;
        	}
        }

        // The lock is reentrant, so a hook running on this thread could reach this method again;
        // the flag makes that a hard error instead of a nested open.
        if (isOpening) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        }

        boolean success = false;
        SQLiteDatabase db = null;
        try {
            isOpening = true;
            if (databaseName == null) {
                db = SQLiteDatabase.create(null);
            } else {
            	File databaseFile = getDatabaseFile(databaseName);
                db = SQLiteDatabase.openOrCreateDatabase(databaseFile.getPath(), cursorFactory);
            }
            // Example: a stored version of 0 calls onCreate. A stored 1 with a requested 2 calls
            // onUpgrade(db, 1, 2). A stored 3 with a requested 2 calls onDowngrade, which throws
            // by default.
            int version = db.getVersion();
            if (version != this.version) {
            	
            	db.beginTransaction();
            	try {
            		if (version == 0) {
            			onCreate(db);
            		} else {
            			if (version > this.version) {
	            			onDowngrade(db, version, this.version);
            			} else {
	            			onUpgrade(db, version, this.version);
            			}
            		}
            		db.setVersion(this.version);
            		db.setTransactionSuccessful();
            	} finally {
            		// If a hook throws, setTransactionSuccessful is never reached, so the schema
            		// changes and the version bump roll back together.
            		db.endTransaction();
            	}
            }
            
            onOpen(db);
            success = true;
            return db;
        } finally {
            isOpening = false;
            if (success) {
            	if (database != null) {
            		try { 
						database.close(); 
					} catch (Exception e) { }
            	}
    			database = db;
            } else {
            	if (db != null) db.close();
            }
        }
    }
    
    public abstract void onCreate(SQLiteDatabase db);
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    /**
     * Optional hook with an empty default. It runs after any migration, each time a new handle is
     * opened, not when the cached handle is returned.
     */
    public void onOpen(SQLiteDatabase db) {}
    
    /**
     * By default a downgrade fails. The exception rolls back the transaction and propagates out of
     * getWritableDatabase.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
    }
    
    /**
     * Plain string concatenation, which relies on the trailing '/' added in the constructor.
     */
    public File getDatabaseFile(String databaseName) {
		return new File(dirPath + databaseName);
    }

}
