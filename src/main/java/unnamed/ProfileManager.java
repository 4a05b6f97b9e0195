/*
 * Singleton repository for user profiles. It reads cached profiles from the local database, asks
 * the server whether a user is verified and fetches cover options. It also refreshes a profile's
 * counts and details, and submits profile edits. Each server call returns a string body that is
 * checked and parsed here. Failures come back as false, null or the server's result code rather
 * than as exceptions.
 */
package unnamed;

import com.qk.right.main.account.MyInfo;
import com.qk.right.module.profile.ProfileCoverInfo;
import com.qk.right.module.profile.ProfileInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileManager extends BaseRepository{

	public static ProfileManager instance = null;

	/**
	 * Creates the single instance lazily, under the class lock.
	 */
	public static synchronized ProfileManager getInstance() {
		if (instance == null) {
			instance = new ProfileManager();
		}
		return instance;
	}

	@Override
	public void clean() {

	}

	public ProfileInfo getProfile(long uid) {
		return DatabaseManager.getProfileInfo(uid);
	}

	public boolean isVerified(long uid) {
		String httpResult = ApiRequests.getUserStatus(uid);
		if (CommonHttpManager.checkResultSimple(httpResult, false)) {
			JSONObject data = HttpManager.parseJsonObject(httpResult);
			// Only a status of exactly 1 counts as verified; a missing status field reads as 0 and
			// gives false.
			if (data.optInt("status") == 1) {
				return true;
			}
		}
		return false;
	}

	public List<ProfileCoverInfo> getProfileCovers() {
		String httpResult = ApiRequests.getProfileCoverList(MyInfo.getUid());
		CoverList<ProfileCoverInfo> resultList = new CoverList<>();
		// Returns null rather than an empty list when the result check fails or the list field is
		// missing or malformed.
		if (CommonHttpManager.checkResult(resultList, httpResult, true)) {
			try {
				JSONObject jsonObject = resultList.getData();
				resultList.setSelectId(jsonObject.optInt("select_id"));
				resultList.setCustomUrl(jsonObject.optString("custom_url"));
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					ProfileCoverInfo info = new ProfileCoverInfo();
					info.readJson(jsonArray.getJSONObject(i));
					resultList.add(info);
				}
				return resultList;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public boolean updateProfile(long uid, ProfileInfo info) {
		// tms is taken from the profile that was passed in or from the cached one, and is 0 when
		// neither exists; it is sent with the request.
		long tms;
		if (info == null) {
			info = DatabaseManager.getProfileInfo(uid);
			if (info == null) {
				info = new ProfileInfo();
				tms = 0;
			} else {
				tms = info.tms;
			}
		} else {
			tms = info.tms;
		}
		String httpResult = ApiRequests.getProfile(MyInfo.getUid(), uid, tms);
		if (CommonHttpManager.checkResultSimple(httpResult, true)) {
			JSONObject jsonObject = HttpManager.parseJsonObject(httpResult);
			try {
				// Chat permission and follow state are set only when viewing another user, never
				// for the current user's own profile.
				if (uid != MyInfo.getUid()) {
					info.canChat = jsonObject.optBoolean("can_chat");
					info.flwState = jsonObject.optInt("flw_state");
				}
				info.fansNum = jsonObject.optInt("fans_num");
				info.flowNum = jsonObject.optInt("flow_num");
				info.getPraiseNum = jsonObject.optInt("get_praise_num");
				info.workNum = jsonObject.optInt("work_num");
				info.praiseNum = jsonObject.optInt("praise_num");
				// Details are parsed and saved only when the response carries a profile object;
				// the counts above are set on info either way.
				if (jsonObject.has("profile")) {
					info.getProfile(false, jsonObject.getJSONObject("profile"));
					info.saveProfile();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		return false;
	}

	public int submitProfile(JSONObject json) {
		String result = ApiRequests.updateProfile(MyInfo.getUid(), json);
		int code = CommonHttpManager.getResultCode(result);
		// Any code other than 1 shows the server's msg as a toast; if the body cannot be parsed,
		// the error is only logged.
		if (code != 1) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String msg = jsonObject.optString("msg");
				ToastUtil.show(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return code;
	}

	public long updateCover(int coverType, String customCoverUrl) {
		try {
			JSONObject json = new JSONObject();
			json.put("cover", coverType);
			json.put("cover_url", customCoverUrl);
			// The int code is widened to long, and 0 is returned if building the JSON fails.
			return submitProfile(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
