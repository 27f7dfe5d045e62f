/*
 * Builds the settings list each time the fragment's view is created and hands that adapter to the
 * application singleton before attaching it, so other screens reach the same rows. A tap reads the
 * model of the clicked row and starts the activity class that model names.
 */
package com.norretia.kalu.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norretia.kalu.R;
import com.norretia.kalu.adapter.SettingListAdapter;
import com.norretia.kalu.bean.SettingAdapterModel;
import com.norretia.kalu.utils.NorretiaSysApplication;

/**
 * The settings page: a SettingListAdapter list, registered with the application so that the login,
 * register and logout pages can update it; a row opens its activity.
 */
public class SysSetupFragment extends Fragment implements AdapterView.OnItemClickListener {

	private SettingListAdapter settingListAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_sys_setup, container, false);
		ListView settingList = (ListView) view.findViewById(R.id.frag_sys_setup_setting_list);

		settingListAdapter = new SettingListAdapter(getActivity());
		// Registering the very adapter the list displays lets changes made through the application
		// appear in this list.
		NorretiaSysApplication.getInstance().addAdapter(settingListAdapter);
		settingList.setAdapter(settingListAdapter);
		settingList.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the adapter directly; the cast assumes every row of
		// SettingListAdapter is a SettingAdapterModel.
		SettingAdapterModel model = (SettingAdapterModel) settingListAdapter.getItem(position);
		// getActivity() supplies the context, so this works only while the fragment is attached.
		startActivity(new Intent(getActivity(), model.getActivityClass()));
	}
}
