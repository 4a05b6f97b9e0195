/*
 * Carries five lists Gson maps from snake_case JSON keys: start_times, end_times, sentences,
 * speaker_ids and types. Each list starts empty and has both a fluent method, which replaces it
 * and returns this, and a plain setter. equals and hashCode cover all five lists. toString prints
 * the same snake_case keys inside braces, one list per line.
 */
package com.qk.right.yitu.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ResultSentenceV1 {
    /**
     * Each list field starts as an empty ArrayList. Because Gson uses the no-arg constructor, a
     * key missing from the JSON yields an empty list, while an explicit JSON null sets the field
     * to null.
     */
    @SerializedName("start_times")
    public List<Integer> startTimes = new ArrayList();
    @SerializedName("end_times")
    public List<Integer> endTimes = new ArrayList();
    @SerializedName("sentences")
    public List<String> sentences = new ArrayList();
    @SerializedName("speaker_ids")
    public List<Integer> speakerIds = new ArrayList();
    @SerializedName("types")
    public List<Integer> types = new ArrayList();

    /**
     * Adds four spaces after each newline so multi-line text nests under its label; a null list
     * prints as null.
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        } else {
            return o.toString().replace("\n", "\n    ");
        }
    }

    public ResultSentenceV1 endTimes(List<Integer> endTimes) {
        this.endTimes = endTimes;
        return this;
    }

    /**
     * Compares each list as a whole with Objects.equals, so both length and element order must
     * match; for example, [1, 2] and [2, 1] are unequal.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && ResultSentenceV1.class == o.getClass()) {
            ResultSentenceV1 getResultReplanation = (ResultSentenceV1) o;
            return Objects.equals(this.startTimes, getResultReplanation.startTimes) && Objects.equals(this.endTimes, getResultReplanation.endTimes) && Objects.equals(this.sentences, getResultReplanation.sentences) && Objects.equals(this.speakerIds, getResultReplanation.speakerIds) && Objects.equals(this.types, getResultReplanation.types);
        } else {
            return false;
        }
    }

    public List<Integer> getEndTimes() {
        return this.endTimes;
    }

    public List<String> getSentences() {
        return this.sentences;
    }

    public List<Integer> getSpeakerIds() {
        return this.speakerIds;
    }

    public List<Integer> getStartTimes() {
        return this.startTimes;
    }

    public List<Integer> getTypes() {
        return this.types;
    }

    /**
     * Hashes the five lists in the same order equals checks them, so equal objects share a hash.
     */
    public int hashCode() {
        return Objects.hash(new Object[]{this.startTimes, this.endTimes, this.sentences, this.speakerIds, this.types});
    }

    /**
     * Each fluent method stores the given list itself rather than a copy, so later changes by the
     * caller are seen here.
     */
    public ResultSentenceV1 sentences(List<String> sentences) {
        this.sentences = sentences;
        return this;
    }

    public void setEndTimes(List<Integer> endTimes) {
        this.endTimes = endTimes;
    }

    public void setSentences(List<String> sentences) {
        this.sentences = sentences;
    }

    public void setSpeakerIds(List<Integer> speakerIds) {
        this.speakerIds = speakerIds;
    }

    public void setStartTimes(List<Integer> startTimes) {
        this.startTimes = startTimes;
    }

    public void setTypes(List<Integer> types) {
        this.types = types;
    }

    public ResultSentenceV1 speakerIds(List<Integer> speakerIds) {
        this.speakerIds = speakerIds;
        return this;
    }

    public ResultSentenceV1 startTimes(List<Integer> startTimes) {
        this.startTimes = startTimes;
        return this;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{\n");
        sb.append("    start_times: ").append(toIndentedString(this.startTimes)).append("\n");
        sb.append("    end_times: ").append(toIndentedString(this.endTimes)).append("\n");
        sb.append("    sentences: ").append(toIndentedString(this.sentences)).append("\n");
        sb.append("    speaker_ids: ").append(toIndentedString(this.speakerIds)).append("\n");
        sb.append("    types: ").append(toIndentedString(this.types)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    public ResultSentenceV1 types(List<Integer> types) {
        this.types = types;
        return this;
    }
}
