/*
 * Builds a row of audio category tabs with one AudioListFragment per category from the data
 * returned by MusicListRegistry_bak, and shows one list at a time. onCreateView creates the views,
 * constructUI builds the tabs and lists, and then setContentFragment(0) selects the first one.
 * Tabs appear in a window of at most three, bounded by categoryTabShowBeginIndex and
 * categoryTabShowEndIndex. The move buttons shift that window and adjustPageElementDisplay redraws
 * it. Selecting a tab hides the previous list and shows the new one, adding each list to the
 * container on its first use only. Both refresh methods pass a changed AudioEntry to the lists
 * already added.
 */
package com.norretia.kalu.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norretia.kalu.R;
import com.norretia.kalu.bean.AudioCategoryEntry;
import com.norretia.kalu.bean.AudioEntry;
import com.norretia.kalu.data.MusicListRegistry_bak;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AudioCategorySelectFragment_bak extends Fragment {
	
	/* 每个音频分类 tab 底部线条的高度 */
	private static final int LINE_HEIGHT_IN_SELECTED_STATE = 12;
	
	/**
	 * Both line heights are passed to setTextViewBottomBorder as the height of the bottom border
	 * drawable, so an unselected tab has an 8-pixel line and a selected tab has a 12-pixel line.
	 */
	private static final int LINE_HEIGHT_IN_NORMAL_STATE = 8;
	
	/**
	 * 音频列表按类分页后，每一页都有一个分类 tab，用来为当前的音频列表分类进行命名。
	 * 多余一页的分类 tab，tab 容器会显示移动按钮，点击移动按钮的时候，可以查看未显示
	 * 的分类 tab。下列设置了分类 tab 容器，一个时刻所同时展示的分类 tab 的数量
	 */
	private static final int CATEGORY_BTN_SHOW_COUNT = 3;
	
	/**
	 * 计算分类 tab 宽度时，从可用宽度中额外扣除的宽度
	 */
	private static final int CATEGORY_TAB_CONTAINER_EXTRA_WIDTH = 40;
	
	/**
	 * 点击移动按钮可以滚动分类 tab， 滚动到特定的分类 tab 时需要把相对的音频列表页面也显示出来。 
	 * 所以定义了一个数组，这个数组和分类 tab 的数组元素相同，每个元素都是一个音频列表页面
	 */
	private AudioListFragment[] allAudioListFragments;
	
	/**
	 * 音频列表 fragment 是否已经添加到音频列表 fragment 容器中
	 */
	private boolean[] hasAddedFragToWindow;
	
	/**
	 * 所有的分类 tab，每个元素对应一个音频分类
	 */
	private TextView[] allCategoryTabs;
	
	/**
	 * 当前选中的分类 tab 的位置 Index
	 */
	private int selectedCategoryTabIndex = -1;
	
	/**
	 * 当前显示出来的 audio list fragment 的 index。
	 */
	private int currentAudioListFragmentIndex = -1;
	
	/**
	 * 分类 tab 的容器
	 */
	private LinearLayout audioCategoryContainer;
	
	/**
	 * 左边（上边） 移动 按钮的实例，作用是让分类 tab 容器往左（上）边滚动
	 */
	private Button leftMoveBtn;
	
	/**
	 * 右边（下边）移动 按钮的实例，作用是让分类 tab 容器往右边（下）滚动
	 */
	private Button rightMoveBtn;
	
	/**
	 * 左移动按钮不可见时候显示的图标
	 */
	private ImageView leftNotMoveIcon;
	
	/**
	 * 右移动按钮不可见时候显示的图标
	 */
	private ImageView rightNotMoveIcon;
	
	/**
	 * 每个分类 tab 的宽度
	 */
	private int oneCategoryTabWidth;
	
	/**
	 * 所有的音频分类数据
	 */
	private List<AudioCategoryEntry> allAudioCategories = null;
	
	/**
	 * 按分类保存的所有音频信息。key 是一个音频分类实体
	 */
	private Map<AudioCategoryEntry, List<AudioEntry>> allAudiosOnDevice = null;

	/**
	 * 移动左边和右边的按钮， 以及各个分类 tab 被点击时会调用下列 listener
	 */
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View btn) {
			// The move buttons and every tab share this one listener, so the clicked view is
			// identified by reference; each move shifts both window bounds by one, which keeps the
			// number of visible tabs the same.
			if(btn == leftMoveBtn) {
				// 点击了左移动按钮，需要把小于 categoryTabShowBeginIndex 的分类 tab 渲染出来
				--categoryTabShowBeginIndex;
				--categoryTabShowEndIndex;
				adjustPageElementDisplay();
				return;
			}
			
			if(btn == rightMoveBtn) {
				// 点击了右移动按钮，需要把大于 categoryTabShowEndIndex 的分类按钮 tab 渲染出来
				++categoryTabShowBeginIndex;
				++categoryTabShowEndIndex;
				adjustPageElementDisplay();
				return;
			}
			
			// 下列处理分类 tab 被点击的情况
			for(int i = 0 ; i < allCategoryTabs.length ; i++) {
				// Tab i and fragment i belong to the same category, because constructUI fills both
				// arrays with one shared index in category order.
				if(btn == allCategoryTabs[i]) {
					setContentFragment(i);
					return;
				}
			}
		}
	};
	
	/**
	 * 当前分类 tab 容器都显示了哪些 tab。
	 */
	private int categoryTabShowBeginIndex;
	
	/**
	 * Inclusive end of the visible tab window; constructUI sets it together with the begin index,
	 * and the listener and adjustPageElementDisplay read it.
	 */
	private int categoryTabShowEndIndex;
	
	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frag_audio_category_select, container, false);
		
		// 移动左边（上边）的分类 tab
		leftMoveBtn = (Button) rootView.findViewById(R.id.audio_category_left_move_btn);
		// 左（上）移动按钮不显示时候的图标
		leftNotMoveIcon = (ImageView) rootView.findViewById(R.id.audio_category_left_not_move_icon);
		// 移动右边（下边）的分类 tab
		rightMoveBtn = (Button) rootView.findViewById(R.id.audio_category_right_move_btn);
		// 右（下）移动按钮不显示时候的图标
		rightNotMoveIcon = (ImageView) rootView.findViewById(R.id.audio_category_right_not_move_icon);
		// 移动按钮中间的分类 tab 容器
		audioCategoryContainer = (LinearLayout) rootView.findViewById(R.id.audio_category_container);
		leftMoveBtn.setOnClickListener(btnClickListener);
		rightMoveBtn.setOnClickListener(btnClickListener);
		
		// 构造画面，包含左（上边）移动按钮、音频分类 tab 和右（下边）移动 tab
		allAudioCategories = MusicListRegistry_bak.getAllAudioCategories();
		// The map is keyed by AudioCategoryEntry, and constructUI looks it up with the entries
		// from allAudioCategories, so each list is found through that key's equals and hashCode.
		allAudiosOnDevice = MusicListRegistry_bak.getMusicCategoryMap();
		// constructUI must run before setContentFragment(0) because it creates the arrays; when
		// there are no categories the arrays stay null and setContentFragment returns at its null
		// check.
		constructUI();
		// 当前分类 tab 的选中状态，默认显示第一页的音频列表分类
		setContentFragment(0);
		
		return rootView;
	}
	
	/**
	 * 刷新所有已添加到窗口的音频列表中发生了变化的音频信息。
	 * 
	 * @param audioEntry 发生了变化的音频信息实体
	 */
	public void refreshListView(AudioEntry audioEntry) {
		if(audioEntry == null) {
			return ;
		}
		
		// The array is null until constructUI has found at least one category.
		if(null == allAudioListFragments || allAudioListFragments.length <= 0) {
			return ;	
		}

		for(int i = 0 ; i < allAudioListFragments.length ; i++) {
			// Only lists already added through setContentFragment are refreshed; a fragment that
			// has never been added is skipped.
			if(!hasAddedFragToWindow[i]) {
				continue;
			}
			
			AudioListFragment audioListFrag = allAudioListFragments[i];
			audioListFrag.refreshListView(audioEntry);
		}
	}
	
	/**
	 * 除了目前 display 的音频列表页面，刷新其他各个音频列表 fragment 的内容。
	 * 
	 * @param audioEntry 发生变化的音频信息
	 */
	public void refreshListViewExceptTheDisplayOne(AudioEntry audioEntry) {
		if(audioEntry == null || allAudioListFragments == null) {
			return ;
		}
		
		for(int i = 0 ; i < allAudioListFragments.length ; i++) {
			// currentAudioListFragmentIndex is -1 while no list is shown, so no index is skipped
			// in that case.
			if(i == currentAudioListFragmentIndex || !hasAddedFragToWindow[i]){
				continue;
			}
			
			AudioListFragment audioListFrag = allAudioListFragments[i];
			audioListFrag.refreshListView(audioEntry);
		}
	}
	
	/** 
	 *  根据所有的分类和相应的音频信息，构造音频分类 tab 和相应的音频分类列表。
	 */
	private void constructUI() {
		if(allAudioCategories == null || allAudioCategories.isEmpty()) {
			// 没有音频分类数据， 隐藏左右滚动按钮
			leftMoveBtn.setVisibility(View.GONE);
			rightMoveBtn.setVisibility(View.GONE);
			return ;
		}

		// 在界面上描画音频分类 tab 按钮
		Point point = new Point();
		getActivity().getWindowManager().getDefaultDisplay().getSize(point);
		int screenWidth = point.x;
		// The width is read from the button's layout params as set in the layout.
		int moveBtnWidth = leftMoveBtn.getLayoutParams().width;
		// 屏幕宽度减去左右移动按钮和额外宽度后，剩余给分类 tab 的宽度
		int leftWidth = screenWidth - moveBtnWidth * 2 
						- CATEGORY_TAB_CONTAINER_EXTRA_WIDTH;
		// For example, a 1080-pixel screen with 100-pixel move buttons leaves 1080 - 200 - 40 =
		// 840 pixels, so each of the three tabs is 280 pixels wide.
		oneCategoryTabWidth = leftWidth / CATEGORY_BTN_SHOW_COUNT;
		
		// 每个音频分类 tab 的模板
		LinearLayout.LayoutParams categoryBtnLayoutParam = new LinearLayout.LayoutParams(
				oneCategoryTabWidth, 140);
		
		int allAudioCategoriesSize = allAudioCategories.size();
		categoryTabShowBeginIndex = 0;
		// With 5 categories the window starts at 0..2; with 2 categories it is 0..1, so the end
		// never passes the last category.
		categoryTabShowEndIndex = allAudioCategoriesSize > CATEGORY_BTN_SHOW_COUNT ? 
					CATEGORY_BTN_SHOW_COUNT - 1 : (allAudioCategoriesSize - 1);
		
		allCategoryTabs = new TextView[allAudioCategoriesSize];
		allAudioListFragments = new AudioListFragment[allAudioCategoriesSize];
		hasAddedFragToWindow = new boolean[allAudioCategoriesSize];
		Arrays.fill(hasAddedFragToWindow, false);
		int index = 0;
		for(AudioCategoryEntry audioCategory : allAudioCategories) {
			allCategoryTabs[index] = new TextView(getActivity());
			allCategoryTabs[index].setFocusable(true);
			// 设置该文本框为可点击 
			allCategoryTabs[index].setClickable(true);
			// A category with a null name still gets a visible label.
			allCategoryTabs[index].setText(audioCategory.getName() == null ? 
						"默认分类" : audioCategory.getName());
			allCategoryTabs[index].setTextColor(getResources().
						getColorStateList(R.color.audio_category_tab_txt_color));
			// 设置文本字体的大小
			allCategoryTabs[index].setTextSize(18);
			allCategoryTabs[index].setGravity(Gravity.CENTER);
			allCategoryTabs[index].setEllipsize(TextUtils.TruncateAt.END);
			allCategoryTabs[index].setSingleLine(true);
			//设置点击监听器
			allCategoryTabs[index].setOnClickListener(btnClickListener);
			allCategoryTabs[index].setLayoutParams(categoryBtnLayoutParam);
			// Every tab starts with the thin normal border; setContentFragment later gives the
			// selected tab the thicker one.
			setTextViewBottomBorder(allCategoryTabs[index], R.drawable.textview_normal_border, 
									oneCategoryTabWidth, LINE_HEIGHT_IN_NORMAL_STATE);
			audioCategoryContainer.addView(allCategoryTabs[index]);
			
			// 构造和分类相对的音频列表
			AudioListFragment audioListFragment = new AudioListFragment();
			// get returns null for a category that has no entry in the map, and
			// AudioListFragment.onCreateView then replaces the null with an empty list.
			audioListFragment.setAudioList(allAudiosOnDevice.get(audioCategory));
			allAudioListFragments[index] = audioListFragment;
			++index;
		}
		
		// Applies the initial window, whose begin index is 0, so the left move button starts
		// hidden.
		adjustPageElementDisplay();
	}
	
	/**
	 * 调整分类底部边框样式
	 * 
	 * @param tv 分类
	 * @param drawableResourceId 边框资源id
	 * @param textBottomLineWidth 边框宽度
	 * @param textBottomLineHeight 边框厚度
	 */
	private void setTextViewBottomBorder(TextView tv, int drawableResourceId, 
					int textBottomLineWidth, int textBottomLineHeight) {
		if(tv != null) {
			// setCompoundDrawables draws with the drawable's own bounds rather than its intrinsic
			// size, so setBounds sets the line to the tab width and the given height.
			Drawable drawable = getResources().getDrawable(drawableResourceId);
			// 设置 border
			drawable.setBounds(0, 0, textBottomLineWidth, textBottomLineHeight);
			// 设置 bottom Border 与 Text 的间隙
			tv.setCompoundDrawablePadding(5);
			tv.setCompoundDrawables(null, null, null, drawable);
		}
	}
	
	/**
	 * 根据当前显示的分类 tab 范围，调整左右移动按钮和各个分类 tab 的显示状态。
	 * <p>分类 tab 容器最多显示 CATEGORY_BTN_SHOW_COUNT 个 tab。
	 */
	private void adjustPageElementDisplay() {
		int categoryCount = allAudioCategories.size();
		// When the window starts at the first tab, the left button is replaced by its inactive
		// icon, so there is nothing further to scroll to.
		if(categoryTabShowBeginIndex == 0) {
			// 第一个 tab 开始显示了，禁用左移动按钮
			leftMoveBtn.setVisibility(View.GONE);
			leftNotMoveIcon.setVisibility(View.VISIBLE);
		} else {
			leftMoveBtn.setVisibility(View.VISIBLE);
			leftNotMoveIcon.setVisibility(View.GONE);
		}
		
		// For example, with 5 categories the right button hides once the end index reaches 4.
		if(categoryTabShowEndIndex == categoryCount - 1) {
			// 最后一个 tab 已经显示，禁用右移动按钮
			rightMoveBtn.setVisibility(View.GONE);
			rightNotMoveIcon.setVisibility(View.VISIBLE);
		} else {
			rightMoveBtn.setVisibility(View.VISIBLE);
			rightNotMoveIcon.setVisibility(View.GONE);
		}
		
		// Tabs outside the inclusive range [begin, end] are GONE, so the LinearLayout packs the
		// visible ones side by side.
		for(int i = 0 ; i < allCategoryTabs.length ; i++) {
			if(i < categoryTabShowBeginIndex || i > categoryTabShowEndIndex) {
				allCategoryTabs[i].setVisibility(View.GONE);
			} else {
				allCategoryTabs[i].setVisibility(View.VISIBLE);
			}
		} 
	}
	
	/**
	 * 设置要显示的音频列表 Fragment， 并把被选中的分类 tab 显示选中的样式。
	 * 该函数同时进行两个动作：
	 * <li>选择要展示的音频列表 fragment.
	 * <li>点击分类 tab 的时候，需要同时设置 tab 的样式。</>
	 * 
	 * @param fragIndex 要展示的音频列表
	 */
	private void setContentFragment(int fragIndex) {
		// The call is ignored before constructUI builds the arrays, for an index past the last
		// fragment, and when that list is already shown.
		if(null == allAudioListFragments 
					|| fragIndex > allAudioListFragments.length - 1 
					|| currentAudioListFragmentIndex == fragIndex) {
			// fragment 序号有效检查
			return ;
		} 
		
		
		AudioListFragment audioListFragment = allAudioListFragments[fragIndex];
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		
		// At the first call no list is shown yet (index -1), so there is nothing to hide.
		if(currentAudioListFragmentIndex >= 0) {
			AudioListFragment currentAudioListFragment = allAudioListFragments[currentAudioListFragmentIndex];
			transaction.hide(currentAudioListFragment);
		}
		currentAudioListFragmentIndex = fragIndex;
		
		// The same fragment instance cannot be added a second time, so later selections only show
		// or hide it, and hasAddedFragToWindow records which ones are in the container.
		if(!hasAddedFragToWindow[fragIndex]) {
			// 每个分类的音频列表 fragment 只能被添加到音频列表 fragment 容器一次，
			// 用以记录哪些分类已经被添加到窗口
			transaction.add(R.id.audio_list_container, audioListFragment);
			hasAddedFragToWindow[fragIndex] = true;
		}
		
		// 点击了不同的音频列表分类， 此时处于显示状态
		transaction.show(audioListFragment);
		// 应用所有的音频列表 fragment 显示和隐藏的操作
		transaction.commit();
		
		
		// 下列处理分类 tab 显示状态的情况
		if(selectedCategoryTabIndex >= 0) {
			// 当前有分类 tab 处于选中状态
			TextView selectedCategoryTab = allCategoryTabs[selectedCategoryTabIndex];
			// The previously selected tab goes back to the thin normal line before the new tab is
			// marked.
			setTextViewBottomBorder(selectedCategoryTab, R.drawable.textview_normal_border, 
									oneCategoryTabWidth, LINE_HEIGHT_IN_NORMAL_STATE);
		}
		
		// The new tab gets the selected drawable with the 12-pixel line.
		setTextViewBottomBorder(allCategoryTabs[fragIndex], R.drawable.textview_selected_border, 
		oneCategoryTabWidth, LINE_HEIGHT_IN_SELECTED_STATE);
		
		// 记住设置被选中的分类 id
		selectedCategoryTabIndex = fragIndex;
	}
}
