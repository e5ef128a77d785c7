/* Stand-in for the Facebook Android SDK's sign-in and posting (sign-in services are not rebuilt): signing in answers with a local test account, and each post is kept in memory with an id. */
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Facebook {
	/** The posts made: id, message, link. */
	public static final List<String[]> POSTS = Collections.synchronizedList(new ArrayList<String[]>());
	private static String user;

	/** Signs in with the local test account. */
	public static void logIn() {
		user = "Test User";
	}

	public static void logOut() {
		user = null;
	}

	/** The signed-in user's name, or null. */
	public static String user() {
		return user;
	}

	/** Posts the message with the link as the signed-in user; gives the post's id. */
	public static String post(String message, String link) {
		String id = "100001_" + (POSTS.size() + 1);
		POSTS.add(new String[] {id, message, link});
		return id;
	}
}
