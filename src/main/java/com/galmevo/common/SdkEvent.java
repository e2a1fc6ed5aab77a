/*
 * A mutable value of three ints (event, handle, error) used as a key in hash sets and maps.
 * Equality compares all three, and an event value of 0 counts as empty.
 */
package com.galmevo.common;

public class SdkEvent {
	private static final int HASH_MOD = 32;

	public int event;
	public int handle;
	public int error;

	public SdkEvent(int event, int handle, int error) {
		this.event = event;
		this.handle = handle;
		this.error = error;
	}

	public void setValue(int event, int handle, int error){
		this.event = event;
		this.handle = handle;
		this.error = error;
	}

	public void reset(){
		event = 0;
		handle = 0;
		error = 0;
	}

	public boolean isValid() {
		return (event != 0);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o instanceof SdkEvent) {
			SdkEvent obj = (SdkEvent) o;
			return (event == obj.event
					&& handle == obj.handle
					&& error == obj.error);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Equal objects have equal sums, so they hash alike; for example, event 5, handle 40 and
		// error 0 give 45 % 32 = 13.
		return (event + handle + error) % HASH_MOD;
	}
}
