/*
 * Keeps the signed-in user's fields in the private "user" preferences file, so they survive
 * restarts, and exposes them through one static instance set in onCreate. At start-up it also
 * makes Picasso and Glide send every image address through HttpManager.resolve. Getters return ""
 * (or 0 or false) for anything never written. Setters use apply, so a new value can be read at
 * once and reaches disk later.
 */
package com.dratelio.caiyaowang.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 全局Application：保存登录用户的信息，存入SharedPreferences，重启后仍在
 */
public class BaseApplication extends Application {

    /** 应用内广播只收持有此签名权限者（本应用）发来的 */
    public static final String BROADCAST_PERMISSION = "com.dratelio.caiyaowang.permission.BROADCAST";

    /**
     * Set in onCreate; getInstance returns null until the platform has created the application.
     */
    private static BaseApplication instance;
    /**
     * Opened once in onCreate; every getter and setter below uses it, so none of them may run
     * before onCreate.
     */
    private SharedPreferences sp;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sp = getSharedPreferences("user", MODE_PRIVATE);
        // Runs in Application.onCreate, before any activity is created, so the first image request
        // already uses the rewritten address.
        routeImagesThroughServerSetting();
    }

    /** 图片（Picasso、Glide）也按HttpManager的服务器设置换掉地址 */
    private void routeImagesThroughServerSetting() {
        try {
            // Picasso allows one singleton per process, and setSingletonInstance throws
            // IllegalStateException when one exists already; the catch below absorbs that.
            Picasso.setSingletonInstance(new Picasso.Builder(this).downloader(new UrlConnectionDownloader(this) {
                @Override
                protected HttpURLConnection openConnection(Uri path) throws IOException {
                    // Rewrites the requested address with HttpManager.resolve, then opens it with
                    // the default connection code.
                    return super.openConnection(Uri.parse(HttpManager.resolve(path.toString()).toString()));
                }
            }).build());
        } catch (IllegalStateException installedByAnEarlierInstance) {
            // 同一进程里再次创建Application时（如测试宿主），第一次装好的仍然有效
        }
        // Replaces Glide's loader for GlideUrl models, so every URL load builds a fetcher for the
        // resolved address.
        Glide.get(this).register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                return new ModelLoader<GlideUrl, InputStream>() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
                        try {
                            return new HttpUrlFetcher(new GlideUrl(HttpManager.resolve(model.toStringUrl()).toString()));
                        } catch (IllegalArgumentException notAUrl) {
                            // 不成地址的（如没有缩略图的占位格 "...:80null"）照旧交给Glide，由它按加载失败处理
                            return new HttpUrlFetcher(model);
                        }
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }

    /**
     * Missing keys read as "", which is also how getToken signals that no one is signed in.
     */
    private String get(String key) {
        return sp.getString(key, "");
    }

    private void put(String key, String value) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        sp.edit().putString(key, value).apply();
    }

    /** 未登录时为"" */
    public String getToken() { return get("token"); }
    public void setToken(String token) { put("token", token); }

    public String getUid() { return get("uid"); }
    public void setUid(String uid) { put("uid", uid); }

    /** "0"：药店/药批/医院，"1"：药厂 */
    public String getLoginType() { return get("loginType"); }
    public void setLoginType(String loginType) { put("loginType", loginType); }

    public String getLevel() { return get("level"); }
    public void setLevel(String level) { put("level", level); }

    public String getIdentity() { return get("identity"); }
    /**
     * Stored as text, so after setIdentity(2) getIdentity returns "2".
     */
    public void setIdentity(int identity) { put("identity", identity + ""); }

    public String getPhone() { return get("phone"); }
    public void setPhone(String phone) { put("phone", phone); }

    public String getName() { return get("name"); }
    public void setName(String name) { put("name", name); }

    public String getHead() { return get("head"); }
    public void setHead(String head) { put("head", head); }

    public String getGold() { return get("gold"); }
    public void setGold(String gold) { put("gold", gold); }

    /**
     * Kept as an int, unlike the text fields; it reads 0 until first set.
     */
    public int getAccount() { return sp.getInt("account", 0); }
    public void setAccount(int account) { sp.edit().putInt("account", account).apply(); }

    public boolean getFirstTime() { return sp.getBoolean("firstTime", false); }
    public void setFirstTime(boolean firstTime) { sp.edit().putBoolean("firstTime", firstTime).apply(); }
}
