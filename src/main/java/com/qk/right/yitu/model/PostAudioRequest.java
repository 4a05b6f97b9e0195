package com.qk.right.yitu.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Gson body of the v2 audio upload (POST /v2/asr/audio): the whole audio as Base64 or the URL of an
 * uploaded audio file, its format (aue, e.g. "pcm", "wav") and the md5 of the audio file.
 */
public class PostAudioRequest {
    @SerializedName("audioData")
    public String audioData = null;
    @SerializedName("audioUrl")
    public String audioUrl = null;
    @SerializedName("aue")
    public String aue = "pcm";
    @SerializedName("md5")
    public String md5 = null;

    public String getAudioData() {
        return audioData;
    }

    public void setAudioData(String audioData) {
        this.audioData = audioData;
    }

    public String getAue() {
        return aue;
    }

    public void setAue(String aue) {
        this.aue = aue;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PostAudioRequest other = (PostAudioRequest) o;
        return Objects.equals(audioData, other.audioData) && Objects.equals(aue, other.aue)
                && Objects.equals(md5, other.md5);
    }

    @Override
    public int hashCode() {
        return Objects.hash(audioData, aue, md5);
    }

    /**
     * The audio data is left out, it can be megabytes long.
     */
    @Override
    public String toString() {
        return "class PostAudioRequest {\n    aue: " + aue + "\n    md5: " + md5
                + "\n    audioData: " + (audioData == null ? "null" : audioData.length() + " chars") + "\n}";
    }
}
