/*
 * init must run first: it opens MMKV and adds one to the start counter. If a read comes first, kv
 * opens the store lazily from AppContextHolder's context, but then the counter is not incremented.
 * The getters and the read, save and set aliases all go through kv, and the named-key helpers wrap
 * the generic get and put with fixed keys and defaults. Network state and keywords live only in
 * memory, in static volatile fields, so every instance shares them and a restart loses them.
 */
package com.zaldetec.juggle.common.utils;

import android.content.Context;

import com.tencent.mmkv.MMKV;

import org.cocos2dx.javascript.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one key-value store: a single MMKV instance. Every accessor (getMmkv, getStore,
 * getStorage, getPrefs, editor) hands out that same instance, and the typed get/put methods read
 * and write it too, so a key written through one name is read through any other. AppConfig and
 * PrefsManager are other names for this class (subclasses sharing its state).
 */
public class SharedPrefsHelper {

    private static final String KEY_AB_TEST = "abtest";
    private static final String KEY_AD_WAY_NUM = "ad_way_num";
    private static final String KEY_AD_ID_SOURCE = "ad_id_source";
    private static final String KEY_FLAG = "s_flag";
    private static final String KEY_INIT_COUNT = "init_count";

    /**
     * Double-checked locking; volatile makes sure other threads see a fully built instance.
     */
    private static volatile SharedPrefsHelper instance;

    /** Static, so the AppConfig and PrefsManager instances share them too. */
    private static MMKV mmkv;
    /** The network state of the latest ad request; set right before it is read. */
    private static volatile String networkState = "n";
    /** The targeting keywords last handed to MAX. */
    private static volatile List<String> keywords;

    protected SharedPrefsHelper() {
    }

    /**
     * Returns a plain SharedPrefsHelper, a different object from the AppConfig and PrefsManager
     * instances, though all share the static store.
     */
    public static SharedPrefsHelper getInstance() {
        if (instance == null) {
            synchronized (SharedPrefsHelper.class) {
                if (instance == null) {
                    instance = new SharedPrefsHelper();
                }
            }
        }
        return instance;
    }

    /** Kotlin callers' name for getInstance(). */
    public static SharedPrefsHelper instance() {
        return getInstance();
    }

    /**
     * Opens the store for this process and counts the start (getInitCount). Called once from the
     * application's onCreate, before anything reads a preference.
     */
    public static void init(Context context) {
        open(context);
        // A stored 4 becomes 5 on this start; a first start reads the default 0 and stores 1.
        mmkv.putInt(KEY_INIT_COUNT, mmkv.getInt(KEY_INIT_COUNT, 0) + 1);
    }

    /**
     * synchronized, so init and a lazy open from kv on another thread do not initialize MMKV at
     * the same time.
     */
    private static synchronized void open(Context context) {
        MMKV.initialize(context);
        mmkv = MMKV.defaultMMKV();
    }

    private MMKV kv() {
        // Lazy fallback for callers that run before init; with no context available, mmkv stays
        // null and the callers' next call on it throws NullPointerException.
        if (mmkv == null) {
            Context context = AppContextHolder.getContext();
            if (context != null) {
                open(context);
            }
        }
        return mmkv;
    }

    public MMKV getMmkv() {
        return kv();
    }

    public MMKV getStore() {
        return kv();
    }

    public MMKV getStorage() {
        return kv();
    }

    public MMKV getPrefs() {
        return kv();
    }

    public MMKV editor() {
        return kv();
    }

    public String getString(String key, String defValue) {
        return kv().getString(key, defValue);
    }

    public void putString(String key, String value) {
        kv().putString(key, value);
    }

    public void setString(String key, String value) {
        putString(key, value);
    }

    public String readString(String key, String defValue) {
        return getString(key, defValue);
    }

    public void saveString(String key, String value) {
        putString(key, value);
    }

    public int getInt(String key, int defValue) {
        return kv().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        kv().putInt(key, value);
    }

    public int readInt(String key, int defValue) {
        return getInt(key, defValue);
    }

    public void saveInt(String key, int value) {
        putInt(key, value);
    }

    public long getLong(String key, long defValue) {
        return kv().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        kv().putLong(key, value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return kv().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        kv().putBoolean(key, value);
    }

    public double getDouble(String key, double defValue) {
        // The SharedPreferences interface has no double methods, so MMKV's own decodeDouble and
        // encode are used for this pair.
        return kv().decodeDouble(key, defValue);
    }

    public void putDouble(String key, double value) {
        kv().encode(key, value);
    }

    /**
     * Whole days since the first open (TimeUtil), 0 on the first day.
     */
    public int getInstallDays() {
        return TimeUtil.getDaysSinceFirstOpen();
    }

    public void setNetworkState(String state) {
        // Kept in memory only: after a restart it reads "n" again.
        networkState = state;
    }

    public void updateNetworkState(String state) {
        setNetworkState(state);
    }

    public String getNetworkState() {
        return networkState;
    }

    /**
     * Keeps a copy of the keywords set on MAX, so the load reports can send them.
     */
    public void setKeywords(List<String> list) {
        // A copy is stored, so later changes to the caller's list do not affect it; getKeywords
        // returns that stored list itself, so a caller that changes it changes the shared copy.
        keywords = list == null ? null : new ArrayList<>(list);
    }

    /** Null until keywords were set. */
    public List<String> getKeywords() {
        return keywords;
    }

    public List<String> getInterestKeywords() {
        return getKeywords();
    }

    /** The AB group sent by the plan config ("abtest"), "" when none was stored. */
    public String getAbTest() {
        return getString(KEY_AB_TEST, "");
    }

    public void setAbTest(String abTest) {
        putString(KEY_AB_TEST, abTest);
    }

    public void setAdWayNum(String adWayNum) {
        putString(KEY_AD_WAY_NUM, adWayNum);
    }

    public String getAdWayNum() {
        // "normal" when no value was stored.
        return getString(KEY_AD_WAY_NUM, "normal");
    }

    /** Where the ad unit ids came from: "s1" (server) or "local". Read back as getFrom(). */
    public void setAdIdSource(String source) {
        putString(KEY_AD_ID_SOURCE, source);
    }

    public String getFrom() {
        // Falls back to "n" when no source was stored.
        return getString(KEY_AD_ID_SOURCE, "n");
    }

    public void setFlag(boolean flag) {
        putBoolean(KEY_FLAG, flag);
    }

    public boolean getFlag() {
        // Defaults to true, so a device that never called setFlag reads true.
        return getBoolean(KEY_FLAG, true);
    }

    /** How many times the app has started (init calls), this start included. */
    public int getInitCount() {
        // Gives 0 when init has never stored the counter, e.g. a read through kv's lazy open on a
        // first start before init.
        return getInt(KEY_INIT_COUNT, 0);
    }
}
