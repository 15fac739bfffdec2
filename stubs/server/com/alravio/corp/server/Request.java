// Part of the stand-in for the school's PHP backend: one decoded request handed to an action.
package com.alravio.corp.server;

import java.util.List;
import java.util.Map;

/** Parameters (path key/value pairs, query string, form or multipart text parts), uploads, and this server's host. */
public record Request(Map<String, String> params, List<Upload> files, String host) {
	/** A file part, already kept in the Store under storedName. */
	public record Upload(String field, String fileName, String contentType, String storedName, byte[] bytes) {
	}

	/** The parameter, or "" when it was not sent. */
	public String get(String key) {
		String v = params.get(key);
		return v == null ? "" : v;
	}

	public boolean has(String key) {
		return !get(key).trim().isEmpty();
	}

	/** The served URL of a stored file name ("" stays ""; a full URL is kept). */
	public String url(String name) {
		if (name == null || name.isEmpty() || name.startsWith("http")) {
			return name == null ? "" : name;
		}
		return host + "/Uploads/" + name;
	}
}
