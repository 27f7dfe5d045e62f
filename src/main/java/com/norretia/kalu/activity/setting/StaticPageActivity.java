/*
 * Base for settings screens that show a bundled HTML page: after the parent setup, it loads the
 * asset file named by the subclass's getHtmlFileName into the layout's WebView, with UTF-8 set
 * both as the default text encoding and in a request header.
 */
package com.norretia.kalu.activity.setting;

import android.os.Bundle;
import android.webkit.WebView;

import com.norretia.kalu.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 显示html文件的activity
 */
public abstract class StaticPageActivity extends SettingBaseActivity{

	@SuppressWarnings("deprecation")
	@Override
	protected void initOnCreate(Bundle savedInstanceState) {
		super.initOnCreate(savedInstanceState);
		
		WebView wv = findViewById(R.id.frag_sys_setup_static_html);
		wv.getSettings().setDefaultTextEncodingName("UTF-8");
		
		Map<String,String> additionalHttpHeaders = new HashMap<String,String>();
		additionalHttpHeaders.put("Content-Type", "text/html; charset=UTF-8");
		
		wv.loadUrl("file:///android_asset/"+getHtmlFileName(),additionalHttpHeaders);
	}

	

	@Override
	protected int getContentViewId() {
		return R.layout.frag_sys_setup_static;
	}

	protected abstract String getHtmlFileName();
}
