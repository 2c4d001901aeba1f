/*
 * Fetches the weather feed for a location id and unit and parses it into WeatherResponse. Any
 * failure in building the URL, connecting or parsing is printed, and null is returned.
 */
package cz.garberix.jakub.yahooweatherresponse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class YahooWeather {
	public static WeatherResponse getWeather(String woeid, String units) {
		WeatherResponse response = null;
		Reader r = null;
		try
		{
			// build url and connection
			URL url = new URL("http://weather.yahooapis.com/forecastrss?w=" + woeid + "&u=" + units);
			URLConnection conn = url.openConnection();
			
			// get reader
			r = new InputStreamReader(conn.getInputStream());
			
			// parse
			Serializer serializer = new Persister();
			// The false argument turns off strict mode, so unmapped elements and attributes are
			// skipped.
			response = serializer.read(WeatherResponse.class, r, false);
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
		finally {
			try {
				if (r != null) {
					// Errors from closing are ignored, so a result that already parsed is still
					// returned.
					r.close();
				}
			} catch (IOException e) {
			}
		}
		return response;
	}
}
