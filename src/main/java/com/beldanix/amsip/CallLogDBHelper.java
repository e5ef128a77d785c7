/*
 * Creates and versions a local SQLite database with one calllogs table of call records: start and
 * end time, address, direction flag and description. SQLiteOpenHelper calls onCreate when the file
 * is first made and onUpgrade when the stored version is older than DATABASE_VERSION.
 */
package com.beldanix.amsip;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CallLogDBHelper extends SQLiteOpenHelper {
	  private static final String DATABASE_NAME = "voipbyantisip";
	  /**
	   * Raising this number makes existing installs run onUpgrade, which discards every stored
	   * call log.
	   */
	  private static final int DATABASE_VERSION = 6;

	  // Database creation sql statement
	  private static final String DATABASE_CREATE = "create table "
	      + "calllogs" + " (_id integer primary key autoincrement, "
	      + "start_date" + " integer not null, "
	      + "end_date" + " integer not null, "
	      + "aor" + " text not null, "
	      + "isincoming" + " integer not null, "
	      + "description" + " text not null);";
	  
	  public CallLogDBHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	  }

	  @Override
	  public void onCreate(SQLiteDatabase database) {
          if(database!=null)
              database.execSQL(DATABASE_CREATE);
	  }

	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(db!=null) {
            Log.w(CallLogDBHelper.class.getName(),
                    "Upgrading database from version " + oldVersion + " to "
                            + newVersion + ", which will destroy all old data");
            // Rows are not migrated, so the table is rebuilt empty by onCreate.
            db.execSQL("DROP TABLE IF EXISTS " + "calllogs");
            onCreate(db);
        }
	  }
	}
