/*
 * Holds the schema steps that DatabaseCenter.onUpgrade chains by level: each updateLevelN runs one
 * CREATE TABLE IF NOT EXISTS statement taken from DatabaseCenter, and failures go to
 * KwDebug.classicAssert instead of propagating.
 */
package com.zenbedor.base.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.utils.KwDebug;

/**
 * 功能：升级数据库操作
 */
public class DatabaseUpdateManager{
	private static DatabaseUpdateManager mDBUpdateManager=null;
	
	private DatabaseUpdateManager(){
		
	}

	/**
	 * Creates the single instance on first call; being synchronized, concurrent first calls cannot
	 * build two.
	 */
	synchronized public static DatabaseUpdateManager getInstance(){
		if(mDBUpdateManager==null)
			mDBUpdateManager=new DatabaseUpdateManager();
		return mDBUpdateManager;
	}
	
	/**
	 * Levels are cumulative: an upgrade starting at level N runs N and every higher level in
	 * order.
	 */
	public void updateLevel1(SQLiteDatabase db){
		execSQL(db, DatabaseCenter.CREATE_PART);
	}
	public void updateLevel2(SQLiteDatabase db){
		execSQL(db, DatabaseCenter.CREATE_NOVEL);
	}
	
	public void updateLevel3(SQLiteDatabase db){
		execSQL(db, DatabaseCenter.CREATE_ANIM);
	}
	public void updateLevel4(SQLiteDatabase db){
		execSQL(db, DatabaseCenter.CREATE_MUSIC);
	}
	private void execSQL(SQLiteDatabase db,String sql){
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			KwDebug.classicAssert(false, e);
		}
	}
	private void addColumn(SQLiteDatabase db, String table, String column, String type) {
		try {
			db.execSQL(String.format("ALTER TABLE %s DROP COLUMN %s;", table, column));
		} catch (Exception ignore) {
		}
		try {
			db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;", table, column, type));
		} catch (SQLException e) {
		}
	}
}
