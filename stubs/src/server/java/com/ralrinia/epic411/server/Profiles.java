/* Stand-in for the profiles part of Epic411's web service (see Epic411Server). */
package com.ralrinia.epic411.server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class Profiles {
	/** The profile fields AddEditPersonalInfo sends and GetProfile gives back, kept on the user by these names. */
	static final String[] FIELDS = {"City_Born", "DOB", "Gender", "Turn_on", "UProfileName", "age", "bestfeature",
			"blood_type", "body_type", "created_by", "education_level", "ethnicity", "eye_color", "haircolor", "height",
			"living", "number_of_children", "other1", "other2", "other3", "owned_by", "passion", "pets", "profession",
			"relationship_status", "religion", "seekin_relationship_type", "seeking_ages", "want_children", "weight"};
	static final String[] ABOUT = {"My_own_words", "what_I_am_seeking", "who_I_am"};

	static class Album {
		final String id = String.valueOf(Epic411Server.nextId()), deviceId;
		String name;
		final List<String> photos = Collections.synchronizedList(new ArrayList<String>());

		Album(String deviceId, String name) {
			this.deviceId = deviceId;
			this.name = name;
		}
	}

	/** Albums of all users, oldest first. */
	static final List<Album> ALBUMS = Collections.synchronizedList(new ArrayList<Album>());

	static void register() {
		Epic411Server.SOAP.put("GetProfile", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				Epic411Server.User u = Epic411Server.user(p.get("DeviceId"));
				if (u == null)
					return Epic411Server.row("result", "0");
				Map<String, Object> row = Epic411Server.row("result", "1", "Photo_ID", u.get("Photo"));
				for (String field : FIELDS)
					row.put(field, u.get(field));
				return row;
			}
		});
		/* "1" for a new profile, "-1" for an update; the photo comes as Base64 and is kept as a URL */
		Epic411Server.SOAP.put("AddEditPersonalInfo", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				Epic411Server.User u = Epic411Server.user(p.get("DeviceIds"));
				if (u == null)
					return "0";
				boolean isNew = !u.f.containsKey("UProfileName");
				for (String field : FIELDS)
					u.f.put(field, p.containsKey(field) ? p.get(field) : "");
				String photo = photoUrl(p.get("Photo_ID"));
				if (photo.length() > 0)
					u.f.put("Photo", photo);
				return isNew ? "1" : "-1";
			}
		});
		Epic411Server.SOAP.put("GetAboutMyProfile", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				Epic411Server.User u = Epic411Server.user(p.get("DeviceId"));
				if (u == null)
					return Epic411Server.row("result", "0");
				Map<String, Object> row = Epic411Server.row("result", "1");
				for (String field : ABOUT)
					row.put(field, u.get(field));
				return row;
			}
		});
		Epic411Server.SOAP.put("AdEdit_About_MyProfile", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				Epic411Server.User u = Epic411Server.user(p.get("DeviceId"));
				if (u == null)
					return "0";
				boolean isNew = !u.f.containsKey("who_I_am");
				for (String field : ABOUT)
					u.f.put(field, p.containsKey(field) ? p.get(field) : "");
				return isNew ? "1" : "-1";
			}
		});
		Epic411Server.SOAP.put("GetAlbum", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Album a : albumsOf(p.get("DeviceId")))
					rows.add(Epic411Server.row("AlbumId", a.id, "AlbumName", a.name, "Photo", a.photos.isEmpty() ? "" : a.photos.get(0)));
				return Epic411Server.row("result", "1", "List", rows);
			}
		});
		Epic411Server.SOAP.put("GetAlbumPhoto", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				Album a = album(p.get("DeviceId"), p.get("AlbumName"));
				if (a != null)
					for (String photo : new ArrayList<String>(a.photos))
						rows.add(Epic411Server.row("AlbumId", a.id, "AlbumName", a.name, "Photo", photo));
				return Epic411Server.row("result", "1", "List", rows);
			}
		});
		/* album id 0 creates ("1"), another renames that album of the user and adds the photo first ("-1"); "-3" when the name is taken */
		Epic411Server.SOAP.put("AddEditAlbum", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				String me = p.get("strDeviceId"), name = p.get("strAlbumName").trim();
				Album a = null, same = album(me, name);
				for (Album each : albumsOf(me))
					if (each.id.equals(p.get("strAlbumId").trim()))
						a = each;
				if (Epic411Server.user(me) == null || a == null && !p.get("strAlbumId").trim().equals("0"))
					return "0";
				if (same != null && same != a)
					return "-3";
				if (a == null)
					ALBUMS.add(a = new Album(me, name));
				a.name = name;
				String photo = photoUrl(p.get("strPhoto"));
				if (photo.length() > 0)
					a.photos.add(0, photo);
				return p.get("strAlbumId").trim().equals("0") ? "1" : "-1";
			}
		});
		/* adds the photo to the user's album of that name */
		Epic411Server.SOAP.put("UploadAlbumPhoto", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				Album a = album(p.get("strDeviceId"), p.get("strAlbumName"));
				String photo = photoUrl(p.get("strPhoto"));
				if (a == null || photo.length() == 0)
					return "0";
				a.photos.add(photo);
				return "1";
			}
		});
		/* the photo by its URL, from the user's own albums only */
		Epic411Server.SOAP.put("DeleteAlbumPhoto", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				for (Album a : albumsOf(p.get("DeviceId")))
					if (a.photos.remove(p.get("Photo")))
						return "1";
				return "0";
			}
		});
	}

	static List<Album> albumsOf(String deviceId) {
		List<Album> albums = new ArrayList<Album>();
		synchronized (ALBUMS) {
			for (Album a : ALBUMS)
				if (a.deviceId.equals(deviceId))
					albums.add(a);
		}
		return albums;
	}

	static Album album(String deviceId, String name) {
		for (Album a : albumsOf(deviceId))
			if (name != null && a.name.equalsIgnoreCase(name.trim()))
				return a;
		return null;
	}

	/** Keeps a Base64 picture and gives its URL; "" when there is none. */
	static String photoUrl(String base64) {
		byte[] data = base64 == null ? new byte[0] : Base64.getMimeDecoder().decode(base64);
		return data.length == 0 ? "" : Epic411Server.saveMedia(data, "png");
	}
}
