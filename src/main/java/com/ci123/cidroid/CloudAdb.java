/*
 * SQLite helper for the single CLOUD_TABLE table in the "Cloud" database, offering insert, update
 * and delete by _ID plus a query of all rows newest first. Each method reopens the database and
 * saves the handle in the db field, which getDatabase returns.
 */
package com.ci123.cidroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CloudAdb extends SQLiteOpenHelper {
	/**
	 * Null until one of the data methods has run, so getDatabase returns null before that.
	 */
	SQLiteDatabase db;
	public CloudAdb(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public CloudAdb(Context context) {
		super(context,"Cloud",null,1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql="CREATE TABLE CLOUD_TABLE (_ID INTEGER PRIMARY KEY AUTOINCREMENT,TIME TEXT,QUESTION TEXT,PERIOD TEXT" +
				",AVATAR TEXT,USERID TEXT,QUESTIONID TEXT,ANSWERTEXT TEXT)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
		String sql="DROP TABLE IF EXISTS CLOUD_TABLE";
		db.execSQL(sql);
		// An upgrade drops the table and recreates it empty, so all stored rows are lost.
		onCreate(db);
	}

	public Cursor getFileSet() {
		db = getReadableDatabase();
		// TIME is TEXT, so the descending order is a string comparison and is chronological only
		// when the stored times share one sortable format; the caller must close the returned
		// cursor.
		Cursor cursor = db.rawQuery("SELECT * FROM CLOUD_TABLE order by TIME desc", null);
		return cursor;
	}
	
	public long insertFileSet(String time, String question,String period, String avatar,String userid,String questionid,String answertext){
        db = getWritableDatabase();
        ContentValues cv = new ContentValues();
		cv.put("TIME", time);
        cv.put("QUESTION", question);
        cv.put("PERIOD", period);
        cv.put("AVATAR", avatar);
        cv.put("USERID", userid);
        cv.put("QUESTIONID", questionid);
        cv.put("ANSWERTEXT", answertext);
        // insert returns the new row's _ID, or -1 when the insert fails.
        long row = db.insert("CLOUD_TABLE", null, cv);
        System.out.println("row="+row);
        return row;
	}
	public long updateFileSet(int id,String time,String question,String period, String avatar,String userid,String questionid,String answertext){
        db = getWritableDatabase();
        String where = "_ID = ?";
        String[] whereValue ={Integer.toString(id)};
        ContentValues cv = new ContentValues();
		cv.put("TIME", time);
        cv.put("QUESTION", question);
        cv.put("PERIOD", period);
        cv.put("AVATAR", avatar);
        cv.put("USERID", userid);
        cv.put("QUESTIONID", questionid);
        cv.put("ANSWERTEXT", answertext);
       
        // Returns the number of rows changed: 0 when no row has this _ID, otherwise 1, because _ID
        // is the primary key.
        long row = db.update("CLOUD_TABLE", cv, where, whereValue);
        return row;
	}
	public int DELECTFileSet(int id){
        db = getWritableDatabase();
        String where="_ID = ?";
        String[] whereValue ={Integer.toString(id)};
        // Returns 1 when the row existed and 0 when no row has this _ID.
        int row = db.delete("CLOUD_TABLE", where, whereValue);
        return row;
	}

	public SQLiteDatabase getDatabase() {
		return db;
	}
    
}
