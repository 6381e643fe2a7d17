/*
 * Each call builds the multipart body, posts it to the server address plus the page name, and
 * reads the whole answer as UTF-8. The server property is read on every call, so a change applies
 * to the next request. A call blocks on the network, so on Android it has to run off the main
 * thread.
 */
package com.bellenor.web;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Talks to the server's pages. Each request is a multipart form: the request object's JSON in the
 * part "data", and each file under its key. The server's address is the system property
 * ddup.server.
 */
public class WebConnectUtil {

	private static String getServer() {
		return System.getProperty("ddup.server", "http://localhost:8080/");
	}

	/** The server's text, "-1" when it can't be reached, "-2" when it answers with an error. */
	public static String getConnectionResult(String php, String json, IdentityHashMap<String, ContentBody> files) {
		try {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			if (json != null)
				builder.addTextBody("data", json, ContentType.APPLICATION_JSON);
			// IdentityHashMap compares keys by reference, so two distinct strings with the same
			// text add two parts under one name.
			if (files != null)
				for (Map.Entry<String, ContentBody> file : files.entrySet())
					builder.addPart(file.getKey(), file.getValue());
			HttpEntity entity = builder.build();
			HttpURLConnection connection = (HttpURLConnection) new URL(getServer() + php).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			// The multipart type carries the boundary the builder chose, so it must come from the
			// entity.
			connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
			entity.writeTo(connection.getOutputStream());
			// Any status other than 200 yields "-2" without the body being read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "-2";
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			in.close();
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return "-1";
		}
	}

	public static String getImgUrl(String php, String type, String id) {
		// type and id go into the query as given, without URL encoding.
		return getServer() + php + "?type=" + type + "&id=" + id;
	}
}
