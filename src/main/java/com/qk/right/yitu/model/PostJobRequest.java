/*
 * Describes a job as ten values Gson maps to JSON keys: audioId, lang, scene, several Boolean and
 * Integer options, and a list of custom word ids. Every scalar field starts null, and only
 * useCustomWordsIds starts as an empty list. Under Gson's default settings the list is therefore
 * written as an empty array while null fields are left out. Callers chain the fluent methods, each
 * of which assigns one field and returns this, or use the setters; equals, hashCode and toString
 * all cover the same ten fields.
 */
package com.qk.right.yitu.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PostJobRequest {
    @SerializedName("audioId")
    public String audioId = null;
    /**
     * Has no initializer, so like the other options below it stays null unless set.
     */
    @SerializedName("disfluency")
    public Boolean disfluency;
    @SerializedName("lang")
    public Integer lang = null;
    @SerializedName("minSentenceLength")
    public Integer minSentenceLength;
    @SerializedName("numOfSpeakers")
    public Integer numOfSpeakers;
    @SerializedName("participleMode")
    public Integer participleMode;
    @SerializedName("scene")
    public Integer scene = null;
    @SerializedName("separate")
    public Boolean separate;
    @SerializedName("timeStamp")
    public Boolean timeStamp;
    /**
     * Starts as an empty mutable list so addUseCustomWordsIDItem can append without first creating
     * one.
     */
    @SerializedName("useCustomWordsIds")
    public List<String> useCustomWordsIds = new ArrayList();

    /**
     * Indents each line after the first by four spaces so a value whose text contains newlines
     * nests under its label; null prints as null.
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        } else {
            return o.toString().replace("\n", "\n    ");
        }
    }

    /**
     * Appends to whatever list the field holds at that moment, so after useCustomWordsID or
     * setUseCustomWordsIds the item goes into the caller's list. If that list is null this throws
     * NullPointerException, and an unmodifiable list throws UnsupportedOperationException.
     */
    public PostJobRequest addUseCustomWordsIDItem(String useCustomWordsIDItem) {
        this.useCustomWordsIds.add(useCustomWordsIDItem);
        return this;
    }

    public PostJobRequest audioId(String audioId) {
        this.audioId = audioId;
        return this;
    }

    public PostJobRequest disfluency(Boolean disfluency) {
        this.disfluency = disfluency;
        return this;
    }

    /**
     * Checks for the exact class, then compares all ten fields with Objects.equals, where two
     * nulls count as equal and the lists compare element by element in order.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && PostJobRequest.class == o.getClass()) {
            PostJobRequest pubJobReq = (PostJobRequest) o;
            return Objects.equals(this.audioId, pubJobReq.audioId) && Objects.equals(this.lang, pubJobReq.lang) && Objects.equals(this.scene, pubJobReq.scene) && Objects.equals(this.separate, pubJobReq.separate) && Objects.equals(this.minSentenceLength, pubJobReq.minSentenceLength) && Objects.equals(this.timeStamp, pubJobReq.timeStamp) && Objects.equals(this.participleMode, pubJobReq.participleMode) && Objects.equals(this.numOfSpeakers, pubJobReq.numOfSpeakers) && Objects.equals(this.disfluency, pubJobReq.disfluency) && Objects.equals(this.useCustomWordsIds, pubJobReq.useCustomWordsIds);
        } else {
            return false;
        }
    }

    public String getAudioId() {
        return this.audioId;
    }

    public Boolean getDisfluency() {
        return this.disfluency;
    }

    public Integer getLang() {
        return this.lang;
    }

    public Integer getMinSentenceLength() {
        return this.minSentenceLength;
    }

    public Integer getNumOfSpeakers() {
        return this.numOfSpeakers;
    }

    public Integer getParticipleMode() {
        return this.participleMode;
    }

    public Integer getScene() {
        return this.scene;
    }

    public Boolean getSeparate() {
        return this.separate;
    }

    public Boolean getTimeStamp() {
        return this.timeStamp;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this request and its equals
     * and hashCode results.
     */
    public List<String> getUseCustomWordsIds() {
        return this.useCustomWordsIds;
    }

    /**
     * Hashes the same ten fields equals compares, in the same order; because the list is included,
     * changing it after the request is placed in a HashSet changes its hash.
     */
    public int hashCode() {
        return Objects.hash(new Object[]{this.audioId, this.lang, this.scene, this.separate, this.minSentenceLength, this.timeStamp, this.participleMode, this.numOfSpeakers, this.disfluency, this.useCustomWordsIds});
    }

    public PostJobRequest lang(Integer lang) {
        this.lang = lang;
        return this;
    }

    public PostJobRequest minSentenceLength(Integer minSentenceLength) {
        this.minSentenceLength = minSentenceLength;
        return this;
    }

    public PostJobRequest numOfSpeakers(Integer numOfSpeakers) {
        this.numOfSpeakers = numOfSpeakers;
        return this;
    }

    public PostJobRequest participleMode(Integer participleMode) {
        this.participleMode = participleMode;
        return this;
    }

    public PostJobRequest scene(Integer scene) {
        this.scene = scene;
        return this;
    }

    public PostJobRequest separate(Boolean separate) {
        this.separate = separate;
        return this;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public void setDisfluency(Boolean disfluency) {
        this.disfluency = disfluency;
    }

    public void setLang(Integer lang) {
        this.lang = lang;
    }

    public void setMinSentenceLength(Integer minSentenceLength) {
        this.minSentenceLength = minSentenceLength;
    }

    public void setNumOfSpeakers(Integer numOfSpeakers) {
        this.numOfSpeakers = numOfSpeakers;
    }

    public void setParticipleMode(Integer participleMode) {
        this.participleMode = participleMode;
    }

    public void setScene(Integer scene) {
        this.scene = scene;
    }

    public void setSeparate(Boolean separate) {
        this.separate = separate;
    }

    public void setTimeStamp(Boolean timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Stores the given reference without copying it, so later edits by the caller show up in this
     * request.
     */
    public void setUseCustomWordsIds(List<String> useCustomWordsIds) {
        this.useCustomWordsIds = useCustomWordsIds;
    }

    public PostJobRequest timeStamp(Boolean timeStamp) {
        this.timeStamp = timeStamp;
        return this;
    }

    /**
     * Prints one labelled line per field in the order equals compares them, with nested values
     * indented by toIndentedString.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class PublicJobReqEntity {\n");
        sb.append("    audioId: ").append(toIndentedString(this.audioId)).append("\n");
        sb.append("    lang: ").append(toIndentedString(this.lang)).append("\n");
        sb.append("    scene: ").append(toIndentedString(this.scene)).append("\n");
        sb.append("    separate: ").append(toIndentedString(this.separate)).append("\n");
        sb.append("    minSentenceLength: ").append(toIndentedString(this.minSentenceLength)).append("\n");
        sb.append("    timeStamp: ").append(toIndentedString(this.timeStamp)).append("\n");
        sb.append("    participleMode: ").append(toIndentedString(this.participleMode)).append("\n");
        sb.append("    numOfSpeakers: ").append(toIndentedString(this.numOfSpeakers)).append("\n");
        sb.append("    disfluency: ").append(toIndentedString(this.disfluency)).append("\n");
        sb.append("    useCustomWordsIds: ").append(toIndentedString(this.useCustomWordsIds)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Replaces the whole list rather than adding to it, so any ids added earlier through
     * addUseCustomWordsIDItem are dropped from this request.
     */
    public PostJobRequest useCustomWordsID(List<String> useCustomWordsIds) {
        this.useCustomWordsIds = useCustomWordsIds;
        return this;
    }
}
