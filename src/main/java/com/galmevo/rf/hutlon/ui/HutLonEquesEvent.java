/*
 * Has the same shape as HutLonEquesAlarmEvent: two non-static inner holders, each with a fixed
 * position string. EventAlrem's constructor is package-private, so only code in this package can
 * build one.
 */
package com.galmevo.rf.hutlon.ui;

public class HutLonEquesEvent {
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
