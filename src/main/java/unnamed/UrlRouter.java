/*
 * Routes a URL to an Intent by a YAML route table downloaded from routerUrl and cached in the app
 * file yaml.cache. route opens URLs carrying jy_el=1 with ACTION_VIEW; otherwise loadCache hands
 * the cached table to a main-thread Handler at once and refreshes the file, or waits for the
 * download when there is none. The handler parses the table; tryRoute matches host then host+path,
 * buildIntent makes an Intent from the matched intent section or hands it to a ResultCallback3
 * class, and applyExtras adds query values as typed extras before startActivity. Unmatched http(s)
 * URLs open as web pages through AppRouter.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.qk.right.info.WebInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 根据YAML配置把URL路由到对应的Intent。
 * <p>
 * All flags whose value is an integer can be set in an Intent through setFlags.
 */

public class UrlRouter {


    /**
     * Shared instance, created on the first getInstance call.
     */
    public static UrlRouter instance;
    /** Host of the route tables (config/*.yaml); a tester may point it elsewhere. */
    public static String routerUrl = "https://cdn.router.example/";

    /**
     * These three static helpers only forward to the given instance; the anonymous Handler and
     * callback classes below call them with UrlRouter.this.
     */
    public static boolean tryRouteOn(UrlRouter router, Context context, String url, Map map) {
        return router.tryRoute(context, url, map);
    }

    public static void applyExtrasOn(UrlRouter router, String url, Intent intent, HashMap map) {
        router.applyExtras(url, intent, map);
    }

    public static void saveCacheOn(UrlRouter router, byte[] bytes, Context context) {
        router.writeCache(bytes, context);
    }

    public static UrlRouter getInstance() {
        // Double-checked creation: the outer test skips the lock once an instance exists, and the
        // inner test stops a thread that waited on the lock from creating a second one.
        if (instance == null) {
            synchronized (UrlRouter.class) {
                if (instance == null) {
                    instance = new UrlRouter();
                }
            }
        }
        return instance;
    }

    /**
     * 异步请求拿到YAML配置文件，并写入缓存
     */
    public final void fetchConfig(final Context context, String url, final Handler handler) {
        HttpClient httpClient = new HttpClient();

        // The request is marked no-cache so the route table is asked for fresh rather than served
        // from an HTTP cache.
        HttpRequest httpRequest = new HttpRequest.Builder().
                cacheControl(new HttpCacheControl.Builder().noCache().build()).
                url(url).
                get().
                build();

        HttpCall httpCall = httpClient.newCall(httpRequest);
        httpCall.enqueue(new HttpCallback() {
            @Override
            public void onFailure(HttpCall call, IOException e) {
                // A failed download is only logged; the handler gets no message, so a route that
                // had no cached table ends here without opening anything.
                Log.d("router_log", "onFailure: ");
            }

            @Override
            public void onResponse(HttpCall call, HttpResponse response) throws IOException {
                try {
                    byte[] bytes = response.body().bytes(); //注意这个方法也就用一次。下次要用得response.peekBody(). 网络线程
                    // A successful reply is cached before the handler is told. So even when handler
                    // is null, because a cached copy was already used, the next route reads this
                    // download.
                    if (response.isSuccessful()) {
                        saveCacheOn(UrlRouter.this, bytes, context);
                    }
                    // The handler gets the body whatever the status code; route then returns early
                    // if that text does not parse into a map.
                    if (handler != null) {
                        Message message = new Message();
                        // Decoded with the platform default charset, the same way loadCache reads
                        // the cached copy.
                        String a = new String(bytes);
                        message.obj = a;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // An error while reading the body or writing the cache is printed, and the
                    // handler then receives nothing.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns at once; the routing itself happens when the handler below receives the table on the
     * main thread. webInfo matters only for the web fallback, where its title and share fields go
     * to openShareUrl.
     */
    public void route(final Context context, final String url, final WebInfo webInfo) {
        if (url == null || context == null)
            return;
        //jy_el=1 时交给系统直接打开
        try {
            String jy = parseQuery(url).get("jy_el");
            if (jy != null && jy.equals("1")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String yamlUrl;
        // Both tables share the one cache file yaml.cache, so after switching
        // DebugFlags.useOfflineRouter the previously cached table is still served first until the
        // next download replaces it.
        if (DebugFlags.useOfflineRouter) {
            yamlUrl = routerUrl + "config/android_offline_router.yaml";
        } else {
            yamlUrl = routerUrl + "config/android_router_1_1_0.yaml";
        }
        Log.d("router_log", yamlUrl);

        // Bound to the main looper so parsing, matching and startActivity run on the UI thread;
        // loadCache sends this handler at most one message per route call.
        loadCache(context, yamlUrl, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message yamlMsg) {
                String yaml = (String) yamlMsg.obj;
                // yaml is null only when the cached file could not be read.
                if (yaml == null) {
                    return;
                }
                YamlParser parser = new YamlParser();
                Map<String, Object> obj = null;
                try {
                    // The top level must be a map from host keys to path maps; a parse error or a
                    // non-map result lands in the catch and ends the route.
                    obj = (Map) parser.parse(yaml);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                Log.d("router_log", "拿到配置文件");
                // true means a host and path entry matched; the Intent is built and started later
                // through another handler message.
                if (tryRouteOn(UrlRouter.this, context, url, obj)) {
                    return;
                }

                Log.d("router_log", "尝试用webview打开" + url);
                //否则，如果url是一个http地址，就尝试用webview打开
                if (url.length() > 7 && url.substring(0, 4).equals("http")) {
                    if (webInfo == null) {
                        AppRouter.getInstance().openUrl(context, url);
                    } else {
                        AppRouter.getInstance().openShareUrl(context, url, webInfo.title,
                                webInfo.shareTitle, webInfo.shareDes,
                                webInfo.sharePic, webInfo.shareUrl);
                    }
                }
            }
        });
    }

    /**
     * @param context
     * @param url     任意url
     * @param obj     YAML解析得到的Map
     * @return 没有找到路由的对应项，返回false；
     */
    public final boolean tryRoute(final Context context, final String url, final Map<String, Object> obj) {
        //比对host
        Object[] entry = matchHost(obj, url);
        // Each early false lets route fall back to the web page; once a path entry matches the
        // result is true even if buildIntent later yields no Intent, so no fallback happens then.
        if (entry == null) {
            return false;
        }

        Log.d("router_log", "找到匹配的host部分");
        // The same host+path string that matchHost built; null only when the URL is not a valid
        // URI.
        String hostPath = extractHostPath(url);
        if (hostPath == null) {
            return false;
        }
        //比对path
        final HashMap<String, Object> pathConfig = matchPath(entry, hostPath);
        if (pathConfig == null) {
            return false;
        }

        Log.d("router_log", "得到匹配的path部分");
        JsonLogger.printJson(pathConfig);

        // buildIntent reports through this main-thread handler; when a ResultCallback3 class takes
        // over, that class holds the handler instead.
        buildIntent(context, url, pathConfig, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Intent intent = (Intent) msg.obj;
                // An entry without an intent section arrives as a message with no Intent and
                // starts nothing.
                if (intent == null) {
                    return;
                }

                Log.d("router_log", "intent创建成功");

                //解析URL地址中的参数，应用extra参数
                applyExtrasOn(UrlRouter.this, url, intent, pathConfig);
                Log.d("router_log", "intent参数隐射完成");

                context.startActivity(intent);
            }
        });
        return true;
    }

    /**
     * 修改intent
     */
    public final void applyExtras(String url, Intent intent, HashMap<String, Object> objMap) {
        Map<String, String> allParas;
        try {
            // No query, or one that cannot be parsed, means no extras, but the caller still starts
            // the Intent.
            allParas = parseQuery(url);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Read from the matched path entry itself, not from its intent section. Example: id:
        // {type: int, name: extra_id} with ?id=42 gives putExtra("extra_id", 42).
        HashMap<String, Object> map = (HashMap<String, Object>) objMap.get("intent.extra.map");
        if (map == null)
            return;
        // Every query parameter is compared with every configured key; parameters with no config
        // entry are ignored.
        for (Map.Entry<String, String> current : allParas.entrySet()) {
            String paraKey = current.getKey();
            String paraValue = current.getValue();
            for (Map.Entry<String, Object> cfgEntry : map.entrySet()) {
                String cfgKey = cfgEntry.getKey();
                Object cfgValue = cfgEntry.getValue();
                if (cfgKey.equals(paraKey)) {
                    String type = null;
                    String extraKey = null;
                    if (cfgValue instanceof HashMap) {
                        HashMap tmp = (HashMap) cfgValue;
                        type = (String) tmp.get("type");
                        extraKey = (String) tmp.get("name");
                    }
                    // Config entries that are not maps, or lack type or name, are skipped.
                    if (type != null && extraKey != null) {
                        putTypedExtra(intent, type, extraKey, paraValue);
                    }
                }
            }
        }

    }

    /**
     * Parses paraValue into the Java type named by typeName and stores it under extraKey. Any
     * parse error is caught and printed, so a bad value just leaves the extra out; for example
     * type int with "abc" adds nothing.
     */
    public final void putTypedExtra(Intent intent, String typeName, String extraKey, String paraValue) {
        //type的值是由Java基本数据类型组成的
        try {
            switch (typeName) {
                case "boolean":
                    // parseBoolean never throws: only "true", in any letter case, gives true;
                    // every other text gives false.
                    intent.putExtra(extraKey, Boolean.parseBoolean(paraValue));
                    break;
                case "byte":
                    intent.putExtra(extraKey, Byte.parseByte(paraValue));
                    break;
                case "char":
                    // Only the first character is kept; an empty value throws, and the catch skips
                    // the extra.
                    intent.putExtra(extraKey, paraValue.charAt(0));
                    break;
                case "double":
                    intent.putExtra(extraKey, Double.parseDouble(paraValue));
                    break;
                case "float":
                    intent.putExtra(extraKey, Float.parseFloat(paraValue));
                    break;
                case "int":
                    intent.putExtra(extraKey, Integer.parseInt(paraValue));
                    break;
                case "long":
                    intent.putExtra(extraKey, Long.parseLong(paraValue));
                    break;
                case "short":
                    intent.putExtra(extraKey, Short.parseShort(paraValue));
                    break;

                case "String":
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 只支持基本数据类型：
     * boolean,byte,char,double,float,int,long,short
     *
     * @param intent
     * @param extraKey      Intent放到Bundle里面的key
     * @param reflectExtras 包含type和value的HashMap，value可以是String、Integer或Double；
     *                      其它类型忽略
     */
    public final void putExtra(Intent intent, String extraKey, Object reflectExtras) {
        String type = null;
        Object value = null;

        // Config extras look like {type: long, value: 5}; the value is turned into text and parsed
        // again by putTypedExtra.
        if (reflectExtras instanceof HashMap) {
            HashMap map = (HashMap) reflectExtras;
            type = (String) map.get("type");
            value = map.get("value");
        }
        // Entries that are not maps or lack either field add nothing.
        if (type == null || value == null) {
            return;
        }
        if (value instanceof String) {
            putTypedExtra(intent, type, extraKey, (String) value);
        } else if (value instanceof Integer) {
            // Example: Integer 5 with type long becomes "5" and then 5L; Double 1.5 with type int
            // becomes "1.5", which parseInt rejects, so nothing is added.
            putTypedExtra(intent, type, extraKey, ((Integer) value).toString());
        } else if (value instanceof Double) {
            putTypedExtra(intent, type, extraKey, ((Double) value).toString());
        }
    }

    /**
     * 创建intent,或者启动一个特制的对象
     */
    public final void buildIntent(Context context, String url, HashMap<String, Object> obj1, final Handler writeFileHandler) {

        // This one Message is sent on every path that does not hand off to a ResultCallback3, so
        // the handler hears back exactly once in those cases.
        Message message = new Message();
        HashMap<String, Object> map2 = (HashMap<String, Object>) obj1.get("intent");
        // No intent section: the message goes out with a null obj and tryRoute's handler starts
        // nothing.
        if (map2 == null) {
            writeFileHandler.sendMessage(message);
            return;
        }
        Intent intent = new Intent();
        // Keys are handled in the map's iteration order; unknown keys are ignored.
        for (Map.Entry<String, Object> entry2 : map2.entrySet()) {

            String intentItemKey = (String) entry2.getKey();
            Object intentItemValue = entry2.getValue();

            if (intentItemKey.equals("intent.classname")) {
                if (intentItemValue instanceof HashMap) {
                    // When a ResultCallback3 takes over, nothing is sent from here; the callback
                    // holds the handler and decides what to send.
                    if (launchClass(url, writeFileHandler, map2, intent, (HashMap<String, Object>) intentItemValue)) {
                        return;
                    }
                }
            }

            if (intentItemKey.equals("intent.action")) {
                if (intentItemValue instanceof String) {
                    intent.setAction((String) intentItemValue);
                }
            }

            if (intentItemKey.equals("intent.category")) {
                // Categories must be a YAML list; non-string items in it are skipped.
                if (intentItemValue instanceof ArrayList) {
                    for (Object obj : ((ArrayList) intentItemValue)) {
                        if (obj instanceof String) {
                            String category = (String) obj;
                            intent.addCategory(category);
                        }
                    }
                }
            }

            // Fixed extras from the config; values from the URL query are added later by
            // applyExtras.
            if (intentItemKey.equals("intent.extra")) {
                if (intentItemValue instanceof HashMap) {
                    HashMap<String, Object> extras = (HashMap<String, Object>) intentItemValue;
                    for (Map.Entry<String, Object> entry3 : extras.entrySet()) {
                        putExtra(intent, entry3.getKey(), entry3.getValue());
                    }
                }
            }

            if (intentItemKey.equals("intent.data")) {
                if (intentItemValue instanceof String) {
                    intent.setData(Uri.parse((String) intentItemValue));
                }
            }

            // setFlags replaces any earlier flags, so the config gives one combined integer, not a
            // list.
            if (intentItemKey.equals("intent.flag")) {
                if (intentItemValue instanceof Integer) {
                    int flag = (int) intentItemValue;
                    intent.setFlags(flag);
                }
            }
        }

        message.obj = intent;
        writeFileHandler.sendMessage(message);
    }

    /**
     * 如果分发封装类ResultCallback3，就此分发，返回true
     */
    public final boolean launchClass(String url, Handler writeFileHandler, HashMap<String, Object> intentConfigMap, Intent intent, HashMap<String, Object> Reflect) {
        // Both className and packageName must be strings; otherwise the entry is ignored and false
        // is returned.
        Object className = Reflect.get("className");
        Object pack = Reflect.get("packageName");
        if (pack instanceof String && className instanceof String) {
            Class cls = null;
            try {
                // Resolves className within this app; if it is not found the exception is printed,
                // no component is set and the Intent is built without one.
                cls = Class.forName((String) className);
                Class callBack = ResultCallback3.class;
                // A ResultCallback3 implementation is created through its public no-argument
                // constructor and given the parsed query, the whole intent section and the
                // handler.
                if (callBack.isAssignableFrom(cls)) {
                    //创建ResultCallBack3类对象
                    try {
                        Constructor constructor = cls.getConstructor();
                        ResultCallback3 callback3 = (ResultCallback3) constructor.newInstance();
                        callback3.dispatch(parseQuery(url), intentConfigMap, writeFileHandler);
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Reached after the inner catches too, so a missing constructor or a failed
                    // query parse still counts as handled and buildIntent sends nothing; errors
                    // thrown by the constructor itself fall to the outer catches and give false.
                    return true;
                } else {
                    // Not a callback: the class becomes the Intent's explicit component and
                    // building goes on.
                    intent.setClassName((String) pack, (String) className);
                }

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * @param obj   matchHost得到的host和path配置
     * @param okUrl host+path
     * @return 选择path部分的配置
     */
    public final HashMap<String, Object> matchPath(Object[] obj, String okUrl) {
        String hostPath = (String) obj[0];
        HashMap<String, Object> pathMap = (HashMap<String, Object>) obj[1];
        Set<Map.Entry<String, Object>> entrySet1 = pathMap.entrySet(); //path部分配置

        for (Map.Entry<String, Object> pathEntry : entrySet1) {
            String destUrl = hostPath + pathEntry.getKey();
            if (okUrl.equals(destUrl)) {
                return (HashMap<String, Object>) pathEntry.getValue();
            }
        }
        return null;
    }

    public final String extractHostPath(String okUrl) {
        URI uri = null;
        try {
            uri = new URI(okUrl);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        }
        // Scheme, port, query and fragment are dropped. For a URI with no host, getHost is null
        // and the result starts with the text "null".
        String urlHost = uri.getHost();
        String urlPath = uri.getPath();
        return urlHost + urlPath;
    }

    /**
     * @param obj   YAML配置
     * @param okUrl 适配链接
     * @return 选择host部分的配置
     */
    public final Object[] matchHost(Map<String, Object> obj, String okUrl) {

        // The whole host+path string is searched, so an alias can match text in the path as well
        // as in the host.
        String destHost = extractHostPath(okUrl);
        if (destHost == null) {
            return null;
        }
        String objKey = "";
        HashMap<String, Object> pathMap = null;

        Set<Map.Entry<String, Object>> Entries = obj.entrySet();
        Iterator<Map.Entry<String, Object>> iter = Entries.iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            String key = entry.getKey();
            HashMap<String, Object> entryMap = (HashMap<String, Object>) entry.getValue();
            // A key such as a.example.com|b.example.com lists several aliases for one path map.
            String[] aliases = key.split("\\|");
            for (String child : aliases) {
                if (destHost.contains(child)) {
                    objKey = child;
                    pathMap = entryMap;
                    // break leaves only the alias loop; later top-level keys are still checked, so
                    // the last matching key in the map's iteration order wins.
                    break;
                }
            }
        }

        // objKey stays empty when nothing matched; the returned pair is the shape matchPath
        // expects.
        if (objKey.length() > 0 && pathMap != null) {
            Object[] final_obj = new Object[2];
            final_obj[0] = objKey;
            final_obj[1] = pathMap;
            return final_obj;
        } else {
            return null;
        }

    }

    //如果有缓存，就把他取出来，不等网络回来就直接回调
    public final void loadCache(Context context, String yamlFileUrl, final Handler handler) {

        FileInputStream fis;
        // openCache gives null when yaml.cache is missing or cannot be opened.
        if ((fis = openCache(context, handler)) != null) {
            Message message = new Message();

            try {
                byte[] bytes = readAll(fis);
                // On a read error obj stays null, the message is still sent, and route's handler
                // returns without routing.
                message.obj = new String(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                FileUtils2.closeQuietly(fis);
            }

            // Sent before the refresh starts, so this route always uses the older cached table.
            handler.sendMessage(message);
            fetchConfig(context, yamlFileUrl, null); //异步拿yaml文件
        } else {
            fetchConfig(context, yamlFileUrl, handler);  //没有缓存，只好再次领取配置文件，
        }
    }

    public final FileInputStream openCache(Context context, final Handler handler) {
        FileInputStream fis;
        try {
            // Opens the app-private yaml.cache; any failure, such as no file yet on first run,
            // gives null. The caller closes the stream.
            fis = context.openFileInput("yaml.cache");
            JsonLogger.printJson("read cache success");
            return fis;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * synchronized so two downloads finishing together do not write yaml.cache.tmp at the same
     * time.
     */
    public final synchronized void writeCache(byte[] bytes, Context context) {
        FileOutputStream fos = null;
        try {
            // The bytes go to a temporary file, which then replaces yaml.cache in one rename, so a
            // reader sees either the old or the new file whole.
            fos = context.openFileOutput("yaml.cache.tmp", Context.MODE_PRIVATE);
            fos.write(bytes);
            fos.close();
            // Cleared after a good close, so the finally block only closes a stream left open by a
            // failed write.
            fos = null;
            // If the rename fails, the old yaml.cache stays in place and only the success log is
            // skipped.
            if (context.getFileStreamPath("yaml.cache.tmp").renameTo(context.getFileStreamPath("yaml.cache"))) {
                JsonLogger.printJson("write cache success");
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            FileUtils2.closeQuietly(fos);
        }
    }

    /**
     * Copies the stream to its end in 1024-byte chunks; the stream is left open for the caller to
     * close.
     */
    public static byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] bytes = new byte[1024];
        int bytesRead;
        while ((bytesRead = stream.read(bytes)) != -1) {
            outStream.write(bytes, 0, bytesRead);
        }
        return outStream.toByteArray();
    }

    public static HashMap<String, String> parseQuery(String url) throws UnsupportedEncodingException, URISyntaxException {
        // Throws URISyntaxException for a malformed URL; a URL without a query makes getQuery
        // null, and split then throws NullPointerException.
        URI uri = new URI(url);
        String query = uri.getQuery();

        // LinkedHashMap keeps parameters in URL order; a repeated key keeps its first position but
        // takes the last value.
        HashMap<String, String> map = new LinkedHashMap<>();//具有确定序列的Map
        String paraList[] = query.split("&");
        for (String para : paraList) {
            int posAssign = para.indexOf("=");
            // Each pair is split at its first '='; a pair without one makes indexOf return -1 and
            // substring throw. Example: ?id=42&name=a+b gives {id=42, name=a b}, since URLDecoder
            // turns + into a space.
            String key = para.substring(0, posAssign);
            String value = para.substring(posAssign + 1);
            /**
             * 对URI的组成来说，不需要URL编码参数，但是一旦进入HTTP请求流，就需要编码。所以这里要解码以便通用
             **/
            key = URLDecoder.decode(key, "UTF-8");
            value = URLDecoder.decode(value, "UTF-8");
            map.put(key, value);
        }

        return map;
    }

}
