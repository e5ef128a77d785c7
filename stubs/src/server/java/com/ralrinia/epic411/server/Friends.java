/* Stand-in for the friends part of Epic411's web service (see Epic411Server). */
package com.ralrinia.epic411.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Friends {
	/** Request statuses as Epic411_Constant names them. */
	static final int NONE = 0, ACCEPT = 1, REQUEST = 2, BLOCK = 3;

	static void register() {
		Epic411Server.SOAP.put("GetMyFriendList", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Epic411Server.User u : Calls.sort(p.get("strDeviceId"), p.get("strSortOrder"), friendsOf(p.get("strDeviceId"))))
					rows.add(Epic411Server.userRow(u));
				return Epic411Server.row("result", "1", "List", rows);
			}
		});
		Epic411Server.SOAP.put("SendFriendrequestToEpicUser", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				String me = p.get("strDeviceId");
				int status = Integer.parseInt(p.get("strStatus").trim());
				for (String to : p.get("strToDeviceId").split(",")) {
					if (Epic411Server.user(to.trim()) == null)
						continue;
					Epic411Server.setLink(me, to.trim(), status);
					if (status == ACCEPT || status == NONE && Epic411Server.link(to.trim(), me) != BLOCK)
						Epic411Server.setLink(to.trim(), me, status);
				}
				return "1";
			}
		});
	}

	/** The users who are friends with the given one (both sides accepted), in sign-up order. */
	static List<Epic411Server.User> friendsOf(String deviceId) {
		List<Epic411Server.User> friends = new ArrayList<Epic411Server.User>();
		synchronized (Epic411Server.USERS) {
			for (Epic411Server.User u : Epic411Server.USERS.values())
				if (Epic411Server.link(deviceId, u.deviceId) == ACCEPT && Epic411Server.link(u.deviceId, deviceId) == ACCEPT)
					friends.add(u);
		}
		return friends;
	}
}
