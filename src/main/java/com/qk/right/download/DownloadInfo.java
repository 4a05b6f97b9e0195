package com.qk.right.download;

/**
 * One download task, as stored in the "download" table by DownloadDao (did, url, type, name, icon,
 * suffix, total, state, info, tms). state: 0 waiting or running, 2 paused, 3 finished. curSize,
 * speed and the two selection flags live only in memory, for the download manager screen.
 */
public class DownloadInfo {
    /**
     * Id of the downloaded item (column did); together with url it identifies the row.
     */
    public long id;
    public String url;
    /**
     * 2 background music, 3 sound effect (1 is what the download manager lists).
     */
    public int type;
    public String name;
    public String icon;
    public String suffix;
    /**
     * Total length in bytes.
     */
    public long total;
    public int state;
    public String info;
    /**
     * Time the task was created, in ms; lists are ordered newest first. Rows read back from the
     * table overwrite it with the stored value.
     */
    public long tms = System.currentTimeMillis();

    /**
     * Bytes already downloaded.
     */
    public long curSize;
    /**
     * Current speed in bytes per second.
     */
    public long speed;
    public boolean isSelect;
    public boolean isShowSelect;

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "id=" + id +
                ", url='" + url + '\'' +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", suffix='" + suffix + '\'' +
                ", total=" + total +
                ", state=" + state +
                ", info='" + info + '\'' +
                ", tms=" + tms +
                ", curSize=" + curSize +
                ", speed=" + speed +
                '}';
    }
}
