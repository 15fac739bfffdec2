// Part of the stand-in for the school's PHP backend: the in-memory store seeded from stubs/server/seed.json.
package com.alravio.corp.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** Tables of string rows (as the PHP side's MySQL rows) and the uploaded files. */
public class Store {
	private final Map<String, List<Map<String, String>>> tables;
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final AtomicInteger seq = new AtomicInteger();
	private Map<String, List<Map<String, String>>> snapshot;

	public Store(Path seed) {
		try {
			tables = new Gson().fromJson(Files.readString(seed, StandardCharsets.UTF_8),
					new TypeToken<LinkedHashMap<String, List<Map<String, String>>>>() {}.getType());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		seedImages("users", 48, 48, "user_head");
		seedImages("schools", 48, 48, "logo");
	}

	/** Keeps a copy of the tables as they are now, for reset. */
	public synchronized void snapshot() {
		snapshot = copy(tables);
	}

	/** Puts the tables back as they were at the last snapshot; uploads stay. */
	public synchronized void reset() {
		tables.clear();
		tables.putAll(copy(snapshot));
	}

	private static Map<String, List<Map<String, String>>> copy(Map<String, List<Map<String, String>>> from) {
		Map<String, List<Map<String, String>>> to = new LinkedHashMap<>();
		from.forEach((name, rows) -> {
			List<Map<String, String>> list = new ArrayList<>();
			rows.forEach(row -> list.add(new LinkedHashMap<>(row)));
			to.put(name, list);
		});
		return to;
	}

	public synchronized List<Map<String, String>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** The first row whose key equals value, or null. */
	public synchronized Map<String, String> find(String table, String key, String value) {
		List<Map<String, String>> rows = findAll(table, key, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public synchronized List<Map<String, String>> findAll(String table, String key, String value) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> row : table(table)) {
			if (value != null && value.equals(row.get(key))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** Adds the row with the next numeric id under idKey (0 or null: no id) and returns it. */
	public synchronized Map<String, String> insert(String table, String idKey, Map<String, String> row) {
		if (idKey != null) {
			long max = 0;
			for (Map<String, String> r : table(table)) {
				max = Math.max(max, Long.parseLong(r.getOrDefault(idKey, "0")));
			}
			row.put(idKey, String.valueOf(max + 1));
		}
		table(table).add(row);
		return row;
	}

	/** Keeps an uploaded file and returns the name it is served under at /Uploads/. */
	public synchronized String saveUpload(String fileName, byte[] bytes) {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		String name = "up_" + seq.incrementAndGet() + (dot < 0 ? "" : fileName.substring(dot).toLowerCase());
		uploads.put(name, bytes);
		return name;
	}

	public synchronized byte[] upload(String name) {
		return uploads.get(name);
	}

	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Serves a generated picture under each image name that the rows of table hold in the given columns. */
	public synchronized void seedImages(String table, int width, int height, String... columns) {
		for (Map<String, String> row : table(table)) {
			for (String column : columns) {
				String name = row.get(column);
				if (name != null && !name.isEmpty() && !uploads.containsKey(name)) {
					uploads.put(name, png(name, width, height));
				}
			}
		}
	}

	/** A checked picture in a colour of its own name. */
	private static byte[] png(String name, int width, int height) {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				img.setRGB(x, y, (x / 12 + y / 12) % 2 == 0 ? rgb : 0xffffff);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
