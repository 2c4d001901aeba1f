// Stand-in for the weather feed (weather.yahooapis.com) and place-search (where.yahooapis.com)
// servers that no longer exist. The app reaches it as an HTTP proxy (http.proxyHost/http.proxyPort),
// so it answers both absolute-URI and plain-path requests from a small static table of places.
package weather;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class WeatherServer {

	// name, admin1, admin2, country, woeid, condition text, condition code, temperature in Fahrenheit
	static final String[][] PLACES = {
		{ "New York", "New York", "New York", "United States", "2459115", "Cloudy", "26", "41" },
		{ "Newark", "New Jersey", "Essex", "United States", "2459269", "Partly Cloudy", "30", "45" },
		{ "New Delhi", "Delhi", "New Delhi", "India", "28743736", "Haze", "21", "88" },
		{ "Newcastle", "England", "Tyne and Wear", "United Kingdom", "30079", "Light Rain", "11", "48" },
		{ "Prague", "Prague", "Prague", "Czech Republic", "796597", "Light Snow", "14", "23" },
		{ "London", "England", "Greater London", "United Kingdom", "44418", "Fog", "20", "46" },
		{ "Paris", "Ile-de-France", "Paris", "France", "615702", "Sunny", "32", "59" },
		{ "Sydney", "New South Wales", "Sydney", "Australia", "1105779", "Fair", "34", "77" },
	};

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					// Absolute URIs (proxy form) and plain paths both give the path here
					URI uri = ex.getRequestURI();
					String path = uri.getRawPath();
					// Any other query parameters the real feed accepted are ignored; only w and u
					// are read.
					if (path.endsWith("/forecastrss")) {
						forecast(ex, uri.getRawQuery());
					} else if (path.contains("/places.q")) {
						places(ex, path.substring(path.indexOf("/places.q") + 9));
					} else {
						send(ex, 404, "text/plain", "not found");
					}
				} finally {
					ex.close();
				}
			}
		});
		server.start();
		return server;
	}

	static void forecast(HttpExchange ex, String query) throws IOException {
		String woeid = param(query, "&", "w");
		String unit = "c".equalsIgnoreCase(param(query, "&", "u")) ? "C" : "F";
		for (String[] p : PLACES) {
			if (!p[4].equals(woeid))
				continue;
			long temp = Long.parseLong(p[7]);
			if (unit.equals("C"))
				temp = Math.round((temp - 32) * 5 / 9.0);
			String date = new SimpleDateFormat("EEE, dd MMM yyyy h:mm a z", Locale.US).format(new Date());
			String place = p[0] + ", " + p[3];
			// The reply holds only the units and the current condition, while the real feed also
			// sent location, wind, atmosphere, astronomy and forecast elements.
			send(ex, 200, "text/xml;charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<rss version=\"2.0\" xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\"><channel>"
					+ "<title>Yahoo! Weather - " + place + "</title>"
					+ "<yweather:units temperature=\"" + unit + "\"/>"
					+ "<item><title>Conditions for " + place + " at " + date + "</title>"
					+ "<yweather:condition text=\"" + p[5] + "\" code=\"" + p[6] + "\" temp=\"" + temp
					+ "\" date=\"" + date + "\"/></item></channel></rss>\n");
			return;
		}
		send(ex, 404, "text/plain", "unknown woeid");
	}

	// rest is "('query');start=S;count=N" with the query URL-encoded, quotes and parentheses raw or encoded
	static void places(HttpExchange ex, String rest) throws IOException {
		int semi = rest.indexOf(';');
		String q = URLDecoder.decode(semi < 0 ? rest : rest.substring(0, semi), "UTF-8");
		String params = semi < 0 ? "" : rest.substring(semi + 1);
		if (q.startsWith("(") && q.endsWith(")"))
			q = q.substring(1, q.length() - 1);
		if (q.length() >= 2 && q.startsWith("'") && q.endsWith("'"))
			q = q.substring(1, q.length() - 1);
		q = q.toLowerCase(Locale.ROOT);
		int start = toInt(param(params, ";", "start"), 0);
		int count = toInt(param(params, ";", "count"), 10);
		StringBuilder json = new StringBuilder("{\"places\":{\"place\":[");
		int found = 0, added = 0;
		for (String[] p : PLACES) {
			// a blank query finds nothing
			if (q.trim().length() == 0 || !p[0].toLowerCase(Locale.ROOT).startsWith(q))
				continue;
			if (found++ < start || added >= count)
				continue;
			// Each place carries only name, admin1, admin2, country and woeid, fewer fields than
			// the real place search returned.
			json.append(added++ > 0 ? "," : "").append("{\"name\":\"").append(p[0])
					.append("\",\"admin1\":\"").append(p[1]).append("\",\"admin2\":\"").append(p[2])
					.append("\",\"country\":\"").append(p[3]).append("\",\"woeid\":\"").append(p[4]).append("\"}");
		}
		send(ex, 200, "application/json;charset=UTF-8", json.append("]}}").toString());
	}

	// value of name in "a=1<sep>b=2", URL-decoded, or null
	static String param(String s, String sep, String name) throws IOException {
		if (s == null)
			return null;
		for (String kv : s.split(sep)) {
			if (kv.startsWith(name + "="))
				return URLDecoder.decode(kv.substring(name.length() + 1), "UTF-8");
		}
		return null;
	}

	static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("Weather stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
	}
}
