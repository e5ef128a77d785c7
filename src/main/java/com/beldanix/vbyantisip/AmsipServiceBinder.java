/*
 * Binder that hands the IAmsipService given at construction back to clients that bind.
 */
package com.beldanix.vbyantisip;

import android.os.Binder;

public class AmsipServiceBinder extends Binder {
	private IAmsipService service = null;

	public AmsipServiceBinder(IAmsipService service){
		this.service = service;
	}

	public IAmsipService getService(){
		return service;
	}
}
