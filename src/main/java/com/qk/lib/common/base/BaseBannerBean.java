/*
 * Response bean holding two picture strings, lowPic and pic, with plain getters and setters on top
 * of ApiResponse.
 */
package com.qk.lib.common.base;

import unnamed.ApiResponse;

public class BaseBannerBean extends ApiResponse {
    public String lowPic;
    public String pic;

    public String getLowPic() {
        return lowPic;
    }

    public String getPic() {
        return pic;
    }

    public void setLowPic(String lowPic) {
        this.lowPic = lowPic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
