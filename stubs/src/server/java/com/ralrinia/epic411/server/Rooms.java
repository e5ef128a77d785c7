/* Stand-in for the rooms part of Epic411's web service (see Epic411Server). */
package com.ralrinia.epic411.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Rooms {
	/** A chat room: its fields by the wire names CreateNewChatRoom sends (DeviceID = owner, IsPublic "1" or "0"), its people and its messages. */
	static class Room {
		final Map<String, String> f = new HashMap<String, String>();
		/** Device id → "1" asked to join, "2" member (the owner is one without a row). */
		final Map<String, String> people = Collections.synchronizedMap(new LinkedHashMap<String, String>());
		final List<Epic411Server.Message> talk = Collections.synchronizedList(new ArrayList<Epic411Server.Message>());
	}

	static final Map<String, Room> ROOMS = Collections.synchronizedMap(new LinkedHashMap<String, Room>());
	/** The room field each search type looks in. */
	private static final Map<String, Object> SEARCHED = Epic411Server.row("name", "SizzleRoomName", "topic", "SizzleRoomDescription", "owner", "SizzleAuthName");

	static void register() {
		Epic411Server.SOAP.put("CreateNewChatRoom", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				if (Epic411Server.user(p.get("DeviceID")) == null || p.get("SizzleRoomName").trim().length() == 0)
					return "0";
				Room room = new Room();
				room.f.putAll(p);
				room.f.put("SizzleRoomId", "" + Epic411Server.nextId());
				ROOMS.put(room.f.get("SizzleRoomId"), room);
				return "1";
			}
		});
		/* strRoomType: Epic411_Constant's RoomTypePrivate 0, RoomTypePublic 1, RoomTypeMyRoom 2 */
		Epic411Server.SOAP.put("GetSizzleChatRoomById", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				return rooms(p.get("strDeviceId"), p.get("strRoomType").trim(), "");
			}
		});
		/* strSearchType name, topic, owner (the author shown) or yours (rooms one owns) */
		Epic411Server.SOAP.put("SearchChatRooms", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				return rooms(p.get("strDeviceId"), p.get("strSearchType"), p.get("strSearchText").trim().toLowerCase());
			}
		});
		/* the owner deletes, by the mail-thread wrapper's names: strDeviceId, strThreadId = room id */
		Epic411Server.SOAP.put("DeleteSizzleChatRoom", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				Room room = ROOMS.get(p.get("strThreadId").trim());
				if (room == null || !room.f.get("DeviceID").equals(p.get("strDeviceId")))
					return "0";
				ROOMS.remove(room.f.get("SizzleRoomId"));
				return "1";
			}
		});
		/* strStatus 1: the users ask to join; 2: the owner accepts those who asked; 0: removes them */
		Epic411Server.SOAP.put("AddChatUsers", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				Room room = ROOMS.get(p.get("strRoomId").trim());
				if (room == null)
					return "0";
				String status = p.get("strStatus").trim();
				for (String id : p.get("strDeviceIds").split(",")) {
					id = id.trim();
					if (status.equals("0"))
						room.people.remove(id);
					else if (status.equals("1") ? Epic411Server.user(id) != null && status(room, id).equals("0") : "1".equals(room.people.get(id)))
						room.people.put(id, status);
				}
				return "1";
			}
		});
		/* strStatus 1: who asked to join; 2: the members, owner first */
		Epic411Server.Method people = new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				Room room = ROOMS.get(p.get("strRoomId").trim());
				if (room == null)
					return Epic411Server.row("result", "0");
				String status = p.get("strStatus").trim();
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				if (status.equals("2"))
					rows.add(Epic411Server.userRow(Epic411Server.user(room.f.get("DeviceID"))));
				synchronized (room.people) {
					for (Map.Entry<String, String> person : room.people.entrySet())
						if (person.getValue().equals(status))
							rows.add(Epic411Server.userRow(Epic411Server.user(person.getKey())));
				}
				return Epic411Server.row("result", "1", "List", rows);
			}
		};
		Epic411Server.SOAP.put("GetSizzleRoomRequest", people);
		Epic411Server.SOAP.put("GetPublicRoomMemberList", people);
		/* the room's messages for one who may enter it (strDeviceId, strThreadId = room id) */
		Epic411Server.SOAP.put("GetSizzleRoomConversation", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				Room room = ROOMS.get(p.get("strThreadId").trim());
				if (room == null || !enter(room, p.get("strDeviceId")))
					return Epic411Server.row("result", "0");
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				synchronized (room.talk) {
					for (Epic411Server.Message m : room.talk) {
						Epic411Server.User u = Epic411Server.user(m.get("DeviceId"));
						rows.add(Epic411Server.row("FullName", u.userName, "Message", m.get("Message"), "SendingDate", m.get("SendingDate"),
								"Photo", u.get("Photo"), "DeviceId", u.deviceId, "intMessageID", m.get("intMessageID"), "MessageType", m.get("MessageType")));
					}
				}
				return Epic411Server.row("result", "1", "List", rows);
			}
		});
		/* a post into the room, sent through Epic411_Constant.ThreadConversation with strThreadId = room id */
		Epic411Server.SOAP.put("SizzleRoomConversation", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				Room room = ROOMS.get(p.get("strThreadId").trim());
				if (room == null || !enter(room, p.get("strDeviceId")))
					return "0";
				Epic411Server.Message m = new Epic411Server.Message();
				m.f.put("intMessageID", "" + Epic411Server.nextId());
				m.f.put("DeviceId", p.get("strDeviceId"));
				m.f.put("Message", p.get("strMessage"));
				m.f.put("MessageType", p.get("strType"));
				m.f.put("SendingDate", Epic411Server.now());
				room.talk.add(m);
				return "1";
			}
		});
	}

	/** "2" for the owner and members, "1" for one who asked to join, else "0". */
	static String status(Room room, String deviceId) {
		String status = room.people.get(deviceId);
		return room.f.get("DeviceID").equals(deviceId) ? "2" : status == null ? "0" : status;
	}

	/** Whether the user may be in the room; entering a public room makes one its member. */
	static boolean enter(Room room, String deviceId) {
		if (room.f.get("IsPublic").equals("1") && Epic411Server.user(deviceId) != null && status(room, deviceId).equals("0"))
			room.people.put(deviceId, "2");
		return status(room, deviceId).equals("2");
	}

	/** The rooms of a type (0 private, 1 public, 2: one's own; yours: one's own whose name holds the text) or whose searched field holds the text, as the room parser reads them. */
	static Map<String, Object> rooms(String me, String type, String text) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		synchronized (ROOMS) {
			for (Room room : ROOMS.values()) {
				Map<String, String> f = room.f;
				if (type.equals("2") || type.equals("yours") ? f.get("DeviceID").equals(me) && f.get("SizzleRoomName").toLowerCase().contains(text) : SEARCHED.containsKey(type)
						? f.get(SEARCHED.get(type).toString()).toLowerCase().contains(text) : f.get("IsPublic").equals(type))
					rows.add(Epic411Server.row("SizzleRoomId", f.get("SizzleRoomId"), "SizzleRoomName", f.get("SizzleRoomName"),
							"SizzleAuthName", f.get("SizzleAuthName"), "SizzleRoomDescription", f.get("SizzleRoomDescription"),
							"DeviceID", f.get("DeviceID"), "RequestStatus", status(room, me), "IsPublic", f.get("IsPublic")));
			}
		}
		return Epic411Server.row("result", "1", "List", rows);
	}
}
