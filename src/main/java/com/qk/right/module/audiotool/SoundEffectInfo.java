/*
 * Holds one sound effect parsed from a JSON object (cover URL, audio URL, name, id), together with
 * client-side playback and download state. getSoundEffectInfoList builds a list from a JSON array
 * and marks each entry as downloaded (2) or not (0) by asking DownloadHelper2 about its id and
 * audio URL. The downloading state 1 is never set during parsing.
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
import unnamed.LogUtil2;

public class SoundEffectInfo extends ApiResponse {

    public static String TAG = SoundEffectInfo.class.getSimpleName();
    public String       imgUrl;// 封面
    public String       audioUrl;
    /**
     * 0未下载
     * 1下载中
     * 2已下载
     */
    public  int  download_state;
    public long id;
    public String name;
    public boolean isPlaying;
    public AudioData audio;
    public ArrayList<Short> frames;
    public int playMilliseconds;


    /**
     * Parse errors are printed and swallowed. Fields are read in order, so a missing key leaves
     * that field and every later one at its default: no audio_url leaves name null and id 0, yet
     * the object is still created.
     */
    public SoundEffectInfo(JSONObject jsonObject) {
        try {
            readJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public AudioData getAudio() {
        return audio;
    }

    public void setAudio(AudioData audio) {
        this.audio = audio;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public ArrayList<Short> getFrames() {
        return frames;
    }

    public void setFrames(ArrayList<Short> frames) {
        this.frames = frames;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public int getPlayMilliseconds() {
        return playMilliseconds;
    }

    public void setPlayMilliseconds(int playMilliseconds) {
        this.playMilliseconds = playMilliseconds;
    }

    public static CoverList<SoundEffectInfo> getSoundEffectInfoList(JSONObject jsonObject, String key) {
        CoverList<SoundEffectInfo> soundEffectInfoList = new CoverList<>();
        // A missing key, or a value that is not an array, yields an empty list rather than null.
        JSONArray jsonArray = jsonObject.optJSONArray(key);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // An element that is not a JSON object throws here and is skipped, while an
                    // object with missing fields is still added with whatever fields were read.
                    SoundEffectInfo soundEffectInfo = new SoundEffectInfo(jsonArray.getJSONObject(i));
                    soundEffectInfo.download_state = DownloadHelper2.isDownloaded(soundEffectInfo.id, soundEffectInfo.audioUrl) ? 2 : 0;
                    // isDownloaded is queried a second time only to produce this debug line.
                    LogUtil2.debug(TAG,soundEffectInfo.download_state+"---"+DownloadHelper2.isDownloaded(soundEffectInfo.id, soundEffectInfo.audioUrl));
                    soundEffectInfoList.add(soundEffectInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return soundEffectInfoList;
    }

    @Override
    public void readJson(JSONObject jsonObject) throws JSONException {
        imgUrl = jsonObject.getString("img_url");
        audioUrl = jsonObject.getString("audio_url");
        name = jsonObject.getString("name");
        id=jsonObject.getLong("id");
    }
}
