package com.ralrinia.epic411.Server;

import org.ksoap2.serialization.SoapObject;

/***************************************
 * Name: OnWebServiceProcessXML                
 * Purpose: used for XML service call            
 ***************************************
*/

public interface OnWebServiceProcessXML {/* its contain which methods you use for XML service call */
	public void getServerValues(SoapObject result, int recievedID, boolean isSuccess);
	public void setServerError(int failureType, String FailureCode);
}

/*****************************************
 * End Of class
 *****************************************
*/
