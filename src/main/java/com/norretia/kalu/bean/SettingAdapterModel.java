/*
 * Mutable holder for one settings item: an int icon resource, a name, a description and the
 * SettingBaseActivity subclass tied to it, all given at construction and each replaceable through
 * its setter; it holds no logic of its own.
 */
package com.norretia.kalu.bean;

import com.norretia.kalu.activity.setting.SettingBaseActivity;

public class SettingAdapterModel{
	
	private int hintIconResource;
	private String name;
	private String description;
	/**
	 * Kept as a Class object rather than an instance, so no activity exists until something builds
	 * one from it.
	 */
	private Class<? extends SettingBaseActivity> activityClass;
	public SettingAdapterModel(int hintIconResource, String name,
			String description, Class<? extends SettingBaseActivity> activityClass) {
		super();
		this.hintIconResource = hintIconResource;
		this.name = name;
		this.description = description;
		this.activityClass = activityClass;
	}
	public int getHintIconResource() {
		return hintIconResource;
	}
	public void setHintIconResource(int hintIconResource) {
		this.hintIconResource = hintIconResource;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Class<? extends SettingBaseActivity> getActivityClass() {
		return activityClass;
	}
	public void setActivityClass(Class<? extends SettingBaseActivity> activityClass) {
		this.activityClass = activityClass;
	}
	
	
}
