/*
 * Syncs a device's music lists into the app and converts between the app's category identifiers.
 * init either rebuilds MusicListRegistry from the local cache or sends four custom commands that
 * ask the device for an index array, a timed array, a timed-name array and a favorite array. Once
 * getArrayCallback has received all four, the handler pages through the device playlist in
 * batches, and getMusicListBack collects each batch into allEntries. When every entry is in, the
 * entries are grouped into per-category, per-time-period and favorite lists, cached for the
 * firmware id, and startup finishes on the cache path. The static tables map between mode numbers,
 * category strings, display labels, command parameters and drawable resources.
 */
package com.norretia.device.kalu;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IMusicManager;
import com.norretia.device.NorretiaDeviceCallback;
import com.norretia.device.kalu.listener.KaluOnGlobalUIChangedListener;
import com.norretia.device.kalu.listener.KaluOnPListEntryReadyListener;
import com.norretia.kalu.R;
import com.norretia.kalu.bean.AudioEntry;
import com.norretia.kalu.bean.TimePeriod;
import com.norretia.kalu.data.MusicListRegistry;
import com.norretia.kalu.data.UpdateTimedListScheduler;
import com.norretia.kalu.utils.KaluCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class KaluModeUtil {
	/**
	 * Mode numbers key the per-category lists built in parseMusicAndAddToMapAndCache, and are the
	 * keys of modeCommandMap; getModeByCategory and getAudioCategory convert them to and from the
	 * category strings below.
	 */
	public static final int JINGXUAN = 1;

	public static final int DIQIU = 16;
	public static final int WEISHI = 17;
	public static final int CHANGGE = 18;
	public static final int XIGUAN = 19;
	public static final int GUSHI = 20;
	public static final int BOSHI = 21;
	public static final int YONGHU = 22;
	public static final int SHOUCANG = 25;

	public static final String CATEGORY_JINGXUAN = "时间";
	public static final String CATEGORY_DIQIU = "地球";
	public static final String CATEGORY_WEISHI = "卫士";
	public static final String CATEGORY_CHANGGE = "唱歌";
	public static final String CATEGORY_XIGUAN = "习惯";
	public static final String CATEGORY_GUSHI = "故事";
	public static final String CATEGORY_BOSHI = "博士";
	public static final String CATEGORY_YONGHU = "用户内容库";
	public static final String CATEGORY_SHOUCANG = "收藏";

	public static final String CATEGORY_LABEL_JINGXUAN = "精选";
	public static final String CATEGORY_LABEL_DIQIU = "爱地球";
	public static final String CATEGORY_LABEL_WEISHI = "小卫士";
	public static final String CATEGORY_LABEL_CHANGGE = "爱唱歌";
	public static final String CATEGORY_LABEL_XIGUAN = "好习惯";
	public static final String CATEGORY_LABEL_GUSHI = "讲故事";
	public static final String CATEGORY_LABEL_BOSHI = "小博士";
	public static final String CATEGORY_LABEL_YONGHU = "内容库";
	public static final String CATEGORY_LABEL_SHOUCANG = "收藏";

	/**
	 * The order of this list sets the order parseMusicAndAddToMapAndCache walks the categories and
	 * the positions getAudioCategoryByIndex reads, so reordering it changes those indexes.
	 */
	public static List<String> allAudioCategories = new ArrayList<String>();
	public static List<String> allAudioCategoryLabels = new ArrayList<String>();
	static {
		allAudioCategories.add(CATEGORY_DIQIU);
		allAudioCategories.add(CATEGORY_WEISHI);
		allAudioCategories.add(CATEGORY_CHANGGE);
		allAudioCategories.add(CATEGORY_XIGUAN);
		allAudioCategories.add(CATEGORY_GUSHI);
		allAudioCategories.add(CATEGORY_BOSHI);
		allAudioCategories.add(CATEGORY_YONGHU);
		allAudioCategories.add(CATEGORY_SHOUCANG);
		allAudioCategories.add(CATEGORY_JINGXUAN);

		allAudioCategoryLabels.add(CATEGORY_LABEL_DIQIU);
		allAudioCategoryLabels.add(CATEGORY_LABEL_WEISHI);
		allAudioCategoryLabels.add(CATEGORY_LABEL_CHANGGE);
		allAudioCategoryLabels.add(CATEGORY_LABEL_XIGUAN);
		allAudioCategoryLabels.add(CATEGORY_LABEL_GUSHI);
		allAudioCategoryLabels.add(CATEGORY_LABEL_BOSHI);
		allAudioCategoryLabels.add(CATEGORY_LABEL_YONGHU);
		allAudioCategoryLabels.add(CATEGORY_LABEL_JINGXUAN);
	}

	private KaluController controller;
	private Handler handler;
	private BluzManagerData.OnPListEntryReadyListener onPListEntryReadyListener;
	/**
	 * Static, so the mode is shared by every instance and readable without one.
	 */
	private static int currentMode;
	private NorretiaDeviceCallback callback;
	/**
	 * Each of these stays null until its response reaches getArrayCallback, and getArrayComplete
	 * waits until none of them is null.
	 */
	private int[] indexArray;
	private int[] timedArray;
	private int[] timedCategoryNameArray;
	private int[] favoriteArray;

	public KaluModeUtil(KaluController controller) {
		this.controller = controller;
		this.callback = controller.getCallback();
		initHandler();
		onPListEntryReadyListener = new KaluOnPListEntryReadyListener(this);
	}

	public static int getCurrentMode() {
		return currentMode;
	}

	public static void setCurrentMode(int currentMode) {
		KaluModeUtil.currentMode = currentMode;
	}

	/**
	 * refresh 为 true 时从设备获取数据，否则优先使用本地缓存
	 */
	public void init(boolean refresh) {
		// With refresh false, the cache is only checked for existence here; initFromCache looks it
		// up again and loads it.
		if (!refresh) {
			KaluCache.KaluCacheInstance cache = KaluCache.getKaluCache(controller.getContext(), controller.getFirmwareId());
			if (cache == null) {
				// 没有缓存
				refresh = true;
			}
		}

		if (refresh) {
			// 从设备获取数据
			initFromDevice();
		} else {
			// 直接从本地缓存获取数据
			initFromCache();
		}
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// A Handler built with no arguments binds to the Looper of the constructing thread, so the
		// constructor must run on a thread that has one, and handleMessage runs on that thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case KaluConstant.MESSAGE_GET_PLISTENTRY:
					// Each time the message arrives, one step of the paged fetch runs: report
					// progress, then request the next batch or finish.
					int total = controller.getMusicManager().getPListSize();
					String dataSyncText = "正在同步数据(CT)".replace("CT", allEntries.size() + "/" + total);
					controller.getContext().updateDataSyncText(dataSyncText);
					// allEntries.size() is both the count received so far and the next 1-based
					// start; for example, with 7 entries held and a total of 9, the request starts
					// at 8 for min(GET_MUSIC_LIST_STEP, 2) entries. getMusicListBack only adds
					// entries and does not post, so the next step runs only when this message is
					// posted again.
					if (allEntries.size() < total) {
						int remain = total - allEntries.size();
						IMusicManager musicManager = controller.getMusicManager();
						// 每次最多请求 5 条
						musicManager.getPList(allEntries.size() + 1, remain >= KaluConstant.GET_MUSIC_LIST_STEP ? KaluConstant.GET_MUSIC_LIST_STEP : remain, onPListEntryReadyListener);
					} else {
						// Parsing must come first, because it writes the cache that initFromCache
						// then reads back for this firmware id.
						parseMusicAndAddToMapAndCache();
						// 清除设备的更新标记
						controller.getBluzManager().sendCustomCommand(KaluConstant.COMMAND_KEY_CLEAR_MARK_FOR_UPDATE, 1, 0, null);

						initFromCache();
					}
					break;
				default:
					break;
				}
			}

		};
	}

	/**
	 * Lets code outside this class post to the handler, for example MESSAGE_GET_PLISTENTRY to move
	 * the paged fetch forward.
	 */
	public void sendEmptyMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	private void initFromCache() {
		KaluCache.KaluCacheInstance cache = KaluCache.getKaluCache(controller.getContext(), controller.getFirmwareId());
		// The registry is filled before the schedule starts and before completion is reported, so
		// both see loaded lists.
		MusicListRegistry.init(cache);
		// 启动定时更新定时音乐列表
		UpdateTimedListScheduler.startSchedule(controller.getContext());

		// when MusicListRegistry is ready, notify that data sync is complete
		controller.getContext().processDataSyncComplete();
		// 通知初始化完成
		KaluOnGlobalUIChangedListener.initFinish();
	}

	/**
	 * Only sends the four requests and does not wait for replies; each has a matching response key
	 * in getArrayCallback, and the playlist fetch starts once all four have arrived.
	 */
	public void initFromDevice() {
		controller.getContext().updateTitleStatus(controller.getContext().getResources().getString(R.string.device_get_music_list));

		controller.getBluzManager().sendCustomCommand(KaluConstant.COMMAND_KEY_LIST_ARRAY_INDEX, 0, 0, null);

		controller.getBluzManager().sendCustomCommand(KaluConstant.COMMAND_KEY_LIST_ARRAY_JINGXUAN, 0, 0, null);

		controller.getBluzManager().sendCustomCommand(KaluConstant.COMMAND_KEY_LIST_ARRAY_JINGXUAN_DIRECTORY_NAME, 0, 0, null);

		controller.getBluzManager().sendCustomCommand(KaluConstant.COMMAND_KEY_LIST_ARRAY_FAVORITE, 0, 0, null);
	}

	/**
	 * Stores the array under its response key; an unknown key stores nothing, and the completeness
	 * check that follows still finds a field null.
	 */
	public void getArrayCallback(int key, int[] array) {
		if (KaluConstant.COMMAND_KEY_LIST_ARRAY_INDEX_RESPONSE == key) {
			indexArray = array;
		} else if (KaluConstant.COMMAND_KEY_LIST_ARRAY_JINGXUAN_RESPONSE == key) {
			timedArray = array;
		} else if (KaluConstant.COMMAND_KEY_LIST_ARRAY_JINGXUAN_DIRECTORY_NAME_RESPONSE == key) {
			timedCategoryNameArray = array;
		} else if (KaluConstant.COMMAND_KEY_LIST_ARRAY_FAVORITE_RESPONSE == key) {
			favoriteArray = array;
		}
		
		getArrayComplete();
	}

	private synchronized void getArrayComplete() {
		// Runs after each array response and only proceeds once all four arrays have arrived, so
		// the responses may come in any order. The arrays are never reset here, so a later
		// response runs this again and posts the message again.
		if (indexArray != null && timedArray != null && timedCategoryNameArray != null && favoriteArray != null) {
			Integer[] jingxuanIndexs = null;
			Integer[] gushiIndexs = null;
			Integer[] changgeIndexs = null;
			Integer[] xiguanIndexs = null;
			Integer[] diqiuIndexs = null;
			Integer[] boshiIndexs = null;
			Integer[] weishiIndexs = null;
			Integer[] yonghuIndexs = null;

			// indexArray holds inclusive start/end id pairs in the order jingxuan, gushi, changge,
			// xiguan, diqiu, boshi, weishi, yonghu, so it needs at least 16 values. A pair such as
			// {3, 10} covers ids 3 through 10, while start greater than end, such as {5, 4},
			// leaves that category's range null.
			if (indexArray[0] <= indexArray[1]) {
				jingxuanIndexs = new Integer[] { indexArray[0], indexArray[1] };
			}

			if (indexArray[2] <= indexArray[3]) {
				gushiIndexs = new Integer[] { indexArray[2], indexArray[3] };
			}

			if (indexArray[4] <= indexArray[5]) {
				changgeIndexs = new Integer[] { indexArray[4], indexArray[5] };
			}

			if (indexArray[6] <= indexArray[7]) {
				xiguanIndexs = new Integer[] { indexArray[6], indexArray[7] };
			}

			if (indexArray[8] <= indexArray[9]) {
				diqiuIndexs = new Integer[] { indexArray[8], indexArray[9] };
			}

			if (indexArray[10] <= indexArray[11]) {
				boshiIndexs = new Integer[] { indexArray[10], indexArray[11] };
			}

			if (indexArray[12] <= indexArray[13]) {
				weishiIndexs = new Integer[] { indexArray[12], indexArray[13] };
			}

			if (indexArray[14] <= indexArray[15]) {
				yonghuIndexs = new Integer[] { indexArray[14], indexArray[15] };
			}

			// A null range is still put, so the key exists; parseMusicAndAddToMapAndCache then
			// builds an empty list for that category.
			categoryMusicIndex.put(CATEGORY_JINGXUAN, jingxuanIndexs);
			categoryMusicIndex.put(CATEGORY_GUSHI, gushiIndexs);
			categoryMusicIndex.put(CATEGORY_CHANGGE, changgeIndexs);
			categoryMusicIndex.put(CATEGORY_XIGUAN, xiguanIndexs);
			categoryMusicIndex.put(CATEGORY_DIQIU, diqiuIndexs);
			categoryMusicIndex.put(CATEGORY_BOSHI, boshiIndexs);
			categoryMusicIndex.put(CATEGORY_WEISHI, weishiIndexs);
			categoryMusicIndex.put(CATEGORY_YONGHU, yonghuIndexs);

			handler.sendEmptyMessage(KaluConstant.MESSAGE_GET_PLISTENTRY);
		}
	}

	/**
	 * Grows by one batch per getMusicListBack call; its size drives both the progress text and the
	 * next request offset.
	 */
	private List<AudioEntry> allEntries = new ArrayList<AudioEntry>();

	/**
	 * A null or empty batch is ignored, which leaves the request offset unchanged.
	 */
	public void getMusicListBack(List<AudioEntry> entries) {
		if (entries != null && entries.size() > 0) {
			allEntries.addAll(entries);
		}
	}

	private void parseMusicAndAddToMapAndCache() {
		Map<Integer, List<AudioEntry>> musicListMap = new HashMap<Integer, List<AudioEntry>>();

		// 1. 构造各个音乐模块内容
		for (String category : KaluModeUtil.getAllAudioCategories()) {
			// Favorites are skipped here because they come from favoriteArray in step 3, not from
			// an id range.
			if (!KaluModeUtil.CATEGORY_SHOUCANG.equals(category)) {
				List<AudioEntry> musicList = new ArrayList<AudioEntry>();
				Integer[] index = categoryMusicIndex.get(category);
				if(index != null) {
					for (int i = index[0]; i <= index[1]; i++) {
						AudioEntry entry = getAudioEntryFromAllEntries(i);
						if (entry != null) {
							entry.setCategory(category);
							musicList.add(entry);
						}
					}
				}
				// Categories whose ids match no received entry still get an empty list under their
				// mode, so every non-favorite mode has a key.
				musicListMap.put(KaluModeUtil.getModeByCategory(category), musicList);
			}
		}

		// 2. 构造定时音乐模块内容
		for (int i = 0; i < timedCategoryNameArray.length; i += 2) {
			// timedCategoryNameArray is read as (name, hour) pairs; for example {a, 8, b, 20} with
			// timedArray {1, 4, 5, 9} gives two periods holding ids 1–4 and 5–9.
			int name = timedCategoryNameArray[i];
			int hour = timedCategoryNameArray[i + 1];
			TimePeriod tp = new TimePeriod(name, hour);
			List<AudioEntry> tmpTimedList = new ArrayList<AudioEntry>();
			// timedArray and timedCategoryNameArray are read at the same positions i and i + 1.
			// Both need an even length, and timedArray must be at least as long as the name array.
			// Ids with no received entry are skipped, as in the category lists.
			for (int j = timedArray[i]; j <= timedArray[i + 1]; j++) {
				AudioEntry entry = getAudioEntryFromAllEntries(j);
				if (entry != null) {
					tmpTimedList.add(entry);
				}
			}
			timedMusicListMap.put(tp, tmpTimedList);
		}

		// 3. 构造收藏模块内容
		if (favoriteArray != null && favoriteArray.length > 0) {
			// The favorite mode gets a key only when favoriteArray has values; favorite ids keep
			// their array order, and any id not received is dropped.
			List<AudioEntry> entries = new ArrayList<AudioEntry>();
			for (int index : favoriteArray) {
				AudioEntry entry = getAudioEntryFromAllEntries(index);
				if (entry != null) {
					entries.add(entry);
				}
			}
			musicListMap.put(KaluModeUtil.SHOUCANG, entries);
		}

		// 4. 组装成Cache对象
		KaluCache.KaluCacheInstance cache = KaluCache.cache(controller.getFirmwareId(), musicListMap, timedMusicListMap);
		// The registry is filled straight from the new cache here, and initFromCache fills it
		// again from the stored cache right after.
		MusicListRegistry.init(cache);
	}

	/**
	 * Looks entries up by their id, not by list position, scanning linearly and returning the
	 * first match; null means no received entry has that id.
	 */
	private AudioEntry getAudioEntryFromAllEntries(int index) {
		if (allEntries == null || allEntries.size() == 0) {
			return null;
		}
		for (AudioEntry entry : allEntries) {
			if (entry.getId() == index) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * get AudioCategory by mode
	 */
	public static String getAudioCategory(int mode) {
		// Any mode without a case below, including -1, returns this fallback string unchanged.
		String audioCategory = "未知";

		switch (mode) {
		case KaluModeUtil.DIQIU:
			audioCategory = KaluModeUtil.CATEGORY_DIQIU;
			break;
		case KaluModeUtil.SHOUCANG:
			audioCategory = KaluModeUtil.CATEGORY_SHOUCANG;
			break;
		case KaluModeUtil.GUSHI:
			audioCategory = KaluModeUtil.CATEGORY_GUSHI;
			break;
		case KaluModeUtil.JINGXUAN:
			audioCategory = KaluModeUtil.CATEGORY_JINGXUAN;
			break;
		case KaluModeUtil.CHANGGE:
			audioCategory = KaluModeUtil.CATEGORY_CHANGGE;
			break;
		case KaluModeUtil.BOSHI:
			audioCategory = KaluModeUtil.CATEGORY_BOSHI;
			break;
		case KaluModeUtil.XIGUAN:
			audioCategory = KaluModeUtil.CATEGORY_XIGUAN;
			break;
		case KaluModeUtil.WEISHI:
			audioCategory = KaluModeUtil.CATEGORY_WEISHI;
			break;
		case KaluModeUtil.YONGHU:
			audioCategory = KaluModeUtil.CATEGORY_YONGHU;
			break;
		}

		return audioCategory;
	}

	/**
	 * get mode by audio category
	 */
	public static int getModeByCategory(String audioCategory) {
		// Returns -1 for null or any string that matches no category constant, since the
		// comparisons call equals on the constants.
		int mode = -1;
		if (CATEGORY_DIQIU.equals(audioCategory)) {
			mode = KaluModeUtil.DIQIU;
		} else if (CATEGORY_WEISHI.equals(audioCategory)) {
			mode = KaluModeUtil.WEISHI;
		} else if (CATEGORY_CHANGGE.equals(audioCategory)) {
			mode = KaluModeUtil.CHANGGE;
		} else if (CATEGORY_XIGUAN.equals(audioCategory)) {
			mode = KaluModeUtil.XIGUAN;
		} else if (CATEGORY_GUSHI.equals(audioCategory)) {
			mode = KaluModeUtil.GUSHI;
		} else if (CATEGORY_BOSHI.equals(audioCategory)) {
			mode = KaluModeUtil.BOSHI;
		} else if (CATEGORY_YONGHU.equals(audioCategory)) {
			mode = KaluModeUtil.YONGHU;
		} else if (CATEGORY_SHOUCANG.equals(audioCategory)) {
			mode = KaluModeUtil.SHOUCANG;
		} else if (CATEGORY_JINGXUAN.equals(audioCategory)) {
			mode = KaluModeUtil.JINGXUAN;
		}
		return mode;
	}

	public static final Map<String, Integer> musicCategoryParameter;

	static {
		musicCategoryParameter = new HashMap<String, Integer>();
		musicCategoryParameter.put(CATEGORY_JINGXUAN, 0x00);
		musicCategoryParameter.put(CATEGORY_GUSHI, 0x01);
		musicCategoryParameter.put(CATEGORY_CHANGGE, 0x02);
		musicCategoryParameter.put(CATEGORY_XIGUAN, 0x03);
		musicCategoryParameter.put(CATEGORY_DIQIU, 0x04);
		musicCategoryParameter.put(CATEGORY_BOSHI, 0x05);
		musicCategoryParameter.put(CATEGORY_WEISHI, 0x06);
		musicCategoryParameter.put(CATEGORY_YONGHU, 0x07);
		musicCategoryParameter.put(CATEGORY_SHOUCANG, 0x08);
	}

	/**
	 * An unmapped category makes get return null, and unboxing that to int throws
	 * NullPointerException.
	 */
	public static int getCategoryParameter(String audioCategory) {
		return musicCategoryParameter.get(audioCategory);
	}

	/**
	 * Same matching as getModeByCategory but against the display labels, returning -1 when nothing
	 * matches.
	 */
	public static int getModeByCategoryLabel(String audioCategoryLabel) {
		int mode = -1;
		if (CATEGORY_LABEL_DIQIU.equals(audioCategoryLabel)) {
			mode = KaluModeUtil.DIQIU;
		} else if (CATEGORY_LABEL_WEISHI.equals(audioCategoryLabel)) {
			mode = KaluModeUtil.WEISHI;
		} else if (CATEGORY_LABEL_CHANGGE.equals(audioCategoryLabel)) {
			mode = KaluModeUtil.CHANGGE;
		} else if (CATEGORY_LABEL_XIGUAN.equals(audioCategoryLabel)) {
			mode = KaluModeUtil.XIGUAN;
		} else if (CATEGORY_LABEL_GUSHI.equals(audioCategoryLabel)) {
			mode = KaluModeUtil.GUSHI;
		} else if (CATEGORY_LABEL_BOSHI.equals(audioCategoryLabel)) {
			mode = KaluModeUtil.BOSHI;
		} else if (CATEGORY_LABEL_YONGHU.equals(audioCategoryLabel)) {
			mode = KaluModeUtil.YONGHU;
		} else if (CATEGORY_LABEL_SHOUCANG.equals(audioCategoryLabel)) {
			mode = KaluModeUtil.SHOUCANG;
		} else if (CATEGORY_LABEL_JINGXUAN.equals(audioCategoryLabel)) {
			mode = KaluModeUtil.JINGXUAN;
		}
		return mode;
	}

	/**
	 * The seven content modes map to command values 0x100 to 0x106, while SHOUCANG and JINGXUAN
	 * map to their own mode numbers.
	 */
	public static final Map<Integer, Integer> modeCommandMap;

	static {
		modeCommandMap = new HashMap<Integer, Integer>();
		modeCommandMap.put(DIQIU, 0x100); // 地球
		modeCommandMap.put(WEISHI, 0x101); // 卫士
		modeCommandMap.put(CHANGGE, 0x102); // 唱歌
		modeCommandMap.put(XIGUAN, 0x103); // 习惯
		modeCommandMap.put(GUSHI, 0x104); // 故事
		modeCommandMap.put(BOSHI, 0x105); // 博士
		modeCommandMap.put(YONGHU, 0x106); // 用户内容库
		modeCommandMap.put(SHOUCANG, SHOUCANG); // 收藏
		modeCommandMap.put(JINGXUAN, JINGXUAN); // 精选
	}

	/**
	 * Both maps are keyed by category string; getCategoryImage picks one by size.
	 */
	public static final Map<String, Integer> categoryImagesSmall;
	public static final Map<String, Integer> categoryImagesLarge;

	static {
		categoryImagesSmall = new HashMap<String, Integer>();
		categoryImagesSmall.put(CATEGORY_DIQIU, R.drawable.aidiqiu_s);
		categoryImagesSmall.put(CATEGORY_WEISHI, R.drawable.xiaoweishi_s);
		categoryImagesSmall.put(CATEGORY_CHANGGE, R.drawable.aichangge_s);
		categoryImagesSmall.put(CATEGORY_XIGUAN, R.drawable.haoxiguan_s);
		categoryImagesSmall.put(CATEGORY_GUSHI, R.drawable.jianggushi_s);
		categoryImagesSmall.put(CATEGORY_BOSHI, R.drawable.xiaoboshi_s);
		categoryImagesSmall.put(CATEGORY_YONGHU, R.drawable.ziyuanku_s);
		categoryImagesSmall.put(CATEGORY_SHOUCANG, R.drawable.shoucang_s);
		categoryImagesSmall.put(CATEGORY_JINGXUAN, R.drawable.jingxuan_s);

		categoryImagesLarge = new HashMap<String, Integer>();
		categoryImagesLarge.put(CATEGORY_DIQIU, R.drawable.aidiqiu_l);
		categoryImagesLarge.put(CATEGORY_WEISHI, R.drawable.xiaoweishi_l);
		categoryImagesLarge.put(CATEGORY_CHANGGE, R.drawable.aichangge_l);
		categoryImagesLarge.put(CATEGORY_XIGUAN, R.drawable.haoxiguan_l);
		categoryImagesLarge.put(CATEGORY_GUSHI, R.drawable.jianggushi_l);
		categoryImagesLarge.put(CATEGORY_BOSHI, R.drawable.xiaoboshi_l);
		categoryImagesLarge.put(CATEGORY_YONGHU, R.drawable.ziyuanku_l);
		categoryImagesLarge.put(CATEGORY_SHOUCANG, R.drawable.shoucang_l);
		categoryImagesLarge.put(CATEGORY_JINGXUAN, R.drawable.jingxuan_l);
	}

	public static List<String> getAllAudioCategories() {
		return allAudioCategories;
	}

	/**
	 * Indexes into allAudioCategories, so an index outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public static String getAudioCategoryByIndex(int index) {
		return allAudioCategories.get(index);
	}

	/**
	 * Returns null for a category with no image in the chosen map.
	 */
	public static Integer getCategoryImage(String category, boolean large) {
		if (large) {
			return categoryImagesLarge.get(category);
		}
		return categoryImagesSmall.get(category);
	}

	public static List<String> getAllAudioCategoryLabels() {
		return allAudioCategoryLabels;
	}

	/**
	 * Static and shared by all instances: getArrayComplete fills categoryMusicIndex and
	 * parseMusicAndAddToMapAndCache reads it, while timedMusicListMap receives one list per
	 * TimePeriod, and a later put under an equal key replaces the earlier list.
	 */
	public static final Map<String, Integer[]> categoryMusicIndex = new HashMap<String, Integer[]>();
	public static final Map<TimePeriod, List<AudioEntry>> timedMusicListMap = new HashMap<TimePeriod, List<AudioEntry>>();
}
