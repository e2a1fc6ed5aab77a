package com.galmevo.common;

/**
 * A ring tone: its name, where it is played from (an empty uri stands for the default ring), its
 * length as shown, and whether it is the chosen one in a list. Two items are the same ring when
 * their uris are.
 */
public class RingItem {
	public String name;
	public String uri;
	public String lenDesc;
	public boolean selected;

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof RingItem))
			return false;
		String other = ((RingItem) o).uri;
		return uri == null ? other == null : uri.equals(other);
	}

	@Override
	public int hashCode() {
		return uri == null ? 0 : uri.hashCode();
	}
}
