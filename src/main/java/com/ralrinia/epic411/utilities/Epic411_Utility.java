/*
 * Lazily created singleton that holds country, US state and Canadian state lists read line by line
 * from CSV assets, plus helpers for an age string and an MD5 hex digest. Each read method clears
 * its list first, so calling it again reloads the list instead of appending to it.
 */
package com.ralrinia.epic411.utilities;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;

public class Epic411_Utility {
	private static Epic411_Utility mInstance = null;
	public ArrayList<String> COUNTRIES = new ArrayList<String>();
	public ArrayList<String> US_STATES = new ArrayList<String>();
	public ArrayList<String> CAN_STATES = new ArrayList<String>();
	private Epic411_Utility() {
	}

	/**
	 * Creates the single instance on the first call and returns the same one afterwards.
	 */
	public static Epic411_Utility getInstance() {
		if (mInstance == null) {
			mInstance = new Epic411_Utility();
		}
		return mInstance;
	}

	public String getAge(Calendar ca1, Calendar ca2) {
		long milisecond1 = ca1.getTimeInMillis();
		long milisecond2 = ca2.getTimeInMillis();
		// Whole days between ca1 and ca2; ca1 must be the later date for a positive result.
		long diffOfDays = (milisecond1 - milisecond2) / (1000 * 60 * 60 * 24);
		long year = diffOfDays / 365;
		// Month is capped at 11 because (days % 365) / 30 reaches 12 for 360 to 364 days. For
		// example, 800 days gives 2 years and 70 / 30 = 2 months, returned as "2.2", and 364 days
		// gives "0.11", since the month is not zero-padded.
		long month = Math.min(11, (diffOfDays % 365) / 30);
		String age = year + "" + "." + "" + month;
		return age;
	}

	public void readCountryData(Context context) {
		COUNTRIES.clear();
		InputStream is = null;
		try {
			 is = context.getAssets().open("country.csv");
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			// Each raw line becomes one entry with no field splitting, and lines read before an
			// IOException are kept.
			while ((line = reader.readLine()) != null) {
				COUNTRIES.add(line);
			}
		} catch (IOException e) {
		}finally
		{
			try {
				is.close();
			} catch (IOException e) {
				
			}
		}
		
	}
	public void readUSStatesData(Context context) {
		US_STATES.clear();
		InputStream is = null;
		try {
	            is = context.getAssets().open("us_state.csv");
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while ((line = reader.readLine()) != null) {
				US_STATES.add(line);
			}
		} catch (IOException e) {
		}finally
		{
			try {
				is.close();
			} catch (IOException e) {
				
			}
		}
		
	}
	public void readCANStatesData(Context context) {
		CAN_STATES.clear();
		 InputStream is = null;
		try {
			is = context.getAssets().open("can_state.csv");
		     
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while ((line = reader.readLine()) != null) {
				CAN_STATES.add(line);
			}
		} catch (IOException e) {
		}finally
		{
			try {
				is.close();
			} catch (IOException e) {
				
			}
		}
		
	}
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Cloning is blocked so that only one instance exists.
		throw new CloneNotSupportedException();
	}

	public final String md5(final String s) {
		final String MD5 = "MD5";
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
			// getBytes uses the platform default charset.
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				// Pads single-digit hex bytes, e.g. 0x0a becomes "0a", so the 16 digest bytes
				// always give 32 characters.
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when MD5 is unavailable.
		return "";
	}

}
