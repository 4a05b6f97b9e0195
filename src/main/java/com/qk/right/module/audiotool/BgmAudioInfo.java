/*
 * Background-music entry built from server JSON, plus fields that hold its trim range, playback
 * position and waveform display state while it is edited. getBgmList reads each object of the
 * array under the given key and keeps those that parse. It sets download state 2 when
 * DownloadHelper2.isDownloaded is true for the entry's id and url, and 0 otherwise. Apart from
 * readJson, the members only store values set by callers.
 */
package com.qk.right.module.audiotool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.AudioData;
import unnamed.CoverList;
import unnamed.DownloadHelper2;

public class BgmAudioInfo extends ApiResponse{
    public static CoverList<BgmAudioInfo> getBgmList(JSONObject jsonObject, String key){
        CoverList<BgmAudioInfo> bgmAudioInfo = new CoverList<>();
        // A missing key or a value that is not an array yields an empty list rather than an error.
        JSONArray jsonArray = jsonObject.optJSONArray(key);
        if (jsonArray != null){
            for (int i = 0;i < jsonArray.length();i++){
                try {
                    // The constructor swallows field errors, so the entry is read again here. An
                    // entry missing required keys, or a non-object element, is skipped.
                    BgmAudioInfo info = new BgmAudioInfo(jsonArray.getJSONObject(i));
                    info.readJson(jsonArray.getJSONObject(i));
                    info.download_state = DownloadHelper2.isDownloaded(info.id, info.url) ? 2 : 0;
                    bgmAudioInfo.add(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return bgmAudioInfo;
    }
    public BgmAudioInfo(JSONObject jsonObject) {
        // Parse errors are only printed, so an object built here may have some fields set and the
        // rest at their defaults.
        try {
            readJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 背景音乐
     * */
    public String url;
    public boolean showFrame = false;
    public ArrayList<Short> frames;
    public AudioData audio;

    public int endMillisecond;

    public int getStartMillisecond() {
        return startMillisecond;
    }

    public void setStartMillisecond(int startMillisecond) {
        this.startMillisecond = startMillisecond;
    }

    public int getEndMillisecond() {
        return endMillisecond;
    }

    public void setEndMillisecond(int endMillisecond) {
        this.endMillisecond = endMillisecond;
    }

    public int startMillisecond;
    public int download_state;
    public float startPos;
    public float endPos;
    public boolean isPlaying;

    public long id;
    public String name;
    public String author_name;
    public String cover;
    public long time;

    public int playMilliseconds;

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public int getPlayMilliseconds() {
        return playMilliseconds;
    }

    public void setPlayMilliseconds(int playMilliseconds) {
        this.playMilliseconds = playMilliseconds;
    }

    public AudioData getAudio() {
        return audio;
    }

    public void setAudio(AudioData audio) {
        this.audio = audio;
    }

    public float getStartPos() {
        return startPos;
    }

    public void setStartPos(float startPos) {
        this.startPos = startPos;
    }

    public float getEndPos() {
        return endPos;
    }

    public void setEndPos(float endPos) {
        this.endPos = endPos;
    }

    public ArrayList<Short> getFrames() {
        return frames;
    }

    public void setFrames(ArrayList<Short> frames) {
        this.frames = frames;
    }

    public boolean isShowFrame() {
        return showFrame;
    }

    public void setShowFrame(boolean showFrame) {
        this.showFrame = showFrame;
    }

    @Override
    public void readJson(JSONObject json) throws JSONException {
        // Keys are read in this order, and the first missing required key throws, leaving earlier
        // fields assigned; cover is the only optional key and falls back to an empty string.
        this.url = json.getString("url");
        try {
            this.cover = json.getString("cover");
        } catch (JSONException e) {
            this.cover = "";
        }
        this.author_name = json.getString("author_name");
        this.time = json.getLong("time");
        this.name = json.getString("name");
        this.id = json.getLong("id");
    }

}
