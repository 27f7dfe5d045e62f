/*
 * Pairs one selected audio entry with the list it belongs to; MusicListRegistry_bak fills it with
 * a track and its category's entries, and either field may be null.
 */
package com.norretia.kalu.data;

import com.norretia.kalu.bean.AudioEntry;

import java.util.List;

public class AudioData {

	private AudioEntry audioEntry;
	
	private List<AudioEntry> audioEntriesList;

	public AudioEntry getAudioEntry() {
		return audioEntry;
	}

	public void setAudioEntry(AudioEntry audioEntry) {
		this.audioEntry = audioEntry;
	}

	public List<AudioEntry> getAudioEntriesList() {
		return audioEntriesList;
	}

	public void setAudioEntriesList(List<AudioEntry> audioEntriesList) {
		this.audioEntriesList = audioEntriesList;
	}
	
	
}
