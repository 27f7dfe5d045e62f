/*
 * Shows the favorite audio list held by MusicListRegistry, and shows a hint text in place of the
 * list when it is empty. onCreateView copies the favorites into a local list that backs the
 * adapter. The public methods let other code add, remove or redraw entries, and they need
 * onCreateView to have run first. Tapping a row highlights it and shows its control button, and
 * the previously selected row returns to normal.
 */
package com.norretia.kalu.fragment;

import android.app.Fragment;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norretia.kalu.R;
import com.norretia.kalu.adapter.MyCollectAudioListAdapter;
import com.norretia.kalu.bean.AudioEntry;
import com.norretia.kalu.data.MusicListRegistry;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionFragment extends Fragment implements AdapterView.OnItemClickListener{

	private ListView myCollectAudioListView;
	private MyCollectAudioListAdapter audioListAdapter;
	private List<AudioEntry> allMyCollection;
	private TextView myCollectWithoutDataHintTv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_my_collection, container, false);
		myCollectAudioListView = (ListView) view.findViewById(R.id.myCollectAudioList);
		myCollectWithoutDataHintTv = (TextView) view.findViewById(R.id.collect_frag_without_audio_hint_tv);
		
		retrieveMyCollectionOnDevice();
		
		audioListAdapter = new MyCollectAudioListAdapter(getActivity(), allMyCollection);
		myCollectAudioListView.setAdapter(audioListAdapter);
		myCollectAudioListView.setOnItemClickListener(this);
		updatePageComponentsDisplay();
		
		return view;
	}
	
	private void retrieveMyCollectionOnDevice(){
		// 从MusicListRegistry获取已收藏音频列表
		allMyCollection = new ArrayList<AudioEntry>();
		if(MusicListRegistry.getFavoriteList() != null){
			allMyCollection.addAll(MusicListRegistry.getFavoriteList());
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter holds the selected index and view; tapping the row that is already selected
		// changes nothing.
		int selectedPosition = audioListAdapter.getSelectedIndex();
		if(selectedPosition != position){
			View selectedView = audioListAdapter.getSelectedView();
			// With no earlier selection the view is null, so only the new row is styled.
			if(selectedView != null){
				TextView audioNameTV = (TextView) selectedView.findViewById(R.id.audio_list_audio_name);
				ImageView audioCtrlBtn = (ImageView) selectedView.findViewById(R.id.audio_list_audio_ctrl_btn);
				
				ColorStateList csl = getResources().getColorStateList(R.color.audio_list_audio_name_normal_txt_color);
				if(csl!=null){
					audioNameTV.setTextColor(csl);
				}
				audioCtrlBtn.setVisibility(View.GONE);
			}
			
			TextView audioNameTV = (TextView) view.findViewById(R.id.audio_list_audio_name);
			ImageView audioCtrlBtn = (ImageView) view.findViewById(R.id.audio_list_audio_ctrl_btn);
			
			ColorStateList csl = getResources().getColorStateList(R.color.audio_list_audio_name_selected_txt_color);
			if(csl!=null){
				audioNameTV.setTextColor(csl);
			}
			audioCtrlBtn.setVisibility(View.VISIBLE);
			
			audioListAdapter.setSelectedView(view);
			audioListAdapter.setSelectedIndex(position);
		}
	}

	public void refreshListView(){
		if(audioListAdapter != null){
			audioListAdapter.refreshView();
		}
	}
	
	/**
	 * The single entry is wrapped in a list because refreshMore takes a list, then the hint is
	 * rechecked. A null entry, or no adapter yet, is ignored.
	 */
	public void addAndRefresh(AudioEntry audioEntry){
		if(audioListAdapter != null && audioEntry != null){
			List<AudioEntry> newDatas = new ArrayList<AudioEntry>();
			newDatas.add(audioEntry);
			audioListAdapter.refreshMore(newDatas);
			updatePageComponentsDisplay();
		}
		
	}
	
	public void removeAndRefresh(AudioEntry audioEntry){
		if(audioListAdapter != null && audioEntry != null){
			audioListAdapter.remove(audioEntry);
			updatePageComponentsDisplay();
		}
	}
	
	/**
	 * Reads the adapter and views created in onCreateView, so calling it earlier throws
	 * NullPointerException.
	 */
	public void updatePageComponentsDisplay(){
		if(audioListAdapter.isEmpty()){
			myCollectAudioListView.setVisibility(View.GONE);
			myCollectWithoutDataHintTv.setVisibility(View.VISIBLE);
		}else{
			myCollectAudioListView.setVisibility(View.VISIBLE);
			myCollectWithoutDataHintTv.setVisibility(View.GONE);
		}
	}
	
}
