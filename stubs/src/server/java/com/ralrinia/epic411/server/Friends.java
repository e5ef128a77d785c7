/* Stand-in for the friends part of Epic411's web service (see Epic411Server). */
package com.ralrinia.epic411.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class Friends {
	/** Request statuses as Epic411_Constant names them. */
	static final int NONE = 0, ACCEPT = 1, REQUEST = 2, BLOCK = 3;

	static void register() {
		/* every list: strDeviceId, optional strSortOrder and search terms; rows carry RequestStatus, this user's status toward each, and IsPanic */
		for (String name : new String[] {"GetMyFriendList", "GetMyFriendsByRadiusandRequestStatus",
				"SearchfriendListByUsernameandRequestStatus", "SearchfriendListByPromotionCodeandRequestStatus"})
			Epic411Server.SOAP.put(name, search(0));
		for (String name : new String[] {"GetAllUsersWithRequestStatus", "GetUsersByRadiusandRequestStatus",
				"SearchListByUsernameandRequestStatus", "SearchListByPromotionCodeandRequestStatus"})
			Epic411Server.SOAP.put(name, search(1));
		Epic411Server.SOAP.put("GetMyFriendrequest", search(2));
		Epic411Server.SOAP.put("GetBlockedUserList", search(3));
		/* strStatus toward each of the comma-joined strToDeviceId: 2 asks, 1 accepts a waiting request, 3 blocks, 0 rejects, unfriends or unblocks both ways */
		Epic411Server.SOAP.put("SendFriendrequestToEpicUser", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				String me = p.get("strDeviceId");
				int status = Integer.parseInt(p.get("strStatus").trim());
				for (String to : p.get("strToDeviceId").split(",")) {
					to = to.trim();
					if (Epic411Server.user(to) == null || status == REQUEST && Epic411Server.link(me, to) == ACCEPT
							|| status == ACCEPT && Epic411Server.link(to, me) != REQUEST)
						continue;
					Epic411Server.setLink(me, to, status);
					if (status == ACCEPT || status == NONE && Epic411Server.link(to, me) != BLOCK)
						Epic411Server.setLink(to, me, status);
				}
				return "1";
			}
		});
	}

	/** A user list: 0 friends, 1 everyone but oneself and those who blocked one, 2 who asks one, 3 whom one blocked. */
	static Epic411Server.Method search(final int kind) {
		return new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				final String me = p.get("strDeviceId"), order = term(p, "strSortOrder");
				List<Epic411Server.User> found = new ArrayList<Epic411Server.User>();
				for (Epic411Server.User u : kind == 0 ? friendsOf(me) : kind == 2 ? requestsOf(me) : users())
					if (kind == 3 ? Epic411Server.link(me, u.deviceId) == BLOCK : kind == 2 || !u.deviceId.equals(me)
							&& Epic411Server.link(u.deviceId, me) != BLOCK && matches(u, p))
						found.add(u);
				if (order.matches("(username|lastcontacted|callconnecteddatetime).*"))
					Collections.sort(found, new Comparator<Epic411Server.User>() {
						public int compare(Epic411Server.User a, Epic411Server.User b) {
							return order.startsWith("username") ? a.userName.compareToIgnoreCase(b.userName)
									: order.startsWith("lastcontacted") ? lastContact(me, a).compareTo(lastContact(me, b))
									: Calls.lastCall(me, a).compareTo(Calls.lastCall(me, b));
						}
					});
				if (order.endsWith("_desc"))
					Collections.reverse(found);
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				Epic411Server.User self = Epic411Server.user(me);
				for (Epic411Server.User u : found) {
					Map<String, Object> row = Epic411Server.userRow(u);
					row.put("RequestStatus", String.valueOf(Epic411Server.link(me, u.deviceId)));
					row.put("IsPanic", "" + (self != null && self.get("Panic").contains(u.deviceId + ",")));
					rows.add(row);
				}
				return Epic411Server.row("result", "1", "List", rows);
			}
		};
	}

	/** Within strRadius miles of strLatitude/strLongitude, or matching every search term given (part of the name, zip, city, code). */
	static boolean matches(Epic411Server.User u, Map<String, String> p) {
		if (p.containsKey("strRadius")) {
			if (u.get("Latitude").length() == 0)
				return false;
			double la = Math.toRadians(Double.parseDouble(p.get("strLatitude"))), lb = Math.toRadians(Double.parseDouble(u.get("Latitude")));
			double h = Math.pow(Math.sin((lb - la) / 2), 2) + Math.cos(la) * Math.cos(lb)
					* Math.pow(Math.sin(Math.toRadians(Double.parseDouble(u.get("Longitude")) - Double.parseDouble(p.get("strLongitude"))) / 2), 2);
			return 7917.6 * Math.asin(Math.sqrt(h)) <= Double.parseDouble(p.get("strRadius"));
		}
		return u.userName.toLowerCase().contains(term(p, "strUsername").toLowerCase()) && same(u, "Zip", p) && same(u, "City", p)
				&& same(u, "PromoCode", p);
	}

	private static String term(Map<String, String> p, String name) {
		return p.containsKey(name) ? p.get(name).trim() : "";
	}

	private static boolean same(Epic411Server.User u, String field, Map<String, String> p) {
		String term = term(p, "str" + field);
		return term.length() == 0 || u.get(field).trim().equalsIgnoreCase(term);
	}

	/** When the two last wrote each other ("" if never). */
	static String lastContact(String me, Epic411Server.User u) {
		String last = "";
		synchronized (Epic411Server.MESSAGES) {
			for (Epic411Server.Message m : Epic411Server.MESSAGES)
				if ((m.get("DeviceId").equals(me) && m.get("ToDeviceId").contains(u.deviceId)
						|| m.get("DeviceId").equals(u.deviceId) && m.get("ToDeviceId").contains(me)) && m.get("SendingDate").compareTo(last) > 0)
					last = m.get("SendingDate");
		}
		return last;
	}

	static List<Epic411Server.User> users() {
		synchronized (Epic411Server.USERS) {
			return new ArrayList<Epic411Server.User>(Epic411Server.USERS.values());
		}
	}

	/** The users who are friends with the given one (both sides accepted), in sign-up order. */
	static List<Epic411Server.User> friendsOf(String deviceId) {
		List<Epic411Server.User> friends = new ArrayList<Epic411Server.User>();
		for (Epic411Server.User u : users())
			if (Epic411Server.link(deviceId, u.deviceId) == ACCEPT && Epic411Server.link(u.deviceId, deviceId) == ACCEPT)
				friends.add(u);
		return friends;
	}

	/** The users whose friend request to the given one waits (not blocked by it), in sign-up order. */
	static List<Epic411Server.User> requestsOf(String deviceId) {
		List<Epic411Server.User> asking = new ArrayList<Epic411Server.User>();
		for (Epic411Server.User u : users())
			if (Epic411Server.link(u.deviceId, deviceId) == REQUEST && Epic411Server.link(deviceId, u.deviceId) != BLOCK)
				asking.add(u);
		return asking;
	}
}
