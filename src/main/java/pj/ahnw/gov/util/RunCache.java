/*
 * Holds app-wide values in an in-memory map behind a lazily created singleton. initDataToCache
 * seeds the skin style id and the weather city from stored preferences, and putCacheAndPreferences
 * also persists a value. Values put only with putCache are lost when the process ends.
 */
package pj.ahnw.gov.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/***
 * 临时缓存
 */
public class RunCache {

    private RunCache() {
    }

    private Map<String, Object> map;

    private static RunCache instance;

    public final static String VERSION_CODE = "version_code";
    public static final String VERSION_CODE_DEFAULT = "0";

    public static void initDataToCache(Context context) {
        // 初始化一些对象保存
        String resIdstr = PreferencesUtil.getStringByKey(context, RunCache.STYLE_RESID);
        // The stored text is parsed; non-numeric text or a stored "-1" falls back to the fixed
        // default id, and the result is cached as a string.
        if (resIdstr != null) {
            long resId = -1;
            try {
                resId = Long.parseLong(resIdstr);
            } catch (NumberFormatException e) {
                resId = -1;
                e.printStackTrace();
            }
            if (resId == -1) {
                // 默认主题资源 id
                resId = 2131230738L;
            }
            RunCache.putCache(RunCache.STYLE_RESID, resId + "");
        } else {
            // Nothing stored yet, so the same default id goes in, as text.
            RunCache.putCache(RunCache.STYLE_RESID, "2131230738");
        }

        resIdstr = PreferencesUtil.getStringByKey(context, RunCache.CITY);
        // A null or empty city falls back to the fixed default, and both the current and history
        // city keys start with this one value.
        if (resIdstr == null || "".equals(resIdstr)) {
            resIdstr = "合肥";
        }
        RunCache.putCache(RunCache.CITY, resIdstr);
        RunCache.putCache(RunCache.HistoryCITY, resIdstr);

    }

    public static RunCache getInstance() {
        if (null == instance) {
            instance = new RunCache();
            // The map is created only here, so every static accessor goes through getInstance.
            instance.map = new HashMap<String, Object>();

        }
        return instance;
    }

    public static void putCache(String key, Object value) {
        getInstance().map.put(key, value);
    }

    public static void putCacheAndPreferences(String key, String value) {
        getInstance().map.put(key, value);
        // The synchronous preference write lets the value survive a restart, though
        // initDataToCache reloads only the city and style keys.
        PreferencesUtil.putStringContent(key, value);
    }

    public static Object getForCache(String key) {
        return getInstance().map.get(key);
    }

    /** 自动加载服务 */
    public final static String AUTO_LOAD = "auto_load";

    /** 天气的城市设置 */
    public final static String CITY = "city";

    public final static String HistoryCITY = "historyCity";

    /** 皮肤主题资源 */
    public final static String STYLE_RESID = "style_resid";
}
