package com.ralrinia.epic411.Search;

import android.app.Activity;

/***************************************
 * Name: Epic411_StoreSearch
 * Purpose: store owner's customer search (written by the search and stores issue).
 ***************************************
*/

public class Epic411_StoreSearch extends Activity {
}
