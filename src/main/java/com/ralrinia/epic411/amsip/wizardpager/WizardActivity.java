package com.ralrinia.epic411.amsip.wizardpager;

import android.app.Activity;

/***************************************
 * Name: WizardActivity
 * Purpose: call account set-up wizard (written by the calls issue, part 2).
 ***************************************
*/

public class WizardActivity extends Activity {
}
