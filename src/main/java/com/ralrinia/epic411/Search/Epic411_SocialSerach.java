package com.ralrinia.epic411.Search;

import android.app.Activity;

/***************************************
 * Name: Epic411_SocialSerach
 * Purpose: social search screen (written by the search and stores issue).
 ***************************************
*/

public class Epic411_SocialSerach extends Activity {
}
