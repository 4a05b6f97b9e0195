/*
 * Parses a jump payload from JSON into an image string, an integer type and three nested objects,
 * each of which is left null when its key is missing or cannot be parsed. getJumpInfo looks under
 * the parent's "jump" key and falls back to an empty instance. The constructor also unwraps a
 * nested "jump" object, so it accepts either the wrapper or the inner object.
 */
package com.qk.right.module.jump;

import com.qk.right.info.ShortAudioInfo;
import com.qk.right.info.UserInfo;
import com.qk.right.info.WebInfo;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;

public class JumpInfo extends ApiResponse{
    public String pic;//图片
    public int type;
    public WebInfo web;//webView 类型
    public ShortAudioInfo shortAudioInfo;//音频信息
    public UserInfo userInfo;
    public static JumpInfo getJumpInfo(JSONObject jo){
        if(jo.has("jump")){
            try {
                return new JumpInfo(jo.getJSONObject("jump"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JumpInfo();
    }

    public JumpInfo(JSONObject jo){
        if(jo==null){
            return;
        }
        if(jo.has("pic")){
            pic = jo.optString("pic");
        }
        // "pic" is read from the outer object before unwrapping, so an outer image survives while
        // type and the nested objects come from the inner "jump" object.
        if(jo.has("jump")){
            jo = jo.optJSONObject("jump");
            if(jo==null){
                return;
            }
        }
        type = jo.optInt("type");
        // Each nested object has its own try, so a missing "web" does not stop "works" or "user"
        // from being read.
        try {
            web = new WebInfo(jo.getJSONObject("web"));
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            shortAudioInfo = new ShortAudioInfo(jo.getJSONObject("works"));
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            userInfo = new UserInfo(jo.getJSONObject("user"));
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public JumpInfo() {

    }
}
