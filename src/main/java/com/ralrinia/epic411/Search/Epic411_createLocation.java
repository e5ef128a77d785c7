package com.ralrinia.epic411.Search;

import android.app.Activity;

/***************************************
 * Name: Epic411_createLocation
 * Purpose: adds a store or branch (written by the search and stores issue).
 ***************************************
*/

public class Epic411_createLocation extends Activity {
}
