/*
 * Base for the setting forms: it sends a form to the server off the main thread and hands the
 * outcome back to the subclass on the main thread. submitForm adds the device type and source ids
 * to the map, posts it from a new thread, then queues postSubmit with the response, or on a
 * network failure a toast plus handleNetworkNotAvailable.
 */
package com.norretia.kalu.activity.setting;

import android.os.Handler;

import com.norretia.kalu.Constant;
import com.norretia.kalu.http.NorretiaHttp;
import com.norretia.kalu.http.NetworkNotAvailableException;
import com.norretia.kalu.utils.NorretiaUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 表单类，封装提交数据时的公用方法
 */
public abstract class FormActivity extends SettingBaseActivity {

	/**
	 * 异步提交时，需要使用
	 */
	protected Handler handler = new Handler();
	
	/**
	 * 向服务器提交表单
	 * @param url
	 * 		不带协议的url
	 * @param params
	 */
	public void submitForm(final String url, Map<String, String> params) {
		
		if (params == null) {
			// A null map becomes an empty one, so a logout with no fields still carries the device
			// fields. A non-null map is modified in place.
			params = new HashMap<String, String>();
		}
		
		params.put("deviceType.id", String.valueOf(Constant.DEVICE_TYPE));	//设备类型：Android
		params.put("source.id", String.valueOf(Constant.SOURCE));
		
		// A final alias is needed because params may have been reassigned above and the thread's
		// Runnable can only capture a final variable.
		final Map<String, String> finalParams = params;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					
					// url is appended to the fixed https base, so "ajaxLogin" is posted to that
					// base followed by "ajaxLogin".
					final String response = NorretiaHttp.post(FormActivity.this, "https://www.formhost.example/" + url, finalParams);
					
					/**
					 * 异步提示信息
					 */
					handler.post(new Runnable() {
						@Override
						public void run() {
							postSubmit(response);
						}
					});
					
				} catch (NetworkNotAvailableException e) {
					// Both outcomes go through handler, which belongs to the thread that built the
					// activity, so subclasses may touch views in their callbacks.
					handler.post(new Runnable() {
						@Override
						public void run() {
							NorretiaUtils.tl(FormActivity.this, "网络连接不可用，请检查您的网络，然后重试.");
							handleNetworkNotAvailable();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * 当网络不可用时的处理方法
	 */
	protected abstract void handleNetworkNotAvailable();
	
	/**
	 * 用户提交后的方法，子类的表单向服务器提交后处理事件写在这
	 * @param response		服务器响应消息
	 */
	protected abstract void postSubmit(String response);
}
