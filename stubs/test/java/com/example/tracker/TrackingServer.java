/*
 * Stand-in for the tracking server: an HTTP server on 127.0.0.1, at the port of the setting
 * gsn.tracker.url that points GSNTracker here. It checks each request's sig as GSNTracker makes
 * it, answers {"Result":"1"} when it matches and {"Result":"0"} when not, and keeps the requests.
 */
package com.example.tracker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackingServer implements HttpHandler {

	/** The requests got, each its query parameters plus "Result", the answer given. */
	public static final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server == null) {
			int port = URI.create(System.getProperty("gsn.tracker.url")).getPort();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/TrackClickInstall/log_directclient.php", new TrackingServer());
			server.createContext("/TrackClickInstall/log_direct_debug.php", new TrackingServer());
			server.start();
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "utf-8"));
		}
		String type = query.get("actiontype");
		String time = query.get("actiontime");
		String tail = time.substring(Math.max(0, time.length() - 6));
		String signed;
		if (exchange.getRequestURI().getPath().endsWith("log_direct_debug.php")) {
			signed = query.get("appname") + query.get("uniqueid") + tail + type;
		} else if (type.equals("ALIVE")) {
			signed = query.get("partnerid") + query.get("appname") + tail + type;
		} else {
			signed = query.get("partnerid") + query.get("appname") + query.get("uniqueid") + tail + type;
		}
		String result = md5(signed).equals(query.get("sig")) ? "1" : "0";
		query.put("Result", result);
		requests.add(query);
		byte[] body = ("{\"Result\":\"" + result + "\"}").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String md5(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
