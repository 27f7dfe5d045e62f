/*
 * Points its static-page parent at the bundled help HTML file.
 */
package com.norretia.kalu.activity.setting;

/**
 * @category 使用帮助
 */
public class HelpActivity extends StaticPageActivity {

	@Override
	protected String getHtmlFileName() {
		return "static/help.html";
	}
}
