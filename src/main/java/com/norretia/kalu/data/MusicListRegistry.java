/*
 * Static facade over one KaluCacheInstance handed in by init: playlists are read per mode from
 * that cache, and the favourites are the list stored under KaluModeUtil.SHOUCANG. Until init runs,
 * reads return null or false and writes do nothing. Each favourite change edits the cached list in
 * place and then passes the id, every mode list and the timed map back to KaluCache.cache, so the
 * stored copy follows every edit.
 */
package com.norretia.kalu.data;

import android.annotation.SuppressLint;
import android.content.Context;

import com.norretia.device.kalu.KaluModeUtil;
import com.norretia.kalu.bean.AudioEntry;
import com.norretia.kalu.utils.KaluCache;
import com.norretia.kalu.utils.NorretiaUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class MusicListRegistry {

	private static KaluCache.KaluCacheInstance cache = null;

	private MusicListRegistry(){}

	public static List<AudioEntry> getAudioEntriesByMode(int mode) {
		return cache != null ? cache.getMusicListByMode(mode) : null;
	}
	
	public static AudioEntry getMusicByIdFromEntryMap(int id) {
		return cache != null ? cache.getMusicById(id) : null;
	}
	
	/**
	 * Linear scan of the favourites by id; false when there are none or no cache.
	 */
	public static boolean isFavoriteAudio(int id) {
		List<AudioEntry> favList = getFavoriteList();
		if(favList != null && favList.size() > 0) {
			for(AudioEntry entry : favList){
				if(entry.getId() == id){
					return true;
				}
			}
		}
		return false;
	}
	
	public static List<AudioEntry> getFavoriteList() {
		return getAudioEntriesByMode(KaluModeUtil.SHOUCANG);
	}
	
	public static boolean canAddToFavorite(Context context, AudioEntry entry) {
		if(cache != null) {
			List<AudioEntry> list = cache.getMusicListByMode(KaluModeUtil.SHOUCANG);
			// Caps favourites at 100 entries; at the cap a message goes to NorretiaUtils.ts and
			// false is returned.
			if(list != null && list.size() >= 100){
				NorretiaUtils.ts(context, "最多只能收藏100首歌曲.");
				return false;
			}
		}
		return true;
	}

	public static void addToFavorite(AudioEntry entry) {
		if (cache != null) {
			List<AudioEntry> favList = cache.getMusicListByMode(KaluModeUtil.SHOUCANG);
			if(favList == null) {
				favList = new ArrayList<AudioEntry>();
				cache.getAllMusicList().put(KaluModeUtil.SHOUCANG, favList);
			}
			favList.add(entry);
			KaluCache.cache(cache.getId(), cache.getAllMusicList(), cache.getTimedMusicListMap());
		}
	}

	public static void removeFavorite(AudioEntry entry) {
		if(cache != null){
			List<AudioEntry> favList = cache.getMusicListByMode(KaluModeUtil.SHOUCANG);
			favList.remove(entry);
			KaluCache.cache(cache.getId(), cache.getAllMusicList(), cache.getTimedMusicListMap());
		}
	}

	public static void init(KaluCache.KaluCacheInstance cache) {
		MusicListRegistry.cache = cache;
	}
	
}
