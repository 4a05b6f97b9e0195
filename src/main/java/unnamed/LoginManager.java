/*
 * Singleton that sends account requests through ApiRequests and judges each response with
 * CommonHttpManager. Password login, auto-login and registration all end in handleLoginResult.
 * That method saves the user id, creates local tables, sets the HTTP session id and the TCP socket
 * address, and stores tokens by login type. The session id it sets is what TcpManager.isLoggedIn
 * tests. autoLogin reads the login type and token that a non-auto handleLoginResult wrote to
 * UserPrefs.
 */
package unnamed;

import android.text.TextUtils;

import com.qk.right.MyApplication;
import com.qk.right.main.account.MyInfo;
import com.qk.right.tcp.TcpService;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager extends BaseRepository {
   public static LoginManager instance;

   /**
    * Created lazily under the class lock, so concurrent first calls get one shared instance.
    */
   public static synchronized LoginManager getInstance() {
      if (instance == null) {
         instance = new LoginManager();
      }

      return instance;
   }

   public boolean checkStatus(String phone) {
      // Requests a registration code for phone; the result is only whether checkResultSimple
      // accepts the response.
      String response = ApiRequests.getRegisterVcode(phone);
      return CommonHttpManager.checkResultSimple(response, true);
   }

   public boolean checkBinding(String authCode) {
      String response = ApiRequests.getAuthCallback(authCode);
      ApiResponse result = new ApiResponse();
      return CommonHttpManager.checkResult(result, response, false);
   }

   /**
    * Synchronized, so overlapping auto-logins run one at a time.
    */
   public synchronized boolean autoLogin() {
      int loginType = UserPrefs.getLoginType();
      String uid = String.valueOf(UserPrefs.getLoginUid());
      // The uid is hashed together with the device id, so the same uid yields a different value on
      // another device.
      String hashUid = HashUtil.hash(uid+ DeviceInfo.getDeviceId());
      String token;
      if(loginType!=1
              &&loginType!=2
              &&loginType!=3
              &&loginType!=7
              &&loginType!=18){
         token = UserPrefs.getLoginToken();
      }else{
         token =UserPrefs.getLoginToken();
      }
      String response = ApiRequests.loginUser(loginType, hashUid, token, null, true);
      if (CommonHttpManager.checkResultSimple(response, false)) {
         JSONObject json = HttpManager.parseJsonObject(response);
         // autoLogin true makes handleLoginResult skip the uid, table and preference writes and
         // only refresh the session id and socket address.
         return this.handleLoginResult(loginType, null, null, null, json, true, false);
      } else {
         return false;
      }
   }

   public boolean fetchShowFlag() {
      String response = ApiRequests.getNewUserGift();
      ApiResponse result = new ApiResponse();
      if (CommonHttpManager.checkResult(result, response, false)) {
         // Read from result after checkResult has filled it; a failed check gives false.
         JSONObject data = result.getData();
         return data.optBoolean("show");
      } else {
         return false;
      }
   }

   public ApiResponse fetchUserInfo() {
      ApiResponse result = new ApiResponse();
      String response = ApiRequests.getVisitorUid();
      // The result is returned whether or not the check passes. On success, the userId from the
      // parsed response becomes the saved uid.
      if (CommonHttpManager.checkResult(result, response, false)) {
         JSONObject data = HttpManager.parseJsonObject(response);
         long uid = data.optLong("userId");
         MyInfo.saveUid(uid);
      }

      return result;
   }

   public void logout() {
      long uid = MyInfo.getUid();
      // Uses the uid saved in MyInfo, and the reply is not checked.
      ApiRequests.logoutUser(uid);
   }

   public boolean checkPair(String phone, String vcode) {
      String response = ApiRequests.checkRegisterVcode(phone, vcode);
      return CommonHttpManager.checkResultSimple(response, true);
   }

   public boolean checkPairWithType(String phone, String vcode, int type) {
      String response = ApiRequests.checkVcode(phone, vcode, type);
      return CommonHttpManager.checkResultSimple(response, true);
   }

   public String fetchSignedUrl(String filename, String bucket, String key, String signature) {
      String response = ApiRequests.authProfile(filename, bucket, key, signature);
      return response;
   }

   public String uploadHeadImage(File file, int index) {
      // The upload name is head<index>.jpg; for example, index 2 sends head2.jpg.
      String response = ReportBuilder.uploadFile(index, file, "head" + index + ".jpg");
      ApiResponse result = new ApiResponse();
      // An empty string means failure in every branch. It is returned for a missing url, or for a
      // failed check, which shows either a generic toast (isDefault) or the server error through
      // promptError.
      if (CommonHttpManager.checkResult(result, response, false)) {
         JSONObject data = HttpManager.parseJsonObject(response);
         String url = data.optString("url");
         if (!TextUtils.isEmpty(url)) {
            return url;
         } else {
            ToastUtil.show("上传结果丢失，请重试");
            return "";
         }
      } else {
         if (result.isDefault()) {
            ToastUtil.show("上传头像失败，请重新选择");
         } else {
            result.promptError();
         }

         return "";
      }
   }

   public boolean registerAccount(int loginType, String account, String pwd, String unionId,
                                  String bindPhone, String bindPwd, String name, String srcHead,
                                  String head, String birthday, int gender, String vcode) {
      String response = ApiRequests.registerUser(loginType, account, pwd, unionId, bindPhone, bindPwd,
              name, srcHead, head, birthday, gender, vcode);
      // A failed check returns false before handleLoginResult runs. Otherwise the login is handled
      // as a fresh one with registered true, which reaches createRecordTable.
      return !CommonHttpManager.checkResultSimple(response, true)
              ? false
              : this.handleLoginResult(loginType, account, pwd, unionId,
              HttpManager.parseJsonObject(response), false, true);
   }

   public ApiResponse loginByType(int loginType, String account, String password, String signature) {
      ApiResponse result = new ApiResponse();
      String response = ApiRequests.loginUser(loginType, account, password, signature, false);
      if (CommonHttpManager.checkResult(result, response, false)) {
         JSONObject json = HttpManager.parseJsonObject(response);
         // RC 1 means success, after which the TCP service starts. RC 2 means handling failed for
         // types 1, 2, 3 or 7. RC 0 comes with a message: bad data for types 0 and 18, unsupported
         // method for the rest. If checkResult fails, result keeps what it set.
         if (this.handleLoginResult(loginType, account, password, signature, json, false, false)) {
            result.setRC(1);
            TcpService.sendStart(MyApplication.getInstance());
         } else if (loginType == 1
                 ||loginType==2
                 ||loginType==3
                 ||loginType==7
         ) {
            result.setRC(2);
         } else if (loginType != 0 && loginType != 18) {
            result.setRC(0);
            result.setError("当前版本不支持此登录方式");
         } else {
            result.setRC(0);
            result.setError("登录失败，数据异常");

         }
      }

      return result;
   }

   /**
    * Returns false if profile.uid, sid, or ss_config with its ip and port is missing. On a
    * non-auto login the uid is saved and the tables are created before sid is read, so those stay
    * in place even when a later step returns false.
    */
   public boolean handleLoginResult(int loginType, String account, String password, String signature,
                                    JSONObject json, boolean autoLogin, boolean registered) {
      if (!autoLogin) {
         try {
            JSONObject profile = json.getJSONObject("profile");
            long uid = profile.getLong("uid");
            MyInfo.saveUid(uid);
         } catch (JSONException e) {
            e.printStackTrace();
            return false;
         }

         UserSettingsStore.createTable();
         AccountCache.init();
         MsgRepository.createTables();
         DatabaseManager.createRecordTable(registered);
      }

      String sessionId;
      try {
         // This session id is what TcpManager.isLoggedIn checks, and the ip and port become the
         // ServerConfig used by TcpManager.connect.
         sessionId = json.getString("sid");
         HttpManager.setSessionId(sessionId);
         JSONObject socket = json.getJSONObject("ss_config");
         //ip
         String ip = socket.getString("ip");
         UserPrefs.setSocketIp(ip);
         //port
         int port = socket.getInt("port");
         UserPrefs.setSocketPort(port);
      } catch (JSONException e) {
         e.printStackTrace();
         return false;
      }
      //登录成功
      if (!autoLogin) {
         UserPrefs.setLoginType(loginType);
         UserPrefs.setBindPhone(json.optBoolean("phone_state"));
         UserPrefs.setLoginSetPwd(json.optBoolean("pwd_state"));
         // Each branch stores refresh_token as both the login token and the refresh token; they
         // differ in the id kept. Type 1 saves account as open id and signature as union id. Types
         // 2 and 3 save account as open id. Type 7 and unlisted types save account. Type 18
         // replaces account with the profile uid.
         if (loginType != 1) {
            if (loginType != 2 && loginType != 3) {
               if (loginType != 7) {
                  if (loginType != 18) {
                     UserPrefs.setLoginToken(json.optString("refresh_token"));
                     UserPrefs.setRefreshToken(json.optString("refresh_token"));
                     UserPrefs.setLoginAccount(account);
                  } else {
                     try {
                        JSONObject profile= (JSONObject) json.getJSONObject("profile");
                        account=profile.optString("uid");
                        String sid=json.optString("refresh_token");
                     } catch (JSONException e) {
                        e.printStackTrace();
                     }
                     UserPrefs.setLoginAccount(account);
                     UserPrefs.setLoginToken (json.optString("refresh_token"));
                     UserPrefs.setRefreshToken(json.optString("refresh_token"));
                  }
               } else {
                  UserPrefs.setLoginAccount(account);
                  UserPrefs.setLoginToken(json.optString("refresh_token"));
                  UserPrefs.setRefreshToken(json.optString("refresh_token"));
               }
            } else {
               UserPrefs.setLoginOpenId(account);
               UserPrefs.setLoginToken(json.optString("refresh_token"));
               UserPrefs.setRefreshToken(json.optString("refresh_token"));
            }
         } else {
            UserPrefs.setLoginOpenId(account);
            UserPrefs.setLoginToken(json.optString("refresh_token"));
            UserPrefs.setLoginUnionId(signature);
            UserPrefs.setRefreshToken(json.optString("refresh_token"));
         }
      }

      if (!autoLogin) {
         MyInfo.saveLoginProfile(json);
      }

      return true;
   }

   public boolean checkVcodeSimple(String vcode, String phone, String oldVcode) {
      // Sends vcode, phone and oldVcode to resetPassword and reports only pass or fail.
      String response = ApiRequests.resetPassword(vcode, phone, oldVcode);
      return CommonHttpManager.checkResultSimple(response, true);
   }

   // Drops the characters at index 1 and length - 2; when encrypting, inserts random characters at 1 and 30
   public String obfuscateToken(String token, boolean encrypt) {
      // Null, or a token that is not 32 chars long with encrypt set, gives an empty string.
      // Deleting the later index first keeps index 1 in place. For 32 chars, removing indexes 30
      // and 1 leaves 30, and the two inserts restore 32.
      if (token != null && (!encrypt || token.length() == 32)) {
         StringBuffer buffer = new StringBuffer(token);
         buffer.deleteCharAt(token.length() - 2);
         buffer.deleteCharAt(1);
         if (encrypt) {
            int index = KeyboardUtils.randomInt(0, HashUtil.chars.length - 1);
            buffer.insert(1, HashUtil.chars[index]);
            index = KeyboardUtils.randomInt(0, HashUtil.chars.length - 1);
            buffer.insert(30, HashUtil.chars[index]);
         }

         return buffer.toString();
      } else {
         return "";
      }
   }

   @Override
   public void clean() {
   }
}
