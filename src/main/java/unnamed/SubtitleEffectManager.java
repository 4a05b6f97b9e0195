/*
 * Shared instance that requests the subtitle effect list. When checkResult accepts the reply, it
 * parses the reply's list array into SubTitleEffectInfo items; otherwise it returns null. clean
 * has nothing to reset.
 */
package unnamed;

import com.qk.right.module.audiotool.SubTitleEffectInfo;

// 字幕效果相关
public class SubtitleEffectManager extends BaseRepository {

	public static SubtitleEffectManager instance;
	public static synchronized SubtitleEffectManager getInstance() {
		if (instance == null) {
			instance = new SubtitleEffectManager();
		}
		return instance;
	}

	@Override
	public void clean() {

	}

	public CoverList<SubTitleEffectInfo> getSubtitleEffects() {
		String request = ApiRequests.getSubtitleEffectList();
		CoverList list = new CoverList<>();
		if(CommonHttpManager.checkResult(list, request, true)) {
			return SubTitleEffectInfo.getSubtitleEffectInfoList(list.getJson(), "list");
		}
		return null;
	}
}
