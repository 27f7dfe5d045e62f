/*
 * Binds the favorites list, showing each entry's category icon and name, an unfavorite button and
 * a play button, and recycles rows through a tagged ItemHolder. Unfavoriting goes through
 * KaluControllerFacade; on success the entry is removed from the list, selectedIndex is shifted to
 * follow the remaining entries, and MainOptActivity is told, so the context must be that activity.
 * The row at selectedIndex gets the selected text color and the play button, and its view is
 * stored as selectedView.
 */
package com.norretia.kalu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norretia.device.NorretiaDeviceException;
import com.norretia.device.kalu.KaluControllerFacade;
import com.norretia.device.kalu.KaluModeUtil;
import com.norretia.kalu.R;
import com.norretia.kalu.activity.MainOptActivity;
import com.norretia.kalu.bean.AudioEntry;
import com.norretia.kalu.utils.NorretiaConstants;

import java.util.List;

/**
 * 我的收藏音频列表的适配器
 * @ClassName MyCollectAudioListAdapter
 * @Description 
 * 兼容收藏音频列表的取消收藏以及播放音频<br>
 * <pre>
 * class MyCollectAudioListAdapter
 *    ^
 *    |
 *    |
 *    |Extends
 *    |
 *    |
 * NorretiaBaseAdapter&#60;AudioEntry&#62;
 * </pre>
 */
public class MyCollectAudioListAdapter extends NorretiaBaseAdapter<AudioEntry>{
	
	
	/**
	 * 是否正在连接
	 */
	private boolean isConnecting = false;
	
	/**
	 * 当前选择的音频
	 */
	private int selectedIndex = -1;
	
	/**
	 * 当前被选择的视图
	 */
	private View selectedView;
	
	private LayoutInflater inflater;

	/**
	 * The list is kept by reference, so removing an unfavorited entry also removes it from the
	 * caller's list.
	 */
	public MyCollectAudioListAdapter(Context context, List<AudioEntry> audioList) {
		datas = audioList;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		
		if(null==convertView){
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.my_collect_audio_list_item, null);
			
			holder.audioNameIcon = 
					(ImageView) convertView.findViewById(R.id.audio_list_audio_name_icon);
			
			holder.audioName = (TextView) convertView.findViewById(R.id.audio_list_audio_name);
			
			holder.audioCtrlBtn = 
				(ImageView) convertView.findViewById(R.id.audio_list_audio_ctrl_btn);
			
			/**
			 * 取消收藏按钮
			 */
			holder.uncollectBtn = 
				(ImageView) convertView.findViewById(R.id.uncollect_this_audio);
			
		}else{
			holder = (ItemHolder) convertView.getTag();
		}
		
		final AudioEntry audioEntry = (AudioEntry) getItem(position);
		holder.audioNameIcon.setImageResource(
				KaluModeUtil.getCategoryImage(audioEntry.getCategory(), false));
		holder.audioName.setText(audioEntry.getName());
		
		/**
		 * 取消收藏音频
		 */
		holder.uncollectBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// A NorretiaDeviceException skips the removal, so the row and the selection stay
				// as they were.
				try {
					// After the device confirms, remove() drops the entry and refreshes, so the
					// row leaves the list. The selection stays on its entry, or ends with it.
					boolean removeFavoriteResult = KaluControllerFacade.removeFavorite(audioEntry);
					if(removeFavoriteResult){
						// For example with selectedIndex 3: removing position 1 gives 2, removing
						// position 3 gives -1, and removing position 5 leaves 3. position is the
						// value captured at this bind, which stays correct because every removal
						// refreshes and rebinds all rows.
						if(position < selectedIndex){
							selectedIndex--;
						}else if(position == selectedIndex){
							selectedIndex = -1;
						}
						// The base remove drops the first element equal to audioEntry and then
						// calls notifyDataSetChanged.
						remove(audioEntry);
						((MainOptActivity) context).updateAudioEntryUnCollectIcon(NorretiaConstants.MAIN_OPT_PAGE_MY_COLLECTION_FRAGMENT, audioEntry);
					}
				} catch (NorretiaDeviceException e) {}
			}
			
		});
		
		//播放指定音频
		holder.audioCtrlBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				try {
					// Plays by id with a fixed category string rather than the entry's own
					// category, unlike the full audio list.
					KaluControllerFacade.play(audioEntry.getId(), 
							"收藏");
				} catch (NorretiaDeviceException e) {}
			}
			
		});
		
		// Set after binding in both branches so a recycled row can read its holder back.
		convertView.setTag(holder);
		
		//设置当前音频文字颜色以及播放设置显示状态
		if(position==selectedIndex){
			ColorStateList csl = context.getResources().
					getColorStateList(R.color.audio_list_audio_name_selected_txt_color);
			if(null!=csl){
				holder.audioName.setTextColor(csl);
			}
			holder.audioCtrlBtn.setVisibility(View.VISIBLE);
			selectedView = convertView;
		}else{
			ColorStateList csl = context.getResources().
					getColorStateList(R.color.audio_list_audio_name_normal_txt_color);
			if(null!=csl){
				holder.audioName.setTextColor(csl);
			}
			holder.audioCtrlBtn.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	public final class ItemHolder{  
	    public ImageView audioNameIcon;
	    public TextView audioName=null;
	    public ImageView audioCtrlBtn=null;
	    
	    /**
	     * 取消收藏按钮
	     */
	    public ImageView uncollectBtn=null;
	}  

	public void setConnecting(boolean isConnecting){
		this.isConnecting = isConnecting;
	}
	
	public boolean isConnecting(){
		return this.isConnecting;
	}
	
	public View getSelectedView() {
		return selectedView;
	}

	public void setSelectedView(View selectedView) {
		this.selectedView = selectedView;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

}
