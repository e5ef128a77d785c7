/* Stand-in for the accounts part of Epic411's web service (see Epic411Server). */
package com.ralrinia.epic411.server;

import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.utilities.encryption;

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
		/* the question and answer as saved (encrypted) */
		Epic411Server.SOAP.put("GetSecuritysetting", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				Epic411Server.User u = Epic411Server.user(p.get("strDeviceId"));
				if (u == null)
					return Epic411Server.row("result", "0");
				return Epic411Server.row("result", "1", "Question", u.get("Question"), "Answer", u.get("Answer"));
			}
		});
		Epic411Server.SOAP.put("SaveSecuritysetting", Epic411Server.keep("Question", "strQuestion", "Answer", "strAnswer"));
		/* forgotten password: question, answer and password in plain text, as the login and change-password screens compare and fill them */
		Epic411Server.SOAP.put("GetSecurityDetail", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				Epic411Server.User u = Epic411Server.userNamed(p.get("strUsername"));
				if (u == null)
					return Epic411Server.row("result", "0", "Message", "Username does not exist!");
				if (u.get("Question").length() == 0)
					return Epic411Server.row("result", "0", "Message", "No security question saved for this user!");
				return Epic411Server.row("result", "1", "SecurityQuestion", encryption.decryptString(u.get("Question")),
						"Answer", encryption.decryptString(u.get("Answer")), "Password", encryption.decryptString(u.get("Password")),
						"DeviceId", u.deviceId);
			}
		});
		/* passwords encrypted; -1 wrong old password */
		Epic411Server.SOAP.put("ChangePassword", new Epic411Server.Method() {
			public Object call(Map<String, String> p) {
				Epic411Server.User u = Epic411Server.user(p.get("strDeviceId"));
				if (u == null)
					return "0";
				if (!u.get("Password").equals(p.get("strOldPassword")))
					return "-1";
				u.f.put("Password", p.get("strNewPassword"));
				return "1";
			}
		});
	}
}
