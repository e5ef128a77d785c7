/* Stand-in for the calls part of Epic411's web service (see Epic411Server). */
package com.ralrinia.epic411.server;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class Calls {
	/** The nature (audio or video) of the call one user last placed to another, keyed caller + "/" + callee. */
	static final Map<String, String> NATURE = Collections.synchronizedMap(new HashMap<String, String>());

	static void register() {
		/* the user's SIP status (Online, OnCall, Offline) and, when placing a call, its nature toward the callee */
		Epic411Server.SOAP.put("SendSipStatus", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				Epic411Server.User u = Epic411Server.user(p.get("strDeviceId"));
				if (u == null)
					return "0";
				u.f.put("CallStatus", p.get("strStatus"));
				if (p.get("strToDeviceId").length() > 0 && p.get("strCallNature").length() > 0)
					NATURE.put(u.deviceId + "/" + p.get("strToDeviceId"), p.get("strCallNature"));
				return "1";
			}
		});
		/* what the caller (strToDeviceId) placed to this user (strDeviceId) */
		Epic411Server.SOAP.put("GetCallNature", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				String nature = NATURE.get(p.get("strToDeviceId") + "/" + p.get("strDeviceId"));
				return Epic411Server.row("result", "1", "CallNature", nature == null ? "audio" : nature);
			}
		});
	}
}
