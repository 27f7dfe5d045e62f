/*
 * A named group of audio entries whose identity, hash and sort order come from the name alone, so
 * sets and maps treat two groups with the same name as one key and sorted lists order groups
 * alphabetically by name.
 */
package com.norretia.kalu.bean;

import java.util.HashSet;
import java.util.Set;

public class AudioCategoryEntry implements Comparable<AudioCategoryEntry>{

	private String name;
	private Set<AudioEntry> audioEntries;

	public AudioCategoryEntry(){
		
	}
	
	public AudioCategoryEntry(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Set<AudioEntry> getAudioEntries() {
		return audioEntries;
	}

	public void setAudioEntries(Set<AudioEntry> audioEntries) {
		this.audioEntries = audioEntries;
	}

	/**
	 * Null is ignored; the set is created on the first add, and an entry equal to one already held
	 * is not added twice.
	 */
	public void addAudioEntry(AudioEntry audioEntry) {
		if (audioEntry != null) {
			if (this.audioEntries == null) {
				this.audioEntries = new HashSet<AudioEntry>();
			}
			this.audioEntries.add(audioEntry);
		}
	}

	/**
	 * Two groups whose names are both null count as equal.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;

		if (o != null && o instanceof AudioCategoryEntry) {
			AudioCategoryEntry another = (AudioCategoryEntry) o;
			if (this.name == null) {
				if (another.name == null) {
					result = true;
				}
			} else {
				result = this.name.equals(another.name);
			}
		}

		return result;
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public int compareTo(AudioCategoryEntry another) {
		if(another == null){
			return 1;
		} else {
			return this.name.compareTo(another.getName());
		}
	}
	
	
}
