/*
 * Carries three values, numOfParts, md5 and aue, that Gson maps to JSON keys of the same names;
 * aue starts as "pcm" and the other two start null. Values can be set through fluent methods that
 * return this for chaining, or through plain setters. equals, hashCode and toString all read the
 * same three fields.
 */
package com.qk.right.yitu.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class PostAudioV1Request {
    @SerializedName("numOfParts")
    public Integer numOfParts = null;
    @SerializedName("md5")
    public String md5 = null;
    @SerializedName("aue")
    public String aue = "pcm";

    /**
     * Shifts each line after the first four spaces right so a multi-line value nests under its
     * label; for example "a\nb" becomes "a\n    b", and null prints as the text null.
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        } else {
            return o.toString().replace("\n", "\n    ");
        }
    }

    public PostAudioV1Request aue(String aue) {
        this.aue = aue;
        return this;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && PostAudioV1Request.class == o.getClass()) {
            PostAudioV1Request pubAudioReq = (PostAudioV1Request) o;
            return Objects.equals(this.numOfParts, pubAudioReq.numOfParts) && Objects.equals(this.md5, pubAudioReq.md5) && Objects.equals(this.aue, pubAudioReq.aue);
        } else {
            return false;
        }
    }

    public String getAue() {
        return this.aue;
    }

    public String getMd5() {
        return this.md5;
    }

    public Integer getNumOfParts() {
        return this.numOfParts;
    }

    public int hashCode() {
        return Objects.hash(new Object[]{this.numOfParts, this.md5, this.aue});
    }

    public PostAudioV1Request md5(String md5) {
        this.md5 = md5;
        return this;
    }

    public PostAudioV1Request numOfParts(Integer numOfParts) {
        this.numOfParts = numOfParts;
        return this;
    }

    public void setAue(String aue) {
        this.aue = aue;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setNumOfParts(Integer numOfParts) {
        this.numOfParts = numOfParts;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class PublicAudioReqEntity {\n");
        sb.append("    numOfParts: ").append(toIndentedString(this.numOfParts)).append("\n");
        sb.append("    md5: ").append(toIndentedString(this.md5)).append("\n");
        sb.append("    aue: ").append(toIndentedString(this.aue)).append("\n");
        sb.append("}");
        return sb.toString();
    }
}
