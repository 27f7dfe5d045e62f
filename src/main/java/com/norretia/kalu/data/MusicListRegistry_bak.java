/*
 * In-memory registry of the music library, filled by three synchronized callbacks:
 * musicListInitFinish builds the flat list, id map and category map, while favoriteListInitFinish
 * and timedListInitFinish store id lists. After each callback the registry checks whether all
 * three have arrived and, if so, tells the registered MainOptActivity, so registerActivity must
 * come first. Favourite and timed ids are turned into entries lazily and kept until the next load
 * resets them; lookups read the maps built from the latest music list.
 */
package com.norretia.kalu.data;

import android.annotation.SuppressLint;

import com.norretia.kalu.activity.MainOptActivity;
import com.norretia.kalu.bean.AudioCategoryEntry;
import com.norretia.kalu.bean.AudioEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("UseSparseArrays")
public class MusicListRegistry_bak {

	/**
	 * Every entry of every kept category, in category map order; null until the first music list
	 * arrives, which also marks that part of the load as done.
	 */
	private static List<AudioEntry> musicList = null;

	/**
	 * Id to entry; an id seen twice keeps the entry stored last.
	 */
	private static Map<Integer, AudioEntry> musicMap = null;

	private static Map<AudioCategoryEntry, List<AudioEntry>> musicCategoryMap;

	private static List<Integer> favoriteMusicIdList = null;
	private static List<AudioEntry> favoriteMusicList;

	private static List<Integer> timedMusicIdList = null;
	private static List<AudioEntry> timedMusicList;
	
	private static MainOptActivity activity = null;

	private MusicListRegistry_bak() {
	}

	public static void registerActivity(MainOptActivity activity) {
		MusicListRegistry_bak.activity = activity;
	}

	/**
	 * Returns a new list sorted by name, so callers may change it; empty before loading.
	 */
	public static List<AudioCategoryEntry> getAllAudioCategories() {
		List<AudioCategoryEntry> result = new ArrayList<AudioCategoryEntry>();
		if (musicCategoryMap != null) {
			result.addAll(musicCategoryMap.keySet());
			Collections.sort(result); // 排序一下
		}

		return result;
	}

	/**
	 * A copy of the category's entries, or an empty list for an unknown category or before
	 * loading.
	 */
	public static List<AudioEntry> getAudioEntriesInAudioCategory(AudioCategoryEntry audioCategory) {
		List<AudioEntry> result = new ArrayList<AudioEntry>();
		if (musicCategoryMap != null) {
			if (musicCategoryMap.containsKey(audioCategory)) {
				result.addAll(musicCategoryMap.get(audioCategory));
			}
		}
		return result;
	}

	public static AudioEntry getMusicById(int id) {
		return musicMap.get(id);
	}

	public static List<AudioEntry> getMusicList() {
		return musicList;
	}

	public static Map<AudioCategoryEntry, List<AudioEntry>> getMusicCategoryMap() {
		return musicCategoryMap;
	}

	/**
	 * The int is boxed, so contains compares by value; false before the favourites load.
	 */
	public static boolean isFavoriteAudio(int id) {
		if (favoriteMusicIdList != null && !favoriteMusicIdList.isEmpty()) {
			return favoriteMusicIdList.contains(id);
		}
		return false;
	}
	
	/**
	 * Ids are resolved into entries once and the list is then kept until a new music list or
	 * favourite sync resets it. Ids missing from musicMap add null.
	 */
	public static List<AudioEntry> getFavoriteList() {
		if(favoriteMusicList != null){
			return favoriteMusicList;
		} else {
			favoriteMusicList = new ArrayList<AudioEntry>();
			if (favoriteMusicIdList != null && !favoriteMusicIdList.isEmpty()) {
				for (int id : favoriteMusicIdList) {
					favoriteMusicList.add(getMusicById(id));
				}
			}
			return favoriteMusicList;
		}
	}
	
	public static List<AudioEntry> getTimedList() {
		if(timedMusicList != null){
			return timedMusicList;
		} else {
			timedMusicList = new ArrayList<AudioEntry>();
			if (timedMusicIdList != null && !timedMusicIdList.isEmpty()) {
				for (int id : timedMusicIdList) {
					timedMusicList.add(getMusicById(id));
				}
			}
			return timedMusicList;
		}
	}
	
	/**
	 * A duplicate id is ignored. The resolved list is appended to only if it was already built;
	 * otherwise the next getFavoriteList builds it from the ids.
	 */
	public static void addToFavorite(int id) {
		if(favoriteMusicIdList == null){
			favoriteMusicIdList = new ArrayList<Integer>();
		}
		if(!favoriteMusicIdList.contains(id)){
			favoriteMusicIdList.add(id);
			if(favoriteMusicList != null){
				favoriteMusicList.add(getMusicById(id));
			}
		}
	}
	
	/**
	 * Drops every copy of the id, then the first matching entry from the resolved list, if that
	 * list was built.
	 */
	public static void removeFavorite(int id) {
		if(favoriteMusicIdList != null){
			Iterator<Integer> ite = favoriteMusicIdList.iterator();
			while(ite.hasNext()){
				int entryId = ite.next();
				if(entryId == id){
					ite.remove();
				}
			}
			if(favoriteMusicList != null){
				favoriteMusicList.remove(getMusicById(id));
			}
		}
	}

	public synchronized static void musicListInitFinish(List<AudioCategoryEntry> audioCategoryEntryList) {
		musicList = new ArrayList<AudioEntry>();
		musicMap = new HashMap<Integer, AudioEntry>();
		musicCategoryMap = new HashMap<AudioCategoryEntry, List<AudioEntry>>();
		// The resolved lists are built again from the new entries.
		favoriteMusicList = null;
		timedMusicList = null;

		for (AudioCategoryEntry category : audioCategoryEntryList) {
			// Blank names and empty sets are skipped, so those categories never appear as keys.
			if (category.getName() != null && !"".equals(category.getName().trim()) 
					&& category.getAudioEntries() != null && !category.getAudioEntries().isEmpty()) {
				Set<AudioEntry> audioEntries = category.getAudioEntries();
				if (audioEntries != null && !audioEntries.isEmpty()) {
					// A second category with the same name adds to the first one's list instead of
					// replacing it.
					if (!musicCategoryMap.containsKey(category)) {
						musicCategoryMap.put(category, new ArrayList<AudioEntry>());
					}
					for (AudioEntry audioEntry : audioEntries) {
						musicList.add(audioEntry);
						musicCategoryMap.get(category).add(audioEntry);
						musicMap.put(audioEntry.getId(), audioEntry);
					}
				}
			}

		}

		checkInitAndGotoMainActivity();
	}

	/**
	 * A null list is stored as empty, so the completion check still counts this part as loaded.
	 */
	public synchronized static void favoriteListInitFinish(List<Integer> musicIds) {
		if (musicIds == null) {
			favoriteMusicIdList = new ArrayList<Integer>();
		} else {
			favoriteMusicIdList = musicIds;
		}
		favoriteMusicList = null;
		checkInitAndGotoMainActivity();
	}
	
	public synchronized static void timedListInitFinish(List<Integer> musicIds) {
		if (musicIds == null) {
			timedMusicIdList = new ArrayList<Integer>();
		} else {
			timedMusicIdList = musicIds;
		}
		timedMusicList = null;
		checkInitAndGotoMainActivity();
	}
	
	/**
	 * Takes the first category in name order and its first entry; with categories "Rock" and
	 * "Jazz" it picks "Jazz". Both fields stay null when nothing is loaded.
	 */
	public static AudioData getDefaultAudioInfo() {
		AudioData audioData = new AudioData();
		
		AudioEntry audioEntry = null;
		List<AudioEntry> audioEntries = null;

		List<AudioCategoryEntry> audioCategories = getAllAudioCategories();

		if (!audioCategories.isEmpty()) {
			// 取第一个目录
			AudioCategoryEntry category = audioCategories.get(0);
			List<AudioEntry> entriesInCategory = getAudioEntriesInAudioCategory(category);

			if (!entriesInCategory.isEmpty()) {
				// 取第一首歌
				audioEntry = entriesInCategory.get(0);
				audioEntries = entriesInCategory;
			}
		}
		
		audioData.setAudioEntriesList(audioEntries);
		audioData.setAudioEntry(audioEntry);

		return audioData;
	}
	
	/**
	 * Searches categories in map order and returns the first entry with the id together with the
	 * map's own list, not a copy; null when nothing matches.
	 */
	public static AudioData findAudioInfo(int id) {
		AudioData result = null;
		
		if(musicCategoryMap != null) {
			for(AudioCategoryEntry category : musicCategoryMap.keySet()){
				List<AudioEntry> audioEntries = musicCategoryMap.get(category);
				for(AudioEntry audioEntry : audioEntries){
					if(audioEntry.getId() == id){
						result = new AudioData();
						result.setAudioEntry(audioEntry);
						result.setAudioEntriesList(audioEntries);
						return result;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Fires on every callback once all three parts are non-null, so a later reload notifies the
	 * activity again.
	 */
	private static void checkInitAndGotoMainActivity() {
		if (musicList != null && favoriteMusicIdList != null && timedMusicIdList != null) {
			activity.processDataSyncComplete();
		}
	}

}
