/*
 * Drives the settings menu from a fixed list of five entries, each pairing an icon, a title, a
 * description and the activity class to open. getView fills recycled rows from that list.
 * updateForLogin and updateForLogout swap the leading entries between the logged-out login and
 * registration pair and a single logged-in entry, so the list moves between five and four items
 * and the two calls must alternate.
 */
package com.norretia.kalu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norretia.kalu.R;
import com.norretia.kalu.activity.setting.AboutActivity;
import com.norretia.kalu.activity.setting.CreateUserActivity;
import com.norretia.kalu.activity.setting.FeedbackActivity;
import com.norretia.kalu.activity.setting.HelpActivity;
import com.norretia.kalu.activity.setting.LoginActivity;
import com.norretia.kalu.activity.setting.LogoutActivity;
import com.norretia.kalu.bean.SettingAdapterModel;

import java.util.ArrayList;
import java.util.List;

public class SettingListAdapter  extends NorretiaBaseAdapter<SettingAdapterModel>{
	
	private LayoutInflater inflater;
	
	public SettingListAdapter(Context context) {
		// Each adapter builds its own new list, so the login updates change only this instance.
		datas = newSettingList();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * The login entry must stay at index 0 and registration at index 1, because the login update
	 * methods edit by index.
	 */
	private List<SettingAdapterModel> newSettingList(){
		List<SettingAdapterModel> settingList = 
				new ArrayList<SettingAdapterModel>();
		settingList.add(new SettingAdapterModel(R.drawable.sys_login,
				"登录", "登录可以获得更多服务", LoginActivity.class));
		settingList.add(new SettingAdapterModel(R.drawable.sys_register,
				"注册", "", CreateUserActivity.class));
		settingList.add(new SettingAdapterModel(R.drawable.sys_help,
				"帮助", "", HelpActivity.class));
		settingList.add(new SettingAdapterModel(R.drawable.sys_feedback,
				"反馈", "", FeedbackActivity.class));
		settingList.add(new SettingAdapterModel(R.drawable.sys_about,
				"关于", "", AboutActivity.class));
		
		return settingList;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		
		if(null==convertView){
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.frag_sys_setup_list_item, null);
			holder.hintIcon = (ImageView) 
					convertView.findViewById(R.id.frag_sys_setup_list_item_hint_icon);
			holder.name = (TextView) 
					convertView.findViewById(R.id.frag_sys_setup_list_item_name);
			holder.description = (TextView) 
					convertView.findViewById(R.id.frag_sys_setup_list_item_description);
		}else{
			holder = (ItemHolder) convertView.getTag();
		}
		
		SettingAdapterModel model = (SettingAdapterModel) getItem(position);
		// The icon is set as the view's background, not its image source.
		holder.hintIcon.setBackgroundResource(model.getHintIconResource());
		holder.name.setText(model.getName());
		holder.description.setText(model.getDescription());
		
		convertView.setTag(holder);
		
		return convertView;
	}
	
	public final class ItemHolder{  
	    public ImageView hintIcon=null; 
	    public TextView name=null;
	    public TextView description=null;
	    public ImageView enterIcon=null; 
	}
	
	/**
	 * 更新为已登录界面
	 */
	public void updateForLogin(String nickName){
		// Removes the login and registration entries, both found at index 0 in turn, then inserts
		// the nickname entry that opens LogoutActivity: [login, register, help, feedback, about]
		// becomes [nickname, help, feedback, about]. Calling it again while logged in would remove
		// the nickname and help entries.
		datas.remove(0);
		datas.remove(0);
		datas.add(0,new SettingAdapterModel(R.drawable.sys_login,
				nickName, "已登录", LogoutActivity.class));
		notifyDataSetChanged();
	}
	
	/**
	 * 更新为未登录界面
	 */
	public void updateForLogout(){
		// Reverses updateForLogin by replacing the single logged-in entry with the login and
		// registration entries; called while logged out, it would replace login with login and add
		// a second registration entry.
		datas.remove(0);
		datas.add(0,new SettingAdapterModel(R.drawable.sys_login,
				"登录", "登录可以获得更多服务", LoginActivity.class));
		datas.add(1, new SettingAdapterModel(R.drawable.sys_register,
				"注册", "", CreateUserActivity.class));
		notifyDataSetChanged();
	}
	

}
