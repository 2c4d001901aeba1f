/*
 * Plain holder for a city lookup: places, then a list of place entries with string fields.
 */
package cz.garberix.jakub.yahooweatherresponse;

import java.util.List;

public class CitySearchResult
{
	public Places places;

	public class Place
	{
		public String name;
		public String admin1;
		public String admin2;
		public String country;
		public String woeid;
	}
	
	public class Places
	{
		public List<Place> place;
	}
}
