/*
 * Prefetches files listed in a server manifest and serves them to a web view by key. startPrefetch
 * clears the shared download queue and requests the manifest with device and theme parameters.
 * processManifest reads the manifest from the static settings field, registers one PrefetchEntry
 * per key in the prefetched map and queues each download, counting the downloads in pendingCount,
 * which decrementPending counts down. interceptRequest later maps a request URL to its key and
 * answers from the matching entry.
 */
package com.galvera.Galvera.communication.prefetch;

import android.webkit.WebResourceResponse;

import com.galvera.Galvera.communication.http.HttpClient;
import com.galvera.Galvera.communication.http.HttpMethod;
import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.config.DeviceInfo;
import com.galvera.Galvera.core.DownloadQueue;
import com.galvera.Galvera.core.Theme;
import com.galvera.Galvera.log.Logger;

import java.net.URL;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PrefetchManager {
	/**
	 * Maps a key to its PrefetchEntry; entries are created only through getOrCreateEntry, so each
	 * key maps to one shared entry.
	 */
	private static HashMap prefetched = new HashMap();
	static JSONObject settings = null;
	static int pendingCount = 0;

	public static WebResourceResponse interceptRequest(String url) {

		final String key = extractEpKey(url);
		// Only keys that a manifest registered get an answer; any other URL gets null and creates
		// no entry.
		if ((key != null && prefetched.containsKey(key))) {
			return getOrCreateEntry(key).toResponse();
		} else {
			return null;
		}
	}

	public static void startPrefetch() {
		DownloadQueue.clear(DownloadQueue.getQueue());
		fetchManifest(null);
	}
	
	public static void startPrefetchWithListener(PrefetchListener listener) {
		DownloadQueue.clear(DownloadQueue.getQueue());
		fetchManifest(listener);
	}

	private static String extractEpKey(String url) {
		String key = null;
		String name = null;
		URL urlObject;
		try {
			urlObject = new URL(url);
		} catch (Exception e) {
			return null;
		}
		// The contains test is a quick filter on the whole URL; the loop below still needs a
		// parameter named exactly epkey or ep_key.
		if (urlObject.getHost().endsWith("galvera.com") && (url.contains("epkey") || url.contains("ep_key"))) {
			final String query = urlObject.getQuery();
			if (query == null) {
				return null;
			}
			final String[] paramList = query.split("&");
			for (String param : paramList) {
				final String[] nameAndValue = param.split("=");
				name = nameAndValue[0];
				// Example: the query "a=1&epkey=abc" gives "abc"; "epkey" with no value gives
				// null; "epkey=x=y" gives "x", because only the part after the first '=' is kept.
				key = nameAndValue.length > 1 ? nameAndValue[1] : null;
				if (name != null && (name.equals("epkey") || name.equals("ep_key"))) {
					break;
				} else {
					// Clearing the key here makes the method return null when no parameter
					// matches.
					key = null;
				}
			}
		}
		return key;
	}

	/**
	 * Registers the files of the loaded manifest and queues their downloads.
	 */
	static void processManifest(PrefetchListener listener) {
		// A malformed field stops the loop; files already queued stay queued, while pendingCount
		// keeps the full list length.
		try {
			String baseUrl = settings.getString("b");
			JSONArray files = new JSONArray();
			JSONArray fileList = settings.getJSONArray("f");
			// The count is set to the full list length before any download is queued; an empty
			// list sets it to zero and queues nothing.
			pendingCount = fileList.length();
			for (int i = 0; i < fileList.length(); i++) {
				JSONObject file = fileList.getJSONObject(i);
				String md5 = file.getString("md5");
				String mimeType = file.getString("mt");
				String fileUrl = file.getString("f");
				if (!fileUrl.startsWith("http:") && !fileUrl.startsWith("https")) {
					fileUrl = baseUrl + fileUrl;
				}
				String key = file.getString("k");
				PrefetchEntry entry = getOrCreateEntry(key);
				entry.available = true;
				entry.mimeType = mimeType;
				entry.url = fileUrl;
				// Every handler for this manifest shares the same files array and base URL.
				DownloadResultHandler handler = new DownloadResultHandler(md5, entry, file, baseUrl, files, listener);
				DownloadQueue.enqueue(entry.toDownload(), new EntryDownloadCallback(entry, handler));
			}
		} catch (JSONException e) {
			// a malformed manifest is ignored
		}
	}

	/**
	 * Counts one pending download as finished; returns true when none are left.
	 */
	static boolean decrementPending() {
		// Pre-decrement: with three files, the calls return false, false, then true; any further
		// calls go below zero and return false.
		return --pendingCount == 0;
	}

	private static PrefetchEntry getOrCreateEntry(String key) {
		PrefetchEntry entry;
		if (!prefetched.containsKey(key)) {
			entry = new PrefetchEntry();
			entry.key = key;
			prefetched.put(key, entry);
		} else {
			entry = (PrefetchEntry) prefetched.get(key);
		}
		return entry;
	}

	private static String buildPrefetchUrl() {
		String baseUrl = Config.get("kGalveraAppAPIURLKey") + "api/prefetch";
		JSONObject info = DeviceInfo.getInfo();
		HashMap params = new HashMap();
		try {
			params.put("build", info.getString("build"));
			params.put("platform", info.getString("platform"));
			params.put("platformVersion", info.getString("platformVersion"));
			params.put("deviceType", info.getString("deviceType"));
			params.put("tablet", info.getBoolean("tablet") ? "true" : "false");
			params.put("sandbox", info.getBoolean("sandbox") ? "true" : "false");
			// The v parameter is always sent as 2; ipn and theme are added only when they are
			// available.
			params.put("v", "2");
			if (info.has("installerPackageName")) {
				params.put("ipn", info.getString("installerPackageName"));
			}
			JSONObject theme = Theme.toJson(Theme.get());
			if (theme != null) {
				params.put("theme", theme.toString());
			}
		} catch (JSONException e) {
			Logger.error("ERROR: settings object contains invalid data");
		}
		return HttpClient.buildUrl(baseUrl, params);
	}

	private static void fetchManifest(PrefetchListener listener) {
		HttpClient.request(HttpMethod.GET, buildPrefetchUrl(), (HttpEntity) null, new ManifestCallback(listener));
	}
}
