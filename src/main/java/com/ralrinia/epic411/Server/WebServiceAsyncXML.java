/*
 * Runs one SOAP 1.1 call off the main thread and hands the response body to an
 * OnWebServiceProcessXML listener. The constructor stores the method name, the parallel lists of
 * parameter names and values, and the listener. execute() then shows an optional progress dialog,
 * and doInBackground builds the request and posts it to Epic411_Constant.EpicORBURL. Back on the
 * UI thread, onPostExecute passes getResult and isSuccess to the listener and dismisses the
 * dialog; the fields carry the results from the background step to the UI step.
 */
package com.ralrinia.epic411.Server;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/***************************************
 * Name: WebServiceAsyncXML                
 * Purpose: put all thing related to xml web service call.            
 ***************************************
*/

public class WebServiceAsyncXML extends AsyncTask<Void,Void,Void>{
	String getUrl="";
    /**
     * Stays null when the call fails, so listeners need to check isSuccess before reading it.
     */
    SoapObject getResult = null;
	HttpResponse response;
	boolean isSuccess;
	/**
	 * Passed to the listener as the request id; nothing in this class changes it from 0.
	 */
	int recievedID = 0;
	boolean isDialog;
	OnWebServiceProcessXML interfaceListener = null; 
	Context context;
	ProgressDialog dialog;
	ArrayList paramterName;
	ArrayList paramterValue;
	String TAG = "EpicORB";
	String NameSpace	= "";
	String MethodName	= "";
	String SoapAction	= "";
	
	/* Constructor for initilize class*/
	
	public WebServiceAsyncXML(Context context,String MethodName, ArrayList paramterName, ArrayList paramterValue, 
			OnWebServiceProcessXML listener,boolean isDialogDisplay){

		this.interfaceListener 	= listener;
		this.context 			= context;
		this.paramterName 		= paramterName;
		this.paramterValue 		= paramterValue;
		this.MethodName			= MethodName;
		this.isDialog			= isDialogDisplay;
		// The dialog is built here but shown only when isDialogDisplay is true.
		dialog = new ProgressDialog(context);
		dialog.setMessage("Please wait.....");
		}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(interfaceListener != null){
			// Runs on the UI thread and is reached for failures too, with isSuccess false.
			interfaceListener.getServerValues(getResult, recievedID, isSuccess);
		}
		else
			interfaceListener.setServerError(recievedID, "Error in interface attached");
		
		if(dialog.isShowing()){
			dialog.cancel();
		}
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
		try	{
			SoapObject request = new SoapObject("http://tempuri.org/",MethodName);			
			// Names and values are paired by index, so paramterValue needs at least as many
			// entries as paramterName; each entry is sent as its toString().
			for(int i=0;i<paramterName.size();i++){
				request.addProperty(paramterName.get(i).toString(),paramterValue.get(i).toString());
			}
			SoapSerializationEnvelope  envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);  
	         envelope.dotNet = true;  
	         envelope.setOutputSoapObject(request);  
			HttpTransportSE androidHttpTransport = new HttpTransportSE(Epic411_Constant.EpicORBURL);
	         // Calling the service  
			 try{
			 // The SOAPAction is the namespace plus the method name. A transport error is rethrown
			 // to the outer catch, which leaves isSuccess false.
			 androidHttpTransport.call("http://tempuri.org/"+MethodName, envelope);
			 }
			 catch(Exception e){e.printStackTrace(); throw e;}
			 Log.e("Request === ", MethodName);
	        	getResult =(SoapObject)envelope.bodyIn;  
	        	Log.e("Response  === ", getResult.toString());
	        	// Set only after the body has been cast and logged.
	        	isSuccess = true;
		}
		catch(Exception e) {
			Log.e("", "Web service response error " + e);
			e.printStackTrace();
		}
		return null;
	}

}

/*****************************************
 * End Of class
 *****************************************
*/
