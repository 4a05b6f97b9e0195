/*
 * Keeps the app's HTTP setup in static state: the hosts in use, the session id, and a key and iv
 * read lazily from QKJni. getBaseUrl, getRightUrl and getWebApiUrl turn a path into a full URL,
 * using the LAN, dev or cached test host while isRelease is true and the public hosts otherwise.
 * requestJson and requestWithSession post a JSON body through HttpClientUtil and log the reply.
 * The session variant also acts on the server's result code by re-logging in or kicking the user
 * out. refreshHostConfig first restores saved hosts, then hands a download of a remote JSON host
 * config to TaskExecutor and persists each changed host to UserPrefs.
 */
package unnamed;

import android.text.TextUtils;

import com.qk.jni.QKJni;
import com.qk.lib.common.BaseApplication;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager
{

	/**
	 * While true, the URL getters return the LAN, dev or cached hosts and getRightUrl may route
	 * paths to the mock server; when false, the public hosts below are used.
	 */
	public static boolean isRelease = true;
	/**
	 * Read only while isRelease; getRightUrl overwrites it from UserPrefs.getHttpXxMock (1 turns
	 * it on, 2 off, any other value keeps the current setting).
	 */
	public static boolean mockEnabled = true;
	/**
	 * Chooses which of the two remote host configs refreshHostConfig downloads.
	 */
	public static boolean isOverseas;

	/**
	 * Fallback for getBaseUrl while isRelease when no host has been cached with cacheUrl.
	 */
	public static String devAppUrl = "http://dev-app.videoapp.example/";
	public static String lanAppUrl = "http://192.168.20.143/";
	public static String lanApiUrl = "http://192.168.20.132:14001/";
	/** The web pages' host while isRelease when set (a tester's host); else the fixed hosts. */
	public static String lanWebUrl;

	/**
	 * Public hosts; refreshHostConfig replaces them from UserPrefs and from the remote config, and
	 * values from the remote config always end in a slash.
	 */
	public static String appUrl = "https://app.videoapp.example/";
	public static String webUrl = "https://www.videoapp.example/";
	/**
	 * Returned by getAppHost when isRelease is false; refreshHostConfig sets it together with
	 * appUrl, so the two stay equal after a refresh.
	 */
	public static String appUrlOverride = "https://app.videoapp.example/";

	public static String plugUrl = "https://plug.pluginhost.example/";
	public static String weiboUrl = "http://www.videoapp.example";

	public static String getAppUrl()
	{
		return appUrl;
	}

	public static String setAppUrlOverride(String appUrlOverride)
	{
		return HttpManager.appUrlOverride = appUrlOverride;
	}

	public static String encrypt(String rawData)
	{
		return CipherUtil.encrypt(rawData, getHttpKey(), getHttpIv());
	}

	public static String setAppUrl(String appUrl)
	{
		return HttpManager.appUrl = appUrl;
	}

	public static String getWebUrl()
	{
		return webUrl;
	}

	public static String setWebUrl(String webUrl)
	{
		return HttpManager.webUrl = webUrl;
	}

	public static String getPlugUrl()
	{
		return plugUrl;
	}
	public static String setPlugUrl(String plugUrl)
	{
		return HttpManager.plugUrl = plugUrl;
	}

	/**
	 * Filled on first use by getHttpKey and getHttpIv; while empty, each call tries QKJni again.
	 */
	public static String httpKey;
	public static String httpIv;

	/**
	 * While isRelease, the host stored by cacheUrl wins, else devAppUrl; otherwise appUrl.
	 * getRightUrl and getResourceUrl build their URLs on this value.
	 */
	public static String getBaseUrl()
	{
		if(isRelease)
		{
			String host = UserPrefs.getHttpHostXx();
			if(!TextUtils.isEmpty(host))
			{
				return host;
			}
			return devAppUrl;
		}

		return appUrl;
	}

	public static String getPlugHost()
	{
		if(isRelease)
		{
			return lanApiUrl;
		} else
		{
			return plugUrl;
		}
	}

	public static String getAppHost()
	{
		if(isRelease)
		{
			return lanAppUrl;
		} else
		{
			return appUrlOverride;
		}
	}

	/**
	 * While isRelease, lanWebUrl wins when set; otherwise isTestEnvironment chooses between the
	 * test and offline web paths. Outside isRelease the result is webUrl plus "jy/", so webUrl
	 * must end in a slash.
	 */
	public static String getWebApiUrl()
	{
		if(isRelease)
		{
			if(lanWebUrl != null)
				return lanWebUrl;
			if(isTestEnvironment())
				return "https://www.videoapp.example/jytest/";
			else
				return "https://www.videoapp.example/jyoff/";
		} else
		{
			return webUrl + "jy/";
		}
	}

	public static void cacheUrl(String baseUrl)
	{
		// Stores only while isRelease, which is the only case in which getBaseUrl reads the cached
		// host.
		if(isRelease)
		{
			UserPrefs.setHttpHostXx(baseUrl);
		}
	}

	public static String sessionId = "";

	public static void setSessionId(final String sessionId)
	{
		HttpManager.sessionId = sessionId;
		UserPrefs.setSession(sessionId);
	}

	/**
	 * An empty in-memory id is refilled from UserPrefs, so an id saved by setSessionId is still
	 * found after the static field is reset.
	 */
	public static String getSessionId()
	{
		if(TextUtils.isEmpty(sessionId))
		{
			sessionId = UserPrefs.getSession();

		}
		return sessionId;
	}

	public static String offlineCreatorPlanUrl = "http://www.videoapp.example/jyoff/app/creator_plan/index";
	public static String creatorPlanUrl = "http://www.videoapp.example/jy/app/creator_plan/index";

	/**
	 * Saved hosts are applied synchronously first, so URLs built right after this call already use
	 * them; the remote config handled in the Runnable may replace them afterwards.
	 */
	public static void refreshHostConfig()
	{
		String host = UserPrefs.getHttpHostXs();
		if(!TextUtils.isEmpty(host))
		{
			HttpManager.appUrl = host;
			HttpManager.appUrlOverride = host;
		}

		host = UserPrefs.getHttpWebXs();
		if(!TextUtils.isEmpty(host))
		{
			HttpManager.webUrl = host;
		}
		host = UserPrefs.getHttpPlugXs();
		if(!TextUtils.isEmpty(host))
		{
			HttpManager.plugUrl = host;
		}
		host = UserPrefs.getSinaRedirectUrl();
		if(!TextUtils.isEmpty(host))
		{
			HttpManager.weiboUrl = host;
		}

		TaskExecutor.executeTimed(new Runnable()
		{

			@Override
			public void run()
			{
				String jsonText;
				if(isOverseas)
					jsonText = HttpClientUtil.doGet(CipherUtil.decode("d4y0kAGvBY4KBNMim5NC9Layf4SJmZA5weY2mGHuuXYX5+IRt5YINf6VVDCZ8gRylx/4RKHamwO1GKpTjEon7w=="), null,
							0);
				else
					jsonText = HttpClientUtil.doGet(CipherUtil.decode("aHR0cHM6Ly9qaXlvLW1haW4ub3NzLWNuLWhhbmd6aG91LmFsaXl1bmNzLmNvbS9pb3NfdXJsLmpwZw=="),
							null, 0);
				LogUtil2.info("HttpManager", "updateHost:" + jsonText);
				if(!TextUtils.isEmpty(jsonText))
				{
					try
					{
						// Each of the four keys is handled alike: an empty value is skipped, a
						// trailing slash is added, and only a value that differs from the current
						// one is set and saved. A reply that is not valid JSON is ignored and
						// leaves every host unchanged.
						JSONObject dt = new JSONObject(jsonText);
						String newUrl = dt.optString("app.url");
						LogUtil2.info("HttpManager", "updateHost app.url:" + newUrl);
						if(!TextUtils.isEmpty(newUrl))
						{
							// A host given without a trailing slash gets one, so comparing it with
							// the stored URL and appending paths such as "right/" both work.
							if(!newUrl.endsWith("/"))
								newUrl += "/";
							if(!newUrl.equals(getAppUrl()))
							{
								setAppUrl(newUrl);
								setAppUrlOverride(newUrl);
								UserPrefs.setHttpHostXs(newUrl);
							}
						}
						newUrl = dt.optString("web.url");
						LogUtil2.info("HttpManager", "updateHost web.url:" + newUrl);

						if(!TextUtils.isEmpty(newUrl))
						{
							if(!newUrl.endsWith("/"))
								newUrl += "/";

							if(!newUrl.equals(getWebUrl()))
							{
								setWebUrl(newUrl);
								UserPrefs.setHttpWebXs(newUrl);
							}

						}
						newUrl = dt.optString("update.url");
						LogUtil2.info("HttpManager", "updateHost update.url:" + newUrl);
						if(!TextUtils.isEmpty(newUrl))
						{
							if(!newUrl.endsWith("/"))
								newUrl += "/";
							if(!newUrl.equals(getPlugUrl()))
							{
								setPlugUrl(newUrl);
								UserPrefs.setHttpPlugXs(newUrl);
							}
						}

						newUrl = dt.optString("weibo.url");
						LogUtil2.info("HttpManager", "updateHost weibo.url:" + newUrl);
						if(!TextUtils.isEmpty(newUrl))
						{
							if(!newUrl.endsWith("/"))
								newUrl += "/";
							if(!newUrl.equals(HttpManager.weiboUrl))
							{
								weiboUrl = newUrl;
								UserPrefs.setSinaRedirectUrl(newUrl);
							}
						}
					} catch(JSONException e)
					{
					}
				}
			}
		});
	}

	/**
	 * False whenever isRelease is false. Otherwise it is true when getBaseUrl's host contains
	 * ".143" or "test-app".
	 */
	public static boolean isTestEnvironment()
	{
		boolean isTest = false;
		if(isRelease)
		{
			String baseUrl = getBaseUrl();
			if(baseUrl.contains(".143") || baseUrl.contains("test-app"))
			{
				isTest = true;
			}
		}
		return isTest;
	}

	/**
	 * Builds {"version": {cv, ct = 2, channel, bid, did}}. If a put throws, "version" is never
	 * attached and an empty object is returned.
	 */
	public static JSONObject buildVersionParams()
	{
		JSONObject obj = new JSONObject();
		JSONObject versionObject = new JSONObject();

		try
		{
			versionObject.put("cv", DeviceInfo.versionName);
			versionObject.put("ct", 2);
			versionObject.put("channel", DebugFlags.getChannel());
			versionObject.put("bid", BaseApplication.getAppPackageName());
			versionObject.put("did", DeviceInfo.getDeviceId());
			obj.put("version", versionObject);
		} catch(JSONException e)
		{
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Any failure, including null or non-JSON text, yields an empty JSONObject rather than an
	 * exception.
	 */
	public static JSONObject parseJsonObject(String result)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			return extractData(jsonObject);
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		return new JSONObject();
	}

	public static String getRightUrl(String accessPath)
	{
		if(isRelease)
		{
			// The preference is read on every call, so a change applies to the next request.
			switch(UserPrefs.getHttpXxMock())
			{
			case 1:
				mockEnabled = true;
				break;
			case 2:
				mockEnabled = false;
				break;
			}

			// Only an exact match of accessPath against an entry of ApiRequests.EMPTY_ARRAY goes
			// to the mock server; every other path becomes getBaseUrl() + "right/" + accessPath.
			if(mockEnabled)
			{
				boolean isMock = false;
				for(String path : ApiRequests.EMPTY_ARRAY)
				{
					if(accessPath.equals(path))
					{
						isMock = true;
						break;
					}
				}
				if(isMock)
					return " http://192.168.20.135:7300/mock/5de5d11942d9a3044584d45a/right/" + accessPath;
			}
		}
		return getBaseUrl() + "right/" + accessPath;
	}

	/**
	 * A string "data" is passed through encrypt and parsed as JSON; any other value is cast to
	 * JSONObject and returned. A missing "data" or a JSON error gives an empty object.
	 */
	public static JSONObject extractData(JSONObject jsonObject)
	{
		if(jsonObject.has("data"))
		{
			try
			{
				Object object = jsonObject.get("data");
				if(object instanceof String)
				{
					String fn = (String) object;
					JSONObject ejo = new JSONObject(encrypt(fn));
					return ejo;
				} else
				{
					return (JSONObject) object;
				}
			} catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		return new JSONObject();
	}

	public static String requestJson(String accessPath, JSONObject jsonObject)
	{
		String url = getRightUrl(accessPath);
		String jsonText = jsonObject.toString();
		LogUtil2.info("HttpManager", url + "request:" + jsonText);
		String ret = HttpClientUtil.doPostJson(url, jsonText, null, 0);
		logResponse(url, ret);
		return ret;
	}

	/**
	 * Posts with the current session id. Except for "user/logout", result code -1 leads to up to
	 * three autoLogin attempts when the user is logged in, and one resend after a success; -2 and
	 * -3 kick the user out with their own code and message.
	 */
	public static String requestWithSession(String accessPath, JSONObject jsonObject)
	{
		String url = getRightUrl(accessPath);
		String jsonText = jsonObject.toString();

		LogUtil2.info("HttpManager", url + "request:" + jsonText);
		String ret = HttpClientUtil.doPostJson(url, jsonText, getSessionId(), 0);
		logResponse(url, ret);

		if(accessPath.equals("user/logout"))
		{
			return ret;
		} else
		{
			int resultCode = CommonHttpManager.getResultCode(ret);
			switch(resultCode)
			{
			case -1:
			{
				LogUtil2.info("HttpManager", "session 过期");
				if(AppActions.isLoggedIn())
				{
					LogUtil2.info("HttpManager", "session 过期后自动登陆");
					boolean success = false;
					// up to three automatic re-login attempts
					for(int i = 0; i < 3; i++)
					{
						if(LoginManager.getInstance().autoLogin())
						{
							success = true;
							// The TCP link is closed and reconnected after a successful re-login,
							// unless TcpClientHandler reports an authentication in progress.
							if(!TcpClientHandler.authPending.get())
							{
								LogUtil2.info("HttpManager", "close by session expired");
								TcpManager.close(7);
								TcpManager.connectNow(BaseApplication.appContext);
							}
							break;
						}
					}
					if(success)
					{
						// The resend reads the sessionId field directly instead of calling
						// getSessionId(). Its body is built by buildRequestBody, which uses the
						// URL passed here only for logging. This reply replaces ret without being
						// logged.
						ret = HttpClientUtil.doPostJson(url, buildRequestBody(url, jsonObject), sessionId, 0);
					} else
					{
						AppActions.kickOutRelogin(6, "登录过期，请重新登录");
					}

				}

				break;
			}
			case -2:
				AppActions.kickOutRelogin(5, "账号被封");
				break;
			case -3:
				AppActions.kickOutRelogin(4, "其他设备登录");
				break;
			default:
				break;
			}
		}

		return ret;
	}

	/**
	 * Any Throwable from QKJni, a missing native library included, leaves the iv empty, and the
	 * next call tries again.
	 */
	public static String getHttpIv()
	{
		if(TextUtils.isEmpty(httpIv))
		{
			try
			{
				QKJni qkj = new QKJni();
				httpIv = qkj.getIvOfHttp();
			} catch(Throwable e)
			{
				// without the QKJni library there is no iv: the request goes out without it
				httpIv = "";
			}
		}
		return httpIv;
	}

	/**
	 * Same lazy pattern as getHttpIv, but the native value is passed through CipherUtil.decode
	 * before it is stored.
	 */
	public static String getHttpKey()
	{
		if(TextUtils.isEmpty(httpKey))
		{
			try
			{
				QKJni qkj = new QKJni();
				httpKey = CipherUtil.decode(qkj.getKeyOfHttp());
			} catch(Throwable e)
			{
				// without the QKJni library there is no key: the request goes out without it
				httpKey = "";
			}
		}
		return httpKey;
	}

	/**
	 * Files starting with "app" are web pages under getWebApiUrl; all others resolve under the
	 * base URL's "right/". A null or empty file gives "".
	 */
	public static String getResourceUrl(String file)
	{
		if(TextUtils.isEmpty(file))
		{
			return "";
		}
		if(file.startsWith("app"))
		{
			return getWebApiUrl() + file;
		} else
		{
			return getBaseUrl() + "right/" + file;
		}
	}

	public static String buildUrl(String file)
	{
		return getResourceUrl(file);
	}

	public static JSONObject getJson(String result)
	{
		return parseJsonObject(result);
	}

	public static String decrypt(String rawData)
	{
		return CipherUtil.decrypt(rawData, getHttpKey(), getHttpIv());
	}

	/**
	 * Works on a copy parsed from the JSON text. Top-level non-null values that are neither
	 * objects nor arrays are sorted by key and concatenated as key=value with no separator,
	 * booleans as 1 or 0, between a leading and a trailing "secret_key=" + key. The MD5 of that
	 * string is the result. Example: {"t":5,"a":true} with key K gives
	 * secret_key=Ka=1t=5secret_key=K.
	 */
	public static String buildSign(JSONObject jsonObject, String key)
	{
		try
		{
			jsonObject = new JSONObject(jsonObject.toString());
		} catch(JSONException e)
		{
			e.printStackTrace();
		}
		Iterator<String> itor;
		SortedMap<String, Object> pm = new TreeMap<String, Object>();
		// only plain values take part in the signature, sorted by key
		for(itor = jsonObject.keys(); itor.hasNext();)
		{
			String key1 = itor.next();
			Object value = jsonObject.opt(key1);
			if(value != null && (!(value instanceof JSONObject)) && (!(value instanceof JSONArray)))
			{
				pm.put(key1, value);
			}
		}

		Iterator<Map.Entry<String, Object>> it = pm.entrySet().iterator();
		StringBuffer sb = new StringBuffer();
		sb.append("secret_key=" + key);
		while(it.hasNext())
		{
			Map.Entry<String, Object> entry = it.next();
			Object pKey = entry.getKey();
			Object pValue = entry.getValue();
			if(pValue instanceof Boolean)
			{
				sb.append(pKey + "=" + ((Boolean) pValue ? 1 : 0));
			} else
			{
				sb.append(pKey + "=" + pValue);
			}
		}
		sb.append("secret_key=" + key);
		String signSource = sb.toString();

		String as = Md5Util.md5(signSource);
		return as;
	}

	/**
	 * Mutates request: "t" is added, then "sign" is computed over the fields and added afterwards,
	 * so the signature never covers itself. The JSON text goes through decrypt() and is wrapped as
	 * {"param": ...}; if wrapping fails, the bare transformed text is returned.
	 */
	public static String buildRequestBody(final String accessPath, JSONObject request)
	{
		try
		{
			request.put("t", AppPaths.getTimestamp());
			String jsign = buildSign(request, getHttpKey());
			request.put("sign", jsign);
		} catch(JSONException e)
		{
			e.printStackTrace();
		}
		if(DebugFlags.enabled)
		{
			LogUtil2.info("HttpManager", accessPath + " request:\n" + request.toString());
		}

		String encryptString = decrypt(request.toString());
		String jsonText = encryptString;

		try
		{
			JSONObject jo2 = new JSONObject();
			jo2.put("param", encryptString);
			jsonText = jo2.toString();
		} catch(JSONException e)
		{
			e.printStackTrace();
		}
		return jsonText;
	}

	public static void logResponse(String url, String ret)
	{
		// Logging runs only when DebugFlags.enabled. A string "data" is passed through encrypt and
		// shown as JSON; any other reply is logged as received.
		if(!DebugFlags.enabled)
		{
			return;
		}
		boolean parsed = false;
		JSONObject jsonObject = null;
		if(!TextUtils.isEmpty(ret))
		{
			try
			{
				jsonObject = new JSONObject(ret);
				Object fo = jsonObject.opt("data");
				if(fo != null)
				{
					if(fo instanceof String)
					{
						String fn = (String) fo;
						jsonObject.put("data", new JSONObject(encrypt(fn)));
						parsed = true;
					}
				}
			} catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		// parsed becomes true only after jsonObject has been built, so toString is called only on
		// a built object.
		LogUtil2.info("HttpManager", url + " result:" + (parsed ? jsonObject.toString() : ret));
	}

}
