/*
 * Holds four values Gson reads from JSON: jobId, rtn, message and requestId, each null until
 * parsed or set. It has the same shape as PostAudioV1Response, with jobId in place of audioId. It
 * follows the same equals, hashCode and toString rules over its four fields.
 */
package com.qk.right.yitu.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class PostJobResponse {
    @SerializedName("jobId")
    public String jobId = null;
    /**
     * Integer rather than int, so an absent rtn stays null instead of reading as 0.
     */
    @SerializedName("rtn")
    public Integer rtn = null;
    @SerializedName("message")
    public String message = null;
    @SerializedName("requestId")
    public String requestId = null;

    /**
     * Continues each line of a multi-line value four spaces in under its label; for "x\ny" it
     * returns "x\n    y".
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        } else {
            return o.toString().replace("\n", "\n    ");
        }
    }

    /**
     * Requires an exact class match, so instances of a subclass never compare equal; a null field
     * matches only another null.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && PostJobResponse.class == o.getClass()) {
            PostJobResponse pubJobResponse = (PostJobResponse) o;
            return Objects.equals(this.jobId, pubJobResponse.jobId) && Objects.equals(this.rtn, pubJobResponse.rtn) && Objects.equals(this.message, pubJobResponse.message) && Objects.equals(this.requestId, pubJobResponse.requestId);
        } else {
            return false;
        }
    }

    public String getJobId() {
        return this.jobId;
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
     * Built from the four fields equals compares, so equal responses always hash alike.
     */
    public int hashCode() {
        return Objects.hash(new Object[]{this.jobId, this.rtn, this.message, this.requestId});
    }

    public PostJobResponse jobId(String jobId) {
        this.jobId = jobId;
        return this;
    }

    public PostJobResponse message(String message) {
        this.message = message;
        return this;
    }

    public PostJobResponse requestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public PostJobResponse rtn(Integer rtn) {
        this.rtn = rtn;
        return this;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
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

    /**
     * Lists the fields in the same order equals compares them; values pass through
     * toIndentedString, so null prints as null.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class PostJobResponse {\n");
        sb.append("    jobId: ").append(toIndentedString(this.jobId)).append("\n");
        sb.append("    rtn: ").append(toIndentedString(this.rtn)).append("\n");
        sb.append("    message: ").append(toIndentedString(this.message)).append("\n");
        sb.append("    requestId: ").append(toIndentedString(this.requestId)).append("\n");
        sb.append("}");
        return sb.toString();
    }
}
