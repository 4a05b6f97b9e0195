/*
 * Holds four values Gson reads from JSON: audioId, rtn, message and requestId, all null until set
 * or parsed. Gson fills the public fields directly by their @SerializedName keys, so a key missing
 * from the JSON leaves that field null rather than failing. Fluent methods return this for
 * chaining. equals and hashCode both use all four fields, so two responses match only when every
 * field matches.
 */
package com.qk.right.yitu.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class PostAudioV1Response {
    @SerializedName("audioId")
    public String audioId = null;
    /**
     * Boxed Integer, so a reply without rtn can be told apart from one holding 0.
     */
    @SerializedName("rtn")
    public Integer rtn = null;
    @SerializedName("message")
    public String message = null;
    @SerializedName("requestId")
    public String requestId = null;

    /**
     * Newlines inside a value gain four spaces of indent so the value nests under its label, and
     * null becomes the text null.
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        } else {
            return o.toString().replace("\n", "\n    ");
        }
    }

    public PostAudioV1Response audioId(String audioId) {
        this.audioId = audioId;
        return this;
    }

    /**
     * Uses getClass rather than instanceof, so a subclass instance never equals a
     * PostAudioV1Response; Objects.equals treats two null fields as equal.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && PostAudioV1Response.class == o.getClass()) {
            PostAudioV1Response pubAudioResponse = (PostAudioV1Response) o;
            return Objects.equals(this.audioId, pubAudioResponse.audioId) && Objects.equals(this.rtn, pubAudioResponse.rtn) && Objects.equals(this.message, pubAudioResponse.message) && Objects.equals(this.requestId, pubAudioResponse.requestId);
        } else {
            return false;
        }
    }

    public String getAudioId() {
        return this.audioId;
    }

    public String getMessage() {
        return this.message;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public Integer getRtn() {
        return this.rtn;
    }

    /**
     * Hashes the same fields equals compares, so equal objects get equal hashes.
     */
    public int hashCode() {
        return Objects.hash(new Object[]{this.audioId, this.rtn, this.message, this.requestId});
    }

    public PostAudioV1Response message(String message) {
        this.message = message;
        return this;
    }

    public PostAudioV1Response requestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public PostAudioV1Response rtn(Integer rtn) {
        this.rtn = rtn;
        return this;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setRtn(Integer rtn) {
        this.rtn = rtn;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class PostAudioV1Response {\n");
        sb.append("    audioId: ").append(toIndentedString(this.audioId)).append("\n");
        sb.append("    rtn: ").append(toIndentedString(this.rtn)).append("\n");
        sb.append("    message: ").append(toIndentedString(this.message)).append("\n");
        sb.append("    requestId: ").append(toIndentedString(this.requestId)).append("\n");
        sb.append("}");
        return sb.toString();
    }
}
