/*
 * Reads and writes the calllogs table through CallLogDBHelper, one row per AmsipCall with its
 * dates, remote address, direction and description. Callers open() before any other call and
 * close() afterwards, as CallLogActivity does around each use. If open fails, the database field
 * stays null and every operation does nothing: addCallLog returns -1, the update and delete
 * methods return false, and fetchAllCallLog returns null. Rows are found by _id for single
 * deletes, by address for deleteCallLog, and by the address and start_date pair for updates.
 * cleanLog removes rows that started more than seven days ago.
 */
package com.beldanix.vbyantisip;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.beldanix.amsip.CallLogDBHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CallLogDB {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_STARTDATE = "start_date";
	public static final String KEY_ENDDATE = "end_date";
	public static final String KEY_AOR = "aor";
	public static final String KEY_DESCRIPTION="description";
	public static final String KEY_ISINCOMING="isincoming";
	
	private static final String DATABASE_TABLE = "calllogs";

	private Context context = null;
	private CallLogDBHelper dbHelper;
	private SQLiteDatabase database;
	
	public CallLogDB(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Any failure leaves both fields null instead of throwing. Returning this allows the form new
	 * CallLogDB(ctx).open().
	 */
	public CallLogDB open() throws SQLException {
		try{
			dbHelper = new CallLogDBHelper(context);
			database = dbHelper.getWritableDatabase();
		}catch(Exception e){
			dbHelper = null;
			database = null;
		}
		return this;
	}

	public void close() {
		if(dbHelper != null){
			dbHelper.close();
		}
	}
	
	public void deleteAll(){
		if(database == null){
			
		}
		else{
			database.delete(DATABASE_TABLE, null, null);
		}
	}

	public long addCallLog(AmsipCall tmc){
		if(database == null){
		}
		else{
			ContentValues initialValues = createContentValues(tmc);
			// Returns the new row id, or -1 if the insert fails.
			return database.insert(DATABASE_TABLE, null, initialValues);
		}
		return -1;
	}
	
	public boolean updateCallLog(AmsipCall tmc){
		if(database == null){
			
		}else{
			ContentValues updateValues = createContentValues(tmc);
			// The row is found by remote address and start_date, which is set when the AmsipCall
			// is built. An AmsipCall object with the same address and start_date therefore updates
			// the row written from it.
			int ret = database.update(DATABASE_TABLE, updateValues, KEY_AOR+"=? and "+KEY_STARTDATE+"=?", new String[]{tmc.mRemoteUri, ""+tmc.start_date});
			return ret>0;
		}
		return false;
	}

	public boolean deleteCallLog(String AoR){
		if(database == null){
			
		}else{
			return database.delete(DATABASE_TABLE, KEY_AOR+"=?",new String[]{AoR}) > 0;
		}
		return false;
	}
	
	public boolean deleteSingleCallLog(String Id){
		if(database == null){
			
		}else{
				return database.delete(DATABASE_TABLE, KEY_ROWID+"=?",new String[]{Id}) > 0;
		}
		return false;
	}

	public Cursor fetchAllCallLog(){
		if(database == null){
			return null;
		}else{
			// Newest call first, by start_date.
			return database.query(DATABASE_TABLE, new String[] {KEY_ROWID, 
					KEY_STARTDATE, KEY_ENDDATE, KEY_AOR,KEY_ISINCOMING,KEY_DESCRIPTION}, 
					null, 
					null, 
					null, 
					null, 
					"start_date DESC");
		}
	}

	private ContentValues createContentValues(AmsipCall tmc) {
		ContentValues values = new ContentValues();
		values.put(KEY_STARTDATE, tmc.start_date);
		values.put(KEY_ENDDATE, tmc.end_date);
		values.put(KEY_AOR, tmc.mRemoteUri);
		// A boolean that CallLogActivity reads back as the string "0" for outgoing calls.
		values.put(KEY_ISINCOMING, tmc.isIncomingCall());
		values.put(KEY_DESCRIPTION, tmc.description);
		return values;
	}
	
	public void cleanLog(){
		if(database == null){
			
		}else{
			//cleanup: remove logs older than 7 days
			Calendar cal = new GregorianCalendar();
			// Keeps the time of day, so a run at time T deletes rows that started before the same
			// clock time seven calendar days earlier.
			cal.add(Calendar.DAY_OF_YEAR, -7);
			long someDaysAgo = cal.getTime().getTime();
			database.delete(DATABASE_TABLE, KEY_STARTDATE+"< ?", new String[]{""+someDaysAgo});
		}
	}
}
