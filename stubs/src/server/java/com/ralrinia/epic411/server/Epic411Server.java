/* Stand-in for Epic411's servers (not to be had): one plain Java program on one port of this machine serving the
   SOAP service, the JSON store service, the upload page, the help pages and the media files it stored, with its
   data in memory. Each part of the service is a class beside this one that registers its methods. */
package com.ralrinia.epic411.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Epic411Server {
	/** A SOAP method: its string parameters by wire name in, its result out (see reply). */
	public interface Method {
		Object call(Map<String, String> p) throws Exception;
	}

	/** A JSON method of the store service: the request body in, the reply text out. */
	public interface JsonMethod {
		String call(String body) throws Exception;
	}

	/** A user and every field the parts keep about them, by the wire names the app uses. */
	public static class User {
		public final String deviceId, userName;
		public final Map<String, String> f = Collections.synchronizedMap(new HashMap<String, String>());

		User(String deviceId, String userName) {
			this.deviceId = deviceId;
			this.userName = userName;
		}

		public String get(String field) {
			String value = f.get(field);
			return value == null ? "" : value;
		}
	}

	/** A message between two users: its fields by the wire names the app reads (intMessageID, DeviceId = sender, ToDeviceId, MessageType, …). */
	public static class Message {
		public final Map<String, String> f = Collections.synchronizedMap(new HashMap<String, String>());

		public String get(String field) {
			String value = f.get(field);
			return value == null ? "" : value;
		}
	}

	static final Map<String, Method> SOAP = new HashMap<String, Method>();
	static final Map<String, JsonMethod> JSON = new HashMap<String, JsonMethod>();
	static final Map<String, HttpHandler> PAGES = new HashMap<String, HttpHandler>();
	static final Map<String, byte[]> MEDIA = Collections.synchronizedMap(new HashMap<String, byte[]>());
	/** Users by device id, in sign-up order. */
	public static final Map<String, User> USERS = Collections.synchronizedMap(new LinkedHashMap<String, User>());
	/** Friend-request status that one user set toward another, keyed from + "/" + to (Epic411_Constant's codes). */
	public static final Map<String, Integer> LINKS = Collections.synchronizedMap(new HashMap<String, Integer>());
	/** Private messages of all users, oldest first. */
	public static final List<Message> MESSAGES = Collections.synchronizedList(new ArrayList<Message>());
	static String base = "http://localhost:8411/";
	private static HttpServer server;
	private static int lastId;

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8411);
	}

	/** Starts the server on the port unless this program already serves it. */
	public static synchronized void start(int port) throws Exception {
		if (server != null)
			return;
		base = "http://localhost:" + port + "/";
		Accounts.register();
		Home.register();
		Friends.register();
		Profiles.register();
		Messages.register();
		Walls.register();
		Rooms.register();
		Stores.register();
		Settings.register();
		Calls.register();
		try {
			server = HttpServer.create(new InetSocketAddress("localhost", port), 50);
		} catch (BindException e) {
			return;
		}
		server.createContext("/Epic411Service.asmx", new HttpHandler() {
			public void handle(HttpExchange x) {
				soap(x);
			}
		});
		server.createContext("/Epic411Store.svc/", new HttpHandler() {
			public void handle(HttpExchange x) {
				json(x);
			}
		});
		server.createContext("/media/", new HttpHandler() {
			public void handle(HttpExchange x) {
				byte[] data = MEDIA.get(x.getRequestURI().getPath().substring(7));
				answer(x, data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
			}
		});
		for (Map.Entry<String, HttpHandler> page : PAGES.entrySet())
			server.createContext(page.getKey(), page.getValue());
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/*****************************************
	 * Shared data helpers
	 *****************************************
	*/

	public static synchronized int nextId() {
		return ++lastId;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
	}

	public static User user(String deviceId) {
		return deviceId == null ? null : USERS.get(deviceId);
	}

	/** A method that keeps fields of the device's user from the request (field, wire name, …): "1", or "0" for an unknown device. */
	static Method keep(final String... fieldWire) {
		return new Method() {
			public Object call(Map<String, String> p) {
				User u = user(p.get("strDeviceId"));
				if (u == null)
					return "0";
				for (int i = 0; i < fieldWire.length; i += 2)
					u.f.put(fieldWire[i], p.get(fieldWire[i + 1]));
				return "1";
			}
		};
	}

	public static User userNamed(String userName) {
		synchronized (USERS) {
			for (User u : USERS.values())
				if (u.userName.equals(userName.trim()))
					return u;
		}
		return null;
	}

	public static User addUser(String deviceId, String userName) {
		User u = new User(deviceId, userName);
		USERS.put(deviceId, u);
		return u;
	}

	public static int link(String from, String to) {
		Integer status = LINKS.get(from + "/" + to);
		return status == null ? 0 : status;
	}

	public static void setLink(String from, String to, int status) {
		LINKS.put(from + "/" + to, status);
	}

	/** Keeps the bytes and gives the URL that serves them back. */
	public static String saveMedia(byte[] data, String extension) {
		String name = nextId() + "." + extension;
		MEDIA.put(name, data);
		return base + "media/" + name;
	}

	/** A reply object: name, value, name, value, … in order. */
	public static Map<String, Object> row(Object... nameValues) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < nameValues.length; i += 2)
			row.put(nameValues[i].toString(), nameValues[i + 1]);
		return row;
	}

	/** The columns every user list carries. */
	public static Map<String, Object> userRow(User u) {
		return row("DeviceId", u.deviceId, "UserName", u.userName, "Address", u.get("City"), "Photo", u.get("Photo"),
				"CallStatus", u.get("CallStatus"));
	}

	/*****************************************
	 * SOAP, JSON and pages
	 *****************************************
	*/

	private static void soap(HttpExchange x) {
		String name = "";
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element body = (Element) factory.newDocumentBuilder().parse(x.getRequestBody())
					.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
			Element request = firstElement(body);
			name = request.getLocalName();
			Map<String, String> p = new HashMap<String, String>();
			for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element)
					p.put(n.getLocalName(), n.getTextContent());
			Method method = SOAP.get(name);
			if (method == null)
				throw new IllegalArgumentException("no method " + name);
			Object result = method.call(p);
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
			xml.append('<').append(name).append("Response xmlns=\"http://tempuri.org/\">");
			element(xml, name + "Result", result);
			xml.append("</").append(name).append("Response></soap:Body></soap:Envelope>");
			answer(x, 200, "text/xml; charset=utf-8", xml.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			String fault = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
					+ escape(name + ": " + e) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
			answer(x, 500, "text/xml; charset=utf-8", fault.getBytes());
		}
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}

	/** Writes a result: a map as named children, a list as a List of Row objects, anything else as text. */
	@SuppressWarnings("unchecked")
	private static void element(StringBuilder xml, String name, Object value) {
		xml.append('<').append(name).append('>');
		if (value instanceof Map) {
			for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet())
				element(xml, child.getKey(), child.getValue());
		} else if (value instanceof List) {
			for (Object child : (List<Object>) value)
				element(xml, "Row", child);
		} else if (value != null)
			xml.append(escape(value.toString()));
		xml.append("</").append(name).append('>');
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void json(HttpExchange x) {
		String name = x.getRequestURI().getPath().substring("/Epic411Store.svc/".length());
		try {
			JsonMethod method = JSON.get(name);
			if (method == null)
				throw new IllegalArgumentException("no method " + name);
			answer(x, 200, "application/json", method.call(new String(read(x.getRequestBody()), "UTF-8")).getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			answer(x, 500, "text/plain", String.valueOf(e).getBytes());
		}
	}

	public static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	public static void answer(HttpExchange x, int status, String type, byte[] body) {
		try {
			x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			OutputStream out = x.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			x.close();
		}
	}
}
