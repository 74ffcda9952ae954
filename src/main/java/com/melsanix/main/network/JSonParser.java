/*
 * Fetches JSON from the market server over HTTP and turns it into the app's model objects. It also
 * posts user data such as feedback, comments, logins, update checks and lottery claims. Read-only
 * requests go through getContent, a GET that accepts gzip, while posted requests go through
 * getWebJsonContent, which gzips a JSON body and sends it as POST. Most parsers then require a
 * top-level "ret" equal to "0" and map each element of an array such as "res" with Gson, skipping
 * elements that fail. Depending on the method, failures reach callers as a NetworkException, as a
 * ServiceException carrying the parse error's message, or as a null or false result.
 */
package com.melsanix.main.network;

import android.content.Context;
import android.util.Log;

import com.melsanix.main.R;
import com.melsanix.main.interfaces.NetworkStatusCallback;
import com.melsanix.main.pojo.ActivitiesEvent;
import com.melsanix.main.pojo.ActivitiesEventDetail;
import com.melsanix.main.pojo.Ads;
import com.melsanix.main.pojo.App;
import com.melsanix.main.pojo.AppDetail;
import com.melsanix.main.pojo.Category;
import com.melsanix.main.pojo.ClaimPrizeAddress;
import com.melsanix.main.pojo.Comment;
import com.melsanix.main.pojo.CreditInfo;
import com.melsanix.main.pojo.CreditRule;
import com.melsanix.main.pojo.EvaluationDetail;
import com.melsanix.main.pojo.Integral;
import com.melsanix.main.pojo.Lottery;
import com.melsanix.main.pojo.NoticeInfo;
import com.melsanix.main.pojo.Prize;
import com.melsanix.main.pojo.RaffleTicket;
import com.melsanix.main.pojo.RecommendedItem;
import com.melsanix.main.pojo.SearchKeyWord;
import com.melsanix.main.pojo.Topic;
import com.melsanix.main.pojo.UpdateInfo;
import com.melsanix.main.pojo.UserAccount;
import com.melsanix.main.pojo.UserAction;
import com.melsanix.main.pojo.UserInfo;
import com.melsanix.main.pojo.UserLoginResult;
import com.melsanix.main.pojo.UserSession;
import com.melsanix.main.pojo.WinPrizeInfo;
import com.melsanix.main.pojo.WinningResult;
import com.melsanix.main.util.HoLog;
import com.melsanix.main.util.Singletons;
import com.melsanix.main.util.Util;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static, and each call builds its own connection, Gson instance and result; the
 * only shared state is the public thread flag.
 */
public class JSonParser {

	private static final String TAG = JSonParser.class.getName();

	/**
	 * Values meant for ThreadState; this class only defines them and sets the starting value.
	 */
	public static int CANCEL_THREAD = 1;
	public static int DOWNLOAD_THREAD = 2;

	/**
	 * Public, static and writable, so one value is shared by every caller in the process; it
	 * starts as DOWNLOAD_THREAD, which is 2.
	 */
	public static int ThreadState = DOWNLOAD_THREAD;


	/**
	 * Loads the recommended feed and wraps each entry in a RecommendedItem whose item type copies
	 * the entry's "rectype": 1 app, 2 topic, 3 category, 4 lottery, 5 activity. Returns null when
	 * "ret" is not "0". Any other top-level parse failure becomes a ServiceException.
	 */
	public static List<RecommendedItem> getRecommenedItemList(String url, Context ctx) throws ServiceException, NetworkException {
		List<RecommendedItem> list = new ArrayList<RecommendedItem>();
		if (null == list) {
			list = null;
			return list;
		}

		// getContent runs before the try, so its NetworkException reaches the caller directly
		// without passing through the catch below.
		String json = getContent(url, ctx);

		try {
			JSONObject jsonObject = new JSONObject(json);

			// "ret" is compared as text after toString, so a numeric 0 and the string "0" both
			// pass.
			if (!jsonObject.get("ret").toString().equals("0")) {
				return null;
			}

			JSONArray jsonArray = jsonObject.getJSONArray("res");
			System.out.println(jsonArray);

			Gson gson = new Gson();

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject item = jsonArray.getJSONObject(i);

				try {

					com.melsanix.main.util.HoLog.i("lkl", "item.getString(rectype) " + item.getString("rectype"));
					// Each branch parses "rectype" from text again. A value outside 1 to 5 adds
					// nothing, and a non-numeric one throws inside the per-item try, so only that
					// entry is dropped. Example: {"rectype":"3",...} becomes an item of type 3
					// whose Category is mapped from the whole entry.
					if (Integer.valueOf(item.getString("rectype")) == 1) {
						RecommendedItem recitem = new RecommendedItem();
						recitem.setItemType(1);
						// Gson maps the entire entry object, so the model's field names must match
						// the server's keys for values to be filled.
						App app = gson.fromJson(item.toString(), App.class);
						recitem.setApp(app);
						list.add(recitem);
					} else if (Integer.valueOf(item.getString("rectype")) == 2) {
						RecommendedItem recitem = new RecommendedItem();
						recitem.setItemType(2);
						Topic mtopic = gson.fromJson(item.toString(), Topic.class);
						recitem.setTopic(mtopic);
						list.add(recitem);
					} else if (Integer.valueOf(item.getString("rectype")) == 3) {
						RecommendedItem recitem = new RecommendedItem();
						recitem.setItemType(3);
						Category mcat = gson.fromJson(item.toString(), Category.class);
						recitem.setCategory(mcat);
						list.add(recitem);
					} else if (Integer.valueOf(item.getString("rectype")) == 4) {
						RecommendedItem recitem = new RecommendedItem();
						recitem.setItemType(4);
						Lottery lottery = gson.fromJson(item.toString(), Lottery.class);
						recitem.setLottery(lottery);
						list.add(recitem);
					} else if (Integer.valueOf(item.getString("rectype")) == 5) {
						com.melsanix.main.util.HoLog.i("lkl", "活动数据************");
						RecommendedItem recitem = new RecommendedItem();
						recitem.setItemType(5);
						ActivitiesEvent mcat = gson.fromJson(item.toString(), ActivitiesEvent.class);
						recitem.setActivity(mcat);
						list.add(recitem);
					}

				} catch (Exception exp) {
					exp.printStackTrace();
					continue;
				}
			}

		} catch (Exception exp) {
			exp.printStackTrace();
			// NetworkException is rethrown unchanged so callers can tell connectivity problems
			// from bad data; anything else is reduced to a ServiceException that keeps only the
			// message.
			if (exp instanceof NetworkException) {
				throw (NetworkException) exp;
			} else {
				throw new ServiceException(exp.getMessage());
			}
		} finally {
		}
		if (null == list) {
			return null;
		}
		com.melsanix.main.util.HoLog.i("lkl", "Jsonparsor返回前的list长度=" + list.size());
		return list;
	}

	/**
	 * Builds the banner list from the ad feed. The Ads type codes differ from the entry's rectype:
	 * rectype 1 gives type 3 (app), 2 gives 4 (topic), 3 gives 5 (category), 4 gives 7, and 5
	 * gives 6 (activity).
	 */
	public static List<Ads> getAdList(String url, Context ctx) throws ServiceException, NetworkException {
		HoLog.i(TAG, "start get ad list from server");
		List<Ads> list = new ArrayList<Ads>();
		if (null == list) {
			list = null;
			return list;
		}
		String json = getContent(url, ctx);
		HoLog.i(TAG, "end get ads list from server");

		try {
			HoLog.i(TAG, "start parse json");
			JSONObject jsonObject = new JSONObject(json);

			if (!jsonObject.get("ret").toString().equals("0")) {
				list = null;
				return list;
			}

			HoLog.i(TAG, "get prdinfo array from json");
			JSONArray jsonArray = jsonObject.getJSONArray("res");

			HoLog.i(TAG, "malloc gson");
			Gson gson = new Gson();

			for (int i = 0; i < jsonArray.length(); i++) {
				HoLog.i(TAG, "get json object [" + i + "]");
				JSONObject item = jsonArray.getJSONObject(i);
				HoLog.e("JSON", "get json object =" + item.toString());
				try {
					com.melsanix.main.util.HoLog.i("JSON*********", "rectype= "
							+ Integer.valueOf(item.getString("rectype")));

					if (Integer.valueOf(item.getString("rectype")) == 1) {
						Ads ads = new Ads();
						ads.setType(3);
						App app = gson.fromJson(item.toString(), App.class);
						// App and topic entries take their picture and title from the mapped
						// model: picurl and rn for apps, icon and tn for topics. A null model adds
						// nothing.
						if (null != app) {
							ads.setPicurl(app.getPicurl());
							ads.setTitle(app.getRn());
							ads.setApp(app);
							list.add(ads);
						}
					} else if (Integer.valueOf(item.getString("rectype")) == 2) {
						Ads ads = new Ads();
						ads.setType(4);
						Topic topic = gson.fromJson(item.toString(), Topic.class);
						if (null != topic) {
							ads.setPicurl(topic.getIcon());
							ads.setTitle(topic.getTn());
							ads.setTopic(topic);
							list.add(ads);
						}
					} else if (Integer.valueOf(item.getString("rectype")) == 3) {
						Ads ads = new Ads();
						ads.setType(5);
						Category cat = gson.fromJson(item.toString(), Category.class);
						ads.setCategory(cat);
						list.add(ads);
					} else if (Integer.valueOf(item.getString("rectype")) == 4) {
						// Rectype 4 entries are not mapped to a model. Only "icon" and "title" are
						// read straight from the JSON, and a missing key throws, which drops just
						// this entry.
						Ads ads = new Ads();
						ads.setPicurl(item.getString("icon"));
						ads.setTitle(item.getString("title"));
						ads.setType(7);
						list.add(ads);
					} else if (Integer.valueOf(item.getString("rectype")) == 5) {
						Ads ads = new Ads();
						ads.setType(6);
						ActivitiesEvent act = gson.fromJson(item.toString(), ActivitiesEvent.class);
						HoLog.i(TAG, act.toString());
						ads.setAct(act);
						list.add(ads);
					}
				} catch (Exception exp) {
					exp.printStackTrace();
					continue;
				} finally {
				}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			if (exp instanceof NetworkException) {
				throw (NetworkException) exp;
			} else {
				throw new ServiceException(exp.getMessage());
			}
		} finally {
		}
		if (null == list) {
			return null;
		} else {
			return list;
		}
	}

	/**
	 * Maps every element of "res" to an App, with the same ret check and per-entry skipping as the
	 * other feed loaders.
	 */
	public static List<App> getAppList(String url, Context ctx) throws ServiceException, NetworkException {
		HoLog.i(TAG, "start get app list from server");
		List<App> list = new ArrayList<App>();
		if (null == list) {
			list = null;
			return list;
		}
		String json = getContent(url, ctx);
		HoLog.i(TAG, "end get app list from server");

		try {
			HoLog.i(TAG, "start parse json");
			JSONObject jsonObject = new JSONObject(json);

			if (!jsonObject.get("ret").toString().equals("0")) {
				list = null;
				return list;
			}

			HoLog.i(TAG, "get prdinfo array from json");
			JSONArray jsonArray = jsonObject.getJSONArray("res");

			HoLog.i(TAG, "malloc gson");
			Gson gson = new Gson();

			for (int i = 0; i < jsonArray.length(); i++) {
				HoLog.i(TAG, "get json object [" + i + "]");
				JSONObject item = jsonArray.getJSONObject(i);
				HoLog.e("JSON", "get json object =" + item.toString());

				try {
					HoLog.i(TAG, "get app from gson");
					App app = gson.fromJson(item.toString(), App.class);
					HoLog.i(TAG, app.toString());
					list.add(app);
				} catch (Exception exp) {
					exp.printStackTrace();
					continue;
				} finally {
				}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			if (exp instanceof NetworkException) {
				throw (NetworkException) exp;
			} else {
				throw new ServiceException(exp.getMessage());
			}
		} finally {
		}
		if (null == list) {
			return null;
		} else {
			return list;
		}
	}

	/**
	 * Same as getAppList, except that the apps come from the "cs" array rather than "res".
	 */
	public static List<App> getCsAppList(String url, Context ctx) throws ServiceException, NetworkException {
		HoLog.i(TAG, "start get CSapp list from server");
		List<App> list = new ArrayList<App>();
		if (null == list) {
			list = null;
			return list;
		}
		String json = getContent(url, ctx);
		HoLog.i(TAG, "end get CSapp list from server");

		try {
			HoLog.i(TAG, "start parse json");
			JSONObject jsonObject = new JSONObject(json);

			if (!jsonObject.get("ret").toString().equals("0")) {
				list = null;
				return list;
			}

			HoLog.i(TAG, "get prdinfo array from json");
			JSONArray jsonArray = jsonObject.getJSONArray("cs");

			HoLog.i(TAG, "malloc gson");
			Gson gson = new Gson();

			for (int i = 0; i < jsonArray.length(); i++) {
				HoLog.i(TAG, "get json object [" + i + "]");
				JSONObject item = jsonArray.getJSONObject(i);
				HoLog.e("JSON", "get json object =" + item.toString());

				try {
					HoLog.i(TAG, "get app from gson");
					App app = gson.fromJson(item.toString(), App.class);
					HoLog.i(TAG, app.toString());
					list.add(app);
				} catch (Exception exp) {
					exp.printStackTrace();
					continue;
				} finally {
				}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			if (exp instanceof NetworkException) {
				throw (NetworkException) exp;
			} else {
				throw new ServiceException(exp.getMessage());
			}
		} finally {
		}
		if (null == list) {
			return null;
		} else {
			return list;
		}
	}

	/**
	 * Reads one evaluation. The first element of "cs" supplies "ec", and the first element of that
	 * element's own "res" array supplies the app fields. Every key is required: getInt or
	 * getString on an absent key, or an empty array, throws, and the call ends in ServiceException
	 * instead of returning a partly filled object.
	 */
	public static EvaluationDetail getEvaluationDetail(String url, Context ctx) throws ServiceException, NetworkException {
		HoLog.i(TAG, "start get EvaluationDetail from server");
		String json = getContent(url, ctx);
		HoLog.i(TAG, "end get EvaluationDetail list from server");

		try {
			HoLog.i(TAG, "start parse json");
			JSONObject jsonObject = new JSONObject(json);

			if (!jsonObject.get("ret").toString().equals("0")) {
				return null;
			}

			HoLog.i(TAG, "get res array from json");
			// Only index 0 is read; further elements of either array are ignored.
			JSONObject item = jsonObject.getJSONArray("cs").getJSONObject(0);
			EvaluationDetail evaluationApp = new EvaluationDetail();
			if (null == evaluationApp) {
				return null;
			}
			evaluationApp.setEc(item.getString("ec"));
			JSONObject subItem = item.getJSONArray("res").getJSONObject(0);
			evaluationApp.setRtype(subItem.getInt("rtype"));
			evaluationApp.setAid(subItem.getInt("aid"));
			evaluationApp.setRn(subItem.getString("rn"));
			evaluationApp.setRurl(subItem.getString("rurl"));
			evaluationApp.setRsize(subItem.getString("rsize"));
			evaluationApp.setRcn(subItem.getString("rcn"));
			evaluationApp.setIcon(subItem.getString("icon"));
			evaluationApp.setProvider(subItem.getString("provider"));
			evaluationApp.setDcount(subItem.getInt("dcount"));
			evaluationApp.setVcode(subItem.getInt("vcode"));
			evaluationApp.setVname(subItem.getString("vname"));
			evaluationApp.setEname(subItem.getString("ename"));
			evaluationApp.setEpic(subItem.getString("epic"));

			return evaluationApp;
		} catch (Exception exp) {
			exp.printStackTrace();
			if (exp instanceof NetworkException) {
				throw (NetworkException) exp;
			} else {
				throw new ServiceException(exp.getMessage());
			}
		} finally {
		}
	}

	/**
	 * Maps each element of "res" to an ActivitiesEvent. Returns null on a non-zero "ret" and skips
	 * elements that fail to map.
	 */
	public static List<ActivitiesEvent> getActivitiesEventList(String url, Context ctx) throws ServiceException, NetworkException {
		HoLog.i(TAG, "start get ActivitiesEvent list from server");
		List<ActivitiesEvent> list = new ArrayList<ActivitiesEvent>();
		if (null == list) {
			list = null;
			return list;
		}
		String json = getContent(url, ctx);
		HoLog.i(TAG, "end get ActivitiesEvent list from server");

		try {
			HoLog.i(TAG, "start parse json");
			JSONObject jsonObject = new JSONObject(json);

			if (!jsonObject.get("ret").toString().equals("0")) {
				list = null;
				return list;
			}

			HoLog.i(TAG, "get res array from json");
			JSONArray jsonArray = jsonObject.getJSONArray("res");

			HoLog.i(TAG, "malloc gson");
			Gson gson = new Gson();

			for (int i = 0; i < jsonArray.length(); i++) {
				HoLog.i(TAG, "get json object [" + i + "]");
				JSONObject item = jsonArray.getJSONObject(i);
				HoLog.e("JSON", "get json object =" + item.toString());

				try {
					HoLog.i(TAG, "get act from gson");
					ActivitiesEvent act = gson.fromJson(item.toString(), ActivitiesEvent.class);
					HoLog.i(TAG, act.toString());
					list.add(act);
				} catch (Exception exp) {
					exp.printStackTrace();
					continue;
				} finally {
				}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			if (exp instanceof NetworkException) {
				throw (NetworkException) exp;
			} else {
				throw new ServiceException(exp.getMessage());
			}
		} finally {
		}
		if (null == list) {
			return null;
		} else {
			return list;
		}
	}

	/**
	 * Maps the whole top-level reply into an ActivitiesEventDetail, rather than an element of an
	 * array.
	 */
	public static ActivitiesEventDetail getActivitiesEventDetail(String url, int actid, Context ctx) throws ServiceException, NetworkException {
		HoLog.i(TAG, "start get ActivitiesEventDetail from server");
		String json = getContent(url, ctx);
		HoLog.i(TAG, "end get ActivitiesEventDetail from server");

		try {
			HoLog.i(TAG, "start parse json");
			JSONObject jsonObject = new JSONObject(json);
			ActivitiesEventDetail actdetail;

			if (!jsonObject.get("ret").toString().equals("0")) {
				actdetail = null;
				return actdetail;
			}

			Gson gson = new Gson();
			HoLog.i(TAG, "get act from gson");
			actdetail = gson.fromJson(jsonObject.toString(), ActivitiesEventDetail.class);
			HoLog.i(TAG, actdetail.toString());
			if (null != actdetail) {
				// The actid comes from the argument and overwrites any value Gson set, so the
				// detail stays tied to the activity the caller asked for.
				actdetail.setActid(actid);
				return actdetail;
			}

			return null;

		} catch (Exception exp) {
			exp.printStackTrace();
			if (exp instanceof NetworkException) {
				throw (NetworkException) exp;
			} else {
				throw new ServiceException(exp.getMessage());
			}
		} finally {
		}
	}

	/**
	 * Returns the detail mapped from the first element of "res"; an empty array throws and
	 * surfaces as ServiceException.
	 */
	public static AppDetail getAppDetail(String url, Context ctx) throws ServiceException, NetworkException {
		HoLog.i(TAG, "start get AppDetail from server");
		String json = getContent(url, ctx);
		HoLog.i(TAG, "end get app list from server");

		try {
			HoLog.i(TAG, "start parse json");
			JSONObject jsonObject = new JSONObject(json);
			AppDetail app;

			if (!jsonObject.get("ret").toString().equals("0")) {
				app = null;
				return app;
			}

			HoLog.i(TAG, "get res array from json");
			JSONArray jsonArray = jsonObject.getJSONArray("res");

			HoLog.i(TAG, "malloc gson");
			Gson gson = new Gson();

			JSONObject item = jsonArray.getJSONObject(0);
			HoLog.e("JSON", "get json object =" + item.toString());
			HoLog.i(TAG, "get app from gson");
			app = gson.fromJson(item.toString(), AppDetail.class);
			HoLog.i(TAG, app.toString());
			if (null != app) {
				return app;
			} else {
				return null;
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			if (exp instanceof NetworkException) {
				throw (NetworkException) exp;
			} else {
				throw new ServiceException(exp.getMessage());
			}
		} finally {
		}
	}

	/**
	 * Unlike the feeds above, this loader does not check "ret" and has no per-item catch. A
	 * missing "res" or one bad element fails the whole call with a ServiceException.
	 */
	public static List<Category> getCategoryList(String url, Context ctx) throws ServiceException, NetworkException {
		List<Category> list = new ArrayList<Category>();
		if (null == list) {
			list = null;
			return list;
		}
		String json = getContent(url, ctx);
		try {
			JSONArray jsonArray = new JSONObject(json).getJSONArray("res");

			Gson gson = new Gson();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				Category category = gson.fromJson(item.toString(), Category.class);
				HoLog.i(TAG, category.toString());
				list.add(category);
			}

		} catch (Exception exp) {
			exp.printStackTrace();
			if (exp instanceof NetworkException) {
				throw (NetworkException) exp;
			} else {
				throw new ServiceException(exp.getMessage());
			}
		} finally {
		}
		if (null == list) {
			return null;
		} else {
			return list;
		}
	}

	/**
	 * Uses the same strict pattern as getCategoryList for topics: there is no "ret" check, and one
	 * bad element fails the whole call.
	 */
	public static List<Topic> getTopicList(String url, Context ctx) throws ServiceException, NetworkException {
		List<Topic> list = new ArrayList<Topic>();
		if (null == list) {
			list = null;
			return list;
		}
		String json = getContent(url, ctx);
		try {
			JSONArray jsonArray = new JSONObject(json).getJSONArray("res");

			Gson gson = new Gson();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				Topic topic = gson.fromJson(item.toString(), Topic.class);
				HoLog.i(TAG, topic.toString());
				list.add(topic);
			}

		} catch (Exception exp) {
			exp.printStackTrace();
			if (exp instanceof NetworkException) {
				throw (NetworkException) exp;
			} else {
				throw new ServiceException(exp.getMessage());
			}
		} finally {
		}
		if (null == list) {
			return null;
		} else {
			return list;
		}
	}

	/**
	 * Uses the same strict pattern for search keywords; an empty "res" array yields an empty list.
	 */
	public static List<SearchKeyWord> getSearchKeyWordList(String url, Context ctx) throws ServiceException, NetworkException {
		List<SearchKeyWord> list = new ArrayList<SearchKeyWord>();
		if (null == list) {
			list = null;
			return list;
		}
		String json = getContent(url, ctx);
		try {
			JSONArray jsonArray = new JSONObject(json).getJSONArray("res");

			Gson gson = new Gson();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				SearchKeyWord app = gson.fromJson(item.toString(), SearchKeyWord.class);
				HoLog.i(TAG, app.toString());
				list.add(app);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			if (exp instanceof NetworkException) {
				throw (NetworkException) exp;
			} else {
				throw new ServiceException(exp.getMessage());
			}
		} finally {
		}
		if (null == list) {
			return null;
		} else {
			return list;
		}
	}


	/**
	 * Returns a map with two keys, "noticeInfo" holding a NoticeInfo and "updateInfo" holding an
	 * UpdateInfo. Returns null when the body is null or empty, or when "ret" is not "0".
	 */
	public static Map<String, Object> getMarketUpdateInfo(String url, Context ctx) throws ServiceException, NetworkException {
		Map<String, Object> mUpdateInfoMap = new HashMap<String, Object>();
		UpdateInfo info = new UpdateInfo();
		NoticeInfo updateNotice = new NoticeInfo();

		String json = getContent(url, ctx);

		if (null == json || "".equals(json)
				|| null == mUpdateInfoMap) {
			mUpdateInfoMap = null;
			return mUpdateInfoMap;
		}
		try {
			// Only JSONException is caught below, and it does not stop the map from being
			// returned. Whatever was filled before the failing key is kept, and the notice stays a
			// default NoticeInfo if it was not reached. An exception thrown by Gson is not caught
			// here and propagates.
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null) {
				// "ret" is read with getString, so a missing key throws JSONException, and the
				// caller gets the map holding the default objects.
				String ret = jsonObject.getString("ret");
				if (ret == null || !("0".equals(ret))) {
					return null;
				} else {

					// "conf" holds key/value pairs as objects with "ckey" and "cv". A pair where
					// either side is blank after trimming is dropped, and a repeated key keeps the
					// last value because of HashMap.put.
					JSONArray jsonArray = jsonObject.getJSONArray("conf");
					if (jsonArray != null && jsonArray.length() > 0) {

						HashMap<String, String> map = new HashMap<String, String>();
						if (null != map) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject item = jsonArray.getJSONObject(i);
								if (item != null) {
									String ckey = item.getString("ckey");
									String cv = item.getString("cv");
									if (null != ckey && null != cv
											&& !ckey.trim().equals("")
											&& !cv.trim().equals("")) {
										map.put(ckey, cv);
									}
								}
							}
							info.setConfig(map);
						}
					}

					// The notice value is taken as text and mapped by Gson into NoticeInfo,
					// replacing the default created at the start.
					String notice = jsonObject.getString("notice");
					if (null != notice && null != updateNotice) {
						Gson gson = new Gson();
						if (gson != null) {
							updateNotice = gson.fromJson(notice,
									NoticeInfo.class);

						}
					}

					// "res" decides the update state. "1" means a newer version is offered and the
					// download fields are filled; "2" and every other value normalise to "2".
					// Example: res "1" with newv 15 fills bkurl, newv 15, upinfo, rn, rsize and
					// newvn, and sets aid to the fixed -888.
					String res = jsonObject.getString("res");
					if (res == null) {
						info.setRes("2");
					} else if ("2".equals(res)) {
						info.setRes("2");
					} else if ("1".equals(res)) {
						info.setRes("1");
						info.setBkurl(jsonObject.getString("bkurl"));
						info.setNewv(jsonObject.getInt("newv"));
						info.setUinfo(jsonObject.getString("upinfo"));
						info.setRn(jsonObject.getString("rn"));
						info.setRsize(jsonObject.getString("rsize"));
						info.setNewvn(jsonObject.getString("newvn"));
						info.setAid(-888);
					} else {
						info.setRes("2");
					}
				}
			}
		} catch (JSONException exp) {
			exp.printStackTrace();
		} finally {
		}
		mUpdateInfoMap.put("noticeInfo", updateNotice);
		mUpdateInfoMap.put("updateInfo", info);
		return mUpdateInfoMap;

	}

	/**
	 * Reads background-image info into newv, picurl and res. Returns null when the body is empty
	 * or "ret" is not "0".
	 */
	public static UpdateInfo getUpdateBGImageInfo(String url, Context ctx) throws ServiceException, NetworkException {
		UpdateInfo info = new UpdateInfo();
		String json = getContent(url, ctx);

		if (null == json || "".equals(json)) {
			info = null;
			return info;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null) {
				String ret = jsonObject.getString("ret");
				if (ret == null || !("0".equals(ret))) {
					info = null;
					return info;
				} else {
					info.setNewv(jsonObject.getInt("newv"));
					info.setPicurl(jsonObject.getString("picurl"));
					info.setRes(jsonObject.getString("res"));
				}
			}
		} catch (JSONException exp) {
			exp.printStackTrace();
		} finally {
		}
		return info;

	}

	/**
	 * getContent runs inside the try here, so its NetworkException goes through the catch and is
	 * rethrown unchanged. Returns null when "ret" is not "0".
	 */
	public static List<Comment> getCommentList(String url, Context ctx) throws ServiceException, NetworkException {
		List<Comment> commentslist = new ArrayList<Comment>();

		try {
			String json = getContent(url, ctx);

			JSONObject jsonObject = new JSONObject(json);
			if (!jsonObject.get("ret").toString().equals("0")) {
				commentslist = null;
			} else {

				HoLog.i(TAG, "get comment array from json");
				JSONArray jsonArray = jsonObject.getJSONArray("res");

				HoLog.i(TAG, "malloc gson");
				Gson gson = new Gson();

				for (int i = 0; i < jsonArray.length(); i++) {
					HoLog.i(TAG, "get json object [" + i + "]");
					JSONObject item = jsonArray.getJSONObject(i);
					HoLog.e("JSON", "get json object =" + item.toString());
					try {
						HoLog.i(TAG, "get app from gson");
						Comment app = gson.fromJson(item.toString(), Comment.class);
						HoLog.i(TAG, app.toString());
						commentslist.add(app);
					} catch (Exception exp) {
						exp.printStackTrace();
						continue;
					} finally {
					}
				}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			if (exp instanceof NetworkException) {
				throw (NetworkException) exp;
			} else {
				throw new ServiceException(exp.getMessage());
			}
		} finally {
		}
		return commentslist;
	}

	/**
	 * Sends feedback only when a login session exists, since the token comes from it; without a
	 * session nothing is sent. The server's reply is not read, and JSON or network errors are only
	 * printed, so the caller gets no result.
	 */
	public static void userFeedBack(Context ctx, String url, String contact, String feedback, String conttype, String setclass) {
		JSONObject json = new JSONObject();

		HoLog.e("TAG", "url=" + url);
		UserSession us = Singletons.getMarketService().UserGetLoginSession(ctx);
		if (null != json && null != us) {
			try {
				json.put("contact", contact);
				json.put("feedback", feedback);
				json.put("contacttype", conttype);
				json.put("feedbacktype", setclass);
				json.put("token", us.getToken());
				getWebJsonContent(url, json.toString(), ctx);
			} catch (JSONException ex) {
				ex.printStackTrace();
			} catch (NetworkException e) {
				e.printStackTrace();
			}
		} else {
			return;
		}

	}

	/**
	 * Posts content as a gzip-compressed UTF-8 body and returns the response text, or null when
	 * the status is not 200. The connect timeout is 4 seconds, against 30 seconds in getContent.
	 * Malformed URLs and I/O errors become a NetworkException with the service-error string.
	 */
	private static String getWebJsonContent(String url, String content, Context ctx) throws NetworkException {
		HttpURLConnection conn = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		HoLog.i("getWebJsonContent", url);
		try {
			URL urlLink = new URL(url);

			if (null == urlLink && null == sb) {
				return null;
			}
			conn = (HttpURLConnection) urlLink.openConnection();
			conn.setConnectTimeout(4000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// The body is gzipped below, so the Content-Type announces a gzip payload rather than
			// plain JSON.
			conn.setRequestProperty("Content-Type", "application/x-gzip");
			conn.addRequestProperty("Accept-Encoding", "gzip, deflate");
			conn.connect();
			// The gzip stream must be closed, not only flushed, before the response is read,
			// because closing writes the gzip trailer that completes the body.
			OutputStream os = conn.getOutputStream();
			OutputStream gzipos = new GZIPOutputStream(os);
			gzipos.write(content.getBytes("UTF-8"));
			gzipos.flush();
			gzipos.close();

			int responseCode = conn.getResponseCode();
			String contentType = conn.getHeaderField("Content-Type");
			String contentLength = conn.getHeaderField("Content-Length");
			String connection = conn.getHeaderField("Connection");
			String contentEncoding = conn.getHeaderField("Content-Encoding");
			HoLog.e("TAG", "response.code=" + responseCode);
			if (HttpURLConnection.HTTP_OK == responseCode) {
				InputStream ins = conn.getInputStream();
				// The response stream is passed through Util.getStream, together with the
				// connection, before it is read.
				ins = Util.getStream(ins, conn);
				if (null != ins) {
					isr = new InputStreamReader(ins);
					if (null != isr) {
						br = new BufferedReader(isr);
						// Lines are joined without separators, so the result loses the response's
						// line breaks; JSON parsing is not affected.
						while (true) {
							String line = br.readLine();
							if (line == null)
								break;
							sb.append(line);
						}
						br.close();
						return sb.toString();
					}
				}
			}

			return null;

		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new NetworkException(ctx.getString(R.string.label_exception_service));
		} catch (IOException e) {
			e.printStackTrace();
			throw new NetworkException(ctx.getString(R.string.label_exception_service));
		} finally {
			// The readers and the connection are released whether the call returns or throws;
			// errors while closing are only printed.
			try {
				if (br != null) {
					br.close();
				}
				if (isr != null) {
					isr.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	}

	/**
	 * Uploads recorded user actions as {"Install":[{"aid","ts","ymd"},...]}, with aid sent as a
	 * string. Returns true only when the reply's "ret" is "0". A null URL returns false at once,
	 * and any exception also ends in false, including a null action list or a reply that cannot be
	 * parsed.
	 */
	public static boolean uploadingUserAction(String svrUrl, String svrValue, String actionKey, List<UserAction> UserActionList, Context ctx) {
        if (svrUrl == null) {
            return false;
        }
        JSONObject json = new JSONObject();
        HoLog.i("uploadingUserAction", svrUrl);
        HoLog.e("TAG", "url=" + svrUrl);

        if (null != json) {
            try {
                JSONArray InstallArray = new JSONArray();
                for (UserAction ua : UserActionList) {
                    JSONObject InstallObject = new JSONObject();
                    InstallObject.put("aid", Integer.toString(ua.getAid()));
                    InstallObject.put("ts", ua.getTs());
                    InstallObject.put("ymd", ua.getYmd());
                    InstallArray.put(InstallObject);
                }
                json.put("Install", InstallArray);
                HoLog.e("UserActionRecord", json.toString());
                String returnInfo = getWebJsonContent(svrUrl, json.toString(), ctx);
                // A null reply cannot be parsed into a JSONObject, so the constructor throws and
                // the general catch returns false.
                json = new JSONObject(returnInfo);
                String res = json.get("ret").toString();
                if ("0".equals(res)) {
                    HoLog.i("userAction", "上传成功");
                    // The local records under svrValue are deleted only after the server confirms,
                    // so a failed upload leaves them in place.
                    MarketDB.deleteUserAction(svrValue);
                    return true;
                } else {
                    return false;
                }

            } catch (JSONException ex) {
                ex.printStackTrace();
                return false;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }

        return false;
    }

	/**
	 * Posts a user's comment and rating for an app to the remark URL built by MarketURL. Returns
	 * the CreditInfo mapped from the whole reply when "ret" is "0", and null for any other ret, an
	 * empty reply, a JSON error or a network error.
	 */
	public static CreditInfo updateUserComment(int aid, String comment, String token, String level, Context ctx) {
		CreditInfo info = null;

		JSONObject jsonObject = new JSONObject();
		if (null != jsonObject) {
			try {
				jsonObject.put("token", token);
				jsonObject.put("aid", aid);
				jsonObject.put("remark", comment);
				jsonObject.put("remarklevel", level);

				String urlWebUpdateComment = MarketURL.getWebUrl(MarketURL.URL_USER_REMARK, ctx);
				String str = getWebJsonContent(urlWebUpdateComment, jsonObject.toString(), ctx);
				HoLog.i("jsonContent", str);
				if (null == str) {
					return null;
				} else {
					jsonObject = new JSONObject(str);
				}
				Gson gson = new Gson();
				if (null != jsonObject && null != gson) {
					String ret = jsonObject.get("ret").toString();
					if ("0".equals(ret)) {
						info = gson.fromJson(jsonObject.toString(), CreditInfo.class);
						return info;
					} else {
						return info;
					}
				} else {
					return info;
				}
			} catch (JSONException ex) {
				return info;
			} catch (NetworkException e) {
				e.printStackTrace();
			}
		}
		return null;
	}


	/**
	 * Asks the server which installed apps have updates by posting each app's package, version
	 * code and version name under "apkinfo". Returns a map with "noticeInfo" and "updateInfo", the
	 * latter a list of UpdateInfo, or null when the reply is empty.
	 */
	public static Map<String, Object> getUpdateAppsInfo(String UpdateAppsInfoURL, List<App> applist, Context ctx) throws NetworkException {

		JSONObject jsonObjectPost = new JSONObject();
		JSONArray jsonArrayPost = new JSONArray();

		Map<String, Object> mUpdateInfoMap = new HashMap<String, Object>();
		List<UpdateInfo> returnList = new ArrayList<UpdateInfo>();
		NoticeInfo updateNotice = new NoticeInfo();

		if (jsonObjectPost == null || jsonArrayPost == null
				|| returnList == null || updateNotice == null
				|| mUpdateInfoMap == null) {
			mUpdateInfoMap = null;
			return mUpdateInfoMap;
		}
		try {
			jsonObjectPost.put("apkinfo", jsonArrayPost);
			for (App app : applist) {
				JSONObject jsonObjectChild = new JSONObject();
				jsonObjectChild.put("apkp", app.getApkp());
				jsonObjectChild.put("apkv", app.getVcode());
				jsonObjectChild.put("apkvn", app.getVname());
				jsonArrayPost.put(jsonObjectChild);
			}
		} catch (JSONException exp) {
			exp.printStackTrace();
		} finally {
		}

		// An empty applist still posts a request, with an empty apkinfo array.
		String json = getWebJsonContent(UpdateAppsInfoURL, jsonObjectPost.toString(), ctx);

		if (null == json || "".equals(json)) {
			mUpdateInfoMap = null;
			return mUpdateInfoMap;
		}
		try {
			JSONObject returnDate = new JSONObject(json);
			if (returnDate != null) {
				String ret = returnDate.getString("ret");
				// When "ret" is not "0" the map is still returned, holding a default NoticeInfo
				// and an empty list, so a rejected request looks the same as having no updates.
				if (ret != null && "0".equals(ret)) {
					String notice = returnDate.getString("notice");
					if (null != notice && null != updateNotice) {
						Gson gson = new Gson();
						if (gson != null) {
							updateNotice = gson.fromJson(notice,
									NoticeInfo.class);
						}
					}
					JSONArray returnResdata = returnDate.getJSONArray("upres");

					if (returnResdata != null) {
						for (int i = 0; i < returnResdata.length(); i++) {
							JSONObject item = returnResdata.getJSONObject(i);
							if (item != null) {
								UpdateInfo updateApp = new UpdateInfo();
								if (updateApp != null) {
									// The download URL is taken from "rurl" and stored as bkurl.
									updateApp.setBkurl(item.getString("rurl"));
									updateApp.setApkp(item.getString("apkp"));

									updateApp.setNewv(item.getInt("newv"));
									String oldv = item.getString("oldv");
									// "oldv" arrives as text and is parsed only when non-empty. A
									// non-numeric value throws NumberFormatException, which the
									// JSONException catch does not cover, so it propagates.
									if (oldv != null && !"".equals(oldv)) {
										updateApp
												.setOldv(Integer.valueOf(oldv));
									}
									updateApp.setOldvn(item.getString("oldvn"));
									updateApp.setNewvn(item.getString("newvn"));
									updateApp.setOaid(item.getInt("oaid"));
									updateApp.setAid(item.getInt("aid"));
									updateApp.setRn(item.getString("rn"));
									updateApp.setRsize(item.getString("rsize"));
									updateApp.setIcon(item.getString("icon"));
									updateApp.setUinfo(item.getString("upinfo"));
									returnList.add(updateApp);
								}
							}
						}
					}
				}
			}
		} catch (JSONException exp) {
			exp.printStackTrace();
		} finally {
		}
		mUpdateInfoMap.put("noticeInfo", updateNotice);
		mUpdateInfoMap.put("updateInfo", returnList);
		return mUpdateInfoMap;

	}

	/**
	 * Posts token, flag and aid, and maps the whole reply into CreditInfo when "ret" is "0".
	 * Returns null for any other ret, an empty reply, a JSON error or a network error.
	 */
	public static CreditInfo getCreditRecords(String url, String token, int flag, int aid, Context ctx) {
		CreditInfo info = null;
		JSONObject jsonObject = new JSONObject();

		HoLog.e("TAG", "url=" + url);
		if (null != jsonObject) {
			try {
				jsonObject.put("token", token);
				jsonObject.put("flag", flag);
				jsonObject.put("aid", aid);
				String content = getWebJsonContent(url, jsonObject.toString(), ctx);
				if (null == content) {
					return null;
				} else {
					HoLog.e("TAG", "content=" + content);
					jsonObject = new JSONObject(content);
				}
				Gson gson = new Gson();
				if (null != jsonObject && null != gson) {
					String ret = jsonObject.get("ret").toString();
					if ("0".equals(ret)) {
						info = gson.fromJson(jsonObject.toString(), CreditInfo.class);
						return info;
					} else {
						return info;
					}
				} else {
					return info;
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
				return info;
			} catch (NetworkException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Fetches the profile for a token. Returns null for an empty address, a non-zero "ret", a JSON
	 * error or a network error. On success only the keys that are present and not JSON null are
	 * copied, so absent ones keep the defaults of a new UserInfo.
	 */
	public static UserInfo getUserInfo(String caddr, String Token, Context ctx) {

		if (null == caddr || caddr.equals("")) {
			return null;
		}

		UserInfo info = null;
		try {
			JSONObject jb = new JSONObject();
			jb.put("token", Token);

			String json = getWebJsonContent(caddr, jb.toString(), ctx);

			if (null != json && !json.equals("")) {
				JSONObject jobj = new JSONObject(json);
				String ret = jobj.getString("ret");
				if (null != ret) {
					if (ret.equals("0")) {
						info = new UserInfo();
						// isNull is true both for a missing key and for an explicit JSON null, so
						// either case leaves the field unset.
						if (!jobj.isNull("account")) {
							info.setAccount(jobj.getString("account"));
						}
						if (!jobj.isNull("bd")) {
							info.setBd(jobj.getString("bd"));
						}

						if (!jobj.isNull("email")) {
							info.setEmail(jobj.getString("email"));
						}
						if (!jobj.isNull("loc")) {
							info.setLoc(jobj.getString("loc"));
						}
						if (!jobj.isNull("mobile")) {
							info.setMobile(jobj.getString("mobile"));
						}

						if (!jobj.isNull("mobile")) {
							info.setMobile(jobj.getString("mobile"));
						}

						if (!jobj.isNull("nn")) {
							info.setNn(jobj.getString("nn"));
						}

						if (!jobj.isNull("sex")) {
							info.setSex(jobj.getString("sex"));
						}
						if (!jobj.isNull("scores")) {
							info.setScores(jobj.getString("scores"));
						}
						if (!jobj.isNull("pic")) {
							info.setPic(jobj.getString("pic"));
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			HoLog.i("dev_userinfo", "err");
		} catch (NetworkException e) {
			e.printStackTrace();
		}

		return info;
	}

	/**
	 * Sends the whole UserInfo, serialised by Gson, plus the token, and returns true only when the
	 * reply's "ret" is "0". A null info or token returns false without a request; errors are
	 * printed and also give false.
	 */
	public static boolean getUpdateUserInfo(String caddr, UserInfo Info, String Token, Context ctx) {
		boolean res = false;
		if ((null != Info) && (null != Token)) {
			try {
				Gson gson = new Gson();
				String userinfo = gson.toJson(Info);

				JSONObject jb = new JSONObject(userinfo);
				jb.put("token", Token);
				HoLog.i("JSonParser", "getUpdateUserInfo, post");
				String json = getWebJsonContent(caddr, jb.toString(), ctx);

				if (null != json && !json.equals("")) {
					JSONObject jobj = new JSONObject(json);
					if (null != jobj && !jobj.equals("")) {
						String ret = jobj.getString("ret");
						if (ret.equals("0")) {
							HoLog.i("JSonParser", "getUpdateUserInfo, success");
							res = true;
						} else {
							HoLog.i("JSonParser", "getUpdateUserInfo, failed");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NetworkException e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * Changes the password using the session token and the old and new passwords. Returns true
	 * only when "ret" is "0", and false for a missing address or session, a bad reply or a network
	 * error.
	 */
	public static boolean getResetPwd(String caddr, UserSession us, String oldPwd, String newPwd, Context ctx) {
		boolean res = false;

		if (null == caddr || caddr.length() == 0) {
			return false;
		}

		if (null == us) {
			return false;
		}

		try {

			JSONObject jsonObj = new JSONObject();

			jsonObj.put("token", us.getToken());
			jsonObj.put("oldpass", oldPwd);
			jsonObj.put("newpass", newPwd);

			String json = getWebJsonContent(caddr, jsonObj.toString(), ctx);

			if (null != json && !json.equals("")) {
				JSONObject jobj = new JSONObject(json);
				String ret = jobj.getString("ret");
				if (null != ret) {
					if (ret.equals("0")) {
						res = true;
					}
				}
			}

			return res;
		} catch (JSONException e) {
			res = false;
			e.printStackTrace();
		} catch (NetworkException e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Requests password recovery for the email and account held in userinfo, and returns true only
	 * when the reply's "ret" is "0".
	 */
	public static boolean getFindPwd(String caddr, UserInfo userinfo, Context ctx) {
		boolean res = false;
		if (null == caddr || null == userinfo || caddr.length() == 0 || caddr.length() == 0) {
			return false;
		}
		try {

			JSONObject jsonObj = new JSONObject();

			jsonObj.put("email", userinfo.getEmail());
			jsonObj.put("account", userinfo.getAccount());
			String json = getWebJsonContent(caddr, jsonObj.toString(), ctx);

			if (null != json && !json.equals("")) {
				JSONObject jobj = new JSONObject(json);
				String ret = jobj.getString("ret");
				if (null != ret) {
					if (ret.equals("0")) {
						res = true;
					}
				}
			}

			return res;
		} catch (JSONException e) {
			res = false;
			e.printStackTrace();
		} catch (NetworkException e) {
			e.printStackTrace();
		}

		return res;
	}


	/**
	 * Logs in by posting the account and the value of getFinalPassword. The reply's ret decides
	 * the result: -1 returns null, 1 returns the bare UserLoginResult, and any other value also
	 * fills in the account, a UserSession and a CreditInfo. JSON errors, network errors and empty
	 * replies give null.
	 */
	public static UserLoginResult getUserLogin(String caddr, UserAccount userAccount, Context ctx) {

		if (null == caddr || null == userAccount || caddr.length() == 0) {
			return null;
		}

		UserLoginResult info = null;
		try {
			JSONObject jsonObjectPost = new JSONObject();
			jsonObjectPost.put("account", userAccount.getAccount());
			jsonObjectPost.put("pass", userAccount.getFinalPassword());
			HoLog.i("userMgr_login", "url = " + caddr);
			String content = getWebJsonContent(caddr, jsonObjectPost.toString(), ctx);
			if (null != content && !content.equals("")) {
				Gson gson = new Gson();
				HoLog.i("getUserLogin", "url = " + caddr);
				JSONObject jsonObject = new JSONObject(content);
				info = gson.fromJson(jsonObject.toString(), UserLoginResult.class);
				// Example: ret 0 produces a result carrying the caller's account, a session and
				// credit info, each mapped by Gson from the same reply.
				if (info.getRet() == -1) {
					return null;
				} else if (info.getRet() != 1) {
					UserSession usersession = gson.fromJson(jsonObject.toString(), UserSession.class);
					// The session's account is taken from the argument rather than from the reply.
					usersession.setAccount(userAccount.getAccount());
					CreditInfo creditinfo = gson.fromJson(jsonObject.toString(), CreditInfo.class);

					info.setUseraccount(userAccount);
					info.setUsersession(usersession);
					info.setCreditinfo(creditinfo);
				}
				return info;
			} else {
				return null;
			}
		} catch (JSONException e) {
			info = null;
			e.printStackTrace();
		} catch (NetworkException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Registers through a GET to caddr, so any registration data must already be in the URL. The
	 * ret handling matches getUserLogin, but the UserAccount is mapped from the reply instead of
	 * being supplied. A network error from getContent is caught here and gives null.
	 */
	public static UserLoginResult getUserRegiter(String caddr,  Context ctx, final NetworkStatusCallback mCallback) {

		if (null == caddr || caddr.length() == 0) {
			return null;
		}

		UserLoginResult info = null;
		try {
			HoLog.i("userMgr_regiter", "start register");
			String content = getContent(caddr, ctx);
			if (null != content && !content.equals("")) {
				Gson gson = new Gson();
				HoLog.i("userMgr_regiter", "register response received");
				JSONObject jsonObject = new JSONObject(content);
				info = gson.fromJson(jsonObject.toString(), UserLoginResult.class);
				if (info.getRet() == -1) {
					return null;
				} else if (info.getRet() != 1) {
					UserAccount userAccount = gson.fromJson(jsonObject.toString(), UserAccount.class);
					UserSession usersession = gson.fromJson(jsonObject.toString(), UserSession.class);
					CreditInfo creditinfo = gson.fromJson(jsonObject.toString(), CreditInfo.class);
					info.setUseraccount(userAccount);
					info.setUsersession(usersession);
					info.setCreditinfo(creditinfo);
				}
				return info;
			} else {
				return null;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Returns a two-element list. Index 0 holds the raw "rtdesc" value and index 1 the list of
	 * RaffleTicket, each ticket carrying the prizes from its own "prize" array. Returns null when
	 * "ret" is not "0".
	 */
	public static List<Object> LotteryGetRaffleTicketList(String url, String token, Context ctx) throws ServiceException, NetworkException {

		List<Object> mList = new ArrayList<Object>();
		List<RaffleTicket> list = new ArrayList<RaffleTicket>();

		if (null != list) {

			HoLog.i(TAG, "start get RaffleTicket list from server");
			String json = getContent(url, ctx);
			HoLog.i(TAG, "end get RaffleTicket list from server");

			JSONArray jsonArrayPrize;

			List<Prize> prizelist;
			try {
				HoLog.i(TAG, "start parse json");
				JSONObject jsonObject = new JSONObject(json);

				if (!jsonObject.get("ret").toString().equals("0")) {
					return null;
				}

				HoLog.i(TAG, "get res array from json");

				// rtdesc is stored as whatever JSON type the server sent, so callers must cast it
				// themselves.
				mList.add(0, jsonObject.get("rtdesc"));

				JSONArray jsonArray = jsonObject.getJSONArray("res");

				HoLog.i(TAG, "malloc gson");
				Gson gson = new Gson();

				for (int i = 0; i < jsonArray.length(); i++) {
					HoLog.i(TAG, "get json object [" + i + "]");
					JSONObject item = jsonArray.getJSONObject(i);
					HoLog.e(TAG, "get json object =" + item.toString());

					try {
						HoLog.i(TAG, "get RaffleTicket from gson");
						RaffleTicket raffleticket = gson.fromJson(item.toString(), RaffleTicket.class);
						HoLog.i(TAG, raffleticket.toString());
						// A ticket without a "prize" array throws here and is skipped entirely,
						// while a single bad prize only drops that prize.
						jsonArrayPrize = item.getJSONArray("prize");
						prizelist = new ArrayList<Prize>();
						if (null == prizelist) {
							continue;
						}
						for (int j = 0; j < jsonArrayPrize.length(); j++) {
							HoLog.i(TAG, "get json2 object [" + j + "]");
							JSONObject item2 = jsonArrayPrize.getJSONObject(j);
							HoLog.e(TAG, "get json2 object =" + item2.toString());
							try {
								HoLog.i(TAG, "get prize from gson");
								Prize prize = gson.fromJson(item2.toString(), Prize.class);
								HoLog.i(TAG, prize.toString());
								prizelist.add(prize);
							} catch (Exception exp2) {
								exp2.printStackTrace();
								continue;
							} finally {

							}

						}

						raffleticket.setPrizelist(prizelist);
						list.add(raffleticket);

					} catch (Exception exp) {
						exp.printStackTrace();
						continue;
					} finally {
					}
				}
			} catch (Exception exp) {
				exp.printStackTrace();
				if (exp instanceof NetworkException) {
					throw (NetworkException) exp;
				} else {
					throw new ServiceException(exp.getMessage());
				}
			} finally {
			}

			// The ticket list is added after parsing finishes, so a normal return always has both
			// positions filled.
			mList.add(1, list);
		} else
			return null;

		return mList;
	}

	/**
	 * Posts the token and maps each element of "res" to a WinningResult. A null reply from
	 * getWebJsonContent fails the JSON parse and becomes a ServiceException.
	 */
	public static List<WinningResult> LotteryGetWinningResultList(String url, String token, Context ctx) throws ServiceException, NetworkException {

		List<WinningResult> list = new ArrayList<WinningResult>();
		if (null == list) {
			list = null;
			return list;
		}

		JSONObject jsonObjectPost = new JSONObject();
		try {
			// A JSONException while adding the token is only printed, and the request is still
			// sent.
			jsonObjectPost.put("token", token);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HoLog.i(TAG, "start get WinningResult list from server");
		String json = getWebJsonContent(url, jsonObjectPost.toString(), ctx);
		HoLog.i(TAG, "end get WinningResult list from server");

		try {
			HoLog.i(TAG, "start parse json");
			JSONObject jsonObject = new JSONObject(json);

			if (!jsonObject.get("ret").toString().equals("0")) {
				list = null;
				return list;
			}

			HoLog.i(TAG, "get res array from json");

			JSONArray jsonArray = jsonObject.getJSONArray("res");

			HoLog.i(TAG, "malloc gson");
			Gson gson = new Gson();

			for (int i = 0; i < jsonArray.length(); i++) {
				HoLog.i(TAG, "get json object [" + i + "]");
				JSONObject item = jsonArray.getJSONObject(i);
				HoLog.e(TAG, "get json object =" + item.toString());

				try {
					HoLog.i(TAG, "get WinningResult from gson");
					WinningResult winningresult = gson.fromJson(item.toString(), WinningResult.class);
					HoLog.i(TAG, winningresult.toString());

					list.add(winningresult);

				} catch (Exception exp) {
					exp.printStackTrace();
					continue;
				} finally {
				}
			}

			com.melsanix.main.util.HoLog.i("LotteryGetWinningResultList", "兑奖界面的列表返回的list的长度 =" + list.size());

		} catch (Exception exp) {
			exp.printStackTrace();
			if (exp instanceof NetworkException) {
				throw (NetworkException) exp;
			} else {
				throw new ServiceException(exp.getMessage());
			}
		} finally {
		}
		if (null == list) {
			return null;
		} else {
			return list;
		}
	}

	/**
	 * Maps each element of "res" to an Integral, with the usual ret check and per-item skipping.
	 */
	public static List<Integral> LotteryGetIntegralList(String url, Context ctx) throws ServiceException, NetworkException {

		List<Integral> list = new ArrayList<Integral>();
		if (null == list) {
			list = null;
			return list;
		}
		String json = getContent(url, ctx);
		HoLog.i(TAG, "end get app list from server");

		try {
			HoLog.i(TAG, "start parse json");
			JSONObject jsonObject = new JSONObject(json);

			if (!jsonObject.get("ret").toString().equals("0")) {
				list = null;
				return list;
			}

			HoLog.i(TAG, "get prdinfo array from json");
			JSONArray jsonArray = jsonObject.getJSONArray("res");

			HoLog.i(TAG, "malloc gson");
			Gson gson = new Gson();

			for (int i = 0; i < jsonArray.length(); i++) {
				HoLog.i(TAG, "get json object [" + i + "]");
				JSONObject item = jsonArray.getJSONObject(i);
				HoLog.e("JSON", "get json object =" + item.toString());

				try {
					HoLog.i(TAG, "get app from gson");
					Integral integral = gson.fromJson(item.toString(), Integral.class);
					HoLog.i(TAG, integral.toString());

					list.add(integral);

				} catch (Exception exp) {
					exp.printStackTrace();
					continue;
				} finally {
				}
			}
			com.melsanix.main.util.HoLog.i("lkl", "服务端返回积分兑奖的数据list =" + list);
		} catch (Exception exp) {
			exp.printStackTrace();
			if (exp instanceof NetworkException) {
				throw (NetworkException) exp;
			} else {
				throw new ServiceException(exp.getMessage());
			}
		} finally {
		}
		if (null == list) {
			return null;
		} else {
			return list;
		}
	}

	/**
	 * Maps each element of "res" to a WinPrizeInfo, using the same ret check and per-item
	 * skipping.
	 */
	public static List<WinPrizeInfo> LotteryGetWinPrizeInfoList(String url, Context ctx) throws ServiceException, NetworkException {
		List<WinPrizeInfo> list = new ArrayList<WinPrizeInfo>();
		if (null == list) {
			list = null;
			return list;
		}
		HoLog.i(TAG, "start get WinPrizeInfo list from server");
		String json = getContent(url, ctx);
		HoLog.i(TAG, "end get WinPrizeInfo list from server");

		try {
			HoLog.i(TAG, "start parse json");
			JSONObject jsonObject = new JSONObject(json);

			if (!jsonObject.get("ret").toString().equals("0")) {
				list = null;
				return list;
			}

			HoLog.i(TAG, "get res array from json");
			JSONArray jsonArray = jsonObject.getJSONArray("res");

			HoLog.i(TAG, "malloc gson");
			Gson gson = new Gson();

			for (int i = 0; i < jsonArray.length(); i++) {
				HoLog.i(TAG, "get json object [" + i + "]");
				JSONObject item = jsonArray.getJSONObject(i);
				HoLog.e(TAG, "get json object =" + item.toString());

				try {
					HoLog.i(TAG, "get WinningResult from gson");
					WinPrizeInfo winPrizeInfo = gson.fromJson(item.toString(), WinPrizeInfo.class);
					HoLog.i(TAG, winPrizeInfo.toString());

					list.add(winPrizeInfo);

				} catch (Exception exp) {
					exp.printStackTrace();
					continue;
				} finally {
				}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			if (exp instanceof NetworkException) {
				throw (NetworkException) exp;
			} else {
				throw new ServiceException(exp.getMessage());
			}
		} finally {
		}
		if (null == list) {
			return null;
		} else {
			return list;
		}
	}

	/**
	 * Performs one draw for ticket rtid. Returns null when Util.checkNet reports no network, when
	 * the reply's "ret" is not "0", or when parsing fails; a NetworkException from the post itself
	 * propagates. Otherwise the map holds "winningResultFlag" (the flag as text),
	 * "winningResultCreditInfo" and "winningResult".
	 */
	public static Map<String, Object> LotteryDraw(String url, String token, int rtid, Context ctx) throws ServiceException, NetworkException {
		Map<String, Object> WinningResultMap = new HashMap<String, Object>();

		WinningResult winningresult = null;

		if (null == WinningResultMap || !Util.checkNet(ctx)) {
			WinningResultMap = null;
			return WinningResultMap;
		}


		JSONObject jsonObjectPost = new JSONObject();
		try {
			jsonObjectPost.put("token", token);
			jsonObjectPost.put("rtid", rtid);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}
		HoLog.i(TAG, "start draw a lottery from server");
		String json = getWebJsonContent(url, jsonObjectPost.toString(), ctx);
		HoLog.i(TAG, "end draw a lottery from server");

		try {
			HoLog.i(TAG, "start parse json");
			JSONObject jsonObject = new JSONObject(json);

			if (!jsonObject.get("ret").toString().equals("0")) {
				WinningResultMap = null;
				return WinningResultMap;
			} else {
				String flagString = jsonObject.get("flag").toString();
				// The flag is kept as text, so a numeric 1 and the string "1" are treated alike
				// below.
				WinningResultMap.put("winningResultFlag", flagString);

				Gson creditInfoGson = new Gson();
				CreditInfo creditInfo = creditInfoGson.fromJson(jsonObject.toString(), CreditInfo.class);
				WinningResultMap.put("winningResultCreditInfo", creditInfo);

				// Flags "0" and "2" store a null winningResult, and any other flag maps the whole
				// reply into a WinningResult. Example: flag 1 fills all three entries, while flag
				// 2 fills the flag and the credit info and leaves the result null.
				if (flagString.equals("0") || flagString.equals("2")) {
					WinningResultMap.put("winningResult", winningresult);
					return WinningResultMap;
				} else {
					Gson WinningResultGson = new Gson();
					winningresult = WinningResultGson.fromJson(jsonObject.toString(), WinningResult.class);
					WinningResultMap.put("winningResult", winningresult);
					return WinningResultMap;
				}

			}
		} catch (Exception exp) {
			exp.printStackTrace();
			WinningResultMap = null;
			return WinningResultMap;
		} finally {
		}
	}


	/**
	 * Claims a prize and returns true only when "ret" is "0". The request depends on the prize's
	 * numflag: 0 sends contact name, phone and address, 2 sends only the recharge number, and any
	 * other value posts an empty object.
	 */
	public static boolean LotteryClaimPrize(String url, String token, Prize mprize, ClaimPrizeAddress claim, Context ctx) throws ServiceException,
			NetworkException {
		boolean flag = false;
		List<WinningResult> list = new ArrayList<WinningResult>();
		if (null == list) {
			flag = false;
			return flag;
		}

		JSONObject jsonObjectPost = new JSONObject();
		try {
			if (mprize.getNumflag() == 0) {
				jsonObjectPost.put("token", token);
				jsonObjectPost.put("prizeid", mprize.getPrizeid());
				jsonObjectPost.put("uname", claim.getContactName());
				jsonObjectPost.put("mobile", claim.getContactPhoneNumber());
				jsonObjectPost.put("addr", claim.getContactAddress());

			} else if (mprize.getNumflag() == 2) {
				jsonObjectPost.put("token", token);
				jsonObjectPost.put("prizeid", mprize.getPrizeid());
				jsonObjectPost.put("mobile", claim.getRechargePhoneNumber());
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		HoLog.i(TAG, "start draw a lottery from server");
		String json = getWebJsonContent(url, jsonObjectPost.toString(), ctx);
		HoLog.i(TAG, "end draw a lottery from server");

		try {
			HoLog.i(TAG, "start parse json");
			JSONObject jsonObject = new JSONObject(json);

			com.melsanix.main.util.HoLog.i("lkl", "Jsonobject=" + jsonObject);
			if (!jsonObject.get("ret").toString().equals("0")) {
				com.melsanix.main.util.HoLog.e("lllllllll", "返回false");
				flag = false;
				return flag;
			} else {
				com.melsanix.main.util.HoLog.e("lllllllll", "返回true");
				flag = true;
				return flag;
			}

		} catch (Exception exp) {
			exp.printStackTrace();
			if (exp instanceof NetworkException) {
				throw (NetworkException) exp;
			} else {
				throw new ServiceException(exp.getMessage());
			}
		} finally {
		}

	}


	/**
	 * Redeems a prize with points, using the same numflag-dependent request as LotteryClaimPrize.
	 * When "ret" is "0" it returns a new CreditInfo built from "score", "scores" and "actdesc";
	 * otherwise it returns null.
	 */
	public static CreditInfo LotteryIntegralJson(String url, String token, Prize mprize, ClaimPrizeAddress claim, Context ctx) throws ServiceException,
			NetworkException {
		CreditInfo mcredit = null;
		List<Integral> list = new ArrayList<Integral>();
		if (null == list) {
			return mcredit;
		}
		com.melsanix.main.util.HoLog.i("lkl", "积分兑奖里的URL =" + url);
		JSONObject jsonObjectPost = new JSONObject();
		try {
			if (mprize.getNumflag() == 0) {
				jsonObjectPost.put("token", token);
				jsonObjectPost.put("prizeid", mprize.getPrizeid());
				jsonObjectPost.put("uname", claim.getContactName());
				jsonObjectPost.put("mobile", claim.getContactPhoneNumber());
				jsonObjectPost.put("addr", claim.getContactAddress());
				com.melsanix.main.util.HoLog.i("lkl", "拿到的prizeid =" + mprize.getPrizeid());

			} else if (mprize.getNumflag() == 2) {
				jsonObjectPost.put("token", token);
				jsonObjectPost.put("prizeid", mprize.getPrizeid());
				jsonObjectPost.put("mobile", claim.getRechargePhoneNumber());
				com.melsanix.main.util.HoLog.i("lkl", "拿到的prizeid =" + mprize.getPrizeid());
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		HoLog.i(TAG, "start draw a lottery from server");
		String json = getWebJsonContent(url, jsonObjectPost.toString(), ctx);
		HoLog.i(TAG, "end draw a lottery from server");

		try {
			HoLog.i(TAG, "start parse json");
			JSONObject jsonObject = new JSONObject(json);

			com.melsanix.main.util.HoLog.i("lkl", "Jsonobject=" + jsonObject);
			if (!jsonObject.get("ret").toString().equals("0")) {
				com.melsanix.main.util.HoLog.e("lllllllll", "返回false");
				return mcredit;

			} else {
				mcredit = new CreditInfo();
				// Values are read with get and toString, so they may arrive as numbers or numeric
				// strings. A non-numeric value fails Integer.valueOf and surfaces as a
				// ServiceException.
				mcredit.setScore(Integer.valueOf(jsonObject.get("score").toString()));
				mcredit.setTotalScores(Integer.valueOf(jsonObject.get("scores").toString()));
				mcredit.setActdesc(jsonObject.get("actdesc").toString());
				return mcredit;
			}

		} catch (Exception exp) {
			exp.printStackTrace();
			if (exp instanceof NetworkException) {
				throw (NetworkException) exp;
			} else {
				throw new ServiceException(exp.getMessage());
			}
		} finally {
		}

	}

	/**
	 * Maps the whole reply into a CreditRule, or returns null when "ret" is not "0".
	 */
	public static CreditRule GetCreditRule(String url, Context ctx) throws ServiceException, NetworkException {
		HoLog.i(TAG, "start get CreditRule from server");
		String json = getContent(url, ctx);
		HoLog.i(TAG, "end get CreditRule list from server");

		try {
			HoLog.i(TAG, "start parse json");
			JSONObject jsonObject = new JSONObject(json);
			CreditRule mCreditRule;

			if (!jsonObject.get("ret").toString().equals("0")) {
				mCreditRule = null;
				return mCreditRule;
			}

			HoLog.i(TAG, "malloc gson");
			Gson gson = new Gson();
			mCreditRule = gson.fromJson(jsonObject.toString(), CreditRule.class);

			return mCreditRule;

		} catch (Exception exp) {
			exp.printStackTrace();
			if (exp instanceof NetworkException) {
				throw (NetworkException) exp;
			} else {
				throw new ServiceException(exp.getMessage());
			}
		} finally {
		}
	}

	/**
	 * Loads apps from "res", which is read as text and parsed again as an array. Returns null when
	 * "ret" is not "0" and an empty list when "res" is absent or null. A JSONException is only
	 * printed, so the list returned may be partial.
	 */
	public static List<App> getInferLove(String url, Context ctx) throws NetworkException, ServiceException {
		List<App> list = new ArrayList<App>();
		try {
			String json = getContent(url, ctx);
			JSONObject jsonObject = new JSONObject(json);
			if (!jsonObject.get("ret").toString().equals("0")) {
				list = null;
			} else {
				if (!jsonObject.isNull("res")) {
					Gson gson = new Gson();
					String data = jsonObject.getString("res");
					JSONArray jsonArray = new JSONArray(data);
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each element is taken as text and mapped to an App; an exception thrown
						// by Gson is not caught here and propagates.
						String dataT = jsonArray.getString(i);
						App app = gson.fromJson(dataT, App.class);
						list.add(app);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * Performs a GET that accepts gzip and returns the trimmed body. It throws NetworkException
	 * when Util.checkNet reports no network, before any connection is made. It also throws for any
	 * status other than 200 or 206, and for any exception during the request, using the
	 * service-error string.
	 */
	public static String getContent(String caddr, Context ctx) throws NetworkException {
		HoLog.e("TAG", "url=" + caddr);

		HttpURLConnection conn = null;
		InputStreamReader isr = null;
		InputStream in = null;
		GZIPInputStream zis = null;
		BufferedReader br = null;
		HoLog.i("getContent", caddr);
		if (!Util.checkNet(ctx)) {
			String strExceptionNetwork = ctx.getString(R.string.label_exception_network_unusable);
			throw new NetworkException(strExceptionNetwork);
		}
		StringBuilder sb = new StringBuilder();
		if (null == sb && null == caddr) {
			return null;
		}
		try {

			URL urlLink = new URL(caddr);
			if ((null == urlLink) && (null == sb)) {

				return null;
			}
			conn = (HttpURLConnection) urlLink.openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept-Encoding", "gzip, deflate");

			conn.connect();

			switch (conn.getResponseCode()) {
			case HttpURLConnection.HTTP_OK:
			case HttpURLConnection.HTTP_PARTIAL:
				// Decompression is chosen from Content-Encoding: only a value containing "gzip" is
				// wrapped in GZIPInputStream, and any other encoding is read as is.
				String ce = conn.getContentEncoding();
				in = conn.getInputStream();
				if (ce != null && ce.contains("gzip")) {
					zis = new GZIPInputStream(in);
					HoLog.i("getContent", ce);
					isr = new InputStreamReader(zis);
				} else {
					isr = new InputStreamReader(in);
				}
				if (isr != null) {
					br = new BufferedReader(isr);
					while (true) {
						String line = br.readLine();
						if (line == null)
							break;
						// Each line gets its newline back, and the final trim removes the last one
						// along with any surrounding whitespace.
						sb.append(line + "\n");
					}

					break;
				} else {
				}


			// Reached for any status other than 200 and 206. This exception is caught by the
			// general catch below and replaced with a new NetworkException carrying the same
			// message.
			default:
				throw new NetworkException(ctx.getString(R.string.label_exception_service));
			}

		} catch (ClientProtocolException ex) {
			ex.printStackTrace();
			throw new NetworkException(ctx.getString(R.string.label_exception_service));
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new NetworkException(ctx.getString(R.string.label_exception_service));
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new NetworkException(ctx.getString(R.string.label_exception_service));
		} finally {
			// Streams are closed from the outermost reader inward, then the connection is
			// disconnected; an error while closing is only printed.
			try {
				if (br != null) {
					br.close();
				}
				if (isr != null) {
					isr.close();
				}
				if (zis != null) {
					zis.close();
				}
				if (in != null) {
					in.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}

		return sb.toString().trim();
	}

}
