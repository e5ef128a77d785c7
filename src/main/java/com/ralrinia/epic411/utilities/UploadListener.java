/*
 * Callbacks for an upload's start, per-type result with error text, and completion.
 */
package com.ralrinia.epic411.utilities;

public interface UploadListener  {
	
	public void uploadingStart( String audioType );
	public void uploadStatus( String audioType , boolean isSuccess, String error);
	public void uploadComplete();
	
}
