/* Stand-in for the stores part of Epic411's web service (see Epic411Server): the JSON store service (store admins,
   their stores and branches), the history search over the messages, the social search with saved searches and a
   branch's customers. */
package com.ralrinia.epic411.server;

import com.ralrinia.epic411.server.Epic411Server.Message;
import com.ralrinia.epic411.server.Epic411Server.User;
import com.ralrinia.epic411.utilities.encryption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class Stores {
	/** Store admins by user name; stores and branches by the JSON names the app reads, oldest first. */
	static final Map<String, Map<String, String>> ADMINS = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());
	static final List<Map<String, String>> STORES = Collections.synchronizedList(new ArrayList<Map<String, String>>()),
			BRANCHES = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** Saved social searches (their terms, SearchId, strSearchName), and each device's last search terms. */
	static final List<Map<String, String>> SEARCHES = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	static final Map<String, Map<String, String>> LAST = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());

	static void register() {
		/* an admin of the stores of DeviceId: UserName, Password (encrypted) and the contact fields */
		Epic411Server.JSON.put("StoreSignUp", new Epic411Server.JsonMethod() {
			public String call(String body) throws Exception {
				JSONObject in = new JSONObject(body);
				String name = in.getString("UserName").trim();
				if (name.length() == 0 || ADMINS.containsKey(name))
					return result("-2", "Username already exists!");
				ADMINS.put(name, copy(in, "DeviceId", "Password", "FirstName", "LastName", "PhoneNumber", "Email", "Country",
						"State", "City", "Address", "Zip"));
				return result("1", "");
			}
		});
		Epic411Server.JSON.put("StoreLogin", new Epic411Server.JsonMethod() {
			public String call(String body) throws Exception {
				JSONObject in = new JSONObject(body);
				Map<String, String> admin = ADMINS.get(in.getString("UserName").trim());
				return admin != null && admin.get("Password").equals(in.getString("Password")) && admin.get("DeviceId").equals(in.getString("DeviceId"))
						? result("1", "") : result("-3", "Invalid Username or Password.");
			}
		});
		Epic411Server.JSON.put("GetStore", new Epic411Server.JsonMethod() {
			public String call(String body) throws Exception {
				return list(rows(STORES, "", ""), "strStoreName", "intStoreId");
			}
		});
		Epic411Server.JSON.put("GetStoreById", new Epic411Server.JsonMethod() {
			public String call(String body) throws Exception {
				return list(rows(STORES, "DeviceId", new JSONObject(body).getString("DeviceId")), "City", "State", "Country",
						"strStoreName", "intStoreId");
			}
		});
		Epic411Server.JSON.put("GetStoreCategory", new Epic411Server.JsonMethod() {
			public String call(String body) throws Exception {
				return list(rows(BRANCHES, "StoreId", "" + new JSONObject(body).getInt("StoreId")), "DeviceId", "ELong", "Elat",
						"StoreCatAddress", "StoreCatContactNumber", "StoreCatLandMark", "StoreCatName", "StoreCatId");
			}
		});
		/* a store admin's new store */
		Epic411Server.JSON.put("AddStore", new Epic411Server.JsonMethod() {
			public String call(String body) throws Exception {
				JSONObject in = new JSONObject(body);
				if (rows(new ArrayList<Map<String, String>>(ADMINS.values()), "DeviceId", in.getString("DeviceId")).isEmpty())
					return result("0", "Please sign in as store admin!");
				Map<String, String> store = copy(in, "DeviceId", "strStoreName", "Country", "State", "City");
				store.put("intStoreId", "" + Epic411Server.nextId());
				STORES.add(store);
				return result("1", "");
			}
		});
		/* a branch of one of DeviceId's stores, at Elat/ELong */
		Epic411Server.JSON.put("AddStoreCategory", new Epic411Server.JsonMethod() {
			public String call(String body) throws Exception {
				JSONObject in = new JSONObject(body);
				if (rows(rows(STORES, "intStoreId", "" + in.getInt("StoreId")), "DeviceId", in.getString("DeviceId")).isEmpty())
					return result("0", "Store not found!");
				Map<String, String> branch = copy(in, "StoreId", "DeviceId", "StoreCatName", "StoreCatAddress", "StoreCatContactNumber",
						"StoreCatLandMark", "Elat", "ELong");
				branch.put("StoreCatId", "" + Epic411Server.nextId());
				BRANCHES.add(branch);
				return result("1", "");
			}
		});
		/* branches of store StoreTypeID (any for 0) within decRadius miles of strLatitude/strLongitude, or else matching
		   each term given (part of the branch name, address, landmark, number); StoreTypeID of a row is the branch */
		Epic411Server.JSON.put("FindstoreList", new Epic411Server.JsonMethod() {
			public String call(String body) throws Exception {
				JSONObject in = new JSONObject(body);
				String store = "" + in.getInt("StoreTypeID");
				double radius = in.getDouble("decRadius");
				List<Map<String, String>> found = new ArrayList<Map<String, String>>();
				for (Map<String, String> b : rows(BRANCHES, store.equals("0") ? "" : "StoreId", store))
					if (radius > 0 ? miles(in.getDouble("strLatitude"), in.getDouble("strLongitude"), b.get("Elat"), b.get("ELong")) <= radius
							: has(b, "StoreCatName", in, "Storecategory") && has(b, "StoreCatAddress", in, "StoreAddress")
									&& has(b, "StoreCatLandMark", in, "StoreLandMark") && has(b, "StoreCatContactNumber", in, "StorePNo")) {
						Map<String, String> row = new HashMap<String, String>(b);
						row.put("StoreTypeID", b.get("StoreCatId"));
						row.put("StoreName", rows(STORES, "intStoreId", b.get("StoreId")).get(0).get("strStoreName"));
						found.add(row);
					}
				return list(found, "StoreTypeID", "DeviceId", "StoreName", "StoreCatName", "StoreCatLandMark", "StoreCatContactNumber",
						"StoreCatAddress");
			}
		});
		/* the newest message from each sender of the history search */
		Epic411Server.SOAP.put("SearchHistory", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				Map<String, Message> newest = new LinkedHashMap<String, Message>();
				for (Message m : history(p))
					newest.put(m.get("DeviceId"), m);
				return Epic411Server.row("result", "1", "List", Messages.rows(new ArrayList<Message>(newest.values()), false, "sendingdate_desc"));
			}
		});
		/* the history search's messages from strToDeviceId */
		Epic411Server.SOAP.put("SearchHistoryByID", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				List<Message> from = new ArrayList<Message>();
				for (Message m : history(p))
					if (m.get("DeviceId").equals(p.get("strToDeviceId")))
						from.add(m);
				return Epic411Server.row("result", "1", "List", Messages.rows(from, false, "sendingdate_desc"));
			}
		});
		/* users (not oneself, nor who blocked one) matching the terms; strSearchId runs a saved search, no terms the last one again */
		Epic411Server.SOAP.put("SocialSearch", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				String me = p.get("strDeviceId"), order = p.get("strSortOrder");
				Map<String, String> terms = p.containsKey("strSearchId") ? saved(me, p.get("strSearchId")) : p.containsKey("strUsername") ? p : LAST.get(me);
				List<User> found = new ArrayList<User>();
				for (User u : Friends.users())
					if (terms != null && !u.deviceId.equals(me) && Epic411Server.link(u.deviceId, me) != Friends.BLOCK && matches(u, terms))
						found.add(u);
				if (terms != null)
					LAST.put(me, terms);
				if (order.startsWith("username"))
					Collections.sort(found, new Comparator<User>() {
						public int compare(User a, User b) {
							return a.userName.compareToIgnoreCase(b.userName);
						}
					});
				if (order.endsWith("_desc"))
					Collections.reverse(found);
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (User u : found) {
					Map<String, Object> row = Epic411Server.userRow(u);
					row.put("RequestStatus", "" + Epic411Server.link(me, u.deviceId));
					rows.add(row);
				}
				return Epic411Server.row("result", "1", "List", rows);
			}
		});
		/* strSearchName with the social search terms */
		Epic411Server.SOAP.put("SaveSearch", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				Map<String, String> search = new HashMap<String, String>(p);
				search.put("SearchId", "" + Epic411Server.nextId());
				SEARCHES.add(search);
				return "1";
			}
		});
		Epic411Server.SOAP.put("GetSavedSearches", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, String> s : rows(SEARCHES, "strDeviceId", p.get("strDeviceId")))
					rows.add(Epic411Server.row("SearchId", s.get("SearchId"), "SearchName", s.get("strSearchName")));
				return Epic411Server.row("result", "1", "List", rows);
			}
		});
		Epic411Server.SOAP.put("DeleteSavedSearch", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				return SEARCHES.remove(saved(p.get("strDeviceId"), p.get("strSearchId"))) ? "1" : "0";
			}
		});
		/* as branch strStoreId: users within strRadius miles of its strLatitude/strLongitude, or of zip strZip, or else who
		   wrote to it (newest first) since strTimeRange, at most strRecords of them when that is set */
		Epic411Server.SOAP.put("GetStoreCustomers", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				String me = p.get("strDeviceId"), branch = p.get("strStoreId");
				int records = Integer.parseInt(p.get("strRecords"));
				Set<User> found = new LinkedHashSet<User>();
				if (Double.parseDouble(p.get("strRadius")) > 0 || p.get("strZip").length() > 0) {
					for (User u : Friends.users())
						if (p.get("strZip").length() > 0 ? u.get("Zip").equalsIgnoreCase(p.get("strZip")) : u.get("Latitude").length() > 0
								&& miles(Double.parseDouble(p.get("strLatitude")), Double.parseDouble(p.get("strLongitude")), u.get("Latitude"),
										u.get("Longitude")) <= Double.parseDouble(p.get("strRadius")))
							found.add(u);
				} else
					synchronized (Epic411Server.MESSAGES) {
						for (int i = Epic411Server.MESSAGES.size() - 1; i >= 0 && (records == 0 || found.size() < records); i--) {
							Message m = Epic411Server.MESSAGES.get(i);
							if (carries(m, branch) && !m.get("DeviceId").equals(me) && m.get("SendingDate").compareTo(p.get("strTimeRange")) >= 0)
								found.add(Epic411Server.user(m.get("DeviceId")));
						}
					}
				found.remove(Epic411Server.user(me));
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (User u : found)
					rows.add(Epic411Server.row("UserName", u.userName, "StoreId", branch, "Address", u.get("City"), "DeviceId", u.deviceId,
							"Photo", u.get("Photo")));
				return Epic411Server.row("result", "1", "List", rows);
			}
		});
	}

	static String result(String code, String error) throws Exception {
		return new JSONObject().put("result", code).put("ErrorMessage", error).toString();
	}

	static Map<String, String> copy(JSONObject in, String... fields) {
		Map<String, String> row = new HashMap<String, String>();
		for (String field : fields)
			row.put(field, in.optString(field));
		return row;
	}

	/** The rows whose field holds the value (all rows for field ""). */
	static List<Map<String, String>> rows(List<Map<String, String>> all, String field, String value) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		synchronized (all) {
			for (Map<String, String> row : all)
				if (field.length() == 0 || value.equals(row.get(field)))
					rows.add(row);
		}
		return rows;
	}

	static String list(List<Map<String, String>> rows, String... fields) throws Exception {
		JSONArray list = new JSONArray();
		for (Map<String, String> row : rows) {
			JSONObject item = new JSONObject();
			for (String field : fields)
				item.put(field, row.get(field));
			list.put(item);
		}
		return new JSONObject().put("List", list).toString();
	}

	static boolean has(Map<String, String> row, String field, JSONObject in, String term) {
		return row.get(field).toLowerCase().contains(in.optString(term).trim().toLowerCase());
	}

	static double miles(double latitude, double longitude, String toLatitude, String toLongitude) {
		double a = Math.toRadians(latitude), b = Math.toRadians(Double.parseDouble(toLatitude));
		double h = Math.pow(Math.sin((b - a) / 2), 2) + Math.cos(a) * Math.cos(b)
				* Math.pow(Math.sin(Math.toRadians(Double.parseDouble(toLongitude) - longitude) / 2), 2);
		return 7917.6 * Math.asin(Math.sqrt(h));
	}

	/** Whether the message was sent to or as the branch (EStoreID holds one id or a comma list). */
	static boolean carries(Message m, String branch) {
		return Arrays.asList(m.get("EStoreID").split(",")).contains(branch.trim());
	}

	/** The messages of strType the user received since strTimeRange, from the user named strUsername (anyone when
	 *  empty) and to or as branch strStoreId (any when 0), oldest first. */
	static List<Message> history(Map<String, String> p) {
		List<Message> found = new ArrayList<Message>();
		for (Message m : Messages.box(p.get("strDeviceId"), p.get("strType"), false))
			if (m.get("SendingDate").compareTo(p.get("strTimeRange")) >= 0 && (p.get("strStoreId").equals("0") || carries(m, p.get("strStoreId")))
					&& (p.get("strUsername").trim().length() == 0 || Messages.name(m, false).equals(p.get("strUsername").trim())))
				found.add(m);
		return found;
	}

	static Map<String, String> saved(String me, String id) {
		for (Map<String, String> s : rows(SEARCHES, "SearchId", id.trim()))
			if (s.get("strDeviceId").equals(me))
				return s;
		return null;
	}

	/** Part of the name, age and height from/to, smoker answer, gender, city and zip, each when given. */
	static boolean matches(User u, Map<String, String> t) {
		double age = number(u.get("age")) > 0 ? number(u.get("age")) : number(u.get("Age")), height = number(u.get("height"));
		return u.userName.toLowerCase().contains(term(t, "strUsername").toLowerCase()) && (term(t, "strAgeFrom").length() == 0
				|| age >= number(t.get("strAgeFrom"))) && (term(t, "strAgeTo").length() == 0 || age <= number(t.get("strAgeTo")))
				&& (term(t, "strHeightFrom").length() == 0 || height >= number(t.get("strHeightFrom")))
				&& (term(t, "strHeightTo").length() == 0 || height <= number(t.get("strHeightTo")))
				&& same(term(t, "strSmoker"), encryption.decryptString(u.get("blood_type"))) && same(term(t, "strGender"), u.get("Gender"))
				&& same(term(t, "strCity"), u.get("City")) && same(term(t, "strZip"), u.get("Zip"));
	}

	static String term(Map<String, String> t, String name) {
		return t.containsKey(name) ? t.get(name).trim() : "";
	}

	static boolean same(String term, String value) {
		return term.length() == 0 || term.equalsIgnoreCase(value.trim());
	}

	static double number(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
