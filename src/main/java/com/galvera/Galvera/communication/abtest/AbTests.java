/*
 * Keeps per-user A/B test assignments fetched from the server and reports selections and
 * conversions back. setIdentity stores the user and calls loadTests, which guards with the static
 * loading flag and sends a GET for that user's tests. applyTests then fills the selections and
 * decided maps and notifies the registered listeners. getSelection and selectAlternative read
 * those maps, and for a test with no winner they post the selection and track an event;
 * recordConversion does the same for conversions. All state is static and shared, so every request
 * uses the last identity set.
 */
package com.galvera.Galvera.communication.abtest;

import com.galvera.Galvera.communication.EventTracker;
import com.galvera.Galvera.communication.http.HttpClient;
import com.galvera.Galvera.communication.http.HttpMethod;
import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.config.DeviceInfo;
import com.galvera.Galvera.core.EventParams;
import com.galvera.Galvera.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AbTests {
	/**
	 * Maps a test id to the selection string the server assigned; only applyTests writes it.
	 */
	static HashMap selections = new HashMap();
	/**
	 * Maps a test id to a Boolean that is true once the test has a non-empty winner; applyTests
	 * fills it together with selections.
	 */
	static HashMap decided = new HashMap();
	/**
	 * Holds getSelection's first answer for each test id, so later calls for that id post and
	 * track nothing; an answer taken before the tests load stays "control" for that id.
	 */
	private static HashMap alternatives = new HashMap();
	static ArrayList listeners = new ArrayList();
	/**
	 * loadTests sets this before its request and resetLoading clears it; while it is true,
	 * loadTests sends nothing.
	 */
	static boolean loading = false;
	private static String identity;
	static int loadCount = 0;

	/**
	 * Returns the alternative for the test, cached after the first lookup.
	 */
	public static String getSelection(String testId) {
		if (!alternatives.containsKey(testId))
			alternatives.put(testId, selectAlternative(testId));
		return (String) alternatives.get(testId);
	}

	public static void addListener(AbTestListener listener) {
		listeners.add(listener);
	}

	/**
	 * Stores the loaded selections and notifies the listeners.
	 */
	static void applyTests(JSONArray tests) {
		for (int i = 0; i < tests.length(); i++) {
			try {
				JSONObject test = tests.getJSONObject(i);
				// A missing "id" or "selection" throws before anything is stored, so that entry is
				// skipped and the loop moves on to the next one.
				selections.put(test.getString("id"), test.getString("selection"));
				// Example: {"id":"t1","selection":"B","winner":""} stores false, so t1 still
				// counts as undecided and its selection gets reported.
				decided.put(test.getString("id"),
						test.has("winner") && test.getString("winner").length() > 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Listeners are told once, after the whole array has been processed, even when some
		// entries failed.
		for (AbTestListener listener : (ArrayList<AbTestListener>) listeners) {
			listener.onTestsLoaded();
		}
	}

	/**
	 * Checks if A/B tests are currently being loaded
	 */
	public static boolean isLoading() {
		return loading;
	}

	/**
	 * Returns the stored selection for the test, or "control" if there is none.
	 * A selection of a test that is not decided yet is posted and tracked.
	 * 
	 * @param testId
	 * @return alternative
	 */
	public static String selectAlternative(String testId) {
		String selection = "control";
		if (selections.containsKey(testId)) {
			selection = (String) selections.get(testId);
			// isDecided treats an id that is not in decided as decided, so only tests loaded
			// without a winner are reported.
			if (!isDecided(testId)) {
				postSelection(testId, selection);

				EventParams eventParams = new EventParams();
				eventParams.put("eventType", "selection");
				eventParams.put("identity", identity);
				eventParams.put("testId", testId);
				eventParams.put("alternative", selection);

				EventTracker.track("event/abtest", eventParams);
			}
		}
		return selection;
	}

	public static HashMap getSelections() {
		return selections;
	}

	public static void removeListener(AbTestListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Posts selection to server.
	 * 
	 * @param testId
	 * @param selection
	 */
	static void postSelection(String testId, String selection) {
		// Example: for test id t1, the path appended to the configured API base is
		// abtest/tests/t1/selections.
		final String url = Config.get("kGalveraAppAPIURLKey") + String.format("abtest/tests/%s/selections", testId);
		JSONObject data = new JSONObject();
		try {
			data.put("identity", identity);
			data.put("selection", selection);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpClient.request(HttpMethod.POST, url, data, new SelectionCallback(testId, selection));
	}

	/**
	 * Records a conversion for a test that is not decided yet
	 * 
	 * @param testId
	 */
	public static void recordConversion(String testId) {
		if (selections.containsKey(testId) && !isDecided(testId)) {
			postConversion(testId);

			EventParams eventParams = new EventParams();
			eventParams.put("eventType", "conversion");
			eventParams.put("identity", identity);
			eventParams.put("testId", testId);

			EventTracker.track("event/abtest", eventParams);
		}
	}

	/**
	 * Clears the loading flag; always returns false.
	 */
	static boolean resetLoading() {
		loading = false;
		return false;
	}

	public static void setIdentity(String identity) {
		AbTests.identity = identity;
		// Every identity change asks for a load, but loadTests skips it while an earlier load is
		// still running.
		loadTests();
	}

	/**
	 * Posts conversion to server
	 * 
	 * @param testId
	 */
	static void postConversion(String testId) {
		final String url = Config.get("kGalveraAppAPIURLKey") + String.format("abtest/tests/%s/conversions", testId);
		JSONObject data = new JSONObject();
		try {
			data.put("identity", identity);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpClient.request(HttpMethod.POST, url, data, new ConversionCallback(testId));
	}

	private static String buildTestsUrl() {
		String baseUrl = Config.get("kGalveraAppAPIURLKey") + "abtest/tests";
		JSONObject info = DeviceInfo.getInfo();
		HashMap params = new HashMap();
		try {
			params.put("identity", identity);
			// A missing device field throws here and skips the remaining puts, so the URL carries
			// only the parameters added before it; for example, without "platform" only identity
			// and build are sent.
			params.put("build", info.getString("build"));
			params.put("platform", info.getString("platform"));
			params.put("platformVersion", info.getString("platformVersion"));
			params.put("deviceType", info.getString("deviceType"));
			params.put("tablet", info.getBoolean("tablet") ? "true" : "false");
			params.put("sandbox", info.getBoolean("sandbox") ? "true" : "false");
		} catch (JSONException e) {
			Logger.error("ERROR: settings object contains invalid data");
		}
		return HttpClient.buildUrl(baseUrl, params);
	}

	private static boolean isDecided(String testId) {
		if (decided.containsKey(testId)) {
			return ((Boolean) decided.get(testId)).booleanValue();
		} else {
			return true;
		}
	}

	/**
	 * Loads the tests for the current identity unless they are already being loaded
	 */
	static void loadTests() {
		if (!loading) {
			// The flag is set before the request goes out, so a second call made before
			// resetLoading runs sends no duplicate GET.
			loading = true;

			EventParams eventParams = new EventParams();
			eventParams.put("eventType", "loadTests");
			eventParams.put("identity", identity);

			EventTracker.track("event/abtest", eventParams);

			HttpClient.request(HttpMethod.GET, buildTestsUrl(), (HttpEntity) null, new LoadTestsCallback());
		}
	}
}
