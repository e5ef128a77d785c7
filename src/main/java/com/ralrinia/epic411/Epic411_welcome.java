/*
 * Splash screen that waits five seconds, then routes. If the database remember flag reads "true"
 * and the stored device ID is longer than five characters, it sets the global device ID and opens
 * Epic411_Home; otherwise it opens the login screen. The timer task starts a second thread to run
 * dismiss.
 */
package com.ralrinia.epic411;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.Epic411_dataBase;

import java.util.Timer;
import java.util.TimerTask;

public class Epic411_welcome extends Activity {
	private Timer timer = new Timer();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.epic_main);
		// 1000*5L schedules the task for 5000 ms.
		timer.schedule(new CountDown(), 1000*5L);
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops a pending task from firing after the activity is destroyed.
		timer.cancel();
		super.onDestroy();
	}

	public void dismiss() {
		timer.cancel();
		Intent login = null; 
		if(IsRememberMe().trim().toLowerCase().compareTo("true")==0){
			// A failed database read returns "", which fails the length test and leads to login.
			if(getDeviceID().trim().length()>5){
				Epic411_Constant.Epic411_DeviceId = getDeviceID();
				login = new Intent(this,Epic411_Home.class);
				startActivity(login);
			}else{
				login = new Intent(this,Epic411_login.class);
				startActivity(login);
			}
		}else{
			login=new Intent(Epic411_welcome.this,Epic411_login.class);
	        startActivity(login);
		}
		this.finish();
	}
	private class CountDown extends TimerTask implements Runnable {

		@Override
		public void run() {
			DismissThread dThread = new DismissThread();
			Thread mThread = new Thread(dThread);
			mThread.start();
		}

	}
	private class DismissThread implements Runnable {

		public void run() {
			dismiss();	
		}

	}
	
	/**
	 * Any database exception leaves the default "false".
	 */
	private String IsRememberMe(){
		String remember="false";
		try {
			Epic411_dataBase dbHelper = new Epic411_dataBase(getApplicationContext());
			dbHelper.open();
			remember = dbHelper.IsRememberMe();
			dbHelper.close();
		}catch (Exception e) {
			
		}
		return remember;
	}

	private String getDeviceID() {
		String DeviceID="";
		
		try {

			Epic411_dataBase dbHelper = new Epic411_dataBase(getApplicationContext());
			dbHelper.open();
			DeviceID = dbHelper.DeviceId();
			dbHelper.close();
		}catch (Exception e) {
			
		}
		
		return DeviceID;
		
	}

}
