/*
 * Lazily created singleton SQLite helper over "noteinfo.db", whose "noteInfo" table holds a local
 * path, remote path, upload flag and upload time per note. getInstance builds it with
 * double-checked locking. querry maps each row to a NoteRecord, and getAllNotesInfo and
 * getUnUploadedNotesInfo (uploaded = 0) are built on it; insertNoteInfo writes one record.
 */
package cn.sybedor.android.note;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cn.sybedor.android.utils.DatabaseHelper;
import cn.sybedor.android.utils.SchemaBuilder;

import java.util.ArrayList;
import java.util.List;

public class NotesInfoDBHelper extends DatabaseHelper implements BaseColumns{
	
	private static final int VERSION = 0x1;
	private static final String DBNAME = "noteinfo.db";
	/**
	 * volatile makes the double-checked read in getInstance see a fully built instance from
	 * another thread.
	 */
	private static volatile NotesInfoDBHelper sInstance;
	
	public  static final SchemaBuilder BUILDER = new NoteDatabaseHelper("noteInfo");
	
	private NotesInfoDBHelper(Context context, String name, int version,
			SchemaBuilder... schemas) {
		super(context, name, version, schemas);
	}
	
	/**
	 * The context is used only on the first call, and a null context throws only then; later calls
	 * return the existing instance.
	 */
	public static NotesInfoDBHelper getInstance(Context context){
		NotesInfoDBHelper instance = sInstance;
		if(null == instance){
			synchronized (NotesInfoDBHelper.class) {
				instance = sInstance;
				if(null == instance){
					if(null == context){
						throw new NullPointerException("Context should not be null.");
					}
					instance = new NotesInfoDBHelper(context, DBNAME, VERSION, BUILDER);
					sInstance = instance;
				}
			}
		}
		return instance;
	}
	
	/**
	 * Returns a raw List of NoteRecord without setting id. An exception while reading ends the
	 * loop and returns the rows read so far, and the cursor is closed in every case.
	 */
	private List querry(String selection, String[] args){
		List notesinfo = new ArrayList();
		Cursor cursor = getReadableDatabase().query("noteInfo"
				, null
				, selection
				, args
				, null
				, null
				, null);
		if(null != cursor){
			try{
				int lpathIndex = cursor.getColumnIndex("lpath");
				int rpathIndex = cursor.getColumnIndex("rpath");
				int flagIndex = cursor.getColumnIndex("uploaded");
				int timeIndex = cursor.getColumnIndex("upload_time");

				NoteRecord record = null;
				while(cursor.moveToNext()){
					record = new NoteRecord();
					record.path = cursor.getString(lpathIndex);
					record.remotePath = cursor.getString(rpathIndex);
					// Only a stored value of 1 counts as uploaded; insertNoteInfo writes 1 or 0.
					record.uploaded = 1 == cursor.getInt(flagIndex);
					record.uploadTime = cursor.getLong(timeIndex);
					notesinfo.add(record);
				}
			}catch(Exception e){
				
			}finally{
				cursor.close();
			}
		}
		return notesinfo;
	}
	
	public List getAllNotesInfo(){
		return querry(null, null);
	}
	
	public List getUnUploadedNotesInfo(){
		String selection = String.format("%s=?", "uploaded");
		String[] args = new String[]{String.valueOf(0)};
		return querry(selection, args);
	}

	/**
	 * Returns the new row id, or -1 if SQLiteDatabase.insert fails.
	 */
	public long insertNoteInfo(NoteRecord record){
		SQLiteDatabase writeableDB = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("lpath", record.path);
		values.put("rpath", record.remotePath);
		values.put("uploaded", record.uploaded ? 1 : 0);
		values.put("upload_time", record.uploadTime);
	
		return writeableDB.insert("noteInfo", null, values);
	}
}
