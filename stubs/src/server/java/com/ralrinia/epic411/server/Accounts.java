/* Stand-in for the accounts part of Epic411's web service (see Epic411Server). */
package com.ralrinia.epic411.server;

import com.ralrinia.epic411.Server.Epic411_Constant;

import java.util.Map;

class Accounts {
	static void register() {
		/* strUsername, strPassword (encrypted), strDeviceName and the profile's first fields; the device id is md5(user name + device name) */
		Epic411Server.SOAP.put("Registration", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				String userName = p.get("strUsername").trim();
				if (userName.length() == 0 || Epic411Server.userNamed(userName) != null)
					return "-2";
				Epic411Server.User u = Epic411Server.addUser(Epic411_Constant.md5(userName + p.get("strDeviceName")), userName);
				for (String field : new String[] {"Password", "DeviceName", "PromoCode", "Gender", "Age", "Country", "State", "City", "Zip"})
					u.f.put(field, p.containsKey("str" + field) ? p.get("str" + field) : "");
				return "1";
			}
		});
		/* 1 with the device name in ErrorMessage, -3 unknown user or wrong password, -4 disabled account */
		Epic411Server.SOAP.put("Login", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				Epic411Server.User u = Epic411Server.userNamed(p.get("strUsername"));
				if (u == null || !u.get("Password").equals(p.get("strPassword")))
					return Epic411Server.row("result", "-3");
				if (u.get("Disabled").equals("true"))
					return Epic411Server.row("result", "-4");
				return Epic411Server.row("result", "1", "ErrorMessage", u.get("DeviceName"), "MiscCode", u.get("Password"),
						"FSDomain", Epic411Server.base.replaceAll("^http://|/$", ""));
			}
		});
	}
}
