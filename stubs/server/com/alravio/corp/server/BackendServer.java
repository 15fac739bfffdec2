// Part of the stand-in for the school's PHP backend: the HTTP server and its dispatch to controllers.
package com.alravio.corp.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Serves /index.php/Controller/action[/key/value...] and /Uploads/name on a free loopback port. */
public class BackendServer {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private final HttpServer http;
	private final Store store;
	private final Map<String, List<Object>> controllers = new HashMap<>();

	private BackendServer(HttpServer http, Store store) {
		this.http = http;
		this.store = store;
		register("Userdata", new Userdata(store));
		for (String c : new String[] { "Sysdata", "Webview" }) register(c, new HomeworkData(store));
		register("Questionnairedata", new ManagerData(store));
		register("Sysdata", new WelcomeData(store));
		for (String c : new String[] { "Syllabusdata", "Userdata", "Questionnairedata", "Sysdata" }) register(c, new MeData(store));
		for (String c : new String[] { "Imdata", "Questionnairedata" }) register(c, new ImData(store));
		for (String c : new String[] { "Messdata", "Sysdata" }) register(c, new GradeData(store));
		for (String c : new String[] { "Messdata", "Sysdata", "Userdata" }) register(c, new SchoolData(store));
		register("Xgpush", new PushService(store));
		store.snapshot();
	}

	/**
	 * A handler's public methods taking a Request are actions of the named controller; one returning a
	 * Reply answers JSON, one returning a String answers that HTML page. Several handlers may serve one
	 * controller.
	 */
	private void register(String controller, Object handler) {
		controllers.computeIfAbsent(controller.toLowerCase(), k -> new ArrayList<>()).add(handler);
	}

	public static BackendServer start() {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			BackendServer server = new BackendServer(http, new Store(Paths.get("stubs/server/seed.json")));
			http.createContext("/", server::handle);
			http.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String host() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public Store store() {
		return store;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/Uploads/")) {
				String name = path.substring("/Uploads/".length());
				byte[] file = store.upload(name);
				String type = URLConnection.guessContentTypeFromName(name);
				send(ex, file == null ? 404 : 200, file == null ? "text/plain" : type == null ? "application/octet-stream" : type,
						file == null ? "Not Found".getBytes(StandardCharsets.UTF_8) : file);
				return;
			}
			Object reply = dispatch(ex, path);
			if (reply == null) {
				send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
			} else if (reply instanceof String) {
				send(ex, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private Object dispatch(HttpExchange ex, String path) throws Exception {
		String[] seg = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
		List<Object> handlers = seg.length >= 3 && seg[0].equals("index.php") ? controllers.get(seg[1].toLowerCase()) : null;
		Object controller = null;
		Method action = null;
		for (Object handler : handlers == null ? List.of() : handlers) {
			for (Method m : handler.getClass().getMethods()) {
				if (m.getName().equalsIgnoreCase(seg[2]) && (m.getReturnType() == Reply.class || m.getReturnType() == String.class)
						&& Arrays.equals(m.getParameterTypes(), new Class<?>[] { Request.class })) {
					action = m;
					controller = handler;
				}
			}
		}
		if (action == null) {
			return null;
		}
		Map<String, String> params = new LinkedHashMap<>();
		List<Request.Upload> files = new ArrayList<>();
		for (int i = 3; i + 1 < seg.length; i += 2) {
			params.put(seg[i], seg[i + 1]);
		}
		formDecode(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, params);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			multipart(body, headerParam(type, "boundary"), params, files);
		} else {
			String cs = type == null ? null : headerParam(type, "charset");
			Charset charset = cs == null ? StandardCharsets.UTF_8 : Charset.forName(cs);
			formDecode(new String(body, charset), charset, params);
		}
		try {
			return action.invoke(controller, new Request(params, files, host()));
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	private static void formDecode(String s, Charset charset, Map<String, String> params) {
		for (String pair : s == null ? new String[0] : s.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
			}
		}
	}

	/** A parameter of a header value such as boundary=... or name="..." (quotes removed), or null. */
	private static String headerParam(String header, String key) {
		for (String part : header.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith(key + "=")) {
				String v = part.substring(key.length() + 1);
				return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	private void multipart(byte[] body, String boundary, Map<String, String> params, List<Request.Upload> files) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0 && pos + delim.length + 1 < body.length && body[pos + delim.length] != '-') {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				return;
			}
			String disposition = "";
			String type = "application/octet-stream";
			for (String h : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
				int colon = h.indexOf(':');
				String name = colon < 0 ? "" : h.substring(0, colon).trim().toLowerCase();
				if (name.equals("content-disposition")) {
					disposition = h.substring(colon + 1);
				} else if (name.equals("content-type")) {
					type = h.substring(colon + 1).trim();
				}
			}
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String field = headerParam(disposition, "name");
			String fileName = headerParam(disposition, "filename");
			if (fileName != null) {
				files.add(new Request.Upload(field, fileName, type, store.saveUpload(fileName, content), content));
			} else if (field != null) {
				params.put(field, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}
}
