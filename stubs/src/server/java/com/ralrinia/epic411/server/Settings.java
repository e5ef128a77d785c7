/* Stand-in for the settings part of Epic411's web service and its help pages (see Epic411Server). */
package com.ralrinia.epic411.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class Settings {
	static void register() {
		/* the sent or received box empties (the other side keeps its copy) */
		for (final String box : new String[] {"Sent", "Received"})
			Epic411Server.SOAP.put("DeleteAll" + box + "Messages", new Epic411Server.Method() {
				public Object call(Map<String, String> p) {
					String me = p.get("strDeviceId");
					if (Epic411Server.user(me) == null)
						return "0";
					synchronized (Epic411Server.MESSAGES) {
						for (Epic411Server.Message m : Epic411Server.MESSAGES)
							if (m.get(box.equals("Sent") ? "DeviceId" : "ToDeviceId").equals(me))
								m.f.put(box.equals("Sent") ? "DeletedBySender" : "DeletedByReceiver", "true");
					}
					return "1";
				}
			});
		/* the account goes, and all that is its */
		Epic411Server.SOAP.put("DeleteAllMessages", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				String me = p.get("strDeviceId");
				if (Epic411Server.USERS.remove(me) == null)
					return "0";
				synchronized (Epic411Server.LINKS) {
					for (Iterator<String> i = Epic411Server.LINKS.keySet().iterator(); i.hasNext();)
						if (("/" + i.next() + "/").contains("/" + me + "/"))
							i.remove();
				}
				drop(Epic411Server.MESSAGES, me);
				synchronized (Walls.THREADS) {
					for (Iterator<List<Epic411Server.Message>> i = Walls.THREADS.values().iterator(); i.hasNext();) {
						List<Epic411Server.Message> thread = i.next();
						Epic411Server.Message head = thread.get(0);
						drop(thread, me);
						if (!thread.contains(head))
							i.remove();
					}
				}
				synchronized (Rooms.ROOMS) {
					for (Iterator<Rooms.Room> i = Rooms.ROOMS.values().iterator(); i.hasNext();) {
						Rooms.Room room = i.next();
						room.people.remove(me);
						drop(room.talk, me);
						if (room.f.get("DeviceID").equals(me))
							i.remove();
					}
				}
				Profiles.ALBUMS.removeAll(Profiles.albumsOf(me));
				return "1";
			}
		});
		for (final String page : new String[] {"help.htm", "TERMS_OF_USE.htm"})
			Epic411Server.PAGES.put("/" + page, new HttpHandler() {
				public void handle(HttpExchange x) {
					String title = page.equals("help.htm") ? "EpicORB Help" : "EpicORB Terms of Use and Privacy Policy";
					Epic411Server.answer(x, 200, "text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>" + title
							+ "</h1></body></html>").getBytes());
				}
			});
	}

	/** Drops the messages from, to or on the wall of the user. */
	private static void drop(List<Epic411Server.Message> list, String id) {
		synchronized (list) {
			for (Iterator<Epic411Server.Message> i = list.iterator(); i.hasNext();) {
				Epic411Server.Message m = i.next();
				if (m.get("DeviceId").equals(id) || m.get("ToDeviceId").equals(id) || m.get("HomeDeviceId").equals(id))
					i.remove();
			}
		}
	}
}
