package unnamed;

import com.qk.right.main.account.MyInfo;
import com.qk.right.module.chat.ChatActivity;
import com.qk.right.module.recode.MsgCommentPraiseInfo;
import com.qk.right.module.recode.RecordInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches the record lists for idType 1 (primaryRecords) and for every other idType
 * (secondaryRecords). All list reads and writes go through lock.
 */
public class RecordListCache extends BaseRepository {

    public List<RecordInfo> primaryRecords;
    public List<RecordInfo> secondaryRecords;
    public static RecordListCache instance;
    public static final Object lock = new Object();

    /**
     * Lazily created singleton. It is synchronized so concurrent first calls share one instance.
     */
    public synchronized static RecordListCache getInstance() {
        if (instance == null) {
            instance = new RecordListCache();
        }
        return instance;
    }

    @Override
    public void clean() {
    }

    /**
     * 获取私信、系统消息列表
     */
    public List<RecordInfo> getRecordList(boolean isForce, int idType) {
        // Returns the cached list itself, not a copy, so edits by callers change the cache. With
        // isForce, or when nothing is cached yet, the list is rebuilt from the database and
        // replaces the old one; lists returned earlier stop being updated.
        List<RecordInfo> recordList, records;
        synchronized (lock) {
            if (1 == idType) {
                if (primaryRecords != null && !isForce) {
                    return primaryRecords;
                }
                primaryRecords = new ArrayList<>();
                records = primaryRecords;
                recordList = DatabaseManager.getRecordList(idType);
                for (RecordInfo recordInfo : recordList) {
                    // The uid 10000 record, if present, always goes first. Only the first match is
                    // taken, and the break right after the removal keeps the loop from running
                    // over the modified list.
                    if (recordInfo.uid == 10000L) {
                        primaryRecords.add(recordInfo);
                        recordList.remove(recordInfo);
                        break;
                    }
                }

                // Pinned records come next, then the rest, each in database order. Example:
                // database order A, B(top), C gives B, A, C.
                for (RecordInfo recordInfo : recordList) {
                    if (recordInfo.isTop) {
                        primaryRecords.add(recordInfo);
                    }
                }

                for (RecordInfo recordInfo : recordList) {
                    if (!recordInfo.isTop) {
                        primaryRecords.add(recordInfo);
                    }
                }
            } else {
                if (secondaryRecords != null && !isForce) {
                    return secondaryRecords;
                }
                secondaryRecords = new ArrayList<>();
                records = secondaryRecords;
                recordList = DatabaseManager.getRecordList(idType);

                // Same ordering as above, without the uid 10000 slot.
                for (RecordInfo recordInfo : recordList) {
                    if (recordInfo.isTop) {
                        secondaryRecords.add(recordInfo);
                    }
                }

                for (RecordInfo recordInfo : recordList) {
                    if (!recordInfo.isTop) {
                        secondaryRecords.add(recordInfo);
                    }
                }
            }
            return records;
        }
    }

    /**
     * 标记已读
     */
    public void clearUnreadNum(long uid, int idType) {
        // uid -1 clears every record in both lists.
        if (uid == -1) {
            // The database is reset before loading, so a list loaded here already reads zero.
            // Lists that were already cached are zeroed in memory below.
            DatabaseManager.resetCurrentUserRecord();
            // invoke load record list
            getRecordList(false, 1);
            getRecordList(false, 0);

            // Both lists were loaded just above, so neither is null here.
            synchronized (lock) {
                for (RecordInfo recordInfo : primaryRecords) {
                    recordInfo.num = 0;
                }
                for (RecordInfo recordInfo : secondaryRecords) {
                    recordInfo.num = 0;
                }
            }
        } else {
            // 更新未读消息数
            DatabaseManager.resetRecordNum(uid);

            // invoke load record list
            if (1 == idType) {
                getRecordList(false, 1);
            } else {
                getRecordList(false, 0);
            }

            // Only entries in the list chosen by idType are zeroed; the same uid in the other list
            // keeps its count in memory.
            synchronized (lock) {
                List<RecordInfo> list = primaryRecords;
                if (idType != 1) {
                    list = secondaryRecords;
                }
                for (RecordInfo recordInfo : list) {
                    if (recordInfo.uid == uid) {
                        recordInfo.num = 0;
                    }
                }
            }
        }
    }


    public void reload() {
        // Both lists are replaced under the lock, so readers never see one list reloaded and the
        // other not.
        synchronized (lock) {
            DatabaseManager.clearRecords();
            primaryRecords = DatabaseManager.getRecordList(1);
            secondaryRecords = DatabaseManager.getRecordList(0);
            AudioPlayer.deleteRecords(ChatActivity.chatKeyPrefix(0L));
        }
    }

    /**
     * 获取赞消息列表
     */
    public CoverList<MsgCommentPraiseInfo> loadCommentPraise2(long startTms) {
        // Returns null when the request fails; callers must check for it.
        String url = ApiRequests.getPraiseMsgList(MyInfo.getUid(), startTms);
        ApiResponse ar = new ApiResponse();
        if (CommonHttpManager.checkResult(ar, url, true)) {
            return MsgCommentPraiseInfo.getCommentPraiseMsgList(ar.getData(), "list");
        }
        return null;
    }

    /**
     * 获取评论消息列表
     */
    public CoverList<MsgCommentPraiseInfo> loadCommentPraise(long firstId) {
        // Pages by firstId; returns null when the request fails.
        String url = ApiRequests.getCommentMsgList(MyInfo.getUid(), firstId);
        ApiResponse ar = new ApiResponse();
        if (CommonHttpManager.checkResult(ar, url, true)) {
            return MsgCommentPraiseInfo.getCommentPraiseMsgList(ar.getData(), "list");
        }
        return null;
    }

    /**
     * 置顶
     */
    public void setTop(RecordInfo record, boolean isTop) {
        synchronized (lock) {
            // The uid 10000 record keeps its place and its pin flag.
            if (record.uid == 10000L) return;

            record.isTop = isTop;
            List<RecordInfo> recordList = primaryRecords;
            if (1 != record.idType) {
                recordList = secondaryRecords;
            }

            // With no cached list, or fewer than two entries, only the flag and the database row
            // change.
            if (recordList != null && recordList.size() > 1) {
                recordList.remove(record);
                int len = recordList.size();

                long tms = record.tms;

                // Pinned records stay newest first. The record goes before the first unpinned
                // entry, or before the first pinned entry whose tms is not larger. Example: pinned
                // tms 50, 30 plus a new tms 40 gives 50, 40, 30.
                if (isTop) {//置顶
                    int i = 0;
                    for (; i < len; i++) {
                        RecordInfo recordInfo = recordList.get(i);
                        if (recordInfo.uid == 10000L) continue;
                        if (!recordInfo.isTop) {
                            recordList.add(i, record);
                            break;
                        }
                        if (tms >= recordInfo.tms) {
                            recordList.add(i, record);
                            break;
                        }
                    }
                    // An unchanged size means no slot was found, so the record is appended.
                    if (recordList.size() == len) recordList.add(record);
                } else {//取消置顶
                    // Scanning starts at 1, so an unpinned record is never placed at index 0. It
                    // goes before the first unpinned entry whose tms is not larger than its own.
                    int i = 1;
                    for (; i < len; i++) {
                        RecordInfo recordInfo = recordList.get(i);
                        if (!recordInfo.isTop && tms >= recordInfo.tms) {
                            recordList.add(i, record);
                            break;
                        }
                    }
                    if (recordList.size() == len) recordList.add(record);
                }
            }
            DatabaseManager.saveRecord(record);
        }
    }

    public void removeRecord(long uid, int idType) {
        // invoke load record list
        List<RecordInfo> records = getRecordList(false, idType);
        synchronized (lock) {
            // The uid 10000 record is never removed.
            if (uid == 10000L) {
                return;
            }
            for (RecordInfo recordInfo : records) {
                if (recordInfo == null) continue;
                // Only the first match is handled; the break after remove keeps the loop off the
                // modified list. If uid is not in the cached list, nothing is deleted.
                if (recordInfo.uid == uid) {
                    records.remove(recordInfo);
                    // System messages are deleted only for idType 1, for uids outside these four,
                    // and only when IdRanges.isInErrorRange accepts the uid.
                    if (recordInfo.uid != 10003L && recordInfo.uid != 10005L
                            && recordInfo.uid != 10010L && recordInfo.uid != 10016L
                            && idType == 1) {
                        if (IdRanges.isInErrorRange(recordInfo.uid)) {
                            MsgRepository.deleteSysMsgsByUid(recordInfo.uid);
                        }
                    }
                    MsgRepository.deleteChatMsgsByUid(recordInfo.uid);
                    DatabaseManager.deleteRecord(uid);
                    AudioPlayer.deleteRecords(ChatActivity.chatKeyPrefix(recordInfo.uid));
                    break;
                }
            }
        }
    }

    public void updateRecord(RecordInfo info) {
        // invoke load record list
        List<RecordInfo> records = getRecordList(false, info.idType);
        synchronized (lock) {
            // Replaces index 0 in place without reordering, so the list must not be empty.
            if (info.uid == 10000L) {
                records.set(0, info);
                DatabaseManager.saveRecord(info);
                return;
            }
            for (RecordInfo recordInfo : records) {
                if (recordInfo.uid == info.uid) {
                    // The stored pin flag overrides the one in info.
                    info.isTop = recordInfo.isTop;
                    records.remove(recordInfo);
                    break;
                }
            }
            int len = records.size();

            long tms = info.tms;
            // Uses the same placement as setTop, but both scans start at 1 and the pinned scan
            // does not skip uid 10000.
            if (info.isTop) {
                int i = 1;
                for (; i < len; i++) {
                    RecordInfo recordInfo = records.get(i);
                    if (!recordInfo.isTop) {
                        records.add(i, info);
                        break;
                    }
                    if (tms >= recordInfo.tms) {
                        records.add(i, info);

                        break;
                    }
                }
            } else {
                int i = 1;
                for (; i < len; i++) {
                    RecordInfo recordInfo = records.get(i);
                    if (!recordInfo.isTop && tms >= recordInfo.tms) {
                        records.add(i, info);
                        break;
                    }
                }
            }
            // No slot was found, so the record goes last.
            if (records.size() == len) records.add(info);

            DatabaseManager.saveRecord(info);
        }
    }

}
