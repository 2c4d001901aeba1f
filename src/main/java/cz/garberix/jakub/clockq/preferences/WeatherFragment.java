/*
 * Lets the user search for a city by name and stores the chosen one as the weather location. Each
 * edit of the search field starts a CityListDownloader, which queries a geo search service for up
 * to five places and parses the JSON with Gson off the UI thread. Only the task stored in
 * lastSearch may refill the CityAdapter and hide the spinner, so results from older searches are
 * dropped. Tapping a row saves the place's woeid and a display name to the default
 * SharedPreferences and closes the dialog.
 */
package cz.garberix.jakub.clockq.preferences;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.actionbarsherlock.app.SherlockDialogFragment;
import com.google.gson.Gson;

import cz.garberix.jakub.yahooweatherresponse.CitySearchResult;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that provides interface to select proper city
 */
public class WeatherFragment extends SherlockDialogFragment {

	private ListView cCityList;
	private EditText cSearchCity;
	private ProgressBar cSearching;

	/**
	 * Get instance
	 * 
	 * @return Initialized fragment
	 */
	public static WeatherFragment getInstance() {
		return new WeatherFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.Theme_Sherlock_Dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Create view
		View v = inflater.inflate(cz.garberix.jakub.clockqpro.R.layout.weather_fragment, null);
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Reference all the elements
		cSearching = (ProgressBar) v.findViewById(cz.garberix.jakub.clockqpro.R.id.cSearching);
		// The spinner stays hidden until the first edit starts a search.
		cSearching.setVisibility(View.GONE);
		cSearchCity = (EditText) v.findViewById(cz.garberix.jakub.clockqpro.R.id.cSearchCity);
		cCityList = (ListView) v.findViewById(cz.garberix.jakub.clockqpro.R.id.cCityList);
		adapter = new CityAdapter(getActivity(), cz.garberix.jakub.clockqpro.R.layout.city_row,
				new ArrayList<CitySearchResult.Place>());
		cCityList.setAdapter(adapter);

		// On city selection, save proper names and woeid
		cCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores the woeid under weatherLocation and name plus country under
				// weatherLocationName, for example "Paris, France", then commits synchronously
				// before dismissing.
				PreferenceManager
						.getDefaultSharedPreferences(getActivity())
						.edit()
						.putString("weatherLocation", adapter.getItem(position).woeid)
						.putString("weatherLocationName",
								adapter.getItem(position).name + ", " + adapter.getItem(position).country)
						.commit();
				dismiss();
			}
		});

		// New search task on each letter
		cSearchCity.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit starts its own download; only the latest fills the list and hides the
				// spinner.
				cSearching.setVisibility(View.VISIBLE);
				// The text is lowercased before the query; older tasks are not cancelled, they run
				// to completion and their results are ignored.
				lastSearch = new CityListDownloader();
				lastSearch.execute(s.toString().toLowerCase());
			}
		});

		return v;
	}

	/**
	 * Adapter for city search result
	 */
	private CityAdapter adapter;

	/**
	 * The search started by the latest edit
	 */
	private CityListDownloader lastSearch;

	/**
	 * Adapter for Place/City TextView
	 */
	class CityAdapter extends ArrayAdapter<CitySearchResult.Place> {

		public CityAdapter(Context context, int textViewResourceId, List<CitySearchResult.Place> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated for every position; the second line shows admin1 followed by
			// country.
			View v = LayoutInflater.from(getContext()).inflate(cz.garberix.jakub.clockqpro.R.layout.city_row, null);
			TextView cCityName = (TextView) v.findViewById(cz.garberix.jakub.clockqpro.R.id.cCityName);
			cCityName.setText(getItem(position).name);
			TextView cCityCountry = (TextView) v.findViewById(cz.garberix.jakub.clockqpro.R.id.cCityCountry);
			cCityCountry.setText(getItem(position).admin1 + ", " + getItem(position).country);
			return v;
		}
	}

	/**
	 * Downloader of all the cities matching search phrase
	 */
	class CityListDownloader extends AsyncTask<String, Void, CitySearchResult> {

		protected static final String YAHOO_APP_ID = "YOUR_YAHOO_APP_ID";
		/**
		 * %1$s receives the encoded search text, and count=5 limits the reply to at most five
		 * places, returned as JSON.
		 */
		protected static final String YAHOO_GEO_URL = "http://where.yahooapis.com/v1/places.q('%1$s');start=0;count=5?format=json&appid="
				+ YAHOO_APP_ID;

		@Override
		protected CitySearchResult doInBackground(String... params) {
			CitySearchResult result;
			InputStream in = null;
			try {
				// URLEncoder uses form encoding, so "new york" becomes new+york inside the quotes.
				URL url = new URL(String.format(YAHOO_GEO_URL, URLEncoder.encode(params[0])));
				URLConnection urlConnection = url.openConnection();
				in = new BufferedInputStream(urlConnection.getInputStream());
				Gson gson = new Gson();
				Reader r = new InputStreamReader(in);
				result = gson.fromJson(r, CitySearchResult.class);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(CitySearchResult result) {
			// onPostExecute runs on the UI thread, where lastSearch is also assigned, so this
			// identity check reliably skips superseded searches and leaves the list and spinner to
			// the latest one.
			if (this != lastSearch) {
				return;
			}
			// The list is cleared first, so a null result or a missing places or place field
			// leaves it empty.
			adapter.clear();
			if (result != null) {
				if (result.places != null && result.places.place != null) {
					for (CitySearchResult.Place place : result.places.place) {
						adapter.add(place);
					}
				}
			}
			cSearching.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
	}
}
