/*
 * Holds the current user's follow counts in one shared instance and loads follow lists from the
 * server. loadFollowList fetches the first page and, depending on the list type, refreshes one
 * count through updateFollowCounts, which also saves all three counts as JSON through
 * MessageSettings. loadFollowPage fetches further pages without touching the counts, and clean
 * sets the counts to zero.
 */
package unnamed;

import com.qk.right.main.account.MyInfo;
import com.qk.right.module.contact.ContactInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 关注相关
public class FollowManager extends BaseRepository {
	public static FollowManager instance;
	/**
	 * Creates the instance on first use; the method is synchronized so that concurrent first calls
	 * share one object.
	 */
	public static synchronized FollowManager getInstance() {
		if (instance == null) {
			instance = new FollowManager();
		}
		return instance;
	}

	public int followNum, myFollowNum, followMeNum;

	@Override
	public void clean() {
		followNum = 0;
		myFollowNum = 0;
		followMeNum = 0;
	}

	// 更新总数，传入负数的项保持不变
	public synchronized void updateFollowCounts(int total, int followNum,
												int followedNum) {
		// The followNum parameter sets myFollowNum, while total sets the field followNum. Starting
		// from 10, 3 and 7, a call with (-1, 5, -1) leaves 10, 5 and 7 and saves
		// {"follow_num":10,"my_follow_num":5,"follow_me_num":7}.
		if(total >= 0) {
			this.followNum = total;
		}
		if(followNum >= 0) {
			myFollowNum = followNum;
		}
		if(followedNum >= 0 ) {
			followMeNum = followedNum;
		}

		JSONObject json = new JSONObject();
		try {
			json.put("follow_num", this.followNum);
			json.put("my_follow_num", myFollowNum);
			json.put("follow_me_num", followMeNum);
			MessageSettings.setContactNum(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param type 列表类型
	 * @return 联系人结果，失败时为null
	 */
	public CoverList<ContactInfo> loadFollowList(int type) {
		CoverList<ContactInfo> list = new CoverList<>();
		// 尝试获取服务器数据
		String request = ApiRequests.getFollowList(MyInfo.getUid(), type, 0L);
		if (CommonHttpManager.checkResult(list, request, true)) {
			// 解析数据
			JSONObject json = list.getJson();
			try {
				// 更新相关数据
				switch (type) {
				case 1:
					updateFollowCounts(json.getInt("follow_num"), -1, -1);
					break;
				case 2:
					updateFollowCounts(-1, json.getInt("my_follow_num"), -1);
					break;
				case 3:
					updateFollowCounts(-1, -1, json.getInt("follow_me_num"));
					break;
				default:
					break;
				}

				JSONArray jarr = json.getJSONArray("list");
				int count = jarr.length();
				// 添加联系人
				for (int i = 0; i < count; i++) {
					JSONObject item = jarr.getJSONObject(i);
					ContactInfo contact = new ContactInfo();
					// Only contacts whose getInfo returns true are kept.
					if (contact.getInfo(item)) {
						list.add(contact);
					}
				}

				return list;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * 获取指定页面下的关注列表
	 * @param type 列表类型
	 * @param love_id 分页参数
	 */
	public CoverList<ContactInfo> loadFollowPage(int type, long love_id) {
		CoverList<ContactInfo> list = new CoverList<>();
		// 尝试获取服务器数据
		String request = ApiRequests.getFollowList(MyInfo.getUid(), type, love_id);
		if (CommonHttpManager.checkResult(list, request, true)) {
			// 解析数据
			JSONObject json = list.getJson();
			// A missing list array gives an empty list, and an item that fails to parse is skipped
			// instead of failing the whole page.
			JSONArray jarr = json.optJSONArray("list");
			if(jarr != null) {
				// 添加联系人，单项解析失败时跳过该项
				for (int i = 0; i < jarr.length(); i++) {
					try {
						JSONObject item = jarr.getJSONObject(i);
						ContactInfo contact = new ContactInfo();
						if (contact.getInfo(item)) {
							list.add(contact);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return list;
		}
		return null;
	}

}
