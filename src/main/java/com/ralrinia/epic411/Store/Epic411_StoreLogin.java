package com.ralrinia.epic411.Store;

import android.app.Activity;

import java.util.ArrayList;

/***************************************
 * Name: Epic411_StoreLogin
 * Purpose: store admin's entry (written by the search and stores issue); holds the stores Epic411_GetStore lists.
 ***************************************
*/

public class Epic411_StoreLogin extends Activity {
	public static ArrayList<String> city = new ArrayList<String>(), State = new ArrayList<String>(),
			County = new ArrayList<String>(), StoreName = new ArrayList<String>(), StoreId = new ArrayList<String>();
}
