package com.ralrinia.epic411.Profile;

import android.app.Activity;

/***************************************
 * Name: Epic411_AlbumViewImages
 * Purpose: album photo viewer (written by the profile issue).
 ***************************************
*/

public class Epic411_AlbumViewImages extends Activity {
}
