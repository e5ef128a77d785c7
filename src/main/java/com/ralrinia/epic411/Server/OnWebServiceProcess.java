package com.ralrinia.epic411.Server;

/***************************************
 * Name: OnWebServiceProcess                
 * Purpose: used for JSON service call            
 ***************************************
*/

public interface OnWebServiceProcess {/*contain which methods you use */
	public void getServerValues(String result, int recievedID, boolean isSuccess);
	public void setServerError(int failureType, String FailureCode);
}

/*****************************************
 * End Of class
 *****************************************
*/
