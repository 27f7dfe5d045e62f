/*
 * Shows one category's audio entries in a ListView. Tapping a row highlights it and shows its
 * control button, and the previous row returns to normal. A horizontal swipe on the list is
 * reported to the parent fragment through moveAudioList. The list is handed in with setAudioList
 * before onCreateView builds the adapter, and the refresh methods update it through that adapter
 * afterwards.
 */
package com.norretia.kalu.fragment;

import android.app.Fragment;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norretia.kalu.R;
import com.norretia.kalu.adapter.AudioListAdapter;
import com.norretia.kalu.bean.AudioEntry;

import java.util.ArrayList;
import java.util.List;

public class AudioListFragment extends Fragment 
		implements AdapterView.OnItemClickListener, View.OnTouchListener {

	/**
	 * This key is not read or written by the code shown here.
	 */
	public static final String AUDIO_LIST_KEY = "audioListKey";
	
	/**
	 * 手机屏幕的宽度
	 */
	private int screenWidth;
	
	/**
	 * 手机屏幕的高度
	 */
	private int screenHeight;
	
	/**
	 * 触摸事件按下时的 X 坐标
	 */
	private float startX;
	
	/**
	 * 触摸事件按下时的 Y 坐标
	 */
	private float startY;
	
	 /**
     * 音频列表的 ListView 组件
     */
    private ListView audioListView;	 
	
	/**
	 * 每个音频分类，都会有一个音频分类列表。该变量定义了每一个音频分类列表的数据。
	 */
	private  List<AudioEntry>audioList;
	
	/**
	 * 音频展示列表的适配器。
	 */
	private AudioListAdapter audioListAdapter;

	/**
	 * 该音频列表是添加在当前音频列表页面的父 Fragment 中的。
	 */
	private AudioCategorySelectFragment parentFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, 
				ViewGroup container, Bundle savedInstanceState) {
		// A list that was never set, or was set to null, becomes an empty list, so the adapter
		// always receives one.
		if(audioList == null) {
			audioList = new ArrayList<AudioEntry>();
		}
        View  rootView = inflater.inflate(R.layout.audio_list, container, false);
        audioListView = (ListView) rootView.findViewById(R.id.audioList);
        audioListAdapter = new AudioListAdapter(getActivity(), audioList);
        audioListView.setAdapter(audioListAdapter);		
        audioListView.setOnItemClickListener(this);
        // The same fragment handles touches as well as clicks, and onTouch uses them to detect
        // swipes.
        audioListView.setOnTouchListener(this);
        
        Point point = new Point();
        // 获取屏幕信息
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        // The screen size sets the swipe thresholds in processTouchMove.
        screenWidth = point.x;
        screenHeight = point.y;
        
        return rootView;
    }

	/**
	 * @return the audioList
	 */
	public List<AudioEntry> getAudioList() {
		return audioList;
	}

	/**
	 * @param audioList the audioList to set
	 */
	public void setAudioList(List<AudioEntry> audioList) {
		// The adapter is built from this list in onCreateView, so it must be set before then to
		// appear on screen.
		this.audioList = audioList;
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
		// 点击时候需要改变音频列表项的颜色，并显示控制按钮
		int selectedPosition = audioListAdapter.getSelectedIndex();
		// Tapping the row that is already selected changes nothing.
		if(selectedPosition != position) {
			// 需要把点击了的音频 Item 渲染显示出来
			View selectedView = audioListAdapter.getSelectedView();
			// getSelectedView is null until a row has been selected once; when it is set, that
			// row's text color is reset and its control button hidden.
			if(selectedView != null) {
				TextView audioNameTV = (TextView)selectedView.
							findViewById(R.id.audio_list_audio_name);
				ImageView audioCtrlBtn = (ImageView)selectedView.
							findViewById(R.id.audio_list_audio_ctrl_btn);
				ColorStateList csl = getResources().
							getColorStateList(R.color.audio_list_audio_name_normal_txt_color);
				if(csl != null) {
					audioNameTV.setTextColor(csl);
				}
				audioCtrlBtn.setVisibility(View.GONE);
			}
			
			TextView audioNameTV = (TextView)view.
						findViewById(R.id.audio_list_audio_name);
			ImageView audioCtrlBtn = (ImageView)view.
						findViewById(R.id.audio_list_audio_ctrl_btn);
			ColorStateList csl = getResources().
						getColorStateList(R.color.audio_list_audio_name_selected_txt_color);
			if(csl != null) {
				audioNameTV.setTextColor(csl);
			}
			audioCtrlBtn.setVisibility(View.VISIBLE);
			// Records the view and position so the next tap on another row can reset this one.
			audioListAdapter.setSelectedView(view);
			audioListAdapter.setSelectedIndex(position);
		}
    }
	
	/**
	 * 刷新音频列表视图中发生了变化的音频项。
	 * 
	 * @param changedAudioEntry 发生了变化的音频实体信息
	 */
	public void refreshListView(AudioEntry changedAudioEntry) {
		if(audioList == null || audioListAdapter == null) {
			return ;
		}
		
		// indexOf matches by equals, so the changed entry must equal the stored one; -1 means this
		// category does not hold it.
		int changedAudioEntryIndex = audioList.indexOf(changedAudioEntry);
		if(changedAudioEntryIndex == -1) {
			return ;
		}
		
		// The entry is removed and then put back through the adapter at the same index, so its row
		// keeps its place in the list.
		audioListAdapter.remove(changedAudioEntry);
		audioListAdapter.refreshNewAtPosition(changedAudioEntry, changedAudioEntryIndex);
	}
	
	/**
	 * 重新设置音频列表 view 的数据。
	 * 
	 * @param newAudioList 最新的音频信息列表
	 */
	public void refreshListView(List<AudioEntry> newAudioList) {
		// Both fields are set only once onCreateView has run, so a refresh before that does
		// nothing.
		if(audioList == null || audioListAdapter == null) {
			return ;
		}
		
		audioListAdapter.clear();
		audioListAdapter.refreshNew(newAudioList);
	}

	public void setParentFragment(AudioCategorySelectFragment parentFragment) {
		this.parentFragment = parentFragment;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;
			float endX, endY;
			float xMoveDistance ,yMoveDistance;
		
			// Only the press and release points are recorded; moves in between are ignored, so
			// only the net displacement counts.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = event.getX();// 获取Touch下Action_Down时候的x，y坐标
				startY = event.getY();
				break;

			case MotionEvent.ACTION_UP:
				endX = event.getX();// 获取Touch下Action_Up时候的x，y坐标
				endY = event.getY();
				xMoveDistance = endX - startX;
				yMoveDistance = endY - startY;

				result = processTouchMove(xMoveDistance, yMoveDistance);
				break;
			default:
				break;
			}
			// A press returns false so the ListView still scrolls and handles clicks; a release
			// returns true only when it was taken as a swipe.
			return result;
	}

	/**
	 * 处理左右滑动音频列表，实现分类 tab 的上一页或者下一页
	 * 
	 * @param xMoveDistance 手指划过的 X 轴位移
	 * @param yMoveDistance	手指划过的 y 轴位移
	 * @return 如果响应了左右滑动的情况，则返回 true，反之返回 false
	 */
	private boolean processTouchMove(float xMoveDistance, float yMoveDistance) {
		boolean result = false;
		
		// With a 1080x1920 screen, a swipe needs more than 360 pixels horizontally (1080 / 3) and
		// less than 192 pixels vertically (1920 / 10); integer division sets both limits.
		float xMoveAbsLen = Math.abs(xMoveDistance);
		float yMoveAbsLen = Math.abs(yMoveDistance);
		
		// 手指移动的 X 轴距离大于屏幕宽度的 1/3， Y 轴移动的距离小于屏幕高度
		// 的 1/10， 则手指有效的滑动了，否则有可能点击了音频播放按钮
		if(xMoveAbsLen > screenWidth / 3 && yMoveAbsLen < screenHeight / 10) {
			// 向右滑动时传入 true，向左滑动时传入 false
			parentFragment.moveAudioList(xMoveDistance > 0);
			// A positive x distance, meaning a swipe to the right, is passed to the parent as
			// true.
			result = true;
		} 
		return result;
	}
}
