/* Stand-in for the home part of Epic411's web service (see Epic411Server). */
package com.ralrinia.epic411.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Home {
	/** The settings by their wire names, with a new account's values: social features and both beeps on, the rest off. */
	static final String[] SETTINGS = {"IsEmergencyContect", "false", "IsDelete", "true", "IsWifi", "false", "MsgBeep", "true",
			"RequstBeep", "true", "IsReceivedPasswordOn", "false", "IsSentPasswordOn", "false", "IsSocial", "true", "Group_Name", ""};

	static void register() {
		Epic411Server.SOAP.put("GetUserSetting", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				Epic411Server.User u = Epic411Server.user(p.get("strDeviceId"));
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				if (u != null) {
					Map<String, Object> row = Epic411Server.row();
					for (int i = 0; i < SETTINGS.length; i += 2)
						row.put(SETTINGS[i], u.f.containsKey(SETTINGS[i]) ? u.get(SETTINGS[i]) : SETTINGS[i + 1]);
					rows.add(row);
				}
				return Epic411Server.row("result", u == null ? "0" : "1", "List", rows);
			}
		});
		Epic411Server.SOAP.put("AddEditUserSetting", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				Epic411Server.User u = Epic411Server.user(p.get("strDeviceId"));
				if (u == null)
					return "0";
				for (int i = 0; i < SETTINGS.length; i += 2)
					if (p.containsKey(SETTINGS[i]))
						u.f.put(SETTINGS[i], p.get(SETTINGS[i]));
				return "1";
			}
		});
		/* new messages in the user's received boxes and the friend requests waiting for them */
		Epic411Server.SOAP.put("GetUserUnreadMessagesAndNewFriendRequest", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				String me = p.get("strDeviceId");
				int unread = 0;
				for (String type : Messages.TYPES)
					for (Epic411Server.Message m : Messages.box(me, type, false))
						if (m.get("MessageStatus").equals("0"))
							unread++;
				return Epic411Server.row("result", "1", "TotalUnreadMessages", "" + unread, "TotalNewFriendRequests",
						"" + Friends.requestsOf(me).size());
			}
		});
		Epic411Server.SOAP.put("AddEditCurLocEpicUser", Epic411Server.keep("Latitude", "Elat", "Longitude", "ELong"));
		/* the friends who are the user's emergency contacts, IsPanic "true" */
		Epic411Server.SOAP.put("GetPanicUserListById", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				Epic411Server.User u = Epic411Server.user(p.get("strDeviceId"));
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Epic411Server.User f : Friends.friendsOf(p.get("strDeviceId")))
					if (u != null && u.get("Panic").contains(f.deviceId + ",")) {
						Map<String, Object> row = Epic411Server.userRow(f);
						row.put("IsPanic", "true");
						rows.add(row);
					}
				return Epic411Server.row("result", "1", "List", rows);
			}
		});
		/* strStatus "true": the friends in strToDeviceId become the emergency contacts, the others stop being; else those listed stop being */
		Epic411Server.SOAP.put("UpdatePanicStatus", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				Epic411Server.User u = Epic411Server.user(p.get("strDeviceId"));
				if (u == null)
					return "0";
				boolean on = p.get("strStatus").trim().equals("true");
				String listed = "," + p.get("strToDeviceId").replace(" ", "") + ",", panic = "";
				for (Epic411Server.User f : Friends.friendsOf(u.deviceId))
					if (listed.contains("," + f.deviceId + ",") ? on : !on && u.get("Panic").contains(f.deviceId + ","))
						panic += f.deviceId + ",";
				u.f.put("Panic", panic);
				return "1";
			}
		});
		/* keeps the device's GCM registration id */
		Epic411Server.SOAP.put("SendPushMsg", Epic411Server.keep("RegId", "strRegId"));
	}
}
