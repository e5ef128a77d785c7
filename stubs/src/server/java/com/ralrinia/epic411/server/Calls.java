/* Stand-in for the calls part of Epic411's web service and for its SIP server (see Epic411Server). */
package com.ralrinia.epic411.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

class Calls {
	/** The nature (audio or video) of the call one user last placed to another, keyed caller + "/" + callee. */
	static final Map<String, String> NATURE = Collections.synchronizedMap(new HashMap<String, String>());
	/** The events waiting for each registered SIP user (device id), and the registration (engine) that holds it. */
	static final Map<String, LinkedBlockingQueue<String>> REGISTERED = Collections.synchronizedMap(new HashMap<String, LinkedBlockingQueue<String>>());
	static final Map<String, String> HOLDER = Collections.synchronizedMap(new HashMap<String, String>());
	/** Calls not yet ended by call id: caller, callee. */
	static final Map<String, String[]> CALLS = Collections.synchronizedMap(new HashMap<String, String[]>());
	/** When two users last had a call answered, keyed both ways a + "/" + b. */
	static final Map<String, String> LAST_CALL = Collections.synchronizedMap(new HashMap<String, String>());

	static void register() {
		/* the SIP relay: ?user=U&op=…, answered with a SIP code or, for events, one event a line */
		Epic411Server.PAGES.put("/sip", new HttpHandler() {
			public void handle(HttpExchange x) {
				Map<String, String> p = new HashMap<String, String>();
				try {
					for (String pair : x.getRequestURI().getRawQuery().split("&"))
						p.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
					Epic411Server.answer(x, 200, "text/plain", sip(p).getBytes("UTF-8"));
				} catch (Exception e) {
					Epic411Server.answer(x, 400, "text/plain", new byte[0]);
				}
			}
		});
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

	/**
	 * register (password, reg: the registering engine; expires=0 unregisters it); invite (call, to, from) routes a new call to a registered
	 * callee, else 404; ringing, answer, reject, cancel, bye (call, code) go to the other party of the call;
	 * events (wait ms) gives the user's waiting events: "invite call 100 from", or "op call code".
	 */
	static String sip(Map<String, String> p) throws InterruptedException {
		String me = p.get("user"), op = p.get("op"), id = p.get("call");
		if (op.equals("register")) {
			Epic411Server.User u = Epic411Server.user(me);
			if (u == null || !u.get("Password").equals(p.get("password")))
				return "403";
			if (!"0".equals(p.get("expires"))) {
				REGISTERED.put(me, new LinkedBlockingQueue<String>());
				HOLDER.put(me, p.get("reg"));
			} else if (p.get("reg").equals(HOLDER.get(me)))
				REGISTERED.remove(me);
			return "200";
		}
		LinkedBlockingQueue<String> mine = REGISTERED.get(me);
		if (mine == null)
			return "401";
		if (op.equals("events")) {
			StringBuilder out = new StringBuilder();
			for (String e = mine.poll(Long.parseLong(p.get("wait")), TimeUnit.MILLISECONDS); e != null; e = mine.poll())
				out.append(e).append('\n');
			return out.toString();
		}
		if (op.equals("invite")) {
			LinkedBlockingQueue<String> callee = REGISTERED.get(p.get("to"));
			if (callee == null)
				return "404";
			CALLS.put(id, new String[] {me, p.get("to")});
			callee.add("invite " + id + " 100 " + p.get("from"));
			return "100";
		}
		String[] call = CALLS.get(id);
		if (call == null || !Arrays.asList(call).contains(me))
			return "481";
		String peer = call[0].equals(me) ? call[1] : call[0];
		if (op.equals("answer")) {
			LAST_CALL.put(me + "/" + peer, Epic411Server.now());
			LAST_CALL.put(peer + "/" + me, Epic411Server.now());
		} else if (!op.equals("ringing"))
			CALLS.remove(id);
		LinkedBlockingQueue<String> other = REGISTERED.get(peer);
		if (other != null)
			other.add(op + " " + id + " " + p.get("code"));
		return "200";
	}

	/** When the two last talked ("" if never), for the call list's callconnecteddatetime order. */
	static String lastCall(String me, Epic411Server.User u) {
		String when = LAST_CALL.get(me + "/" + u.deviceId);
		return when == null ? "" : when;
	}
}
