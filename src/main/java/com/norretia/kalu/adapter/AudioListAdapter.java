/*
 * Binds audio entries to list rows that show a category icon, the name, a favorite or unfavorite
 * button and a play button. getView reuses recycled rows through their tagged ItemHolder, picks
 * the favorite button from MusicListRegistry, and attaches listeners that send add, remove and
 * play requests through KaluControllerFacade. The row at selectedIndex, which callers set, gets
 * the selected text color and a visible play button, and its view is kept as selectedView. The
 * favorite listeners cast the context to MainOptActivity, so the adapter must be built with that
 * activity.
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
import com.norretia.kalu.data.MusicListRegistry;
import com.norretia.kalu.utils.NorretiaConstants;

import java.util.List;

@SuppressLint("InflateParams")
public class AudioListAdapter  extends NorretiaBaseAdapter<AudioEntry>{
	
	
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
	 * The given list is kept by reference, so the base class's add and remove helpers change the
	 * caller's list too.
	 */
	public AudioListAdapter(Context context, List<AudioEntry> audioList) {
		datas = audioList;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		
		if(null==convertView){
			holder = new ItemHolder();
			// A null parent is passed, so the item layout's root layout parameters are not
			// applied; the InflateParams suppression covers this.
			convertView = inflater.inflate(R.layout.audio_list_item, null);
			
			holder.audioNameIcon = 
					(ImageView) convertView.findViewById(R.id.audio_list_audio_name_icon);
			
			holder.audioName = (TextView) convertView.findViewById(R.id.audio_list_audio_name);
			
			holder.audioCtrlBtn = 
				(ImageView) convertView.findViewById(R.id.audio_list_audio_ctrl_btn);
			
			holder.collectAudioBtn = (ImageView) convertView.findViewById(
					R.id.collect_this_audio);
			
			holder.uncollectAudioBtn = (ImageView) convertView.findViewById(
					R.id.uncollect_this_audio);
		}else{
			holder = (ItemHolder) convertView.getTag();
		}
		
		final AudioEntry audioEntry = (AudioEntry) getItem(position);
		holder.audioNameIcon.setImageResource(
				KaluModeUtil.getCategoryImage(audioEntry.getCategory(), false));
		holder.audioName.setText(audioEntry.getName());
		// Exactly one of the two favorite buttons is made visible on every bind, so a recycled row
		// never keeps the previous entry's state.
		if(MusicListRegistry.isFavoriteAudio(audioEntry.getId())){
			holder.collectAudioBtn.setVisibility(View.GONE);
			holder.uncollectAudioBtn.setVisibility(View.VISIBLE);
		}else{
			holder.collectAudioBtn.setVisibility(View.VISIBLE);
			holder.uncollectAudioBtn.setVisibility(View.GONE);
		}
		
		// The listeners are replaced on every bind, so they always act on the current audioEntry.
		
		/**
		 * 收藏音频
		 */
		holder.collectAudioBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The device is asked only when the registry allows adding; on success the icons
				// are swapped on this row directly and MainOptActivity is told, with the audio
				// category fragment constant naming the source. A NorretiaDeviceException leaves
				// the row unchanged.
				if(MusicListRegistry.canAddToFavorite(context, audioEntry)){
					try {
						boolean addFavoriteResult = KaluControllerFacade.addFavorite(audioEntry);
						if(addFavoriteResult){
							holder.collectAudioBtn.setVisibility(View.GONE);
				        	holder.uncollectAudioBtn.setVisibility(View.VISIBLE);
							((MainOptActivity) context).updateAudioEntryCollectIcon(NorretiaConstants.MAIN_OPT_PAGE_AUDIO_CATEGORY_SELECT_FRAGMENT, audioEntry);
						}
					} catch (NorretiaDeviceException e) {}
				}
			}
			
		});
		
		/**
		 * 取消收藏音频
		 */
		holder.uncollectAudioBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				try {
					// Same flow as adding, but with no registry check first.
					boolean removeFavoriteResult = KaluControllerFacade.removeFavorite(audioEntry);
					if(removeFavoriteResult){
						holder.uncollectAudioBtn.setVisibility(View.GONE);
						holder.collectAudioBtn.setVisibility(View.VISIBLE);
						((MainOptActivity) context).updateAudioEntryUnCollectIcon(NorretiaConstants.MAIN_OPT_PAGE_AUDIO_CATEGORY_SELECT_FRAGMENT, audioEntry);
					}
				} catch (NorretiaDeviceException e) {}
			}
			
		});
		
		//播放指定音频
		holder.audioCtrlBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				try {
					KaluControllerFacade.play(audioEntry.getId(), audioEntry.getCategory());
				} catch (NorretiaDeviceException e) {}
			}
			
		});
		
		// Set in both branches so the recycled branch above can read the holder back.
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
	    public ImageView collectAudioBtn=null;
	    public ImageView uncollectAudioBtn=null;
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
