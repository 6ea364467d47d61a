/*
 * Sends a multipart POST or a GET built from a parameter map on an AsyncTask background thread,
 * and delivers the parsed result to a public GetResult(Object, int) method on the activity or on
 * another object. Before the request, onPreExecute shows an optional dialog and takes a wake lock.
 * doInBackground checks connectivity and calls urlResponsePost or urlResponseGet, which fill
 * jsonArrayResponce or, from a fresh cache entry, jsonData. onPostExecute then shows an error
 * alert, hands cached data straight over, or runs JSONParser, whose onJSONParsingFinished callback
 * saves the cache and delivers the result. Cache entries are named by the MD5 of the request: a
 * marker file in the cache root holds the timestamp, and a file in the app's private storage holds
 * the serialized list. Failures reach onPostExecute through the shared success and ErrorType
 * fields.
 */
package com.renmetra.Parsing;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.renmetra.CommonUtility.DialogUtility;
import com.renmetra.sos.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 
 *         This class is common for all the JSON parsing. It sends POST or GET
 *         requests, optionally caches the parsed result, and delivers it to
 *         the caller's GetResult(Object, int) method.
 */
public class PostDataAndGetData extends AsyncTask<Void, Void, Boolean> implements
		JSONParser.JSONParsingListener {

	/**
	 * Compared case-insensitively with "POST" and "GET" in doInBackground; any other value sends
	 * no request and leaves jsonArrayResponce as "" for the parser.
	 */
	private String lType = "";
	private HashMap<String, String> lParamter = new HashMap<String, String>();
	/**
	 * Holds the raw response text; the read loops also use it as the per-line temporary before it
	 * is overwritten with the joined text.
	 */
	private String jsonArrayResponce = "";
	private String LOG = PostDataAndGetData.class.getName();
	/**
	 * Passed unchanged as the int argument of every GetResult call this task makes.
	 */
	private int responce = 0;
	private boolean LocalcacheEnabled = false;
	private boolean LocalshowinbuiltProgressbar = false;
	/**
	 * Cache lifetime in milliseconds, added by isCacheExpired to the marker file's last-modified
	 * time; for example 60000 keeps a saved result fresh for one minute.
	 */
	private int localCacheLifeCycle = 0;
	/**
	 * When true, results go to activity; when false, they go to mOtherClass, which must be set
	 * before delivery because GetResult is looked up only at that point.
	 */
	private boolean isCallingFromActivity = true;
	private boolean isFileUpload = false;
	private String mFilePath;

	private Object mOtherClass;
	private Method methodTOcall;

	/**
	 * Message that showCommonAlert shows when doInBackground returns false; it is set by whichever
	 * step failed.
	 */
	private String ErrorType = "";
	private FragmentActivity activity;
	private boolean cancel = false;
	/**
	 * The request helpers catch their own exceptions and clear this flag instead of throwing;
	 * doInBackground returns it, so their failures still reach onPostExecute as false.
	 */
	private boolean success = true;
	private ArrayList<String> LTagName;
	private ProgressDialog dialog;
	private String Lurl;

	private PowerManager.WakeLock mWakeLock;

	/**
	 * Non-null only when a cache read in urlResponsePost or urlResponseGet produced a list;
	 * onPostExecute then delivers it directly and skips parsing.
	 */
	ArrayList<Object> jsonData = null;
	private SerrializationOFObject serializer = new SerrializationOFObject();
	/**
	 * Collects the absolute path of every file found in the cache root each time getCacheRoot
	 * runs; the set drops paths it already holds.
	 */
	private LinkedHashSet<String> allFile = new LinkedHashSet<String>();

	private File cacheDir;

	/**
	 * Unhashed cache key. For POST it joins each key, "?" and value, then the url; for GET it is
	 * the full url with its query. saveCacheObject replaces it with its MD5 hash.
	 */
	private String fileName = "";

	/**
	 * Only the flag passed here decides whether a dialog exists, so every later use of the dialog
	 * is guarded by LocalshowinbuiltProgressbar.
	 */
	public PostDataAndGetData(FragmentActivity activitycontext,
			ArrayList<String> TagName, HashMap<String, String> Paramter,
			String type, String url, int responceer, int cacheLifeCycle,
			boolean cacheEnabled, boolean showinbuiltProgressbar) {
		activity = activitycontext;
		this.LTagName = TagName;
		this.lParamter = Paramter;
		this.lType = type;
		this.Lurl = url;
		this.cancel = false;
		this.responce = responceer;
		this.localCacheLifeCycle = cacheLifeCycle;
		this.LocalcacheEnabled = cacheEnabled;
		this.LocalshowinbuiltProgressbar = showinbuiltProgressbar;
		if (showinbuiltProgressbar)
			dialog = new ProgressDialog(activitycontext);
	}

	/**
	 * Uses getMethod, so GetResult must be public on the target's class or a superclass and take
	 * exactly (Object, int). Lookup failures and exceptions thrown inside GetResult are only
	 * logged, and in those cases the caller receives nothing.
	 */
	private void invokemethod(Object jsn) {
		try {
			Class<?>[] partypes = new Class[] { Object.class, int.class };
			Object[] arglist = new Object[] { jsn, responce };
			try {
				if (isCallingFromActivity()) {
					methodTOcall = activity.getClass().getMethod("GetResult",
							partypes);

					methodTOcall.invoke(activity, arglist);

				} else {
					methodTOcall = mOtherClass.getClass().getMethod(
							"GetResult", partypes);

					methodTOcall.invoke(mOtherClass, arglist);
				}

			} catch (SecurityException e) {
				Log.e(LOG + " SecurityExceptionOn", " " + e.getMessage());
			} catch (NoSuchMethodException e) {
				Log.e(LOG + " NoSuchMethodException", " " + e.getMessage());
			} catch (IllegalArgumentException e) {
				Log.e(LOG + " IllegalArgumentException", " " + e.getMessage());
			} catch (IllegalAccessException e) {
				Log.e(LOG + " IllegalAccessException", " " + e.getMessage());
			} catch (InvocationTargetException e) {
				Log.e(LOG + " InvocationTargetException", " " + e.getMessage());
			}
		} catch (Exception e) {
			Log.e(LOG, e.getMessage());

		}
	}

	@Override
	protected void onPreExecute() {
		if (LocalshowinbuiltProgressbar) {
			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setTitle("Please Wait");
			dialog.setMessage("Loading...");
			dialog.setCancelable(false);
			dialog.show();
		}
		// A full wake lock keeps the device awake while the request runs. It is released in
		// onPostExecute or onCancelled and needs the WAKE_LOCK permission.
		PowerManager manager = (PowerManager) activity
				.getSystemService(Context.POWER_SERVICE);
		mWakeLock = manager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "MyLock");
		mWakeLock.acquire();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// A non-null active network or a switched-on Wi-Fi radio is enough to try; neither check
		// confirms that a connection is actually established.
		if (CheckUserOnline(activity) || checkWifi(activity)) {
			try {
				if (lType.equalsIgnoreCase("POST")) {

					jsonArrayResponce = urlResponsePost();

				}

				else if (lType.equalsIgnoreCase("GET")) {

					jsonArrayResponce = urlResponseGet();
				}

			}

			catch (Exception e) {
				ErrorType = e.getMessage();
				success = false;
			}
			// Returns the shared field, which a helper may have cleared even though nothing was
			// thrown here.
			return success;
		} else {
			ErrorType = "No Internet Connection. Please try after some time";
			success = false;
			return success;
		}

	}

	@Override
	protected void onCancelled() {
		if (LocalshowinbuiltProgressbar)
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		// A cancelled task still calls GetResult, passing jsonData, which is null unless a cache
		// read filled it.
		invokemethod(jsonData);
		cancel = true;
		// onPostExecute does not run for a cancelled task
		mWakeLock.release();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// cancel is set only in onCancelled; this branch clears the flag and delivers nothing.
		if (cancel)
			cancel = false;

		else if (!result) {
			if (LocalshowinbuiltProgressbar)
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			showCommonAlert(ErrorType, activity);
		} else {
			if (jsonData != null) {
				if (LocalshowinbuiltProgressbar)
					if (dialog.isShowing()) {

						dialog.dismiss();
					}
				// Cached lists were stored after parsing, so they go straight to the callback.
				invokemethod(jsonData);
			} else {
				// The result arrives through onJSONParsingFinished, which dismisses the dialog and
				// delivers it; LTagName, when given, is passed as the keys to parse by.
				JSONParser jsonparser = new JSONParser();
				jsonparser.setJSONParserListener(this);
				if (LTagName != null) {
					String[] keys = new String[LTagName.size()];
					LTagName.toArray(keys);
					jsonparser.parseByKeys(jsonArrayResponce, keys);
				} else {
					jsonparser.parse(jsonArrayResponce);
				}
			}

		}
		// Paired with the acquire in onPreExecute for every task that reaches onPostExecute.
		mWakeLock.release();
	}

	/**
	 * Sends the parameters as a URL-encoded form body through a default client with no timeouts
	 * set, and joins the reply's lines without line breaks; a failure sets ErrorType and success
	 * instead of throwing.
	 */
	private String urlReponcePostWithOutAPI() {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Lurl);
		Iterator<String> myVeryOwnIterator = lParamter.keySet().iterator();

		// add your data
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String key = "";
		String value = "";
		try {
			while (myVeryOwnIterator.hasNext()) {
				key = myVeryOwnIterator.next();
				value = lParamter.get(key);
				nameValuePairs.add(new BasicNameValuePair(key, value));

			}

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);

			// convert response to string

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "UTF-8"));
			StringBuilder s = new StringBuilder();
			while ((jsonArrayResponce = reader.readLine()) != null) {
				s = s.append(jsonArrayResponce);
			}
			jsonArrayResponce = new String(s);

		} catch (Exception e) {
			ErrorType = e.getMessage();
			success = false;

		}
		return jsonArrayResponce;
	}

	/**
	 * Builds a browser-compatible multipart body from every parameter, plus the optional file. It
	 * reads the cache only when caching is enabled and the marker is fresh; an unreadable entry
	 * leaves jsonData null, so the request is still sent.
	 */
	private String urlResponsePost() {


		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		Iterator<String> myVeryOwnIterator = lParamter.keySet().iterator();

		String key = "";
		String value = "";

		try {
			while (myVeryOwnIterator.hasNext()) {
				key = myVeryOwnIterator.next();
				value = lParamter.get(key);
				reqEntity.addPart(key, new StringBody(value));
				// Example: parameters {id=5} and url "U" give the key "id?5U"; with several
				// parameters, the HashMap iteration order decides the sequence.
				fileName = fileName + key + "?" + value;
			}
			if (isFileUpload()) {
				// The file named by mFilePath, set through setFileUpload, is sent under the part
				// name "audio_url".
				reqEntity.addPart("audio_url", new FileBody(new File(
						mFilePath)));
			}
			// Only spaces are escaped; every other character in the url is left as given.
			Lurl = Lurl.replace(" ", "%20");
			fileName = fileName + Lurl;
			if (LocalcacheEnabled) {
				if (!isCacheExpired(fileName, localCacheLifeCycle)) {
					String cachedName = md5(fileName);
					jsonData = (ArrayList<Object>) serializer.ReadingObject(cachedName,
							activity);
				}
				// Reached when the entry is stale, missing or unreadable; this client is created
				// without the timeout parameters used in the uncached branch.
				if (jsonData == null) {
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost postRequest = new HttpPost(Lurl);
					postRequest.setEntity(reqEntity);



					HttpResponse response = httpClient.execute(postRequest);
					// convert response to string

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent(), "UTF-8"));
					StringBuilder s = new StringBuilder();

					while ((jsonArrayResponce = reader.readLine()) != null) {
						s = s.append(jsonArrayResponce);
					}
					jsonArrayResponce = new String(s);
					reader.close();
					httpClient.getConnectionManager().shutdown();

				}

			} else {
				HttpParams http = new BasicHttpParams();
				// Connect and read timeouts are both 35000 ms, and each has its own catch and
				// message below.
				HttpConnectionParams.setSoTimeout(http, 35000);
				HttpConnectionParams.setConnectionTimeout(http, 35000);
				HttpClient httpClient = new DefaultHttpClient(http);
				HttpPost postRequest = new HttpPost(Lurl);
				postRequest.setEntity(reqEntity);


				HttpResponse response = httpClient.execute(postRequest);
				// convert response to string

				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity()
	 	                .getContent(), "UTF-8"));
				StringBuilder s = new StringBuilder();

				while ((jsonArrayResponce = reader.readLine()) != null) {
					s = s.append(jsonArrayResponce);
				}
				jsonArrayResponce = new String(s);
				reader.close();
				httpClient.getConnectionManager().shutdown();
				Log.e("Responce", jsonArrayResponce);

			}
		}

		catch (ConnectTimeoutException e) {

			// ConnectTimeoutException and SocketTimeoutException get distinct messages; any other
			// failure, including a null file path for the upload, falls through to the generic
			// message.
			ErrorType = "Your internet connection is very slow.";
			success = false;

		} catch (SocketTimeoutException e) { 
			ErrorType = "Server is not responding.Please try after some time.";
			success = false;

		}

		catch (Exception e) {
		
			ErrorType = "Something went wrong.Please try after sometime.";
			success = false;

		}
		// After a failure this returns whatever jsonArrayResponce held at that moment, but success
		// is false, so onPostExecute shows the alert instead of parsing.
		return jsonArrayResponce;
	}

	/**
	 * Builds "k=v&k=v" from non-empty keys with non-empty values, URL-encoded, then drops the
	 * trailing '&'. Example: {a=1, b=""} gives "a=1". Returns "" for null or when nothing qualifies.
	 */
	private String convertToURL(HashMap<String, String> appendData) throws UnsupportedEncodingException {
		StringBuilder sbAppendToURL = null;
		String dataKey = "";
		if (appendData != null) {
			Iterator<String> ikey = appendData.keySet().iterator();
			sbAppendToURL = new StringBuilder();

			while (ikey.hasNext()) {
				dataKey = ikey.next();
				if (!dataKey.equalsIgnoreCase("")) {
					// Keys are appended as given and only values are URL-encoded, so a space in a
					// value becomes "+".
					if (!appendData.get(dataKey).equalsIgnoreCase("")) {
						sbAppendToURL.append(dataKey + "=" + URLEncoder.encode(appendData.get(dataKey), "UTF-8") + "&");
					}
				}
			}
			if (!sbAppendToURL.toString().trim().equalsIgnoreCase("")) {

				// The trimmed text always ends with '&' here, and the substring drops that last
				// character.
				return sbAppendToURL.toString()
						.trim()
						.substring(
								0,
								sbAppendToURL.toString().trim().length() - 1);

			}
		}
		return "";
	}

	public String urlResponseGet() {
		HttpURLConnection urlConnection = null;

		try {
			String strResult = convertToURL(lParamter);

			// The query string is appended with no '?' added, so the url passed in must already
			// end with its separator: "U?" plus {a=1} gives "U?a=1".
			Lurl = Lurl + strResult;
			Lurl = Lurl.trim();
			Lurl = Lurl.replace(" ", "%20");
			// The whole final URL is the cache key, so different parameter values get separate
			// cache entries.
			fileName = Lurl;

			if (!LocalcacheEnabled) {
				URL urlforrequest = new URL(Lurl);
				urlConnection = (HttpURLConnection) urlforrequest
						.openConnection();
				// Only the connect timeout of 10000 ms is set; reading uses the connection's
				// default.
				urlConnection.setConnectTimeout(10000);
				InputStream in = new BufferedInputStream(
						urlConnection.getInputStream());
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));
				String line;
				StringBuilder str = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					str.append(line);
				}
				in.close();
				jsonArrayResponce = str.toString();

			}

			else {

				// The same freshness check and read as getCacheObject.
				if (!isCacheExpired(fileName, localCacheLifeCycle)) {
					String cachedName = md5(fileName);
					jsonData = (ArrayList<Object>) serializer.ReadingObject(cachedName,
							activity);
				}
				if (jsonData == null) {
					URL urlforrequest = new URL(Lurl);
					urlConnection = (HttpURLConnection) urlforrequest
							.openConnection();
					urlConnection.setConnectTimeout(10000);
					InputStream in = new BufferedInputStream(
							urlConnection.getInputStream());

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in));
					String line;
					StringBuilder str = new StringBuilder();
					while ((line = reader.readLine()) != null) {
						str.append(line);
					}
					in.close();
					jsonArrayResponce = str.toString();

				}

			}

		} catch (Exception e) {

			ErrorType = e.getMessage();
			success = false;
		} finally {
			// Runs on success and on failure, whichever branch opened the connection.
			if (urlConnection != null) {
				urlConnection.disconnect();

			}
		}
		return jsonArrayResponce;
	}

	private void showCommonAlert(String message, FragmentActivity _aActivity) {

		DialogUtility.showMessage(message, _aActivity, "finish");

	}



	/**
	 * Only non-empty lists are cached, so an empty reply is fetched again on the next request; the
	 * parameter shadows the jsonData field.
	 */
	@Override
	public void onJSONParsingFinished(ArrayList<Object> jsonData,
			boolean isParsingSuccessful) {
		if (LocalshowinbuiltProgressbar)
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		if (LocalcacheEnabled) {
			if (jsonData.size() != 0)
				this.saveCacheObject(jsonData);
		}

		invokemethod(jsonData);
	}

	/**
	 * Hex-encodes the 16-byte digest as 32 lowercase characters, high nibble first, so a byte 0x3A
	 * becomes "3a". getBytes uses the platform default charset. Returns null only when MD5 is
	 * unavailable.
	 */
	private String md5(final String s) {
		final String MD5 = "MD5";
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance(MD5);
			digest.reset();
			digest.update(s.getBytes());
			byte[] messageDigest = digest.digest();

			// Create Hex String
			int len = messageDigest.length;
			StringBuilder sb = new StringBuilder(len << 1);
			for (int i = 0; i < len; i++) {
				sb.append(Character.forDigit(
						(messageDigest[i] & 0xf0) >> 4, 16));
				sb.append(Character.forDigit(messageDigest[i] & 0x0f, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	private boolean saveCacheObject(ArrayList<Object> jsonDataArrayList) {
		boolean success = false;
		if (LocalcacheEnabled) {

			try {
				// From here on fileName holds the hash, so the marker and the serialized file
				// share one name.
				fileName = md5(fileName);
				// This one-byte marker file exists only for its last-modified time, which
				// isCacheExpired reads as the cache timestamp. The data itself goes to the
				// app's private files under the same hash name.
				File file = new File(getCacheRoot() + "/" + fileName);
				FileOutputStream fos2 = new FileOutputStream(file);
				fos2.write(12);
				fos2.close();
				// Stamps the marker with the current time, which starts the lifetime that
				// isCacheExpired counts.
				file.setLastModified(System.currentTimeMillis());

				// The boolean returned by SaveCompleteObject is not checked, so success reflects
				// only the marker write.
				serializer.SaveCompleteObject(jsonDataArrayList, fileName, activity);
				success = true;
			} catch (Exception e) {
					e.getMessage();
				success = false;
			}
		}
		return success;

	}

	/**
	 * Returns null when the entry is stale or missing, or when deserialization fails.
	 */
	private ArrayList<Object> getCacheObject(String JSON_URL) {
		ArrayList<Object> jsonobject = null;
		if (!isCacheExpired(JSON_URL, localCacheLifeCycle)) {
			JSON_URL = md5(JSON_URL);
			jsonobject = (ArrayList<Object>) serializer.ReadingObject(JSON_URL,
					activity);
		}
		return jsonobject;
	}

	/**
	 * Returns true when the cache for the given url is missing or expired and
	 * the data has to be fetched again.
	 */
	public boolean isCacheExpired(String url, int cacheLifeCycle) {
		boolean isExpired = false;
		url = md5(url);
		File file = new File(getCacheRoot() + "/" + url);
		long createdTime = file.lastModified();
		// File.lastModified returns 0 for a file that does not exist.
		if (createdTime == 0) {
			isExpired = true; // cache not created

		} else {
			// Example: a marker at 1000 ms with a lifetime of 500 is expired from 1500 on; a
			// lifetime of 0 counts as expired at once.
			createdTime = createdTime + cacheLifeCycle;
			if (System.currentTimeMillis() >= createdTime) {
				isExpired = true; // cache expire.
			} else {
				isExpired = false;
			}
		}
		return isExpired;
	}

	/**
	 * Uses a "LazyList" folder on external storage when it is mounted, otherwise the app cache
	 * directory, and creates it if absent; every cache check and save calls this.
	 */
	private String getCacheRoot() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(android.os.Environment
					.getExternalStorageDirectory(), "LazyList");
		} else {
			cacheDir = activity.getCacheDir();
		}

		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		File[] fileAll = cacheDir.listFiles();
		for (File file : fileAll) {
			allFile.add(file.getAbsolutePath());
		}

		return cacheDir.getAbsolutePath();
	}

	/**
	 * True whenever an active NetworkInfo exists, whether or not it is connected; any exception
	 * yields false.
	 */
	private boolean CheckUserOnline(Context context) {
		ConnectivityManager conManager = null;
		boolean onlineStatus = false;
		try {
			conManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (conManager != null) {

				NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

				if (networkInfo != null) {
					if (networkInfo != null)
						onlineStatus = true;
				}
			}
		} catch (Exception e) {
			e.getMessage();
		}

		return onlineStatus;
	}

	/**
	 * True when the Wi-Fi radio is switched on, even if no access point is joined.
	 */
	private boolean checkWifi(Context context) {
		boolean WifiAccessPoint = false;
		try {

			// check the Wi-Fi is on/off
			WifiManager ObjWifiManage = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (ObjWifiManage != null) {
				WifiAccessPoint = ObjWifiManage.isWifiEnabled();
			}
		}

		catch (Exception e) {
			e.getMessage();
		}
		return WifiAccessPoint;
	}

	public boolean isCallingFromActivity() {
		return isCallingFromActivity;
	}

	public void setCallingFromActivity(boolean isCallingFromActivity) {
		this.isCallingFromActivity = isCallingFromActivity;
	}

	public Object getmOtherClass() {
		return mOtherClass;
	}

	/**
	 * Used together with setCallingFromActivity(false) to send results to an object other than the
	 * activity.
	 */
	public void setmOtherClass(Object mOtherClass) {
		this.mOtherClass = mOtherClass;
	}

	public boolean isFileUpload() {
		return isFileUpload;
	}

	/**
	 * Call before execute, because urlResponsePost reads both values on the background thread.
	 */
	public void setFileUpload(boolean isFileUpload, String filePath) {
		this.isFileUpload = isFileUpload;
		mFilePath = filePath;
	}

}
