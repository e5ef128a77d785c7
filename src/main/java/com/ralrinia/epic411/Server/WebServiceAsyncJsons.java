/*
 * Runs one HTTP request off the main thread and hands the reply text back to an
 * OnWebServiceProcess listener. The constructor stores the URL, request id, listener, optional
 * JSON body and whether to show a progress dialog. onPreExecute shows the dialog if asked,
 * doInBackground sends the body and reads the whole reply into getResult or records a failure in
 * error, and onPostExecute closes the dialog on the main thread and calls exactly one listener
 * method. getResult and error carry the outcome from the background step to the main-thread step.
 */
package com.ralrinia.epic411.Server;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/***************************************
 * Name: WebServiceAsyncJsons                
 * Purpose: put all thing related to json web service call (POST with a body, GET without).            
 ***************************************
*/

public class WebServiceAsyncJsons extends AsyncTask<Void,Void,Void>{
	String getUrl="";
	String getResult="";
	String error=null;
	/**
	 * Passed back unchanged to the listener, so a screen that starts several requests can tell the
	 * replies apart; Epic411_StoreLogin passes 20.
	 */
	int recievedID = 0;
	boolean isDialog;
	OnWebServiceProcess interfaceListener = null;
	JSONObject body;
	ProgressDialog dialog;
	
	/* Constructor for initilize class*/
	
	public WebServiceAsyncJsons(Context context,String url,int recievedID,OnWebServiceProcess listener,
			JSONObject body,boolean isDialogDisplay){
		this.getUrl				= url;
		this.recievedID			= recievedID;
		this.interfaceListener	= listener;
		this.body				= body;
		this.isDialog			= isDialogDisplay;
		// The dialog is created even when it will not be shown, because onPostExecute calls
		// dialog.isShowing() without checking isDialog.
		dialog = new ProgressDialog(context);
		dialog.setMessage("Please wait.....");
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(isDialog){
			dialog.show();
		}
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		HttpURLConnection connection = null;
		try	{
			connection = (HttpURLConnection) new URL(getUrl).openConnection();
			// With a body, setDoOutput(true) turns the request into a POST; with a null body it
			// stays a GET and nothing is written.
			if(body != null){
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			// HttpURLConnection throws here for an error status such as 404 or 500, so those
			// replies reach the catch block and set error.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies the reply in 4096-byte chunks until read returns -1 at the end of the stream.
			for(int read; (read = in.read(buffer)) != -1;){
				bytes.write(buffer, 0, read);
			}
			in.close();
			getResult = bytes.toString("UTF-8");
			Log.e("Response  === ", getResult);
		}
		catch(Exception e) {
			Log.e("", "Web service response error " + e);
			// A non-null error sends onPostExecute down the setServerError path instead of
			// getServerValues.
			error = e.toString();
		}
		finally {
			if(connection != null){
				connection.disconnect();
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(dialog.isShowing()){
			dialog.cancel();
		}
		// isSuccess is always true on this path, since failures go to setServerError.
		if(error == null)
			interfaceListener.getServerValues(getResult, recievedID, true);
		else
			interfaceListener.setServerError(recievedID, error);
	}
}

/*****************************************
 * End Of class
 *****************************************
*/
