/*
 * Points its static-page parent at the bundled about HTML file.
 */
package com.norretia.kalu.activity.setting;

/**
 * 关于
 */
public class AboutActivity extends StaticPageActivity {

	@Override
	protected String getHtmlFileName() {
		return "static/about.html";
	}
}
