/*
 * Keeps the app's local SQLite store in epicORB.db with three tables: a device-id table
 * (emi_name), a remember-me login table (remamber_me) and a name-to-device lookup table
 * (epic_name_info). Callers must call open() before any other method, because open() builds the
 * helper, creates the tables on first run and assigns mDb, the shared connection that every query
 * and write uses; close() releases it. Most tables are treated as a single-row store, where writes
 * insert and reads take the first row a query returns. The two lookup methods also copy a matched
 * row into static fields of Epic411_Constant and EpicORB411Call.
 */
package com.ralrinia.epic411.Server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.beldanix.amsip.video.EpicORB411Call;

import java.util.ArrayList;

/***************************************
 * Name: Epic411_dataBase                
 * Purpose: contain all store and retirve opration for store contact,remember me device id etc.            
 ***************************************
*/


public class Epic411_dataBase {
	/**
	 * File name given to SQLiteOpenHelper and also joined to DB_PATH, where checkDataBase and
	 * openDataBase open the file directly.
	 */
	private static final String DATABASE_NAME 				= "epicORB.db";
	/**
	 * Version given to SQLiteOpenHelper; onUpgrade runs only when this number is raised above the
	 * one stored in an existing file.
	 */
	private static final int DATABASE_VERSION 				= 1;
	/**
	 * Shared connection used by every read and write; it stays null until open() runs, is first
	 * set by createDataBase on a first run, and is then replaced by openDataBase.
	 */
	private SQLiteDatabase mDb ;
	private static final String TAG 						= "EpicORB";
	private DatabaseHelper mDbHelper;
	private final Context mCtx;
	/**
	 * Static, so the table chosen through _SetTableName is shared by every instance; only
	 * DeleteMessage reads it.
	 */
	private static String USER_TABLE_NAME 					= null;
	/**
	 * Absolute folder that checkDataBase and openDataBase join with DATABASE_NAME; both the
	 * existence check and the opened connection rely on the file being at this path.
	 */
	private static String DB_PATH = "/data/data/com.ralrinia.epic411/databases/"; 
	public Epic411_dataBase(Context ctx) {
		this.mCtx = ctx;
	}
	
	/*
	 * Open database
	 */
	public Epic411_dataBase open() throws SQLException {
		// A new helper is built on each open(), and createDataBase and openDataBase below work
		// through this instance.
		mDbHelper 		= new DatabaseHelper(mCtx);
		// A failure while creating tables is only printed, so open() still goes on to open the
		// file.
		try{ mDbHelper.createDataBase();	}
		catch(SQLException e){ System.out.print("Unable to create database");
		}

		// openDataBase logs and swallows its own errors, so this returns the instance even when
		// mDb could not be opened.
		try {	mDbHelper.openDataBase(); return this;
		}catch(SQLException sqle){ throw sqle; }
	}
	
	/*
	 * Close database
	 */
	public void close() {
		mDbHelper.close();
	}

	/*
	 * Delete all rows of the current table
	 */
	public boolean DeleteMessage(long MessageID) {
		// No where clause is given, so every row of the table last set through _SetTableName is
		// removed; the result is true only when the delete count is above zero.
		return mDb.delete(USER_TABLE_NAME, null, null) > 0;
	}
	/*
	 * Set table name (name should be ""emi_name" or "remamber_me" )
	 */
	public void _SetTableName(String table_name){
		USER_TABLE_NAME = table_name;
	}
	
	/*
	 * Get table name 
	 */
	public String _getTableName(){
		return USER_TABLE_NAME;
		
	}
	
	/*
	 * Insert into device table Device value
	 */
	public boolean insertDeviceValue(String DeviceValue){
		// The result reflects only whether insert threw; the row id that insert returns is not
		// checked.
		boolean _successFlag = true;
		ContentValues Uservalues = new ContentValues();
		Uservalues.put("emi_name_value", DeviceValue);
		try {
				mDb.insert("emi_name", null, Uservalues);
		} catch (Exception e) {
				_successFlag = false;
				Log.e("Exception", e.toString());
		}
		return _successFlag;
	}
	
	/*
	 * delete device Id from database
	 */
	public boolean deleteDeviceID()	{
		boolean deleteStatus;
		try {
			// Only the row with _id 1 is removed. SQLite gives the first row inserted into an
			// empty table _id 1, so deleting and then inserting keeps the value at that id. The
			// result is true even when no row matched.
			mDb.delete("emi_name", "_id = "+1, null);
			deleteStatus = true;
		} catch (Exception e) {
			Log.e("Exception", e.toString());
			deleteStatus = false;
		}
		return deleteStatus;
	}
	
	/*
	 * Fetch   Device ID
	 */
	public String DeviceId(){
	String Device_Id="";
	try{
		// Reads the first row the query returns; when there is no row, or on any exception, the
		// empty string is returned.
		Cursor mCursor = 
			mDb.query("emi_name", new String[] {"emi_name_value"},	null, null, null, null,null);
		if (mCursor != null) {
			if (mCursor.moveToNext())
			Device_Id = mCursor.getString(0);}
		mCursor.close();
		}
	catch(Exception e)
	{
		Log.e("Exception ===", e.toString());
	}
	return Device_Id;
	}
	
	/*
 	* Insert into remember me table 
 	*/
	public boolean AddRememberMe(String UserName,String Password,String RememberMeCheck,String sipPassword){
		boolean _successFlag = true;
		ContentValues Uservalues = new ContentValues();
		Uservalues.put("user_name",UserName);
		Uservalues.put("password", Password);
		Uservalues.put("remamber", RememberMeCheck);
		// All four values go into one row. Reads in this class take only the first row, so a
		// second insert made without DelRememberMe adds another row that those reads may not
		// return.
		Uservalues.put("sip_password", sipPassword);
		try {
				mDb.insert("remamber_me", null, Uservalues);
		} catch (Exception e) {
				_successFlag = false;
				Log.e("Exception", e.toString());
		}
		return _successFlag;
	}
	
	/*
	 * delete remember me from database
	 */
	public boolean DelRememberMe()	{
		boolean deleteStatus;
		try {
			// As in deleteDeviceID, only _id 1 is removed, and the result is true unless the call
			// throws.
			mDb.delete("remamber_me", "_id = "+1, null);
			deleteStatus = true;
		} catch (Exception e) {
			Log.e("Exception", e.toString());
			deleteStatus = false;
		}
		return deleteStatus;
	}

	/*
	 * Fetch   is remember me
	 */
	public String IsRememberMe(){
	String IsRemeber="";
	try{
		// Returns the remamber column of the first row, or the empty string when there is no row
		// or the query fails.
		Cursor mCursor = 
			mDb.query("remamber_me", new String[] {"remamber"},	null, null, null, null,null);
		if (mCursor != null) {
			if (mCursor.moveToNext())
			IsRemeber = mCursor.getString(0);
			}
		mCursor.close();
		}
	catch(Exception e)
	{
		Log.e("Exception ===", e.toString());
	}
	return IsRemeber; 
	}
	
	/*
	 * Fetch  User name an dPassword 
	 */
	public ArrayList<String>  fetchUserNamePass() {
		ArrayList<String> User_Password 	= new ArrayList<String>();	
		Cursor mCursor = null;
		try{
			mCursor = mDb.query("remamber_me", new String[] {"user_name","password","remamber"},
						null, null, null, null,null);
			if (mCursor != null) {
				Log.d("Count ====== ", mCursor.getColumnCount() + "");
				mCursor.moveToNext();
				// getColumnCount counts the three requested columns, not rows, so the list holds
				// user_name, password and remamber of the first row in that order. When there is
				// no row, getString throws at i = 0 and the catch returns an empty list.
				for (int i = 0; i < mCursor.getColumnCount(); i++)
				{
					User_Password.add(mCursor.getString(i)); 
					Log.d("Settinggggggggggggggggg", "Settinggggggggggggg        column "+i);
				}
			}
			mCursor.close();
		}
		catch(Exception e)
		{
			mCursor.close();
		}
		return User_Password;
	}
	
	/*
	 * get SIP Password for sip accounts
	 */
	public String getSIPPassword(){
		String sipPassword	="";
		try{
			// Same first-row read as IsRememberMe, applied to the sip_password column.
			Cursor mCursor = 
				mDb.query("remamber_me", new String[] {"sip_password"},	null, null, null, null,null);
			if (mCursor != null) {
				if (mCursor.moveToNext())
				sipPassword = mCursor.getString(0);
				}
			mCursor.close();
			}
		catch(Exception e)
		{
			Log.e("Exception ===", e.toString());
		}
		return sipPassword; 
	}
	
	/* 
	 * Update the password of logging User
	*/
	public boolean updatePassword(String password){
		boolean _successFlag = true;
		ContentValues Uservalues = new ContentValues();
		Uservalues.put("password", password);
		try {
				// Updates only the row with _id 1, which is the row AddRememberMe writes into an
				// empty table; the result is true unless the call throws, even when no row
				// matched.
				mDb.update("remamber_me", Uservalues, "_id = "+1, null);
		} catch (Exception e) {
				_successFlag = false;
				Log.e("Exception", e.toString());
		}
		return _successFlag;
	}
	
	/*
	 * Store SIP name and SIP URl on database
	 */
	public boolean insertVoipValue(String epicUserName,String nameURL,String DeviceID){
		boolean _successFlag = true;
		ContentValues Uservalues = new ContentValues();
		Uservalues.put("name", epicUserName);
		Uservalues.put("name_url", nameURL);
		Uservalues.put("device_id", DeviceID);
		try {
				// Each call adds a new row, so the same device can appear several times; the
				// lookups below stop at the first match their scan finds.
				mDb.insert("epic_name_info", null, Uservalues);
		} catch (Exception e) {
				_successFlag = false;
				Log.e("Exception", e.toString());
		}
		return _successFlag;
	}
	
	/*
	 * delete sip name and url from table
	 */
	public boolean deleteEpicVoipName()	{
		boolean deleteStatus;
		try {
			// Clears every name row, unlike the other delete methods, which target _id 1.
			mDb.delete("epic_name_info", null, null);
			deleteStatus = true;
		} catch (Exception e) {
			Log.e("Exception", e.toString());
			deleteStatus = false;
		}
		return deleteStatus;
	}

	/*
	 * get the stored name for a device id
	 */
	public String  epicVoipName(String SearchId){
		Cursor mCursor = null;
		// Falls back to the search key, so an unknown device id is returned unchanged as the name.
		String name = SearchId;
		try{
			
			name = SearchId;
			mCursor = mDb.rawQuery("select * from epic_name_info", null);
			if(mCursor.getCount() > 0){
				while(mCursor.moveToNext()){
					String nameVal = mCursor.getString(mCursor.getColumnIndex("name"));
					String deviceID =mCursor.getString(mCursor.getColumnIndex("device_id"));
					// The scan is linear over every row. Only the stored device_id is trimmed
					// before an exact compareTo, so a stored " 42 " matches a search for "42", but
					// a stored "42" does not match " 42".
					if(deviceID.trim().compareTo(SearchId)==0){
						name = nameVal;
						// On a match, the row's photo URL, name and device id are copied into
						// static fields before the loop breaks.
						Epic411_Constant.SIPPhotoURL = mCursor.getString(mCursor.getColumnIndex("name_url"));
						EpicORB411Call.DisplayName			= name;
						EpicORB411Call.SIPtoDeviceId 		= deviceID;
						Epic411_Constant.ToDeviceId		= deviceID;
						Log.e("Name === ",name);
						break;	
					}
				}
			 }
			mCursor.close();
		}catch (Exception e) {
			Log.e("NumberException ===== ", e.toString());
			mCursor.close();
		}
		return name;
	}
	
	/*
	 * return the stored device id for a user name
	 */
	public String  epicUserName(String Name){
		Cursor mCursor = null;
		// Mirror of epicVoipName that maps a name to its device id and returns the given name when
		// nothing matches.
		String name = Name;
		try{
			name = Name;
			mCursor = mDb.rawQuery("select * from epic_name_info", null);
			if(mCursor.getCount() > 0){
				while(mCursor.moveToNext()){
					String nameVal = mCursor.getString(mCursor.getColumnIndex("name"));
					String deviceID =mCursor.getString(mCursor.getColumnIndex("device_id"));
					// The trimmed stored name is compared exactly with the argument. The first
					// match sets the photo URL and both device-id fields, but not DisplayName.
					if(nameVal.trim().compareTo(Name)==0){
						name = deviceID;
						Epic411_Constant.SIPPhotoURL 	= mCursor.getString(mCursor.getColumnIndex("name_url"));
						EpicORB411Call.SipDeviceID 		= name;
						Epic411_Constant.ToDeviceId		= name;
						Log.e("Name === ",name);
						break;	
					}
				}
			 }
			mCursor.close();
		}catch (Exception e) {
			Log.e("NumberException ===== ", e.toString());
			mCursor.close();
		}
		return name;
	}

/**********************
* DataBase Helper
***********************/
	
public class DatabaseHelper extends SQLiteOpenHelper {
		
//Constructor calls
		DatabaseHelper(Context context) {
			// SQLiteOpenHelper creates the file under this name on the first getWritableDatabase
			// call.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
//Create a new data base
		public void createDataBase() { 
			USER_TABLE_NAME	= _getTableName();
			// Tables are created only when the file cannot yet be opened at DB_PATH; an existing
			// file is left as it is.
			boolean dbExist = checkDataBase();
			if(!dbExist){
			//Creating a new database 
				
				// Crating a new table for emi number  
					mDb = mDbHelper.getWritableDatabase();
					mDb.execSQL("create table emi_name(_id integer primary key, emi_name_value Text); ");
					
				// Creating a new table for remember me
					mDb = mDbHelper.getWritableDatabase();
					mDb.execSQL("create table remamber_me(_id integer primary key, user_name Text,password Text,remamber Text,sip_password Text); ");
				
				//Creating a new table for store sip name and urls
					mDb = mDbHelper.getWritableDatabase();
					mDb.execSQL("create table epic_name_info(_id integer primary key, name Text,name_url Text,device_id Text); ");			
					}
		}
		
		//Check that the database exists here: /data/data/your package/databases/Da Name		
		private boolean checkDataBase() {
			 SQLiteDatabase checkDB = null;
			 try{
			 String myPath = DB_PATH + DATABASE_NAME;
				 // Opening read-write throws SQLiteException when the file is missing, which
				 // leaves checkDB null.
				 checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

	    	}
	    	catch (SQLiteException e){
	    	}
	     	if(checkDB != null){
	     		// The probe connection is closed so that it is not left open beside mDb.
	     		checkDB.close();
	     	}
		 	return checkDB != null ? true : false;
		 }

//		Open the database, so we can query it
		public void openDataBase() throws SQLException{
			try{
	      	String myPath = DB_PATH + DATABASE_NAME;
			// Assigns the connection that every Epic411_dataBase method uses; on failure the error
			// is only logged and mDb keeps its earlier value.
			mDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
 			}catch (Exception e){
 				Log.e("Exception DataBase not Open", e.toString());
			}
		}
	    @Override
	    public synchronized void close() {
	    	    // Closes the directly opened mDb as well as the helper's own connection, ignoring
	    	    // any error from the first.
	    	    if(mDb != null){ try{mDb.close();}catch (Exception e) {}}
	    	    super.close();
	    }
	    /**
	     * Tables are made in createDataBase, not here.
	     */
	    @Override
	    public void onCreate(SQLiteDatabase db) {

	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS folder");
			onCreate(db);
	}
	
	}
}

/*****************************************
 * End Of class
 *****************************************
*/
