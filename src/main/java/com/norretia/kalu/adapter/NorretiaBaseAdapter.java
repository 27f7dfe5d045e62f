/*
 * Shared list storage for the app's adapters: subclasses set datas and context, and the insert and
 * remove helpers change datas in place, then call notifyDataSetChanged so the list view rebinds.
 */
package com.norretia.kalu.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class NorretiaBaseAdapter<K> extends BaseAdapter{
	
	protected List<K> datas;
	
	protected Context context;

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Null when no list is set, but a position outside the list still throws from List.get.
		return datas == null ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when items are inserted or removed.
		return position;
	}
	
	public void clear(){
		if(datas!=null){
			datas.clear();
			refreshView();
		}
	}
	
	public void remove(K data){
		if(null!=data){
			List<K> datas = new ArrayList<K>();
			datas.add(data);
			
			remove(datas);
		}
	}
	
	public void remove(List<K> datas){
		removeDatas(datas);
		refreshView();
	}
	
	public void refreshNew(K data){
		if(null!=data){
			List<K> datas = new ArrayList<K>();
			datas.add(data);
			
			refreshNewData(datas);
			refreshView();
		}
	}
	
	public void refreshNew(List<K> datas){
		refreshNewData(datas);
		refreshView();
	}
	
	public void refreshMore(List<K> datas){
		refreshMoreData(datas);
		refreshView();
	}
	
	public void refreshView(){
		notifyDataSetChanged();
	}
	
	public void refreshNewAtPosition(K data,int position){
		// A position at or past the end appends, e.g. size 3 and position 5 adds at index 3; datas
		// must not be null here.
		if(datas.size()>position){
			datas.add(position, data);
		}else{
			datas.add(data);
		}
		
		refreshView();
	}
	
	protected void refreshNewData(List<K> datas){
		if(datas==null||datas.size()==0){
			return;
		}
		for(int i=0;i<datas.size();i++){
			// Inserting each item at index i keeps the new items in order at the front: [a,b] into
			// [x,y] gives [a,b,x,y].
			this.datas.add(i, datas.get(i));
		}
	}
	
	protected void refreshMoreData(List<K> datas){
		if(datas==null||datas.size()==0){
			return;
		}
		for(int i=0;i<datas.size();i++){
			this.datas.add(datas.get(i));
		}
	}
	
	private void removeDatas(List<K> datas){
		if(datas==null||datas.size()==0){
			return;
		}
		
		for (K data : datas) {
			// List.remove drops only the first equal element, so duplicates stay.
			this.datas.remove(data);
		}
	}

}
