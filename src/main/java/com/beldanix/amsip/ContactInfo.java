/*
 * Holds a contact's display name, phone number and picture Drawable; each setter stores its
 * argument as given, with no checks, so fields stay null until set.
 */
package com.beldanix.amsip;

import android.graphics.drawable.Drawable;

public class ContactInfo {
	private String mDisplayName;
	private String mPhoneNumber;
	private Drawable mContactImage;

	public void setDisplayName(String mDisplayName) {
		this.mDisplayName = mDisplayName;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setPhoneNumber(String mPhoneNumber) {
		this.mPhoneNumber = mPhoneNumber;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public void setContactImage(Drawable mContactImage) {
		this.mContactImage = mContactImage;
	}

	public Drawable getContactImage() {
		return mContactImage;
	}
}
