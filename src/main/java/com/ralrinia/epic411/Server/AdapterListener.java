package com.ralrinia.epic411.Server;

/***************************************
 * Name: AdapterListener                
 * Purpose: Adapter class which use for custom listview and customview            
 ***************************************
*/

public interface AdapterListener {/* its contain which methods you use */
	public void sendResponseToAdapter(boolean positionName);
}

/*****************************************
 * End Of class
 *****************************************
*/
