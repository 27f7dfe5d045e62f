/*
 * Serializable bean whose identity is its numeric id alone. Code, name and category play no part
 * in equality, so collections treat two entries with the same id as one even when their names
 * differ.
 */
package com.norretia.kalu.bean;

import java.io.Serializable;

/**
 * One track of the speaker: its id on the speaker, file name (code), display name and category.
 * Stored in KaluCache with Java serialization; two entries are equal when their ids are.
 */
public class AudioEntry implements Serializable {

	/**
	 * Fixed, so serialized entries still read back after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String code;
	private String name;
	private String category;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	@Override
	public boolean equals(Object o) {
		// Example: two entries with id 12 but different names are equal, and a HashSet keeps only
		// the first one added.
		return o instanceof AudioEntry && ((AudioEntry) o).id == id;
	}

	@Override
	public int hashCode() {
		// Returning the id keeps hashCode consistent with equals, because equal ids give equal
		// hashes.
		return id;
	}
}
