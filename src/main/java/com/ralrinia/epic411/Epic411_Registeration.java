package com.ralrinia.epic411;

import android.app.Activity;

/***************************************
 * Name: Epic411_Registeration
 * Purpose: user sign-up screen (written by the accounts issue).
 ***************************************
*/

public class Epic411_Registeration extends Activity {
}
