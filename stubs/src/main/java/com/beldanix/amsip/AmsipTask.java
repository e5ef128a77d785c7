/* Stands in for the native SIP/media engine's Java wrapper (not served by any registry). */
package com.beldanix.amsip;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The engine: call signalling through the SIP server stand-in's relay (page "sip" of the server at the
 * domain), no sound or pictures. One number is a session's cid, did and tid. Session methods return a
 * negative value for a session it does not hold, and the statistics 0. Video added to a call takes the
 * camera's frames on local port 5676, counts them and drops them.
 */
public class AmsipTask {
	/** The video frames taken, and the last one's header: "format rotation widthxheight". */
	public static volatile int videoFrames;
	public static volatile String videoFrame;
	private static ServerSocket videoIn;

	/** type invite (incoming call), ringing, answer or closed; the session; the SIP code; the remote URI. */
	public static class Event {
		public final String type, remoteUri;
		public final int cid, code;

		Event(String type, int cid, int code, String remoteUri) {
			this.type = type;
			this.cid = cid;
			this.code = code;
			this.remoteUri = remoteUri;
		}
	}

	private static class Session {
		final String id, uri;
		final boolean incoming;
		boolean established;

		Session(String id, String uri, boolean incoming) {
			this.id = id;
			this.uri = uri;
			this.incoming = incoming;
		}
	}

	private final Map<Integer, Session> sessions = new ConcurrentHashMap<Integer, Session>();
	private final LinkedBlockingQueue<Event> events = new LinkedBlockingQueue<Event>();
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	private final String registration = UUID.randomUUID().toString();
	private volatile String server, user, password, from;
	private volatile boolean registered;
	private int lastCid;

	/** Registers user at the domain ("host:port"); gives the SIP code (200, 403) or -1 without an answer. */
	public int amregister(String domain, String user, String password, String from) {
		server = "http://" + domain + "/sip?user=";
		this.user = user;
		this.password = password;
		this.from = from;
		try {
			int code = Integer.parseInt(request("register", "password", password, "reg", registration));
			registered = code == 200;
			return code;
		} catch (Exception e) {
			return -1;
		}
	}

	/** Ends every session and unregisters. */
	public void amquit() {
		for (Integer cid : sessions.keySet())
			amsessionstop(cid, cid, 486);
		send("register", "password", password, "reg", registration, "expires", "0");
		sender.shutdown();
		registered = false;
	}

	/** Calls the user of the URI; gives the new session. */
	public int amsessionstart(final String uri) {
		final int cid = next();
		final Session s = new Session(UUID.randomUUID().toString(), uri, false);
		sessions.put(cid, s);
		sender.execute(new Runnable() {
			public void run() {
				String code = request("invite", "call", s.id, "to", amurigetusername(uri), "from", from);
				if (!"100".equals(code) && sessions.remove(cid) != null)
					events.add(new Event("closed", cid, code == null ? 408 : Integer.parseInt(code), uri));
			}
		});
		return cid;
	}

	/** The next event, waiting for the server's up to timeout ms; null when none came. */
	public Event amevent(int timeout) {
		if (events.isEmpty() && registered) {
			String reply = request("events", "wait", "" + timeout);
			if (reply == null || reply.matches("\\d+"))
				try {
					Thread.sleep(timeout);
				} catch (InterruptedException e) {
				}
			for (String line : reply == null ? new String[0] : reply.split("\n")) {
				String[] w = line.split(" ", 4);
				if (w.length < 3)
					continue;
				if (w[0].equals("invite")) {
					int cid = next();
					sessions.put(cid, new Session(w[1], w[3], true));
					events.add(new Event("invite", cid, 100, w[3]));
					continue;
				}
				boolean progress = w[0].matches("ringing|answer");
				for (Map.Entry<Integer, Session> s : sessions.entrySet())
					if (s.getValue().id.equals(w[1]) && (progress || sessions.remove(s.getKey()) != null)) {
						s.getValue().established |= w[0].equals("answer");
						events.add(new Event(progress ? w[0] : "closed", s.getKey(), Integer.parseInt(w[2]), s.getValue().uri));
					}
			}
		}
		return events.poll();
	}

	private synchronized int next() {
		return ++lastCid;
	}

	/** Codes below 200 ring, 200 to 299 accept and 300 and above reject an incoming session. */
	public int amsessionanswer(int tid, int did, int code, int enableAudio) {
		Session s = sessions.get(did);
		if (s == null || !s.incoming)
			return -1;
		if (code >= 300)
			return amsessionstop(tid, did, code);
		s.established = code >= 200;
		send(code < 200 ? "ringing" : "answer", "call", s.id, "code", "" + code);
		return 0;
	}

	/** Hangs up an established session, cancels an outgoing one or rejects an incoming one with code. */
	public int amsessionstop(int cid, int did, int code) {
		Session s = sessions.remove(did);
		if (s == null)
			return -1;
		if (s.established || !s.incoming)
			code = s.established ? 200 : 487;
		send(s.established ? "bye" : s.incoming ? "reject" : "cancel", "call", s.id, "code", "" + code);
		events.add(new Event("closed", did, code, s.uri));
		return 0;
	}

	public int amsessionhold(int did, String holdMusicWav) {
		return sessions.containsKey(did) ? 0 : -1;
	}

	public int amsessionoffhold(int did) {
		return sessions.containsKey(did) ? 0 : -1;
	}

	public int amsessionmute(int did) {
		return sessions.containsKey(did) ? 0 : -1;
	}

	public int amsessionunmute(int did) {
		return sessions.containsKey(did) ? 0 : -1;
	}

	/** Adds video to an established session. */
	public int amsessionaddvideo(int did) {
		Session s = sessions.get(did);
		if (s == null || !s.established)
			return -1;
		synchronized (AmsipTask.class) {
			try {
				if (videoIn == null) {
					videoIn = new ServerSocket(5676, 5, InetAddress.getByName("127.0.0.1"));
					daemon(null);
				}
			} catch (Exception e) {
				return -1;
			}
		}
		return 0;
	}

	/** Takes the connections to the video port (null) or the frames of one: size, format, rotation, width, height (little-endian), picture. */
	private static void daemon(final Socket in) {
		Thread t = new Thread() {
			public void run() {
				try {
					if (in == null)
						while (true)
							daemon(videoIn.accept());
					DataInputStream frames = new DataInputStream(in.getInputStream());
					while (true) {
						int size = Integer.reverseBytes(frames.readInt()), format = frames.read(), rotation = frames.read();
						int width = Short.reverseBytes(frames.readShort()), height = Short.reverseBytes(frames.readShort());
						frames.readFully(new byte[size]);
						videoFrame = format + " " + rotation + " " + width + "x" + height;
						videoFrames++;
					}
				} catch (Exception e) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public int amsessionsendrtpdtmf(int did, String digit) {
		return -1;
	}

	public int amsessionsenddtmfwithduration(int did, String digit, int duration) {
		return -1;
	}

	/** kbit/s */
	public float amsessiongetaudiouploadbandwidth(int did) {
		return 0;
	}

	/** kbit/s */
	public float amsessiongetaudiodownloadbandwidth(int did) {
		return 0;
	}

	/** percent */
	public float amsessiongetaudiopacketloss(int did) {
		return 0;
	}

	/** The user part of a SIP URI such as "Name" <sip:user@host;transport=tcp>. */
	public static String amurigetusername(String uri) {
		int start = uri.indexOf("sip:");
		String u = start < 0 ? uri : uri.substring(start + 4);
		int end = u.indexOf('@');
		return end < 0 ? u : u.substring(0, end);
	}

	private void send(final String op, final String... params) {
		sender.execute(new Runnable() {
			public void run() {
				request(op, params);
			}
		});
	}

	/** The relay's answer to op from this user with the name, value params; null without an answer. */
	private String request(String op, String... params) {
		try {
			StringBuilder url = new StringBuilder(server).append(URLEncoder.encode(user, "UTF-8")).append("&op=").append(op);
			for (int i = 0; i < params.length; i += 2)
				url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			in.close();
			return out.toString("UTF-8").trim();
		} catch (Exception e) {
			return null;
		}
	}
}
