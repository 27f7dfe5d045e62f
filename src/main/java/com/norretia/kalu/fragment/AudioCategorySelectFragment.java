/*
 * Shows a row of audio category tabs, with at most three visible at once, and one
 * AudioListFragment per category beneath them. onCreateView reads the category labels. constructUI
 * then builds one TextView tab and one list fragment per label, and setContentFragment(0) shows
 * the first list. The visible tabs are the inclusive index range
 * categoryTabShowBeginIndex..categoryTabShowEndIndex. Arrow clicks, horizontal swipes on a tab and
 * moveAudioList shift that range, then call adjustPageElementDisplay to redraw the tabs and
 * arrows. Tapping a tab swaps the shown list fragment and moves the thick bottom line to that tab.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norretia.device.kalu.KaluModeUtil;
import com.norretia.kalu.R;
import com.norretia.kalu.bean.AudioEntry;
import com.norretia.kalu.data.MusicListRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One instance is the click listener for both arrows and every tab, and the touch listener for
 * every tab; the handlers tell sources apart by object identity.
 */
public class AudioCategorySelectFragment extends Fragment implements
		View.OnClickListener, View.OnTouchListener {

	private static final int CATEGORY_TAB_CONTAINER_EXTRA_WIDTH = 40; // 页面上在所有的Tab左右总共额外多出的宽度为40
	private static final int CATEGORY_BTN_SHOW_COUNT = 3; // 每页展示三个Tab
	private static final int LINE_HEIGHT_IN_NORMAL_STATE = 8; // tab正常状态时的下方线条高度
	private static final int LINE_HEIGHT_IN_SELECTED_STATE = 12; // tab选择状态时的下方线条高度

	private Button leftMoveBtn; // 页面上Tab左移按钮
	private Button rightMoveBtn; // 页面上Tab右移按钮
	private ImageView leftNotMoveIcon; // 视觉上看来左移按钮是否不可移动的标志，即左移按钮隐藏时显示的不可移动的图标
	private ImageView rightNotMoveIcon; // 视觉上看来右移按钮是否不可移动的标志，即右移按钮隐藏时显示的不可移动的图标
	/**
	 * Shared by all tabs because one listener serves them all; ACTION_DOWN sets these and the
	 * matching ACTION_UP reads them.
	 */
	private float startX; // 触屏时触屏X坐标
	private float startY; // 触屏时触屏Y坐标

	private LinearLayout audioCategoryContainer; // 存放所有页面Tab的容器

	/**
	 * -1 means no tab has the selected line yet; setContentFragment reads it to return the
	 * previous tab to the normal line.
	 */
	private int selectedCategoryTabIndex = -1; // 获取当前有效的Tab索引
	/**
	 * -1 until the first setContentFragment; while negative there is no shown fragment to remove
	 * or skip.
	 */
	private int currentAudioListFragmentIndex = -1; // 获取当前展示的音频列表Fragment的索引
	private int oneCategoryTabWidth; // 每一个Tab的宽度
	/**
	 * Both ends are inclusive; with five categories the window runs from 0..2 up to 2..4.
	 */
	private int categoryTabShowBeginIndex; // Tab展示区第一个展示Tab的索引号，范围从0到最大索引号减去CATEGORY_BTN_SHOW_COUNT-1
	private int categoryTabShowEndIndex; // Tab展示区最后一个展示Tab的索引号

	private List<String> allAudioCategoryLabels = null; // 存放所有audio类型
	private TextView[] allCategoryTabs; // 存放所有更新了样式和对应大小的audio类型的文本展示标签TextView控件，与列表Fragment一一对应
	private boolean[] hasAddedFragToWindow; // 记录AudioFragment是否已经添加到当前的Activity窗口中，如果添加了则未来更新的时候要把添加的Fragment也更新了
	private AudioListFragment[] allAudioListFragments; // 存放所有页面具体的显示当前音频类型的列表Fragment

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frag_audio_category_select,
				container, false);

		// 获取页面的Tab的左右移动控制按钮和不可移动标志
		leftMoveBtn = (Button) rootView
				.findViewById(R.id.audio_category_left_move_btn);
		leftNotMoveIcon = (ImageView) rootView
				.findViewById(R.id.audio_category_left_not_move_icon);

		rightMoveBtn = (Button) rootView
				.findViewById(R.id.audio_category_right_move_btn);
		rightNotMoveIcon = (ImageView) rootView
				.findViewById(R.id.audio_category_right_not_move_icon);

		audioCategoryContainer = (LinearLayout) rootView
				.findViewById(R.id.audio_category_container);

		// 设置控制按钮监听器
		leftMoveBtn.setOnClickListener(this);
		rightMoveBtn.setOnClickListener(this);

		// Labels must be read before constructUI, which sizes the tab and fragment arrays that
		// setContentFragment(0) indexes.
		retrieveAudioDataOnDevice();
		constructUI();
		setContentFragment(0);

		return rootView;
	}

	/**
	 * 更新当前选择列表，同时更新非当前选择列表
	 * 
	 * @param audioEntry
	 */
	public void refreshListView(AudioEntry audioEntry) {
		if (audioEntry != null && allAudioListFragments != null
				&& allAudioListFragments.length > 0) {
			if (currentAudioListFragmentIndex >= 0) {
				AudioListFragment currentAudioListFrag = allAudioListFragments[currentAudioListFragmentIndex];
				currentAudioListFrag.refreshListView(audioEntry);
			}

			refreshListViewExceptTheDisplayOne(audioEntry);
		}
	}

	/**
	 * 只更新非当前选择列表
	 * 
	 * @param audioEntry
	 */
	public void refreshListViewExceptTheDisplayOne(AudioEntry audioEntry) {
		if (audioEntry != null) {
			for (int i = 0; i < allAudioListFragments.length; i++) {
				if (i != currentAudioListFragmentIndex
						&& hasAddedFragToWindow[i]) {
					AudioListFragment audioListFrag = allAudioListFragments[i];
					audioListFrag.refreshListView(audioEntry);
				}
			}
		}
	}

	private void retrieveAudioDataOnDevice() {
		allAudioCategoryLabels = KaluModeUtil.getAllAudioCategoryLabels();
	}

	private void constructUI() {
		// With null or no labels the arrays stay null, so setContentFragment(0) returns without a
		// transaction; only the arrow buttons are hidden here.
		if (allAudioCategoryLabels != null && !allAudioCategoryLabels.isEmpty()) {
			int allAudioCategorySize = allAudioCategoryLabels.size();

			Point displaySize = new Point();
			getActivity().getWindowManager().getDefaultDisplay()
					.getSize(displaySize);

			int screenWidth = displaySize.x;
			// Uses the width set in the layout params, since the button has not been measured yet
			// inside onCreateView.
			int moveBtnWidth = leftMoveBtn.getLayoutParams().width;

			// With fewer than three categories, fewer slots share the row, so each tab gets wider.
			int numOfScreenPart = allAudioCategorySize < CATEGORY_BTN_SHOW_COUNT ? allAudioCategorySize
					: CATEGORY_BTN_SHOW_COUNT;

			int totalWidthExceptPadding = screenWidth - moveBtnWidth * 2
					- CATEGORY_TAB_CONTAINER_EXTRA_WIDTH;

			// Example: a 1080 px screen with 80 px arrows gives 1080-160-40 = 880, then 880/3 =
			// 293 after integer division; with two categories each tab is 440.
			oneCategoryTabWidth = totalWidthExceptPadding / numOfScreenPart;
			// One params object with a fixed 140 px height is shared by every tab.
			LinearLayout.LayoutParams categoryBtnLayoutParam = new LinearLayout.LayoutParams(
					oneCategoryTabWidth, 140);

			categoryTabShowBeginIndex = 0;
			// Example: five labels start the window at 0..2; two labels give 0..1.
			categoryTabShowEndIndex = allAudioCategorySize > CATEGORY_BTN_SHOW_COUNT ? CATEGORY_BTN_SHOW_COUNT - 1
					: allAudioCategorySize - 1;

			allCategoryTabs = new TextView[allAudioCategorySize];
			allAudioListFragments = new AudioListFragment[allAudioCategorySize];

			hasAddedFragToWindow = new boolean[allAudioCategorySize];
			Arrays.fill(hasAddedFragToWindow, false);

			int tabIndex = 0;
			for (String category : allAudioCategoryLabels) {
				allCategoryTabs[tabIndex] = new TextView(getActivity());

				allCategoryTabs[tabIndex].setFocusable(true);
				allCategoryTabs[tabIndex].setClickable(true);
				allCategoryTabs[tabIndex].setText(category);
				allCategoryTabs[tabIndex]
						.setTextColor(getResources().getColorStateList(
								R.color.audio_category_tab_txt_color));
				allCategoryTabs[tabIndex].setTextSize(18);
				allCategoryTabs[tabIndex].setGravity(Gravity.CENTER);
				// Together with single-line mode, long labels end in an ellipsis.
				allCategoryTabs[tabIndex].setEllipsize(TextUtils.TruncateAt.END);
				allCategoryTabs[tabIndex].setSingleLine(true);
				allCategoryTabs[tabIndex].setOnClickListener(this);
				allCategoryTabs[tabIndex].setOnTouchListener(this);
				allCategoryTabs[tabIndex].setLayoutParams(categoryBtnLayoutParam);

				// 设置tab默认状态下下额线条
				setTextViewBottomBorder(allCategoryTabs[tabIndex],
						R.drawable.textview_normal_border, oneCategoryTabWidth,
						LINE_HEIGHT_IN_NORMAL_STATE);

				// Tabs are added in label order, so index i of a tab, its fragment and its label
				// always match; onClick and setContentFragment rely on this.
				audioCategoryContainer.addView(allCategoryTabs[tabIndex]);

				// 初始化音频列表碎片
				AudioListFragment audioListFragment = new AudioListFragment();
				List<AudioEntry> audioList = MusicListRegistry
						.getAudioEntriesByMode(KaluModeUtil
								.getModeByCategoryLabel(category));
				// A copy: refreshing a tab clears its list, which must not clear the registry's.
				audioListFragment.setAudioList(audioList == null ? null : new ArrayList<AudioEntry>(audioList));
				audioListFragment.setParentFragment(this);

				allAudioListFragments[tabIndex] = audioListFragment;

				tabIndex++;
			}

			// Hides every tab outside the starting window and sets the arrows for it.
			adjustPageElementDisplay();
		} else {
			leftMoveBtn.setVisibility(View.GONE);
			rightMoveBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * 根据最小展示位移索引和最大展示位移索引显示当前的页面信息，如移动按钮及不移动标志隐藏
	 */
	private void adjustPageElementDisplay() {
		// A count, not an index; the last tab index is maxOffsetIndex - 1.
		int maxOffsetIndex = allAudioCategoryLabels.size();

		// At an edge the arrow is swapped for its icon; with three or fewer categories both edges
		// hold at once, so only icons show.
		if (categoryTabShowBeginIndex == 0) {
			leftMoveBtn.setVisibility(View.GONE);
			leftNotMoveIcon.setVisibility(View.VISIBLE);
		} else {
			leftMoveBtn.setVisibility(View.VISIBLE);
			leftNotMoveIcon.setVisibility(View.GONE);
		}

		if (categoryTabShowEndIndex == maxOffsetIndex - 1) {
			rightMoveBtn.setVisibility(View.GONE);
			rightNotMoveIcon.setVisibility(View.VISIBLE);
		} else {
			rightMoveBtn.setVisibility(View.VISIBLE);
			rightNotMoveIcon.setVisibility(View.GONE);
		}

		// GONE removes hidden tabs from the layout, so the visible ones fill the row.
		for (int tabIndex = 0; tabIndex < allCategoryTabs.length; tabIndex++) {
			if (tabIndex >= categoryTabShowBeginIndex
					&& tabIndex <= categoryTabShowEndIndex) {
				allCategoryTabs[tabIndex].setVisibility(View.VISIBLE);
			} else {
				allCategoryTabs[tabIndex].setVisibility(View.GONE);
			}
		}
	}

	private void setContentFragment(int fragIndex) {
		// Re-selecting the current index starts no transaction, so tapping the shown tab does
		// nothing; indexes past the last are ignored.
		if (allAudioListFragments != null
				&& fragIndex <= allAudioListFragments.length - 1
				&& currentAudioListFragmentIndex != fragIndex) {
			AudioListFragment audioListFragment = allAudioListFragments[fragIndex];

			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();

			if (currentAudioListFragmentIndex >= 0) {
				AudioListFragment currentAudioListFragment = allAudioListFragments[currentAudioListFragmentIndex];
				transaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit);
				// The old list is removed, not hidden, so only one list sits in
				// audio_list_container at a time.
				transaction.remove(currentAudioListFragment);
			}

			// Updated now, even though commit() applies the transaction later on the main thread.
			currentAudioListFragmentIndex = fragIndex;

			// 显示最新的AudioListFragment
			transaction.setCustomAnimations(R.anim.fragment_slide_left_enter,
					R.anim.fragment_slide_right_exit);
			transaction.add(R.id.audio_list_container, audioListFragment);
			transaction.setCustomAnimations(R.anim.fragment_slide_left_enter,
					R.anim.fragment_slide_right_exit);
			transaction.show(audioListFragment);

			transaction.commit();

			// 当前有效展示的tab线条变为正常状态
			if (selectedCategoryTabIndex >= 0) {
				TextView selectedCategoryTab = allCategoryTabs[selectedCategoryTabIndex];
				setTextViewBottomBorder(selectedCategoryTab,
						R.drawable.textview_normal_border, oneCategoryTabWidth,
						LINE_HEIGHT_IN_NORMAL_STATE);
			}

			// 当前有效的tab线条变为选择状态
			setTextViewBottomBorder(allCategoryTabs[fragIndex],
					R.drawable.textview_selected_border, oneCategoryTabWidth,
					LINE_HEIGHT_IN_SELECTED_STATE);

			selectedCategoryTabIndex = fragIndex;
		}
	}

	/**
	 * 设定TextView底部边框
	 * 
	 * @param tv
	 *            要设置边框的TextView
	 * @param drawableResourceId
	 *            边框图片资源ID
	 * @param textBottomLineWidth
	 *            TextView底部边线宽度
	 * @param textBottomLineHeight
	 *            TextView底部边线高度
	 */
	private void setTextViewBottomBorder(TextView tv, int drawableResourceId,
			int textBottomLineWidth, int textBottomLineHeight) {
		if (tv != null) {
			Drawable drawable = getResources().getDrawable(drawableResourceId);
			// setCompoundDrawables uses the bounds as set, so these bounds alone give the line its
			// size: the full tab width by 8 or 12 px.
			drawable.setBounds(0, 0, textBottomLineWidth, textBottomLineHeight);
			tv.setCompoundDrawablePadding(5);
			tv.setCompoundDrawables(null, null, null, drawable);
		}
	}

	/**
	 * 音频类别Tab根据步幅移动，如果最后剩余类别不足，则直接移动到最左边或最右边
	 * 
	 * @param categoryLeftMove
	 *            类别选择Tab是否向左移动
	 * @param moveStep
	 *            类别Tab移动步幅大小
	 */
	private void moveCategoryTab(boolean categoryLeftMove,
			int moveStep) {
		// Number of categories; the last valid index is one less.
		int maxOffsetIndex = allAudioCategoryLabels.size();
		boolean hasMovedTab = false;

		if (categoryLeftMove) {
			// 音频类型标签左移，如果按下更新类型索引和结束类型索引时大于最小移动到左边最边上的索引，否则，如果开始类型索引不在最左边上则直接设置为最左边的页面
			if (categoryTabShowBeginIndex >= moveStep) {
				categoryTabShowBeginIndex -= moveStep;
				categoryTabShowEndIndex -= moveStep;
				hasMovedTab = true;
			} else if (categoryTabShowBeginIndex != 0) {
				categoryTabShowBeginIndex = 0;
				categoryTabShowEndIndex = CATEGORY_BTN_SHOW_COUNT - 1;
				hasMovedTab = true;
			}
		} else {
			// 音频类型标签右移，如果最大索引减去移动距离仍然大于结束类型索引，则更新类型索引和结束类型索引，否则，如果结束类型索引不在最右边上则直接设置为最右边的页面
			if (categoryTabShowEndIndex < maxOffsetIndex - moveStep) {
				categoryTabShowBeginIndex += moveStep;
				categoryTabShowEndIndex += moveStep;
				hasMovedTab = true;
			} else if (categoryTabShowEndIndex != maxOffsetIndex - 1) {
				categoryTabShowEndIndex = maxOffsetIndex - 1;
				categoryTabShowBeginIndex = categoryTabShowEndIndex
						- CATEGORY_BTN_SHOW_COUNT + 1;
			}
		}

		// Redraws only when an index changed.
		if (hasMovedTab) {
			adjustPageElementDisplay();
		}
	}

	/**
	 * 显示的音频列表根据步幅移动，可以最多移动到最右或最左边
	 * 
	 * @param audioListLeftMove
	 *            音频列表是否向左移动
	 */
	public void moveAudioList(boolean audioListLeftMove) {
		int maxOffsetIndex = allAudioCategoryLabels.size();
		// Changes a copy, so the checks below compare the window with the old index while the copy
		// holds the new one.
		int currentDisplayListIndex = currentAudioListFragmentIndex;
		boolean hasMovedList = false;
		boolean hasMovedTab = false;

		if (audioListLeftMove) {
			// At either end the index stays put and no list swap follows.
			if (currentDisplayListIndex > 0) {
				currentDisplayListIndex--;
				hasMovedList = true;
			}
		} else {
			if (currentDisplayListIndex < maxOffsetIndex - 1) {
				currentDisplayListIndex++;
				hasMovedList = true;
			}
		}

		// 如果显示音频列表索引小于Tab展示区最左边的Tab类型索引，Tab展示区需要更新
		if (currentAudioListFragmentIndex < categoryTabShowBeginIndex) {
			// The old list's tab had been scrolled off to the left by the arrows, so the window
			// now starts at the new index.
			categoryTabShowBeginIndex = currentDisplayListIndex;
			hasMovedTab = true;
		}

		// 如果显示音频列表索引等于Tab展示区最左边的Tab类型索引，并且是往左走，也需要更新Tab展示区
		if (currentAudioListFragmentIndex == categoryTabShowBeginIndex
				&& audioListLeftMove) {
			// Example: window 2..4, old index 2, moving left: the new index is 1, giving window
			// 1..3.
			categoryTabShowBeginIndex = currentDisplayListIndex;
			hasMovedTab = true;
		}

		// 如果显示音频列表索引等于Tab展示区最右边的Tab类型索引，并且是往右走，也需要更新Tab展示区
		if (currentAudioListFragmentIndex == categoryTabShowEndIndex
				&& !audioListLeftMove
				&& categoryTabShowEndIndex < maxOffsetIndex - 1) {
			// Example: five labels, window 0..2, old index 2, moving right: the window becomes
			// 1..3 and list 3 is shown.
			categoryTabShowBeginIndex += 1;
			hasMovedTab = true;
		}

		// 如果显示音频列表索引大于Tab展示区最右边的Tab类型索引，Tab展示区需要更新
		if (currentAudioListFragmentIndex > categoryTabShowEndIndex) {
			// Keeps the new index as the window's last slot. Example: window 0..2, old index 4 at
			// the end, moving right: nothing moves, and the window becomes 2..4.
			categoryTabShowBeginIndex = currentDisplayListIndex - 2;
			hasMovedTab = true;
		}

		if (hasMovedTab) {
			// The end index always comes from the begin index and is capped at the last valid
			// index.
			int tempEndIndex = categoryTabShowBeginIndex
					+ CATEGORY_BTN_SHOW_COUNT - 1;
			categoryTabShowEndIndex = tempEndIndex >= maxOffsetIndex ? (maxOffsetIndex - 1)
					: tempEndIndex;
			adjustPageElementDisplay();
		}

		if (hasMovedList) {
			// Runs after the window update, so the newly shown list's tab is already on screen.
			setContentFragment(currentDisplayListIndex);
		}
	}

	/**
	 * 更新“精选”类别对应的音频列表
	 */
	public void updateTimedList() {
		// Both arrays are null when there were no labels.
		if (allCategoryTabs != null && allAudioListFragments != null) {
			for (int i = 0; i < allCategoryTabs.length; i++) {
				String curCategory = allCategoryTabs[i].getText().toString();
				// Matches by label text against the escaped constant, so every tab with that exact
				// label is refreshed with the registry's entries for the JINGXUAN mode.
				if ("\u7cbe\u9009".equals(curCategory)) {
					allAudioListFragments[i].refreshListView(MusicListRegistry
							.getAudioEntriesByMode(KaluModeUtil.JINGXUAN));
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Arrow clicks shift the tab window by one tab and leave the shown list unchanged.
		if (view == leftMoveBtn) {
			// 音频类别Tab向左移动
			moveCategoryTab(true, 1);
		} else if (view == rightMoveBtn) {
			// 音频类别Tab向右移动
			moveCategoryTab(false, 1);
		} else {
			// 用户点击了某一个具体的音频类别Tab
			for (int tabIndex = 0; tabIndex < allCategoryTabs.length; tabIndex++) {
				// Identity comparison; the tab's position gives the fragment index directly.
				if (view == allCategoryTabs[tabIndex]) {
					setContentFragment(tabIndex);
					return; // 直接退出循环和方法，因为不可能出现两个音频类别选择Tab都是同一个值
				}
			}
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean hasMovedTab = false;

		// Other actions such as ACTION_MOVE fall through and return false.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false here lets the tab's own touch handling continue, so a plain tap
			// still reaches onClick.
			startX = event.getX();
			startY = event.getY();
			break;

		case MotionEvent.ACTION_UP:
			float endX = event.getX();
			float endY = event.getY();
			float xMoveDistance = endX - startX;
			float yMoveDistance = endY - startY;
			hasMovedTab = processTouchMove(xMoveDistance, yMoveDistance);
			break;
		}

		// Returning true on ACTION_UP consumes it, so a swipe does not also fire the tab's click.
		return hasMovedTab;
	}

	private boolean processTouchMove(float xMoveDistance, float yMoveDistance) {
		boolean moveOrNot = false;
		float absXMoveDistance = Math.abs(xMoveDistance);
		float absYMoveDistance = Math.abs(yMoveDistance);

		// Thresholds are in pixels: dx = 150 with dy = 10 counts as a swipe, and dx = 150 with dy
		// = 40 does not.
		if (absXMoveDistance > 100 && absYMoveDistance < 30) {

			int moveStep = 1;

			// 音频类别Tab根据用户手指滑动的情况，判断向左还是向右移动，滑动的水平距离大于100个像素点才会移动
			moveCategoryTab(xMoveDistance > 0, moveStep);

			// True whenever the swipe passes the thresholds, even if the window was already at its
			// edge, so the click is still suppressed.
			moveOrNot = true;
		}

		return moveOrNot;
	}
}
