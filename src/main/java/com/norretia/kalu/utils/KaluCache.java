/*
 * Keeps one in-memory audio catalogue for a device and persists it in the default
 * SharedPreferences as a Base64 string of the Java-serialized KaluCacheInstance, keyed by device
 * id. registerContext must be called first, since every preference access uses the static context.
 * getKaluCache loads from preferences once and then returns the same instance on every call, while
 * cache replaces that instance with a freshly built one and writes it back. KaluCacheInstance
 * indexes the catalogue three ways: per mode, per time period for the 精选 mode, and as one flat
 * list for id lookup that leaves out the favourites.
 */
package com.norretia.kalu.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.norretia.device.kalu.KaluModeUtil;
import com.norretia.kalu.bean.AudioEntry;
import com.norretia.kalu.bean.TimePeriod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 设计一个缓存工具类，缓存卡鲁的音频列表
 * 
 *
 */
public class KaluCache {
    /**
     * 内部类的作用是为了表明这个类真正是一个缓存类，只提供基本功能。
     * 封装起来避免修改
     * 
     *
     */
    public static class KaluCacheInstance implements Serializable {
        /**
         * Stored caches are read back against this value; changing it makes previously saved data
         * fail to decode, so getKaluCache then finds no cache.
         */
        private static final long serialVersionUID = 7012360037631939967L;
        /**
         * Keyed by mode number and handed out as-is by getAllMusicList, so changes made through it
         * show here but not in musicListWithoutFavorite, which is built once in the constructor.
         */
        private Map<Integer, List<AudioEntry>> musicListMap;
        private List<AudioEntry> musicListWithoutFavorite;
        /**
         * Keyed by hour range; getNowPeriod picks the key that covers the current hour.
         */
        private Map<TimePeriod, List<AudioEntry>> timedMusicListMap;
        private String id;

        /**
         * 构建缓存
         * 
         * @param musicListMap
         * @param timedMusicListMap
         * @param id  蓝牙id
         */
        protected KaluCacheInstance(Map<Integer, List<AudioEntry>> musicListMap,
                Map<TimePeriod, List<AudioEntry>> timedMusicListMap, String id) {
            // musicListMap must be non-null because its keys are iterated below; timedMusicListMap
            // is not checked here but must be non-null before any timed lookup.
            this.musicListMap = musicListMap;
            this.musicListWithoutFavorite = new ArrayList<AudioEntry>();
            this.timedMusicListMap = timedMusicListMap;
            // 用来将普通AudioEntry放到一个List中（跳过收藏模式 25）
            for (Integer key : musicListMap.keySet()) {
                // The favorites list is skipped; null and empty lists add nothing.
                if (KaluModeUtil.SHOUCANG == key) {
                    continue;
                }
                List<AudioEntry> lst = musicListMap.get(key);
                if (lst != null && lst.size() > 0) {
                    // Lists are appended in the map's key order, so an id present under two modes
                    // is returned by getMusicById from the earlier one.
                    this.musicListWithoutFavorite.addAll(lst);
                }
            }
            this.id = id;
        }

        /**
         * 获取一种模式下的音频列表
         * 
         * @param mode
         *            音频模式
         * @return 音频列表
         */
        public List<AudioEntry> getMusicListByMode(int mode) {
            // 精选 is served from the timed map for the current hour, never from musicListMap.
            if (KaluModeUtil.JINGXUAN == mode) {
                // 如果是精选模式，根据当前时间段分配音频列表
                return getTimedMusicListByCurrentTime();
            } else {
                if (musicListMap == null) {
                    return null;
                } else {
                    // Null for a mode with no entry.
                    return musicListMap.get(mode);
                }
            }
        }

        /**
         * 获取所有音频列表
         * 
         * @return 音频列表
         */
        public Map<Integer, List<AudioEntry>> getAllMusicList() {
            return musicListMap;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * 通过音频Id获取音频信息
         * 
         * @param musicId
         * @return 音频实例
         */
        public AudioEntry getMusicById(int musicId) {
            // Linear scan of the flattened list, so favourites are reachable only through their
            // own mode list.
            if (musicListWithoutFavorite == null || musicListWithoutFavorite.size() == 0) {
                return null;
            }
            for (AudioEntry audioEntry : musicListWithoutFavorite) {
                if (audioEntry.getId() == musicId) {
                    return audioEntry;
                }
            }
            return null;
        }

        /**
         * 根据当前时间获取当前的时间段对于的精选音频列表
         * 
         * @return 定时音频列表
         */
        public List<AudioEntry> getTimedMusicListByCurrentTime() {
            TimePeriod tp = getNowPeriod();
            // When no period covers the current hour, the lookup is made with a null key.
            return timedMusicListMap.get(tp);
        }

        /**
         * 返回当前时间所对应的时间段
         * 
         * @return 定时音频时间段对象
         */
        private TimePeriod getNowPeriod() {
            Calendar now = Calendar.getInstance();
            int hour = now.get(Calendar.HOUR_OF_DAY);
            TimePeriod tp;
            for (Iterator<TimePeriod> iterator = timedMusicListMap.keySet().iterator(); iterator
                    .hasNext();) {
                tp = iterator.next();
                // Half-open range: with start 12 and end 18, hours 12 to 17 match and 18 does not;
                // a period wrapping midnight, such as 22 to 6, can never match, and among
                // overlapping periods the first in key order wins.
                if (hour >= tp.getStart() && hour < tp.getEnd()) {
                    return tp;
                }
            }
            return null;
        }

        public Map<TimePeriod, List<AudioEntry>> getTimedMusicListMap() {
            return timedMusicListMap;
        }
    }

    /**
     * Shared by the whole process: the current instance, whether loading has happened, and the
     * context every preference call uses.
     */
    private static KaluCacheInstance cache;
    /**
     * Once true, getKaluCache never reads preferences again, even after a load that found nothing.
     */
    private static boolean init = false;
    private static Context context = null;

    /**
     * 注册 本地化服务
     * 
     * @param cxt  上下文对象
     */
    public static void registerContext(Context cxt) {
        // Must be set before getKaluCache or cache, because every preference helper reads this
        // field.
        context = cxt;
    }

    /**
     * 获取缓存实例，首次调用时从本地存储读取
     * 
     * @param devid 蓝牙id
     * @return 卡鲁缓存工具类
     */
    public static synchronized KaluCacheInstance getKaluCache(Context context, String devid) {
        // After the first call devid no longer matters: a later call with another device id
        // returns the same instance.
        if (init) {
            return cache;
        } else {
            Object localCache = getComplexDataInPreference(devid);
            // A missing or unreadable entry comes back as a plain Object, which fails this check
            // and leaves cache unchanged, null on a first load.
            if (localCache != null && localCache instanceof KaluCacheInstance) {
                cache = (KaluCacheInstance) localCache;
            }
            init = true;
            return cache;
        }

    }

    /**
     * 根据BLE设备ID缓存一个设备的音频信息实例
     * 
     * @param musicListMap
     * @param timedMusicListMap
     * @param devid
     * @return KaluCacheInstance
     */
    public static synchronized KaluCacheInstance cache(String devid,
            Map<Integer, List<AudioEntry>> musicListMap,
            Map<TimePeriod, List<AudioEntry>> timedMusicListMap) {
        // Replaces any earlier instance, even one for another device, and is persisted before init
        // is set.
        cache = new KaluCacheInstance(musicListMap, timedMusicListMap, devid);
        storeComplexDataInPreference(devid, cache);
        init = true;
        return cache;
    }

    private static Object getPreferences(String name, Object defaultVal) {
        Object object;
        try {

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            Map<String, ?> settingMap = settings.getAll();
            object = settingMap.get(name);
            // An absent key and a key mapped to null both give defaultVal.
            if (object == null) {
                object = defaultVal;
            }
        } catch (Exception e) {
            // Any failure yields Integer 0, whatever defaultVal was.
            object = 0;
        }
        return object;

    }

    private static Map<String, ?> getPreferences() {
        Map<String, ?> object;
        try {

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            object = settings.getAll();
        } catch (Exception e) {
            // Null when the preferences cannot be read.
            object = null;
        }
        return object;

    }

    private static void setPreferences(String name, Object value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor;
        editor = settings.edit();
        // Only Boolean, Integer and String are written; any other type leaves the editor empty, so
        // the commit changes nothing.
        if (value instanceof Boolean) {
            editor.putBoolean(name, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(name, (Integer) value);
        } else if (value instanceof String) {
            editor.putString(name, (String) value);
        }
        // commit writes synchronously before returning.
        editor.commit();

    }

    private static void removePreferences(String name) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor;
        editor = settings.edit();
        editor.remove(name);
        editor.commit();
    }

    private static void storeComplexDataInPreference(String key, Object object) {
        try {
            ByteArrayOutputStream toByte = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(toByte);
            // The whole object graph must be Serializable, including the maps and the AudioEntry
            // and TimePeriod values; otherwise the exception is printed and nothing is stored.
            oos.writeObject(object);
            // Base64.DEFAULT wraps lines; decoding with the same flag accepts them.
            String transformedString = new String(Base64.encode(toByte.toByteArray(), Base64.DEFAULT));
            setPreferences(key, transformedString);
            toByte.close();
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }

    }

    private static Object getComplexDataInPreference(String key) {
        // A plain Object is the not-found result; the instanceof check in getKaluCache filters it
        // out.
        Object object = new Object();
        String transformedString = (String) getPreferences(key, "");
        // An empty string means no stored entry, so decoding is skipped.
        if (transformedString.length() != 0) {
            try {
                byte[] mobileBytes = Base64.decode(transformedString.getBytes(), Base64.DEFAULT);
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(mobileBytes);
                ObjectInputStream objectInputStream;
                objectInputStream = new ObjectInputStream(byteArrayInputStream);
                object = objectInputStream.readObject();
                objectInputStream.close();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
        }
        return object;
    }
}
