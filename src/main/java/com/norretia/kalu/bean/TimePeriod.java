/*
 * Immutable pair of hours whose equality and hash use both fields, so a period built anew from the
 * same hours finds the same map entry as a stored one.
 */
package com.norretia.kalu.bean;

import java.io.Serializable;

/**
 * A timed (精选) period from its start hour (inclusive) to its end hour (exclusive); a key of the
 * timed lists that KaluCache stores with Java serialization.
 */
public class TimePeriod implements Serializable {

	private static final long serialVersionUID = 1L;

	private int start;
	private int end;

	public TimePeriod(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TimePeriod && ((TimePeriod) o).start == start && ((TimePeriod) o).end == end;
	}

	@Override
	public int hashCode() {
		// Example: 0 to 12 hashes to 12 and 12 to 24 hashes to 396; distinct periods can still
		// share a hash, and equals then tells them apart.
		return start * 31 + end;
	}
}
