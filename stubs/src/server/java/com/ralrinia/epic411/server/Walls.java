/* Stand-in for the walls part of Epic411's web service (see Epic411Server). */
package com.ralrinia.epic411.server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Walls {
	/** Wall threads by id (the id of their first message), oldest first; each lists its messages in the order sent. */
	static final Map<String, List<Epic411Server.Message>> THREADS = Collections.synchronizedMap(new LinkedHashMap<String, List<Epic411Server.Message>>());

	static void register() {
		/* the thread heads of one type on a wall; strSortOrder "sendingdate_desc" puts the newest first */
		Epic411Server.SOAP.put("GetAllOrbMessagesList", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				synchronized (THREADS) {
					for (List<Epic411Server.Message> thread : THREADS.values()) {
						Epic411Server.Message head = thread.get(0);
						if (head.get("HomeDeviceId").equals(p.get("strHomeDeviceId")) && head.get("MessageType").equalsIgnoreCase(p.get("strType")))
							rows.add(p.get("strSortOrder").endsWith("_desc") ? 0 : rows.size(), row(head));
					}
				}
				return Epic411Server.row("result", "1", "List", rows);
			}
		});
		/* the replies of a thread in the order sent (the app puts the head it already has first) */
		Epic411Server.SOAP.put("GetAllOrbMessagesThreadList", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				List<Epic411Server.Message> thread = THREADS.get(p.get("strThreadId").trim());
				if (thread != null)
					synchronized (thread) {
						for (Epic411Server.Message m : thread.subList(1, thread.size()))
							rows.add(row(m));
					}
				return Epic411Server.row("result", "1", "List", rows);
			}
		});
		/* a new thread on the wall of strToDeviceId */
		Epic411Server.SOAP.put("SendORByteMesssges", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				Epic411Server.Message m = post(p, p.get("strToDeviceId"), null);
				if (m == null)
					return "0";
				List<Epic411Server.Message> thread = Collections.synchronizedList(new ArrayList<Epic411Server.Message>());
				thread.add(m);
				THREADS.put(m.get("ThreadHomeID"), thread);
				return "1";
			}
		});
		/* a reply in thread strThreadId */
		Epic411Server.SOAP.put("ThreadConversation", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				List<Epic411Server.Message> thread = THREADS.get(p.get("strThreadId").trim());
				Epic411Server.Message m = thread == null ? null : post(p, thread.get(0).get("HomeDeviceId"), p.get("strThreadId").trim());
				if (m == null)
					return "0";
				thread.add(m);
				return "1";
			}
		});
		/* only the wall's owner deletes a thread */
		Epic411Server.SOAP.put("DeleteEpicORBHomeMailThread", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				List<Epic411Server.Message> thread = THREADS.get(p.get("strThreadId").trim());
				if (thread == null || !thread.get(0).get("HomeDeviceId").equals(p.get("strDeviceId")))
					return "0";
				THREADS.remove(p.get("strThreadId").trim());
				return "1";
			}
		});
		/* only the wall's owner deletes a reply; a thread's first message goes only with the thread */
		Epic411Server.SOAP.put("DeleteEpicORBHomeMessage", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				String id = p.get("strMessageId").trim();
				List<Epic411Server.Message> thread = threadOf(id);
				if (thread == null || thread.get(0).get("intMessageID").equals(id) || !thread.get(0).get("HomeDeviceId").equals(p.get("strDeviceId")))
					return "0";
				synchronized (thread) {
					for (Epic411Server.Message m : thread)
						if (m.get("intMessageID").equals(id)) {
							thread.remove(m);
							return "1";
						}
				}
				return "0";
			}
		});
	}

	/** A message from strDeviceId on the wall of home (null unless both are users); media sent as Base64 is stored and its URL kept. */
	private static Epic411Server.Message post(Map<String, String> p, String home, String threadId) {
		if (Epic411Server.user(p.get("strDeviceId")) == null || Epic411Server.user(home) == null)
			return null;
		String type = p.get("strType").trim(), message = p.get("strMessage");
		if (!type.equalsIgnoreCase("Text"))
			message = Epic411Server.saveMedia(Base64.getMimeDecoder().decode(message),
					type.equalsIgnoreCase("Audio") ? "3gp" : type.equalsIgnoreCase("Video") ? "mp4" : "png");
		Epic411Server.Message m = new Epic411Server.Message();
		String id = String.valueOf(Epic411Server.nextId());
		m.f.put("intMessageID", id);
		m.f.put("ThreadHomeID", threadId == null ? id : threadId);
		m.f.put("HomeDeviceId", home);
		m.f.put("DeviceId", p.get("strDeviceId"));
		m.f.put("MessageType", type);
		m.f.put("Message", message);
		m.f.put("MessageSubject", p.get("strSubject"));
		m.f.put("SendingDate", p.get("strDate"));
		m.f.put("MessageStatus", "0");
		m.f.put("isPublic", p.get("strIsPublic"));
		m.f.put("EStoreID", p.get("strStoreId"));
		return m;
	}

	/** The wall message of that id, or null. */
	static Epic411Server.Message message(String messageId) {
		List<Epic411Server.Message> thread = threadOf(messageId);
		if (thread != null)
			synchronized (thread) {
				for (Epic411Server.Message m : thread)
					if (m.get("intMessageID").equals(messageId))
						return m;
			}
		return null;
	}

	/** The wall thread holding the message, or null. */
	private static List<Epic411Server.Message> threadOf(String messageId) {
		synchronized (THREADS) {
			for (List<Epic411Server.Message> thread : THREADS.values())
				synchronized (thread) {
					for (Epic411Server.Message m : thread)
						if (m.get("intMessageID").equals(messageId))
							return thread;
				}
		}
		return null;
	}

	private static Map<String, Object> row(Epic411Server.Message m) {
		Epic411Server.User u = Epic411Server.user(m.get("DeviceId"));
		return Epic411Server.row("FullName", u.userName, "Message", m.get("Message"), "MessageSubject", m.get("MessageSubject"),
				"SendingDate", m.get("SendingDate"), "MessageStatus", m.get("MessageStatus"), "Photo", u.get("Photo"),
				"DeviceId", m.get("DeviceId"), "intMessageID", m.get("intMessageID"), "ThreadHomeID", m.get("ThreadHomeID"),
				"MessageType", m.get("MessageType"), "isPublic", m.get("isPublic"), "EStoreID", m.get("EStoreID"));
	}
}
