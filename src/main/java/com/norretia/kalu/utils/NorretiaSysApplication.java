/*
 * Process-wide registry held by the Application object: the singleton reference set in onCreate,
 * list adapters keyed by class name, the logged-in user, started activities, and broadcast
 * receivers grouped by the context that owns them. addBroadcastReceiver only records a receiver;
 * the unregister methods and exit are what call Context.unregisterReceiver. exit unregisters every
 * recorded receiver, finishes every recorded activity, resets the collections and always ends the
 * process.
 */
package com.norretia.kalu.utils;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.widget.BaseAdapter;

import com.norretia.kalu.bean.User;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 自定义系统application
 * 
 *
 */
public class NorretiaSysApplication extends Application {

    /**
     * Activities stay referenced here until exit; no method removes a single one.
     */
    private List<Activity> activityList = new LinkedList<Activity>();

    /**
     * The outer key is the owning context and the inner key the receiver's concrete class, so each
     * context holds at most one receiver per class.
     */
    private Map<Context, Map<Class<? extends BroadcastReceiver>, BroadcastReceiver>> contextReceiverMap =
            new HashMap<Context, Map<Class<? extends BroadcastReceiver>, BroadcastReceiver>>();

    private Map<String, BaseAdapter> adapterMap = new HashMap<String, BaseAdapter>();

    /**
     * Null until onCreate runs.
     */
    private static NorretiaSysApplication instance;

    private User user = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static NorretiaSysApplication getInstance() {
        return instance;
    }

    public <T extends BaseAdapter> void addAdapter(T adapter) {
        // Keyed by the adapter's runtime class name, so a second adapter of the same class
        // replaces the first.
        adapterMap.put(adapter.getClass().getName(), adapter);
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseAdapter> T getAdapter(Class<T> cls) {
        // Exact class-name lookup: an adapter registered as a subclass is not found through its
        // superclass.
        return (T) adapterMap.get(cls.getName());
    }

    public User getCurrentUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * 保存Activity
     * 
     * @param activity
     *            窗体
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 注册全局接受器
     * 
     * @param context
     *            窗体对象
     * @param receiver
     *            广播接收器对象
     */
    public void addBroadcastReceiver(Context context, BroadcastReceiver receiver) {
        Map<Class<? extends BroadcastReceiver>, BroadcastReceiver> brMap;
        // Creates the inner map the first time this context is seen.
        if (!contextReceiverMap.containsKey(context)) {
            brMap = new HashMap<Class<? extends BroadcastReceiver>, BroadcastReceiver>();
            contextReceiverMap.put(context, brMap);
        }
        // Only records the receiver; the caller must still register it with the context, because
        // the unregister methods later call unregisterReceiver on it.
        contextReceiverMap.get(context).put(receiver.getClass(), receiver);
    }

    /**
     * 获取广播接收器
     * 
     * @param context
     *            窗体
     * @param brClass
     *            广播接受器类
     * @return 广播接收器
     */
    public BroadcastReceiver getBroadcastReceiver(Context context,
            Class<? extends BroadcastReceiver> brClass) {
        Map<Class<? extends BroadcastReceiver>, BroadcastReceiver> brMap;
        BroadcastReceiver receiver = null;
        if (contextReceiverMap.containsKey(context)) {
            brMap = contextReceiverMap.get(context);
            receiver = brMap.get(brClass);
        }
        return receiver;
    }

    /**
     * 获取注册过的广播列表
     * 
     * @param context
     *            窗体
     * @return 以Map方式保存的广播接收器
     */
    public Map<Class<? extends BroadcastReceiver>, BroadcastReceiver> getBroadcastReceivers(
            Context context) {
        if (contextReceiverMap.containsKey(context)) {
            return contextReceiverMap.get(context);
        }
        return null;
    }

    /**
     * 反注册所有接受器
     * 
     * @param context
     *            窗体
     */
    public void unregisterBroadcastReceivers(Context context) {
        Map<Class<? extends BroadcastReceiver>, BroadcastReceiver> brMap =
                contextReceiverMap.get(context);
        if (brMap != null) {
            for (BroadcastReceiver br : brMap.values()) {
                context.unregisterReceiver(br);
            }
            // Removing the context's entry releases the references held for it.
            contextReceiverMap.remove(context);
        }
    }

    /**
     * 反注册接受器
     * 
     * @param context
     *            窗体
     * @param brClass
     *            接受器类
     */
    public void unregisterBroadcastReceiver(Context context,
            Class<? extends BroadcastReceiver> brClass) {
        Map<Class<? extends BroadcastReceiver>, BroadcastReceiver> brMap =
                contextReceiverMap.get(context);
        // The inner map stays even when emptied, so getBroadcastReceivers then returns an empty
        // map rather than null.
        if (brMap != null && brMap.containsKey(brClass)) {
            context.unregisterReceiver(brMap.get(brClass));
            brMap.remove(brClass);
        }
    }

    /**
     * 主动退出系统
     */
    public void exit() {
        // The finally block ends the process with status 0 whether this cleanup succeeds or
        // throws.
        try {
            for (Context context : contextReceiverMap.keySet()) {
                Map<Class<? extends BroadcastReceiver>, BroadcastReceiver> brMap =
                        contextReceiverMap.get(context);
                for (BroadcastReceiver br : brMap.values()) {
                    context.unregisterReceiver(br);
                }
            }
            // Fresh collections replace the old ones, so nothing recorded before exit is reused.
            contextReceiverMap = new HashMap<Context, Map<Class<? extends BroadcastReceiver>, BroadcastReceiver>>();
            for (Activity activity : activityList) {
                if (activity != null) {
                    activity.finish();
                }
            }
            activityList = new LinkedList<Activity>();
            adapterMap = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 退出程序
            System.exit(0);
        }
    }

    /**
     * 低内存情况下进行垃圾回收
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // System.gc is only a request; the runtime may ignore it.
        System.gc();
    }
}
