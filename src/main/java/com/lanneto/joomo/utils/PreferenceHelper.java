/*
 * Wraps one named SharedPreferences file so that subclasses can read and write typed values by
 * key. Each method looks up the file again through the stored Context, name and mode instead of
 * keeping a SharedPreferences instance. Each write opens its own Editor, applies one change and
 * calls commit, which writes synchronously before returning. The getters return the caller's
 * default when the key is absent. Only removePref and clear are public; the typed accessors are
 * protected, so other classes reach them through subclasses or from the same package.
 */
package com.lanneto.joomo.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Set;

/**
 * 配置文件辅助类
 */
public class PreferenceHelper {
    /**
     * Name of the preference file; the same name and mode always reach the same store.
     */
    private final String mPreName;
    private final Context mContext;
    /**
     * Mode passed on every lookup; the two-argument constructor sets it to MODE_PRIVATE.
     */
    private int mMode = Context.MODE_PRIVATE;

    public PreferenceHelper(Context mContext, String mPreName, int mMode) {
        this.mPreName = mPreName;
        this.mContext = mContext;
        this.mMode = mMode;
    }

    /**
     * Opens the file in private mode, which is the usual choice.
     */
    public PreferenceHelper(Context mContext, String mPreName) {
        this(mContext, mPreName, Context.MODE_PRIVATE);
    }

    /**
     * 存储 布尔 类型数据
     *
     * @param key
     * @param value
     */
    protected void putBoolean(String key, boolean value) {
        SharedPreferences prep = mContext.getSharedPreferences(mPreName, mMode);
        Editor editor = prep.edit();
        editor.putBoolean(key, value);
        // commit runs on the calling thread and blocks until the value is written, so avoid
        // calling this from time-critical code.
        editor.commit();
    }

    /**
     * 获取 布尔 类型数据
     *
     * @param key
     * @param defValue
     * @return
     */
    protected boolean getBoolean(String key, boolean defValue) {
        SharedPreferences prep = mContext.getSharedPreferences(mPreName, mMode);
        // Returns defValue when the key is missing; a key stored under another type makes the
        // platform throw ClassCastException.
        return prep.getBoolean(key, defValue);
    }

    /**
     * 存储 Float 类型数据
     *
     * @param key
     * @param value
     */
    protected void putFloat(String key, float value) {
        SharedPreferences prep = mContext.getSharedPreferences(mPreName, mMode);
        Editor editor = prep.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * 获取 Float 类型数据
     *
     * @param key
     * @param defValue
     * @return
     */
    protected float getFloat(String key, float defValue) {
        SharedPreferences prep = mContext.getSharedPreferences(mPreName, mMode);
        return prep.getFloat(key, defValue);
    }

    /**
     * 存储 long 类型数据
     *
     * @param key
     * @param value
     */
    protected void putLong(String key, long value) {
        SharedPreferences prep = mContext.getSharedPreferences(mPreName, mMode);
        Editor editor = prep.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * 获取 long 类型数据
     *
     * @param key
     * @param defValue
     * @return
     */
    protected long getLong(String key, long defValue) {
        SharedPreferences prep = mContext.getSharedPreferences(mPreName, mMode);
        // Same lookup as the other getters, so a value saved with putInteger is not read back as a
        // long here.
        return prep.getLong(key, defValue);
    }

    /**
     * 存储 int 类型数据
     *
     * @param key
     * @param value
     */
    protected void putInteger(String key, int value) {
        SharedPreferences prep = mContext.getSharedPreferences(mPreName, mMode);
        Editor editor = prep.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 获取 int 类型数据
     *
     * @param key
     * @param defValue
     * @return
     */
    protected int getInteger(String key, int defValue) {
        SharedPreferences prep = mContext.getSharedPreferences(mPreName, mMode);
        return prep.getInt(key, defValue);
    }

    /**
     * 存储 String 类型数据
     *
     * @param key
     * @param value
     */
    protected void putString(String key, String value) {
        SharedPreferences prep = mContext.getSharedPreferences(mPreName, mMode);
        Editor editor = prep.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 获取 String 类型数据
     *
     * @param key
     * @param defValue
     * @return
     */
    protected String getString(String key, String defValue) {
        SharedPreferences prep = mContext.getSharedPreferences(mPreName, mMode);
        return prep.getString(key, defValue);
    }

    /**
     * The annotation only silences the lint check; putStringSet itself needs API level 11, so
     * callers must run on that level or higher.
     */
    @TargetApi(11)
    protected void putStringSet(String key, Set<String> value) {
        SharedPreferences prep = mContext.getSharedPreferences(mPreName, mMode);
        Editor editor = prep.edit();
        editor.putStringSet(key, value);
        editor.commit();
    }

    @TargetApi(11)
    protected Set<String> getStringSet(String key, Set<String> defValue) {
        SharedPreferences prep = mContext.getSharedPreferences(mPreName, mMode);
        // Returns defValue, which may be null, when the key is absent.
        return prep.getStringSet(key, defValue);
    }

    public void removePref(String key) {
        SharedPreferences prep = mContext.getSharedPreferences(mPreName, mMode);
        Editor editor = prep.edit();
        // Removing a key that does not exist leaves the file unchanged.
        editor.remove(key);
        editor.commit();
    }

    /**
     * 清除在构造函数中设置的属性值
     */
    public void clear() {
        SharedPreferences prep = mContext.getSharedPreferences(mPreName, mMode);
        Editor editor = prep.edit();
        // Removes every key in this file, including keys written by other code, but leaves other
        // preference files untouched.
        editor.clear();
        editor.commit();
    }
}
