/*
 * Opens one writable database handle at construction and keeps a list of table helpers. Creating
 * the schema runs createDatabase on every registered helper. The default upgrade drops every
 * helper's table and then recreates it.
 */
package com.melvidor.gps365.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class SQLite extends SQLiteOpenHelper {
	public SQLiteDatabase db;
	public ArrayList<SQLHelperBase> sqlHelperList = new ArrayList<SQLHelperBase>();

	public SQLite(Context context, String name, int version) {
		super(context, name, null, version);
		// getWritableDatabase may call onCreate or onUpgrade here, before any subclass has
		// registered a helper. At that point createAllTable loops over an empty list.
		db = this.getWritableDatabase();
	}

	protected void initDatabase() {
		// Creates the tables of every helper registered so far, not only the newest one.
		onCreate(db);
	}

	protected void addHelperList(SQLHelperBase item) {
		sqlHelperList.add(item);
	}

	public void open() {
		try {
			// Reopens the same file read-write and replaces db. If opening fails, db keeps its
			// previous handle.
			db = SQLiteDatabase.openDatabase(db.getPath(), null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void closeDatabase() {
		if (db.isOpen()) {
			System.out.println("closeDatabase().......");
			db.close();
			// Also closes the connection owned by SQLiteOpenHelper itself, not only the db field.
			this.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createAllTable();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every registered table and its rows are discarded before the tables are created again.
		dropAllTable();
		onCreate(db);

	}

	@Override
	public synchronized void close() {
		if (db != null) {
			db.close();
		}
		super.close();
	}

	private void dropAllTable() {
		try {
			for (SQLHelperBase item : sqlHelperList) {
				item.dropDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void createAllTable() {
		try {
			for (SQLHelperBase item : sqlHelperList) {
				item.createDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
