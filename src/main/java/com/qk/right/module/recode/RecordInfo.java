package com.qk.right.module.recode;

import unnamed.ApiResponse;
import unnamed.AppPaths;
import unnamed.DateUtils;

//消息记录
public class RecordInfo extends ApiResponse {

	public long uid;
	public int idType, num;
	public long tms;
	public boolean isTop;

	public String name;
	public String iconUrl;
	public String content;
	public String info;

	public String editTime;

	public RecordInfo() {
	}

	/**
	 * editTime is formatted once here from tms. Later changes to tms do not update it, and the
	 * empty constructor leaves it null. num and isTop start at 0 and false.
	 */
	public RecordInfo(long uid, int idType, long tms, String name, String iconUrl, String content, String info){
		this.uid = uid;
		this.idType = idType;
		this.tms = tms;
		this.name = name;
		this.iconUrl = iconUrl;
		this.content = content;
		this.info = info;
		this.editTime = DateUtils.formatSmartTime(tms, AppPaths.getContext());
	}

	@Override
	public String toString() {
		return "RecordInfo{" +
				"uid=" + uid +
				", idType=" + idType +
				", tms=" + tms +
				", num=" + num +
				", isTop=" + isTop +
				", name='" + name + '\'' +
				", iconUrl='" + iconUrl + '\'' +
				", content='" + content + '\'' +
				", info='" + info + '\'' +
				", editTime='" + editTime + '\'' +
				'}';
	}
}
