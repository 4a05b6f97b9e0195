/*
 * Reports share results and share logs to a server and turns any coupon list it gets back into
 * beans. loadShareResult builds a request string, lets CommonHttpManager check the response into a
 * SubmitShareResultBean, and then parses "coupon_list" from its data. sendShareLog sends its
 * report on the shared task pool and does not return the response. getInstance lazily creates one
 * shared instance and returns it.
 */
package unnamed;

import com.qk.lib.common.bean.CouponBean;
import com.qk.lib.common.http.infosubmit.SubmitShareResultBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CouponShareRepository extends BaseRepository {

    public static CouponShareRepository INSTANCE = null;

    public static synchronized CouponShareRepository getInstance(){
        if(INSTANCE == null){
            INSTANCE = new CouponShareRepository();
        }
        return INSTANCE;
    }

    public final SubmitShareResultBean loadShareResult(int type, long typeId, int tab, String content){
        String reqStr = ReportBuilder.submitShareResult(type, AppContextHolder.get(), typeId, tab, content);
        SubmitShareResultBean bean = new SubmitShareResultBean();
        // couponList is not assigned when the check fails or the list is absent. The bean is
        // returned either way, so callers must test it.
        if(CommonHttpManager.checkResult(bean, reqStr, false)){
            JSONArray data = bean.getData().optJSONArray("coupon_list");
            if(data != null){
                bean.couponList = new ArrayList<CouponBean>();
                for (int i = 0; i < data.length(); i++) {
                    // A malformed entry is skipped, so the list can be shorter than the JSON
                    // array.
                    try{
                        bean.couponList.add(new CouponBean(data.getJSONObject(i)));
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        }
        return bean;
    }

    public SubmitShareResultBean loadShareResult(int type, String content, int tab){
       // Passes 0 as the type id.
       return loadShareResult(type, 0, tab, content);
    }

    public void sendShareLog(final int type, final long typeId){
        // Runs off the calling thread, and the response is discarded.
        TaskExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                String reqStr = ReportBuilder.submitShareLog(AppContextHolder.get(), type, typeId);
                CommonHttpManager.checkResultSimple(reqStr, true);
            }
        });
    }

    @Override
    public void clean() {

    }
}
