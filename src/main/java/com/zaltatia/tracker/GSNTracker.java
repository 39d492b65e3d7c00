package com.zaltatia.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GSNTracker 
{

	// URLs server
	private static final String URL_TEST = serverURL("https://203.0.113.10/TrackClickInstall/log_directclient.php?");
	private static final String URL_DEBUG_TEST = serverURL("https://203.0.113.10/TrackClickInstall/log_direct_debug.php?");
	private static final String URL_PRODUCT = serverURL("https://tracking.tracker.example/TrackClickInstall/log_directclient.php?");
	private static final String URL_DEBUG_PRODUCT = serverURL("https://tracking.tracker.example/TrackClickInstall/log_direct_debug.php?");
	// The system property gsn.tracker.url (e.g. http://127.0.0.1:8080), when set, replaces the
	// scheme and host of the URLs above.
	private static final String URL_SETTING = "gsn.tracker.url";

	// Filter string for InfoInstall - info any user
	// \r = %5Cr
	// \n = %5Cn
	// | 	= %7C
	private static final String FILTER_REPLACE = "";
	/**
	 * The carriage return, line feed and pipe are removed both raw and in percent-encoded form.
	 * filterString runs before URL encoding, so none of them reach a request in either form.
	 */
	private static final String[] FILTER_STRING = {"\r", "\n", "|", "%5Cr", "%5Cn", "%7C"};
	/**
	 * 2 * 60 * 1000 = 120000 ms between alive posts.
	 */
	private static final int TIME_REPEAT_LOG_ALIVE = 2 * 60 * 1000;	// each 2 minutes, send log alive

	// Action Type
	private static final String ACTION_INSTALL = "INSTALL";
	private static final String ACTION_SOURCE = "SOURCE";
	private static final String ACTION_LOGIN = "LOGIN";
	private static final String ACTION_ACTIVE_APP = "ACTIVE";
	private static final String ACTION_ALIVE = "ALIVE";
	//
	public static final String LOG_LOAD_START = "LOAD_START";
	public static final String LOG_LOAD_SUCCESS = "LOAD_SUCCESS";
	public static final String LOG_UPDATE_ERROR = "UPDATE_ERROR";
	public static final String LOG_JS_ERROR = "JS_ERROR";
	public static final String LOG_IMAGE_LOADFAIL = "IMAGE_LOADFAIL";
	public static final String LOG_LOGIN_FAIL = "LOGIN_FAIL";

	// Partner - OS
	private static final String DEFAULT_PARTNER = "GSN";
	private static final String APP_OS = "Android";

	// Default info
	public static final String SDK_VERSION = "GSNTracker 3.1";
	public static final String SDK_VERSION_SHORT = "3.1";

	// Keys cache
	private static final String KEY_SOURCE = "gsn_tracker_source_download";
	private static final String KEY_FIRST_OPEN = "gsn_tracker_first_time_open";
	private static final String KEY_SOURCE_LOG = "gsn_tracker_source_send_log";

	// instance
	private static GSNTracker _inst = null;

	// 
	protected boolean _testSDK;
	protected boolean isEnableLog;
	protected boolean _isCacheSource;
	protected Activity _activity;
	protected Context _context;
	protected Runnable _runnableAlive;
	protected Handler _handlerAlive;
	protected boolean _isEnableAliveLog;
	protected boolean _isStartAliveLog;

	//data field
	protected String partnerId;
	protected String appName;
	protected String appOS;
	protected String appVersion;
	protected String uniqueId;
	protected String actionTime;
	protected String actionType;
	protected String deviceInfo;
	protected String sourceInfo;
	protected String accountInfo;
	protected String signature;
	protected String urlRequest;
	protected String urlLog;
	protected String osVersion;
	protected String deviceModel;
	private IGSNListener listener;

	/** Constructor **/
	public GSNTracker() 
	{
		clear();
	}

	private static String serverURL(String url)
	{
		String base = System.getProperty(URL_SETTING);
		return base == null ? url : url.replaceFirst("^https://[^/]+", base);
	}

	/** Initial GSN Tracker
	 * 
	 * @param activity
	 */
	public static void initTracker(Activity activity)
	{
		try
		{
			Log.i(SDK_VERSION, "SDK Version " + SDK_VERSION_SHORT);
			// Each call replaces the instance and resets everything through clear(). setTestSDK,
			// setEnableLog, setListener and the other setters must be called after this one, or
			// their values are lost.
			_inst = new GSNTracker();
			_inst.initApp(activity);
			_inst.loadCache();
		}
		catch(Exception ex)
		{
			Log.i(SDK_VERSION, "initTracker error " + ex.getMessage());
		}
	}

	/** Set testing SDK or Production SDK
	 * 
	 * @param value
	 */
	public static void setTestSDK(final boolean value)
	{
		try
		{
			_inst._testSDK = value;
			// The test flag also selects both endpoints. clear() resets these to the production
			// URLs, so this must follow initTracker.
			_inst.urlRequest = value ? URL_TEST : URL_PRODUCT;
			_inst.urlLog = value ? URL_DEBUG_TEST : URL_DEBUG_PRODUCT;
			Log.i(SDK_VERSION, "setTestSDK " + _inst.urlRequest);
		}
		catch(Exception ex)
		{
			Log.i(SDK_VERSION, "setTestSDK Error");
		}
	}

	/** Set Enable Log of SDK
	 * 
	 * @param value
	 */
	public static void setEnableLog(final boolean value)
	{
		try
		{
			_inst.isEnableLog = value;
			Log.i(SDK_VERSION, "setEnableLog " + _inst.isEnableLog);
		}
		catch(Exception ex)
		{
			Log.i(SDK_VERSION, "setEnableLog Error");
		}
	}
	
	/**
	 * Set IGSN listener for install function
	 */
	public static void setListener(IGSNListener listener)
	{
		try
		{
			_inst.listener = listener;
		}
		catch(Exception ex)
		{
			Log.i(SDK_VERSION, "setListener Error");
		}
	}

	/** Set partner id when run testing
	 * 
	 * @param value
	 */
	public static void setPartnerID(final String value)
	{
		try
		{
			_inst.partnerId = value;
		}
		catch(Exception ex)
		{
			Log.i(SDK_VERSION, "setPartnerId Error");
		}
	}

	/** Set information of your app/game
	 * 
	 * @param appName
	 * @param appVersion
	 */
	public static void setAppInfo(final String appName, final String appVersion)
	{
		try
		{
			_inst.appName = appName;
			_inst.appVersion = appVersion;
			_inst.appOS = APP_OS;
		}
		catch(Exception ex)
		{
			Log.i(SDK_VERSION, "setAppInfo Error");
		}
	}

	/** Set Info
	 * 
	 * @param appName
	 * @param appVersion
	 */
	public static void activeGame(final String appName, final String appVersion)
	{
		setAppInfo(appName, appVersion);
		_inst.sendLogActiveApp();
	}

	/** Set Enable of SDK
	 * 
	 * @param value
	 */
	public static void setEnableAlive(final boolean value)
	{
		try
		{
			_inst._isEnableAliveLog = value;
			Log.i(SDK_VERSION, "setEnableAlive " + _inst._isEnableAliveLog);
		}
		catch(Exception ex)
		{
			Log.i(SDK_VERSION, "setEnableAlive Error");
		}
	}

	/** Start tracking
	 * 
	 */
	public static void sendTracking()
	{
		try
		{
			_inst.sendLogOpenApp();
			// SOURCE is resent only when an earlier cached source exists. sendLogSource still
			// skips it if the logged flag is set.
			if(_inst._isCacheSource)
			{
				_inst.sendLogSource();
			}
		}
		catch(Exception ex)
		{
			Log.i(SDK_VERSION, "sendTracking Error");
		}
	}

	/** Login info
	 * 
	 * @param AccountId
	 * @param AccountType
	 * @param OpenAccount
	 * @param ZingName
	 */
	public static void login(final String AccountId, final String AccountType, final String OpenAccount, final String ZingName)
	{
		try
		{
			// Null fields become "" so the JSON never contains the text null. Backslashes and quotes
			// in the values are escaped, then the JSON is filtered and URL-encoded as a whole.
			String accId = AccountId == null ? "" : escapeJson(AccountId);
			String accType = AccountType == null ? "" : escapeJson(AccountType);
			String accOpen = OpenAccount == null ? "" : escapeJson(OpenAccount);
			String accName = ZingName == null ? "" : escapeJson(ZingName);

			String accInfo = "";
			accInfo += "{";
			accInfo += "\"AccountID\":\"" + accId + "\",";
			accInfo += "\"AccountType\":\"" + accType + "\",";
			accInfo += "\"OpenAccount\":\"" + accOpen + "\",";
			accInfo += "\"ZingName\":\"" + accName + "\"";
			accInfo = filterString(accInfo + "}");
			try {
				_inst.accountInfo = URLEncoder.encode(accInfo, "utf-8");
			} catch (UnsupportedEncodingException e) {
				_inst.accountInfo = "";
			}

			// logging
			_inst.sendLogLogin();
		}
		catch(Exception ex)
		{
			Log.i(SDK_VERSION, "login Error");
		}
	}

	/** Install
	 * 
	 * @param source
	 */
	public static void install(String source)
	{
		try
		{
			// A null or empty source is ignored completely, and the listener is not called. The
			// listener runs before the request is sent.
			if(source != null && !source.equals(""))
			{
				_inst.callListener(source);
				String sInfo = "";
				sInfo += "{";
				sInfo += "\"Source\":\"" + escapeJson(source) + "\"";
				sInfo = filterString(sInfo + "}");
				try {
					_inst.sourceInfo = URLEncoder.encode(sInfo, "utf-8");
				} catch (UnsupportedEncodingException e) {
					_inst.sourceInfo = "";
				}

				// doing logging
				_inst.sendLogSource();
			}
		}
		catch(Exception ex)
		{
			Log.i(SDK_VERSION, "install error");
		}
	}
	
	/*******************************************************
	 	LOGING DEVICE
	*******************************************************/
	
	public static void logLoadStart()
	{
		try
		{
			_inst.sendLoadStart();
		}
		catch(Exception ex)
		{
			Log.i(SDK_VERSION, "logLoadStartError");
		}
	}
	
	public static void logLoadSuccess(boolean skipUpdate)
	{
		try
		{
			_inst.sendLoadSuccess(skipUpdate);
		}
		catch(Exception ex)
		{
			Log.i(SDK_VERSION, "logLoadSuccessError");
		}
	}
	
	public static void logUpdateError(String message)
	{
		try
		{
			_inst.sendUpdateError(message);
		}
		catch(Exception ex)
		{
			Log.i(SDK_VERSION, "logLoadSuccessError");
		}
	}
	
	public static void logJSError(String filePath, String lineNo, String message, String versionCode)
	{
		try
		{
			_inst.sendLogJSError(filePath, lineNo, message, versionCode);
		}
		catch(Exception ex)
		{
			Log.i(SDK_VERSION, "logLoadSuccessError");
		}
	}
	
	public static void logImageLoadFail(String message)
	{
		try
		{
			_inst.sendLogImageLoadFail(message);
		}
		catch(Exception ex)
		{
			Log.i(SDK_VERSION, "logLoadSuccessError");
		}
	}
	
	public static void logLoginFail(String loginType, String errorType, String accountName, String errorMessage)
	{
		try
		{
			_inst.sendLogLoginFail(loginType, errorType, accountName, errorMessage);
		}
		catch(Exception ex)
		{
			Log.i(SDK_VERSION, "logLoadSuccessError");
		}
	}
	
	/**********************************************************************
	 * 							INTERNAL METHOD
	 **********************************************************************/
	
	/** Clear all data
	 * 
	 */
	protected void clear()
	{
		_activity = null;
		_context = null;
		_testSDK = false;
		isEnableLog = false;
		// The alive log is on by default. Debug logging (isEnableLog) is off by default, so the
		// log* methods send nothing until setEnableLog(true).
		_isEnableAliveLog = true;
		_isStartAliveLog = false;
		urlRequest = URL_PRODUCT;
		urlLog = URL_DEBUG_PRODUCT;
		partnerId = DEFAULT_PARTNER;
		appName = "";
		appOS = "";
		appVersion = "";
		uniqueId = "";
		actionTime = "";
		actionType = "";
		deviceInfo = "";
		sourceInfo = "";
		accountInfo = "";
		signature = "";
	}

	/** Load cache
	 * 
	 */
	protected void loadCache()
	{
		// Activity.getPreferences uses a file tied to this activity's class. The cached source and
		// the flags persist only if the same activity class is passed each time.
		SharedPreferences sharedPref = _activity.getPreferences(Context.MODE_PRIVATE);
		_isCacheSource = sharedPref.contains(KEY_SOURCE);
		if(_isCacheSource)
		{
			sourceInfo = sharedPref.getString(KEY_SOURCE, "");
		}
	}

	/** Initial application info
	 * 
	 * @param activity
	 */
	protected void initApp(Activity activity)
	{
		_activity = activity;
		_context = activity.getApplicationContext();

		// get unique id
		String uniqueId = "uniqueId_error";
		try
		{
			// If the lookup throws, "uniqueId_error" is kept. The same value then goes into
			// deviceInfo, the signatures and every uniqueid parameter.
			uniqueId = Settings.Secure.getString(_context.getContentResolver(),
					Settings.Secure.ANDROID_ID); 
		}
		catch(Exception ex)
		{
			// ignore this exception
		}

		// get Device model
		String deviceModel = "model_error";
		try
		{
			deviceModel = Build.MANUFACTURER + "_" + Build.MODEL;
		}
		catch(Exception ex)
		{
			// ignore this exception
		}

		// get MAC + IP of device
		String macAddress;
		String ipAddress;
		try
		{
			// A missing Wi-Fi service or connection info throws, and both the MAC and the IP fall
			// back to their error strings together.
			WifiManager wifiManager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);  
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
			macAddress = wifiInfo.getMacAddress();  
			ipAddress = Formatter.formatIpAddress(wifiInfo.getIpAddress());  
		}
		catch(Exception ex)
		{
			macAddress = "mac_error";
			ipAddress = "ip_error";
			Log.e("GSNTracker", "Network Error " + ex.getMessage());
		}

		// get OS version
		final String osVersion = Build.VERSION.RELEASE;

		// device info = IP + DeviceModel + DeviceID + MAC + OSVersion
		String deviceInfo = "";
		deviceInfo += "{";
		deviceInfo += "\"IP\":\"" + ipAddress + "\",";
		deviceInfo += "\"DeviceModel\":\"" + deviceModel + "\",";
		deviceInfo += "\"DeviceID\":\"" + uniqueId + "\",";
		deviceInfo += "\"MAC\":\"" + macAddress + "\",";
		deviceInfo += "\"OSVersion\":\"" + osVersion + "\"";
		deviceInfo += "}";
		// The device JSON is filtered before encoding, so its values cannot carry the separators.
		// osVersion and deviceModel are also stored separately, formatted, for the debug URLs.
		final String filteredDeviceInfo = filterString(deviceInfo);

		//
		this.osVersion = formatString(osVersion);
		this.deviceModel = formatString(deviceModel);

		// finalize
		try
		{
			// If encoding fails, deviceInfo is sent empty instead of unencoded.
			this.deviceInfo = URLEncoder.encode(filteredDeviceInfo, "utf-8");
		}
		catch(Exception ex)
		{
			this.deviceInfo = "";
		}
		this.uniqueId = uniqueId;
	}

	/** Generate signature for tracking
	 * signature = MD5 (PartnerID + AppName + deviceID + ActionTime + ActionType);
	 */
	protected void initSignature()
	{
		// ------------ Data To MD5---------------
		// PartnerID, String
		// AppName, String
		// deviceID, String
		// ActionTime, String, last 6 character
		// ActionType, String
		// ----------------------------------------

		// process action time
		String aTime;
		if(this.actionTime.length() > 6 )
		{
			// Only the last 6 characters of the millisecond timestamp are hashed. For example,
			// "1234567890123" gives "890123". Shorter values are used whole.
			aTime = this.actionTime.substring(this.actionTime.length() - 6, this.actionTime.length());
		}
		else
		{
			aTime = this.actionTime;
		}

		// The server must build the same concatenation in this order: partnerId, appName,
		// uniqueId, time tail, actionType. Reordering or adding a field changes every signature.
		String valueEncrypt = partnerId + appName + uniqueId + aTime + actionType;
		MessageDigest md5;
		try 
		{  
			md5 = MessageDigest.getInstance("MD5");  
			md5.update(valueEncrypt.getBytes("utf-8"));  
			byte[] digest = md5.digest();  
			StringBuilder md5Key = new StringBuilder();
			for (byte intVal : digest) 
			{  
				String hexStrVal = Integer.toHexString(intVal & 0xFF);  
				// Each byte is padded to two hex digits, so the signature is always 32 characters.
				// Without padding, 0x0a would give "a" and the string would come out shorter.
				while (hexStrVal.length() < 2)
					hexStrVal = "0" + hexStrVal;  
				md5Key.append(hexStrVal); 
			}  
			signature = md5Key.toString(); 
		}
		catch(Exception e)
		{
			signature = "md5_error_encrypt";
			Log.i(SDK_VERSION, "String-MD5 encrypt error");
		}  
	}
	
	/** Generate signature for debug logging
	 * signature = MD5 (AppName + deviceID + ActionTime + ActionType);
	 */
	protected void initSignatureLog()
	{
		// ------------ Data To MD5---------------
		// String appName = appName;
		// String actionTime = actionTime - 6 last character
		// String uniqueId = device id;
		// String actionType = "";
		// ----------------------------------------

		// process ation time
		String aTime;
		// Debug-log signatures leave out partnerId, unlike initSignature, so they must be checked
		// with the matching formula.
		if(this.actionTime.length() > 6 )
		{
			aTime = this.actionTime.substring(this.actionTime.length() - 6, this.actionTime.length());
		}
		else
		{
			aTime = this.actionTime;
		}

		//
		String valueEncrypt = appName + uniqueId + aTime + actionType;
		MessageDigest md5;
		try 
		{  
			md5 = MessageDigest.getInstance("MD5");  
			md5.update(valueEncrypt.getBytes("utf-8"));  
			byte[] digest = md5.digest();  
			StringBuilder md5Key = new StringBuilder();
			for (byte intVal : digest) 
			{  
				String hexStrVal = Integer.toHexString(intVal & 0xFF);  
				while (hexStrVal.length() < 2)
					hexStrVal = "0" + hexStrVal;  
				md5Key.append(hexStrVal); 
			}  
			signature = md5Key.toString();
		}
		catch(Exception e)
		{
			signature = "md5_error_encrypt";
			Log.i(SDK_VERSION, "String-MD5 encrypt error");
		}  
	}
	
	protected void callListener(String source)
	{
		if(listener != null)
		{
			listener.onInstallReferrer(source);
		}
	}

	/** Logging information
	 * 
	 */
	protected void sendLogOpenApp()
	{
		// A first open sends INSTALL and any later open sends ACTIVE. Only one of the two goes out
		// per call.
		if(checkFirstOpenApp())	// check this time first time open app 
		{
			sendLogInstall();
		}
		else
		{
			sendLogActiveApp();
		}
	}

	/** Send install
	 * 
	 */
	protected void sendLogInstall()
	{
		try
		{
			// The first-open flag is read again here, so a direct call after the install was
			// confirmed sends nothing.
			if(checkFirstOpenApp()  && _activity != null)
			{
				//
				_activity.runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						try
						{
							// AsyncTask.execute must be called on the UI thread, which is why
							// every send goes through runOnUiThread. The URL is built here, so
							// actionTime, actionType and signature are set right before the
							// request that carries them.
							TrackerServices tServices = new TrackerServices();
							String params[] = {generateInstallURL(), ACTION_INSTALL};
							tServices.execute(params); 
						}
						catch(Exception ex)
						{
							Log.i(SDK_VERSION, "SendLogInstall Thread Exception " + ex.getMessage());
						}
					} 
				});
			}
		}
		catch(Exception ex)
		{
			Log.i(SDK_VERSION, "SendLogInstall Exception " + ex.getMessage());
		}
	}

	/** Send SOURCE
	 * 
	 */
	protected void sendLogSource()
	{
		try
		{
			// The source is written to preferences before the request goes out, so a failed send
			// still leaves it cached. loadCache then sets _isCacheSource, and sendTracking resends
			// it on the next launch.
			if(!checkSoureLogged())	// cannot find Action Type = SOURCE is success
			{
				// save source info to local data before call to service
				saveSource();

				//
				if(_activity != null)
				{
					_activity.runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							try
							{
								TrackerServices tServices = new TrackerServices();
								String params[] = {generateSourceURL(), ACTION_SOURCE};
								tServices.execute(params); 
							}
							catch(Exception ex)
							{
								Log.i(SDK_VERSION, "SendLogSource Thread Exception " + ex.getMessage());
							}
						} 
					});
				}
			}
		}
		catch(Exception ex)
		{
			Log.i(SDK_VERSION, "SendLogSource Exception " + ex.getMessage());
		}
	}

	/** Send Login
	 * 
	 */
	protected void sendLogLogin()
	{
		try
		{
			if(_activity != null)
			{
				//
				_activity.runOnUiThread(new Runnable() 
				{
					public void run() {
						try
						{
							TrackerServices tServices = new TrackerServices();
							String params[] = {generateLoginURL(), ACTION_LOGIN};
							tServices.execute(params); 
						}
						catch(Exception ex)
						{
							Log.i(SDK_VERSION, "SendLogLogin Thread Exception " + ex.getMessage());
						}
					} 
				});
			}
		}
		catch(Exception ex)
		{
			Log.i(SDK_VERSION, "SendLogLogin Exception " + ex.getMessage());
		}
	}

	/** Send Active
	 * 
	 */
	protected void sendLogActiveApp()
	{
		try
		{
			if(_activity != null)
			{
				//
				_activity.runOnUiThread(new Runnable() 
				{
					public void run() {
						try
						{
							TrackerServices tServices = new TrackerServices();
							String params[] = {generateActiveAppURL(), ACTION_ACTIVE_APP };
							tServices.execute(params); 
						}
						catch(Exception ex)
						{
							Log.i(SDK_VERSION, "sendLogActiveApp Thread Exception " + ex.getMessage());
						}
					} 
				});
			}
		}
		catch(Exception ex)
		{
			Log.i(SDK_VERSION, "sendLogActiveApp Exception " + ex.getMessage());
		}
	}

	/** Send Alive
	 * 
	 */
	protected void sendLogAlive()
	{
		if(_isEnableAliveLog)
		{
			try
			{
				if(_activity != null)
				{
					//
					_activity.runOnUiThread(new Runnable() 
					{
						public void run() {
							try
							{
								TrackerServices tServices = new TrackerServices();
								String params[] = {generateAliveURL(), ACTION_ALIVE};
								tServices.execute(params); 
							}
							catch(Exception ex)
							{
								Log.i(SDK_VERSION, "sendLogAlive Thread Exception " + ex.getMessage());
							}
						} 
					});
				}
			}
			catch(Exception ex)
			{
				Log.i(SDK_VERSION, "sendLogAlive Exception " + ex.getMessage());
			}
		}
	}
	
	/** Send Load Start
	 * 
	 */
	protected void sendLoadStart()
	{
		if(isEnableLog)
		{
			try
			{
				// Debug logs take a fresh timestamp and type before initSignatureLog, just like
				// the tracking URLs.
				actionTime = String.valueOf(System.currentTimeMillis());
				actionType = LOG_LOAD_START;
				
				// create new signature
				initSignatureLog();
				 
				// Generate format URL service
				String url = urlLog;
				url += "partnerid=" + encodeValue(partnerId);
				url += "&appname=" + encodeValue(appName);
				url += "&appOS=" + appOS;
				url += "&appVersion=" + encodeValue(appVersion);
				url += "&uniqueid=" + uniqueId;
				url += "&actiontype=" + actionType;
				url += "&actiontime=" + actionTime;
				url += "&OSVersion=" + osVersion;
				url += "&DeviceModel=" + deviceModel;
				url += "&sig=" + signature;
				
				// logging to debug
				sendLogDebug(actionType, url);
			}
			catch(Exception ex)
			{
				Log.i(SDK_VERSION, "sendLoadStart Exception " + ex.getMessage());
			}
		}
	}
	
	/**
	 * Send Load Success
	 */
	protected void sendLoadSuccess(boolean isSkipUpdate)
	{
		if(isEnableLog)
		{
			try
			{
				actionTime = String.valueOf(System.currentTimeMillis());
				actionType = LOG_LOAD_SUCCESS;
				
				// create new signature
				initSignatureLog(); 
				 
				// Generate format URL service
				String url = urlLog;
				url += "partnerid=" + encodeValue(partnerId);
				url += "&appname=" + encodeValue(appName);
				url += "&appOS=" + appOS;
				url += "&appVersion=" + encodeValue(appVersion);
				url += "&uniqueid=" + uniqueId;
				url += "&actiontype=" + actionType;
				url += "&actiontime=" + actionTime;
				url += "&OSVersion=" + osVersion;
				url += "&DeviceModel=" + deviceModel;
				url += "&Message=" + formatString(isSkipUpdate ? "SKIP_UPDATE" : "");
				url += "&sig=" + signature;
				
				// logging to debug
				sendLogDebug(actionType, url);
			}
			catch(Exception ex)
			{
				Log.i(SDK_VERSION, "sendLoadSuccess Exception " + ex.getMessage());
			}
		}
	}
	
	/**
	 * Send Update Error
	 */
	protected void sendUpdateError(String message)
	{
		if(isEnableLog)
		{
			try
			{
				actionTime = String.valueOf(System.currentTimeMillis());
				actionType = LOG_UPDATE_ERROR;
				
				// create new signature
				initSignatureLog(); 
				 
				// Generate format URL service
				String url = urlLog;
				url += "partnerid=" + encodeValue(partnerId);
				url += "&appname=" + encodeValue(appName);
				url += "&appOS=" + appOS;
				url += "&appVersion=" + encodeValue(appVersion);
				url += "&uniqueid=" + uniqueId;
				url += "&actiontype=" + actionType;
				url += "&actiontime=" + actionTime;
				url += "&OSVersion=" + osVersion;
				url += "&DeviceModel=" + deviceModel;
				url += "&ErrorMessage=" + formatString(message);
				url += "&sig=" + signature;
				
				// logging to debug
				sendLogDebug(actionType, url);
			}
			catch(Exception ex)
			{
				Log.i(SDK_VERSION, "sendUpdateError Exception " + ex.getMessage());
			}
		}
	}
	
	/**
	 * Send Log JS Error
	 */
	protected void sendLogJSError(String fileName, String lineNo, String message, String versionCode)
	{
		if(isEnableLog)
		{
			try
			{
				actionTime = String.valueOf(System.currentTimeMillis());
				actionType = LOG_JS_ERROR;
				
				// create new signature
				initSignatureLog(); 
				 
				// Generate format URL service
				String url = urlLog;
				url += "partnerid=" + encodeValue(partnerId);
				url += "&appname=" + encodeValue(appName);
				url += "&appOS=" + appOS;
				url += "&appVersion=" + encodeValue(appVersion);
				url += "&uniqueid=" + uniqueId;
				url += "&actiontype=" + actionType;
				url += "&actiontime=" + actionTime;
				url += "&OSVersion=" + osVersion;
				url += "&DeviceModel=" + deviceModel;
				url += "&FileName=" + formatString(fileName);
				url += "&LineNo=" + formatString(lineNo);
				url += "&versionCode=" + formatString(versionCode);
				url += "&ErrorMessage=" + formatString(message);
				url += "&sig=" + signature;
				
				// logging to debug
				sendLogDebug(actionType, url);
			}
			catch(Exception ex)
			{
				Log.i(SDK_VERSION, "sendLogJSError Exception " + ex.getMessage());
			}
		}
	}
	
	/**
	 * Send Log loading failed
	 */
	protected void sendLogImageLoadFail(String fileName)
	{
		if(isEnableLog)
		{
			try
			{
				actionTime = String.valueOf(System.currentTimeMillis());
				actionType = LOG_IMAGE_LOADFAIL;
				
				// create new signature
				initSignatureLog(); 
				 
				// Generate format URL service
				String url = urlLog;
				url += "partnerid=" + encodeValue(partnerId);
				url += "&appname=" + encodeValue(appName);
				url += "&appOS=" + appOS;
				url += "&appVersion=" + encodeValue(appVersion);
				url += "&uniqueid=" + uniqueId;
				url += "&actiontype=" + actionType;
				url += "&actiontime=" + actionTime;
				url += "&OSVersion=" + osVersion;
				url += "&DeviceModel=" + deviceModel;
				url += "&ErrorMessage=" + formatString(fileName);
				url += "&sig=" + signature;
				
				// logging to debug
				sendLogDebug(actionType, url);
			}
			catch(Exception ex)
			{
				Log.i(SDK_VERSION, "sendLogLoadFail Exception " + ex.getMessage());
			}
		}
	}
	
	/**
	 * Send Login Fail
	 */
	protected void sendLogLoginFail(String loginType, String errorType, String accountName, String errorMessage)
	{
		if(isEnableLog)
		{
			try
			{
				actionTime = String.valueOf(System.currentTimeMillis());
				actionType = LOG_LOGIN_FAIL;
				
				// create new signature
				initSignatureLog(); 
				 
				// Generate format URL service
				String url = urlLog;
				url += "partnerid=" + encodeValue(partnerId);
				url += "&appname=" + encodeValue(appName);
				url += "&appOS=" + appOS;
				url += "&appVersion=" + encodeValue(appVersion);
				url += "&uniqueid=" + uniqueId;
				url += "&actiontype=" + actionType;
				url += "&actiontime=" + actionTime;
				url += "&OSVersion=" + osVersion;
				url += "&DeviceModel=" + deviceModel;
				url += "&LoginType=" + formatString(loginType);
				url += "&ErrorType=" + formatString(errorType);
				url += "&AccountName=" + formatString(accountName);
				url += "&ErrorMessage=" + formatString(errorMessage);
				url += "&sig=" + signature;
				
				// logging to debug
				sendLogDebug(actionType, url);
			}
			catch(Exception ex)
			{
				Log.i(SDK_VERSION, "sendLogLoginFail Exception " + ex.getMessage());
			}
		}
	}
	
	/**
	 * Send debug log to service
	 */
	protected void sendLogDebug(final String actionType, final String url)
	{
		if(isEnableLog)
		{
			try
			{
				if(_activity != null)
				{
					//
					_activity.runOnUiThread(new Runnable() 
					{
						public void run() {
							try
							{
								TrackerServices tServices = new TrackerServices();
								String params[] = {url, actionType };
								tServices.execute(params); 
							}
							catch(Exception ex)
							{
								Log.i(SDK_VERSION, "sendLogDebug Thread Exception " + ex.getMessage());
							}
						} 
					});
				}
			}
			catch(Exception ex)
			{
				Log.i(SDK_VERSION, "sendLogDebug Exception " + ex.getMessage());
			}
		}
	}

	/** Generator URL service for Action type =  SOURCE
	 * 
	 */
	protected String generateSourceURL()
	{
		// actionTime and actionType must be set before initSignature, because the signature is
		// computed from these fields.
		actionTime = String.valueOf(System.currentTimeMillis());
		actionType = ACTION_SOURCE;

		// create new signature
		initSignature(); 

		// Generate format URL service
		String url = "";
		url += "partnerid=" + encodeValue(partnerId);
		url += "&appname=" + encodeValue(appName);
		url += "&appOS=" + appOS;
		url += "&appVersion=" + encodeValue(appVersion);
		url += "&uniqueid=" + uniqueId;
		url += "&actiontype=" + actionType;
		url += "&actiontime=" + actionTime;
		url += "&sourceinfo=" + sourceInfo;
		url += "&sig=" + signature;

		return urlRequest + url; 
	}

	/** Generator URL service for Action type = INSTALL 
	 * 
	 */
	protected String generateInstallURL()
	{
		actionTime = String.valueOf(System.currentTimeMillis());
		actionType = ACTION_INSTALL;

		// create new signature
		initSignature(); 

		// Generate format URL service
		String url = "";
		url += "partnerid=" + encodeValue(partnerId);
		url += "&appname=" + encodeValue(appName);
		url += "&appOS=" + appOS;
		url += "&appVersion=" + encodeValue(appVersion);
		url += "&uniqueid=" + uniqueId;
		url += "&actiontype=" + actionType;
		url += "&actiontime=" + actionTime;
		url += "&deviceinfo=" + deviceInfo;
		url += "&sig=" + signature;

		return urlRequest + url; 
	}

	/** Generator URL service for Action type = ACTIVE_APP 
	 * 
	 */
	protected String generateActiveAppURL()
	{
		actionTime = String.valueOf(System.currentTimeMillis());
		actionType = ACTION_ACTIVE_APP;

		// create new signature
		initSignature(); 
		// Generate format URL service
		String url = "";
		url += "partnerid=" + encodeValue(partnerId);
		url += "&appname=" + encodeValue(appName);
		url += "&appOS=" + appOS;
		url += "&appVersion=" + encodeValue(appVersion);
		url += "&uniqueid=" + uniqueId;
		url += "&actiontype=" + actionType;
		url += "&actiontime=" + actionTime;
		url += "&deviceinfo=" + deviceInfo;
		url += "&sig=" + signature;

		return urlRequest + url; 
	}

	/** Generator URL service for Action type = ALIVE  
	 * 
	 */
	protected String generateAliveURL()
	{
		actionTime = String.valueOf(System.currentTimeMillis());
		actionType = ACTION_ALIVE;

		// create new signature
		// ------------ Data To MD5---------------
		// PartnerID, String
		// AppName, String
		// ActionTime, String, last 6 character
		// ActionType, String
		// ----------------------------------------

		// process action time
		String aTime;
		if(this.actionTime.length() > 6 )
		{
			aTime = this.actionTime.substring(this.actionTime.length() - 6, this.actionTime.length());
		}
		else
		{
			aTime = this.actionTime;
		}

		// The alive signature leaves out uniqueId and is computed here instead of in
		// initSignature.
		String valueEncrypt = partnerId + appName + aTime + actionType;
		MessageDigest md5;
		try 
		{  
			md5 = MessageDigest.getInstance("MD5");  
			md5.update(valueEncrypt.getBytes("utf-8"));  
			byte[] digest = md5.digest();  
			StringBuilder md5Key = new StringBuilder();
			for (byte intVal : digest) 
			{  
				String hexStrVal = Integer.toHexString(intVal & 0xFF);  
				while (hexStrVal.length() < 2)
					hexStrVal = "0" + hexStrVal;  
				md5Key.append(hexStrVal); 
			}  
			signature = md5Key.toString(); 
		}
		catch(Exception e)
		{  
			signature = "md5_error_encrypt";
			Log.i(SDK_VERSION, "String-MD5 encrypt error");
		}  

		// Generate format URL service
		String url = "";
		url += "partnerid=" + encodeValue(partnerId);
		url += "&appname=" + encodeValue(appName);
		url += "&appOS=" + appOS;
		url += "&appVersion=" + encodeValue(appVersion);
		url += "&uniqueid=" + uniqueId;
		url += "&actiontype=" + actionType;
		url += "&actiontime=" + actionTime;
		url += "&SDKVersion=" + SDK_VERSION_SHORT;
		url += "&fps=" + 60;
		url += "&sig=" + signature;

		return urlRequest + url; 
	}

	/** Generator URL service for Action type = LOGIN  
	 * 
	 */
	protected String generateLoginURL()
	{
		actionTime = String.valueOf(System.currentTimeMillis());
		actionType = ACTION_LOGIN;

		// create new signature
		initSignature(); 

		// Generate format URL service
		String url = "";
		url += "partnerid=" + encodeValue(partnerId);
		url += "&appname=" + encodeValue(appName);
		url += "&appOS=" + appOS;
		url += "&appVersion=" + encodeValue(appVersion);
		url += "&uniqueid=" + uniqueId;
		url += "&actiontype=" + actionType;
		url += "&actiontime=" + actionTime;
		url += "&deviceinfo=" + deviceInfo;
		url += "&accountinfo=" + accountInfo;
		url += "&sig=" + signature;

		return urlRequest + url; 
	}

	/** Filter the string for deviceinfo/sourceinfo/accountinfo
	 * 
	 * @param value
	 * @return
	 */
	protected static String filterString(final String value)
	{
		String s = value;
		if(s != null)
		{
			try
			{
				String sFilter = "";
				for(int i=0;i<FILTER_STRING.length;i++)
				{
					sFilter = FILTER_STRING[i];
					// A single replace can create a new match, of this filter or an earlier one. For
					// example, "%5%7CCr" loses "%7C" and becomes "%5Cr", so after each removal the
					// scan starts again from the first filter until no occurrence is left. Raw
					// characters are removed before their encoded forms. A null value is returned
					// as null.
					while(s.indexOf(sFilter) > -1)
					{
						s = s.replace(sFilter, FILTER_REPLACE);
						i = -1;
					}
				}
			}
			catch(Exception ex)
			{
				s = value;
				Log.i(SDK_VERSION, "FilterString error !");
			}
		}
		return s;
	}
	
	/**
	 * Filter and encrypt string
	 */
	protected static String formatString(String value)
	{
		// null becomes "". The value is then filtered and UTF-8 URL-encoded, so the result can be
		// appended directly as a query value.
		String ret = null;
		if(value == null)
		{
			ret = "";
		}
		else
		{
			ret = value;
		}
		
		//
		try
		{
			ret = filterString(ret);
		}
		catch(Exception ex)
		{
			ret = "filter_" + ret;
		}
		
		//
		try
		{
			ret = URLEncoder.encode(ret, "utf-8");
		}
		catch(Exception ex)
		{
			ret = "exception_" + ret;
		}
		
		//
		return ret;
	}

	/**
	 * URL-encode a query value as it is, unfiltered, so the server reads back the value that was signed
	 */
	protected static String encodeValue(String value)
	{
		try
		{
			return URLEncoder.encode(String.valueOf(value), "utf-8");
		}
		catch(Exception ex)
		{
			return "exception_" + value;
		}
	}

	/**
	 * Escape backslashes and double quotes, so the value stays one JSON string
	 */
	protected static String escapeJson(String value)
	{
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/** Save source
	 * 
	 */
	protected void saveSource()
	{
		SharedPreferences sharedPref = _activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		//  
		editor.putString(KEY_SOURCE, sourceInfo);
		editor.commit();
	}

	/** Remove source cache
	 * 
	 */
	protected void removeSource()
	{
		SharedPreferences sharedPref = _activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		//  
		editor.remove(KEY_SOURCE);
		// The cached source is removed and the logged flag is set in one commit, so both change
		// together.
		editor.putBoolean(KEY_SOURCE_LOG, true);	// set flag = true for logged source
		editor.commit();
	}

	/** Check source is logged
	 * 
	 * @return
	 */
	protected boolean checkSoureLogged()
	{
		SharedPreferences sharedPref = _activity.getPreferences(Context.MODE_PRIVATE);
		// A missing key reads as false, so the source counts as unsent until removeSource runs.
		return sharedPref.getBoolean(KEY_SOURCE_LOG, false); 
	}

	/** Check this action open app is the first time
	 * 
	 * @return
	 */
	protected boolean checkFirstOpenApp()
	{
		SharedPreferences sharedPref = _activity.getPreferences(Context.MODE_PRIVATE);
		// A missing key reads as true, so a fresh install or a cleared cache counts as a first
		// open.
		return sharedPref.getBoolean(KEY_FIRST_OPEN, true); 
	}

	/** Set the first time index action = open app
	 * 
	 */
	protected void firstOpenSuccess()
	{
		SharedPreferences sharedPref = _activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		//  
		editor.putBoolean(KEY_FIRST_OPEN, false);
		editor.commit();
	}

	/** Call back result response from service
	 * 
	 * @param aType
	 * @param responseText
	 */
	protected void onResponseService(final String aType, final String responseText)
	{
		Log.i(SDK_VERSION, "onResponseService with action " + aType + " : " + responseText);

		//
		JSONObject obj = null;
		// 999 marks "no Result read". Only a response whose Result field parsed reaches the
		// branches below, whatever its value.
		int result = 999;	// init value, 999 = unknown result
		try 
		{
			obj = new JSONObject(responseText);
			result = Integer.valueOf(obj.getString("Result"));
		} 
		catch (JSONException e) 
		{
			obj = null;
		}

		// Any transport failure arrives here as "{}", which has no Result, so obj is null and
		// nothing changes. An INSTALL or SOURCE that never got a reply therefore stays pending and
		// is sent again on a later launch.
		if(obj != null && result != 999)
		{
			// INSTALL action only success one time for a device
			if(aType.equalsIgnoreCase(ACTION_INSTALL))
			{
				// Only Result 1 clears the first-open flag. Until the server confirms, every
				// sendLogOpenApp keeps sending INSTALL instead of ACTIVE.
				if(result == 1)
				{
					firstOpenSuccess();
				}
			}
			// LOGIN action, start send log alive each 2 minutes
			else if(aType.equalsIgnoreCase(ACTION_LOGIN))
			{
				// Any parsed LOGIN response starts the alive loop, not only Result 1. The Handler
				// is created inside this UI-thread Runnable, so it binds to the main looper and
				// the alive posts run there.
				_activity.runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						// This guard keeps repeated logins from starting a second loop. The flag
						// is never reset; the loop ends when initTracker replaces this instance
						// or the activity is destroyed.
						if(!_isStartAliveLog)
						{
							Log.i(SDK_VERSION, "start log alive");
							
							// init runneable and handler
							_runnableAlive = new Runnable() 
							{
								// The runnable reposts itself every TIME_REPEAT_LOG_ALIVE.
								// setEnableAlive(false) makes sendLogAlive do nothing, but the
								// loop keeps ticking.
								public void run() {
									if(_inst != GSNTracker.this || _activity.isDestroyed())
										return;
									// send log alive to service
									sendLogAlive();

									// set the next time
									_handlerAlive.postDelayed(_runnableAlive, TIME_REPEAT_LOG_ALIVE);
								}
							};
							_handlerAlive = new Handler();

							// start send log alive
							_isStartAliveLog = true;
							_handlerAlive.postDelayed(_runnableAlive, TIME_REPEAT_LOG_ALIVE);
						}
					} 
				});
			}
			else if(aType.equalsIgnoreCase(ACTION_SOURCE))
			{
				// Result 1 drops the cached source and sets the logged flag, so sendLogSource
				// never sends SOURCE again on this device until clearCache runs in test mode.
				if(result == 1)
				{
					removeSource();
				}
			}
		}
	}

	/** Get result response
	 * 
	 * @return
	 */
	protected int resultCodeResponse(final String responseText)
	{
		// Returns the parsed Result, or 0 when the field is missing or the text is not JSON.
		try 
		{
			JSONObject obj = new JSONObject(responseText);
			if(obj.has("Result"))
			{
				return Integer.valueOf(obj.getString("Result"));
			}
		} 
		catch (JSONException e) 
		{
			// ignore this exception
		}  
		return 0;
	}

	/** Clear cache source before testing
	 * 
	 */
	public static void clearCache()
	{
		// This only works in test mode. Removing all three keys makes the next launch behave like
		// a fresh install with no source.
		if(_inst._testSDK)
		{
			SharedPreferences sharedPref = _inst._activity.getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			//  
			editor.remove(KEY_SOURCE);
			editor.remove(KEY_FIRST_OPEN);
			editor.remove(KEY_SOURCE_LOG);
			editor.commit();
		}
	}
	
	/** Send track install service
	 * 
	 */
	private class TrackerServices extends AsyncTask<String, Void, String> 
	{
		/**
		 * The action type is kept on the task so onPostExecute can route the response. With a
		 * missing second param it stays "", which matches no branch in onResponseService.
		 */
		private String actionType = "";

		@Override
		protected String doInBackground(String... params) 
		{

			String url = "";
			try
			{
				// Missing params leave url as "" and actionType as "" rather than throwing here.
				url = params[0];
			}
			catch(Exception ex)
			{
				// ignore this exception
			}
			try
			{
				actionType = params[1];
			}
			catch(Exception ex)
			{
				actionType = "";
			}
			Log.i(SDK_VERSION, "TrackerService URL : " + url);

			// Create a new HttpGet object
			HttpGet request = new HttpGet(url);

			HttpClient httpClient = new DefaultHttpClient();

			String responseText;
			try 
			{
				// execute request
				HttpResponse resp = httpClient.execute(request);
				responseText = EntityUtils.toString(resp.getEntity());
			} 
			catch (Exception ex) 
			{
				Log.i(SDK_VERSION, "TrackerServices Error : " + ex.getMessage());
				// A network or read failure becomes "{}" so onResponseService still runs but takes
				// no action.
				responseText = "{}";
			}

			return responseText;
		}

		@Override
		protected void onPostExecute(String responseText) 
		{
			super.onPostExecute(responseText);
			// This runs on the UI thread and goes through the current _inst. If initTracker ran
			// again in the meantime, the result updates the new instance.
			_inst.onResponseService(actionType, responseText);
		}
	}
	
}
