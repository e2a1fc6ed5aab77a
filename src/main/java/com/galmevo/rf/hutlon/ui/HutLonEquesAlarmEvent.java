/*
 * Holds two inner event types, each carrying a position string fixed at construction. They are
 * non-static, so each one can be created only through an enclosing HutLonEquesAlarmEvent instance.
 */
package com.galmevo.rf.hutlon.ui;

public class HutLonEquesAlarmEvent {

	public class EventAlrem {
		private String pos;

		EventAlrem(String pos) {
			super();
			this.pos = pos;
		}

		public String getPos() {
			return pos;
		}
	}

	public class EventDoobell {
		private String pos;

		public EventDoobell(String pos) {
			super();
			this.pos = pos;
		}

		public String getPos() {
			return pos;
		}
	}
}
