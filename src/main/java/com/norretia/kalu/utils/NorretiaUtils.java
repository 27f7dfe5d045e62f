package com.norretia.kalu.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 常用工具类
 * 
 *
 */
public class NorretiaUtils {

    /**
     * 以短时间显示toast
     * 
     * @param c
     *            窗体
     * @param msg
     *            消息
     */
    public static void ts(Context c, String msg) {
        // Must run on a thread with a Looper, usually the UI thread; ts is short duration and tl
        // long.
        Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 以长时间显示toast
     * 
     * @param c
     *            窗体
     * @param msg
     *            消息
     */
    public static void tl(Context c, String msg) {
        Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
    }
}
