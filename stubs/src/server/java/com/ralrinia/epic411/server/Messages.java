/* Stand-in for the messages part of Epic411's web service (see Epic411Server). */
package com.ralrinia.epic411.server;

import com.ralrinia.epic411.server.Epic411Server.Message;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Messages {
	static final String[] TYPES = {"Text", "Audio", "Video", "Banner"};
	/** The upload's form fields, each with the SendMesssges parameter it stands for. */
	static final String[] FORM = {"FromDeviceID", "strDeviceId", "ToDeviceID", "strToDeviceId", "MessageType", "strType",
			"Msg", "strMessage", "MsgSubject", "strSubject", "CurMsgStatus", "strStatus", "intMessageID", "strMessageId",
			"PrevMsgStatus", "strPrevStatus", "EStoreID", "strStoreId", "isPublic", "strIsPublic"};

	static void register() {
		/* one message per id in strToDeviceId; strMessageId, when set, is the received message answered, which takes strPrevStatus;
		   media (Audio, Video, Banner) comes as Base64 and the boxes get the URL of the stored bytes */
		Epic411Server.SOAP.put("SendMesssges", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				String from = p.get("strDeviceId"), type = p.get("strType"), message = p.get("strMessage");
				if (!type.equals("Text"))
					message = Epic411Server.saveMedia(Base64.getMimeDecoder().decode(message),
							type.equals("Audio") ? "3gp" : type.equals("Video") ? "mp4" : "png");
				int sent = 0;
				for (String to : p.get("strToDeviceId").split(",")) {
					if (Epic411Server.user(from) == null || Epic411Server.user(to.trim()) == null)
						continue;
					Message m = new Message();
					m.f.put("intMessageID", "" + Epic411Server.nextId());
					m.f.put("DeviceId", from);
					m.f.put("ToDeviceId", to.trim());
					m.f.put("MessageType", type);
					m.f.put("Message", message);
					m.f.put("MessageSubject", p.get("strSubject"));
					m.f.put("SendingDate", Epic411Server.now());
					m.f.put("MessageStatus", p.get("strStatus"));
					m.f.put("isPublic", p.get("strIsPublic"));
					m.f.put("EStoreID", p.get("strStoreId"));
					Epic411Server.MESSAGES.add(m);
					sent++;
				}
				Message answered = find(p.get("strMessageId"));
				if (sent > 0 && answered != null && answered.get("ToDeviceId").equals(from))
					answered.f.put("MessageStatus", p.get("strPrevStatus"));
				return sent > 0 ? "1" : "0";
			}
		});
		/* the app's multipart upload: SendMesssges with the form's fields, the file part as Base64 */
		Epic411Server.PAGES.put("/SendAndroidVideoMessage.aspx", new HttpHandler() {
			public void handle(HttpExchange x) {
				Object answer = "0";
				try {
					Map<String, String> f = form(x), p = new HashMap<String, String>();
					for (int i = 0; i < FORM.length; i += 2)
						p.put(FORM[i + 1], f.get(FORM[i]));
					if (p.get("strMessage") != null)
						answer = Epic411Server.SOAP.get("SendMesssges").call(p);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Epic411Server.answer(x, 200, "text/plain", answer.toString().getBytes());
			}
		});
		Epic411Server.SOAP.put("GetMessages", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				return overview(p, false);
			}
		});
		Epic411Server.SOAP.put("SetMessages", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				return overview(p, true);
			}
		});
		Epic411Server.SOAP.put("GetMessagesListByID", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				return list(p, false);
			}
		});
		Epic411Server.SOAP.put("SetMessagesListByID", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				return list(p, true);
			}
		});
		/* the reader marks a message from strToDeviceId; never lowers the status; strDelete removes it from the received box */
		Epic411Server.SOAP.put("UpdateStatus", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				Message m = find(p.get("strMessageId"));
				if (m == null || !m.get("DeviceId").equals(p.get("strToDeviceId")))
					return "0";
				if (p.get("strStatus").compareTo(m.get("MessageStatus")) > 0)
					m.f.put("MessageStatus", p.get("strStatus"));
				if (p.get("strDelete").equals("true"))
					m.f.put("DeletedByReceiver", "true");
				return "1";
			}
		});
		/* strMessageId: one id or a comma list; each leaves the box of the side asking */
		Epic411Server.SOAP.put("DeleteMsges", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				String me = p.get("strDeviceId");
				int deleted = 0;
				for (String id : p.get("strMessageId").split(",")) {
					Message m = find(id);
					String side = m == null ? "" : m.get("DeviceId").equals(me) ? "DeletedBySender"
							: m.get("ToDeviceId").equals(me) ? "DeletedByReceiver" : "";
					if (side.length() > 0) {
						m.f.put(side, "true");
						deleted++;
					}
				}
				return deleted > 0 ? "1" : "0";
			}
		});
		/* a report on a private message by one of its two users, or on a wall message by any user */
		Epic411Server.SOAP.put("AddReport", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				Message m = find(p.get("strMessageId")), wall = Walls.message(p.get("strMessageId").trim());
				String by = p.get("strDeviceId");
				if (wall != null && Epic411Server.user(by) != null)
					m = wall;
				else if (m == null || !by.equals(m.get("DeviceId")) && !by.equals(m.get("ToDeviceId")))
					return "0";
				m.f.put("Report", p.get("strReport"));
				m.f.put("ReportedBy", by);
				return "1";
			}
		});
	}

	static Message find(String id) {
		synchronized (Epic411Server.MESSAGES) {
			for (Message m : Epic411Server.MESSAGES)
				if (m.get("intMessageID").equals(id.trim()))
					return m;
		}
		return null;
	}

	/** A multipart/form-data request's fields by name, a file part's bytes as Base64. */
	static Map<String, String> form(HttpExchange x) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		String type = x.getRequestHeaders().getFirst("Content-Type"), body = new String(Epic411Server.read(x.getRequestBody()), "ISO-8859-1");
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		for (String part : boundary.find() ? body.split(Pattern.quote("--" + boundary.group(1))) : new String[0]) {
			int start = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=)?").matcher(part.substring(0, Math.max(start, 0)));
			if (name.find()) {
				byte[] value = part.substring(start + 4, part.length() - 2).getBytes("ISO-8859-1");
				form.put(name.group(1), name.group(2) == null ? new String(value, "UTF-8") : Base64.getEncoder().encodeToString(value));
			}
		}
		return form;
	}

	/** The messages of a type in a user's received box, or sent box, not deleted there, oldest first. */
	static List<Message> box(String me, String type, boolean sent) {
		List<Message> box = new ArrayList<Message>();
		synchronized (Epic411Server.MESSAGES) {
			for (Message m : Epic411Server.MESSAGES)
				if (m.get(sent ? "DeviceId" : "ToDeviceId").equals(me) && m.get("MessageType").equals(type)
						&& !m.get(sent ? "DeletedBySender" : "DeletedByReceiver").equals("true"))
					box.add(m);
		}
		return box;
	}

	static String other(Message m, boolean sent) {
		return m.get(sent ? "ToDeviceId" : "DeviceId");
	}

	/** The newest message with each other party, and the new (status 0) messages of each type in the box. */
	static Map<String, Object> overview(Map<String, String> p, boolean sent) {
		Map<String, Message> newest = new LinkedHashMap<String, Message>();
		for (Message m : box(p.get("strDeviceId"), p.get("strType"), sent))
			newest.put(other(m, sent), m);
		Map<String, Object> result = Epic411Server.row("result", "1");
		for (String type : TYPES) {
			int unread = 0;
			for (Message m : box(p.get("strDeviceId"), type, sent))
				if (m.get("MessageStatus").equals("0"))
					unread++;
			result.put((type.equals("Banner") ? "Photo" : type) + "Count", "" + unread);
		}
		result.put("List", rows(new ArrayList<Message>(newest.values()), sent, p.get("strSortOrder")));
		return result;
	}

	static Map<String, Object> list(Map<String, String> p, boolean sent) {
		List<Message> messages = new ArrayList<Message>();
		for (Message m : box(p.get("strDeviceId"), p.get("strType"), sent))
			if (other(m, sent).equals(p.get("strToDeviceId")))
				messages.add(m);
		return Epic411Server.row("result", "1", "List", rows(messages, sent, p.get("strSortOrder")));
	}

	/** Rows in the order asked: sendingdate, username, either with _desc; ties newest first. */
	static List<Map<String, Object>> rows(List<Message> messages, final boolean sent, String order) {
		final boolean byName = order.startsWith("username"), desc = order.endsWith("_desc");
		Collections.sort(messages, new Comparator<Message>() {
			public int compare(Message a, Message b) {
				int c = byName ? name(a, sent).compareToIgnoreCase(name(b, sent)) : when(a).compareTo(when(b));
				c = desc ? -c : c;
				return c != 0 ? c : when(b).compareTo(when(a));
			}
		});
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Message m : messages) {
			Epic411Server.User u = Epic411Server.user(other(m, sent));
			rows.add(Epic411Server.row("FullName", u.userName, "Message", m.get("Message"), "MessageSubject",
					m.get("MessageSubject"), "SendingDate", m.get("SendingDate"), "MessageStatus", m.get("MessageStatus"),
					"Photo", u.get("Photo"), "DeviceId", u.deviceId, "EStoreID", m.get("EStoreID"), "intMessageID",
					m.get("intMessageID"), "isPublic", m.get("isPublic"), "SpecialMessageType", m.get("SpecialMessageType")));
		}
		return rows;
	}

	static String name(Message m, boolean sent) {
		return Epic411Server.user(other(m, sent)).userName;
	}

	static String when(Message m) {
		return m.get("SendingDate") + String.format("%10s", m.get("intMessageID"));
	}
}
