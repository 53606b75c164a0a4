package com.melrilin.lib.sqliteasset;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An open helper for a database shipped as the asset "databases/<name>.db". Before the first open
 * the asset is copied to context.getDatabasePath(name) when that file is missing, or when its
 * stored version (user_version) differs from the requested one; the asset then replaces the old
 * copy. The asset must carry the requested version, so onCreate and onUpgrade have nothing to do.
 */
public class SQLiteAssetHelper extends SQLiteOpenHelper {

	// ////////////////////////////////////////////////////////
	// CONSTANTS DECLARATION
	private static final String ASSET_DB_FOLDER = "databases";

	// ////////////////////////////////////////////////////////
	// VARIABLES DECLARATION
	private final Context context;
	private final String name;
	private final int version;

	private boolean isChecked = false;

	// ////////////////////////////////////////////////////////
	// CONSTRUCTOR
	public SQLiteAssetHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {

		super(context, name, factory, version);
		this.context = context;
		this.name = name;
		this.version = version;
	}

	// ////////////////////////////////////////////////////////
	// INTERFACE METHODS
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {

		copyDatabaseIfNeeded();
		return super.getWritableDatabase();
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {

		copyDatabaseIfNeeded();
		return super.getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// ////////////////////////////////////////////////////////
	// HELPER METHODS
	/**
	 * Runs once per helper, before the database is first opened.
	 */
	private void copyDatabaseIfNeeded() {

		if (isChecked) return;

		File dbFile = context.getDatabasePath(name);
		if (dbFile.exists() && (getStoredVersion(dbFile) == version)) {
			isChecked = true;
			return;
		}

		SQLiteDatabase.deleteDatabase(dbFile);
		File dbFolder = dbFile.getParentFile();
		if (dbFolder != null) dbFolder.mkdirs();

		String assetPath = ASSET_DB_FOLDER + "/" + name + ".db";
		try (InputStream in = context.getAssets().open(assetPath);
				OutputStream out = new FileOutputStream(dbFile)) {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} catch (Exception ex) {
			dbFile.delete();
			throw new IllegalStateException("Unable to copy database asset " + assetPath, ex);
		}
		isChecked = true;
	}

	/**
	 * Returns -1 when the file cannot be opened as a database.
	 */
	private static int getStoredVersion(File dbFile) {

		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			return db.getVersion();
		} catch (Exception ex) {
			return -1;
		} finally {
			if (db != null) db.close();
		}
	}
}
