package com.ralrinia.epic411.Settings;

import android.app.Activity;

/***************************************
 * Name: Epic411_facebookPost
 * Purpose: posts to Facebook (written by the settings issue).
 ***************************************
*/

public class Epic411_facebookPost extends Activity {
}
