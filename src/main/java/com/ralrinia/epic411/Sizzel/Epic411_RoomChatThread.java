package com.ralrinia.epic411.Sizzel;

import android.app.Activity;

/***************************************
 * Name: Epic411_RoomChatThread
 * Purpose: chat room conversation (written by the chat rooms issue); parseMethod names the result a reply is read from.
 ***************************************
*/

public class Epic411_RoomChatThread extends Activity {
	public static String parseMethod = "";
}
