/*
 * Shows a two-column province and city picker dialog built from the city.json asset, and hands the
 * chosen city text to a StringCallback. The province column starts with two special entries, a
 * no-region entry and a located-region entry, followed by the parsed provinces. Scrolling the
 * province column swaps in that province's city list from the shared static cityMap, which show
 * rebuilds on every call.
 */
package unnamed;

import com.qk.right.R;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;
import android.widget.TextView;

import com.qk.lib.common.view.EasyPickerView;
import com.qk.right.base.MyActivity;
import com.qk.right.location.LocationInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityPicker {

    /**
     * Static and shared between calls; parseCities writes into it and relies on show having
     * created it first.
     */
    public static Map<String, List<String>> cityMap;

    public static void show(final MyActivity activity, final StringCallback cb) throws Exception {
        cityMap = new HashMap<>();

        String json = readAsset("city.json", activity);
        parseCities(json);

        final BaseDialog dialog = new BaseDialog(activity,true,R.layout.dialog_city_picker);
        TextView cancel_tv = (TextView) dialog.findViewById(R.id.dialog_cancel);
        TextView ok_tv = (TextView) dialog.findViewById(R.id.dialog_ok);
        final EasyPickerView provincePicker = (EasyPickerView) dialog.findViewById(R.id.provincePicker);
        final EasyPickerView cityPicker = (EasyPickerView) dialog.findViewById(R.id.cityPicker);
        dialog.initWindow();
        dialog.setCancelOptions(false,true);

        final List<String> provinces = new ArrayList<>();
        provinces.add("不显示地区");
        provinces.add("定位地区");
        // Provinces are copied from the map before the two special keys are added below, so those
        // keys appear only once, at the top. The remaining order follows HashMap key order, not
        // the order in the file.
        provinces.addAll(cityMap.keySet());

        List<String> specialCity = new ArrayList<>();
        specialCity.add("不显示地区");
        cityMap.put("不显示地区", specialCity);

        List<String> locationCity = new ArrayList<>();
        // Either way, the located-region key maps to a one-element list, so its city column is
        // never empty.
        if (LocationInfo.getInstance().getLocation()) {
            locationCity.add(LocationInfo.getInstance().city);
            cityMap.put("定位地区", locationCity);
        } else {
            ToastUtil.show("获取定位失败,可返回重试");
            locationCity.add("无法获取");
            cityMap.put("定位地区", locationCity);
        }


        provincePicker.setDataList(provinces);
        // Index 0 is the no-region entry, so the city column starts with that entry's single item.
        cityPicker.setDataList(cityMap.get(provinces.get(0)));
        dialog.show();

        // 取消
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // 确定
        ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes whatever text is under the city cursor, so a special entry hands its
                // placeholder text, such as the failed-location text, to the callback.
                cb.onResult(cityPicker.getDataList().get(cityPicker.getCurIndex()));
                dialog.cancel();
            }
        });

        // 设置滚动listener
        provincePicker.setOnScrollChangedListener(new EasyPickerView.OnScrollChangedListener() {
            @Override
            public void onItemScrolled(int which) {
                String province = provinces.get(which);
                cityPicker.setDataList(cityMap.get(province));
            }

            @Override
            public void onItemSettled(int which) {

            }
        });
    }

    /**
     * Expects an object with a "provinces" array whose items hold a "provinceName" and a "citys"
     * string array; a missing key throws JSONException. A repeated province name replaces the
     * earlier city list.
     */
    public static void parseCities(String json) throws Exception {
        //创建一个包含原始json串的json对象
        JSONObject jsonObject = new JSONObject(json);
        JSONArray array = jsonObject.getJSONArray("provinces");
        Object leaf = null;

        for (int i = 0; i < array.length(); i++) {
            leaf = array.getJSONObject(i);
            Object provinceName = ((JSONObject) leaf).get("provinceName");

            List<String> cityList = new ArrayList<>();
            JSONArray cityArray = ((JSONObject) leaf).getJSONArray("citys");
            for (int j = 0; j < cityArray.length(); j++) {
                cityList.add(cityArray.getString(j));
            }

            cityMap.put(provinceName.toString(), cityList);
        }

    }

    /**
     * Lines are joined without separators, which does not affect JSON. On IOException the error is
     * only printed and the text read so far is returned. The reader uses the platform default
     * charset.
     */
    public static String readAsset(String fileName, Context context) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            AssetManager am = context.getAssets();
            InputStream is = am.open(fileName);
            reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils2.closeQuietly(reader);
        }

        return sb.toString();
    }
}
