/*
 * Answers HTTP geocoding queries on the loopback address with service-style JSON. It builds that
 * JSON from one row of the locations table, chosen by zip first, then by city and state, then by
 * state alone.
 */
package com.welvotia.stubs;

import com.welvotia.util.containers.TypeValue;
import com.welvotia.util.database.DBAccess;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the HTTP geocoding service that DBLocation.parseFromGoogle calls (the address in
 * the setting geocodingServiceURL), which can't be reached from here. It answers
 * GET ?components=postal_code:Z|locality:C|administrative_area:S in the service's JSON form
 * (status, results[].geometry.location.lat/lng, address_components) from the locations table of
 * the default database: the zip code's row if there is one, else the city of that state, else
 * the state. The free-text address parameter is not read.
 *
 * Start: java -cp target/classes:$(cat cp.txt) com.welvotia.stubs.GeocodingServer [port]
 */
public class GeocodingServer {

	private static Logger log = LogManager.getLogger(GeocodingServer.class);

	private final HttpServer server;

	/**
	 * Listens on the loopback address; port 0 takes a free port.
	 */
	public GeocodingServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		GeocodingServer s = new GeocodingServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		log.info("Geocoding stand-in listening on http://localhost:" + s.getPort() + "/");
	}

	private void handle(HttpExchange exchange) throws IOException {
		JSONObject answer = new JSONObject();
		int code = 200;
		try {
			Map<String, String> components = parseComponents(exchange.getRequestURI().getRawQuery());
			JSONArray results = new JSONArray();
			CachedRowSet crs = lookup(components.get("postal_code"), components.get("locality"),
					components.get("administrative_area"));
			// At most one result is ever sent (LIMIT 1 and a single next()), while the real
			// service can return several matches.
			if (crs.next()) {
				results.put(toResult(crs));
			}
			answer.put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS");
			answer.put("results", results);
		} catch (Exception e) {
			log.error("Geocoding request failed", e);
			code = 500;
			answer.put("status", "UNKNOWN_ERROR");
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * components=postal_code:78701|locality:Austin to {postal_code=78701, locality=Austin}.
	 */
	private static Map<String, String> parseComponents(String rawQuery) {
		Map<String, String> components = new HashMap<String, String>();
		if (rawQuery == null) {
			return components;
		}
		for (String param : rawQuery.split("&")) {
			String[] kv = param.split("=", 2);
			if (kv.length == 2 && kv[0].equals("components")) {
				for (String component : URLDecoder.decode(kv[1], StandardCharsets.UTF_8).split("\\|")) {
					String[] nv = component.split(":", 2);
					if (nv.length == 2 && !nv[1].trim().isEmpty()) {
						components.put(nv[0], nv[1].trim());
					}
				}
			}
		}
		return components;
	}

	private static CachedRowSet lookup(String zip, String city, String state) {
		List<TypeValue> tv = new ArrayList<TypeValue>();
		String where;
		if (zip != null) {
			where = "type = 'zipcode' AND name = ?";
			tv.add(new TypeValue(Types.VARCHAR, zip));
		} else if (city != null && state != null) {
			where = "type IN ('city/town', 'usps city/town') AND lower(name) = lower(?) AND upper(state) = upper(?)";
			tv.add(new TypeValue(Types.VARCHAR, city));
			tv.add(new TypeValue(Types.VARCHAR, state));
		} else if (state != null) {
			where = "type = 'state' AND upper(name) = upper(?)";
			tv.add(new TypeValue(Types.VARCHAR, state));
		} else {
			where = "false";
		}
		return DBAccess.select("SELECT * FROM locations WHERE " + where + " ORDER BY location_id LIMIT 1", tv);
	}

	private static JSONObject toResult(CachedRowSet crs) throws SQLException {
		JSONArray parts = new JSONArray();
		addComponent(parts, crs.getString("city"), "locality");
		addComponent(parts, crs.getString("state"), "administrative_area_level_1");
		if ("zipcode".equals(crs.getString("type"))) {
			addComponent(parts, crs.getString("name"), "postal_code");
		}
		JSONObject location = new JSONObject();
		location.put("lat", crs.getDouble("latitude"));
		location.put("lng", crs.getDouble("longitude"));
		JSONObject result = new JSONObject();
		result.put("address_components", parts);
		result.put("geometry", new JSONObject().put("location", location));
		return result;
	}

	private static void addComponent(JSONArray parts, String value, String type) {
		if (value != null) {
			// short_name repeats long_name here, whereas the real service gives abbreviated forms
			// such as two-letter state codes.
			parts.put(new JSONObject().put("long_name", value).put("short_name", value)
					.put("types", new JSONArray().put(type)));
		}
	}
}
