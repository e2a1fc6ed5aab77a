package com.galmevo.rf;

import java.io.Serializable;

/**
 * What the add/edit group page works on: the RF gateway handle and the group id (0 for a new
 * group).
 */
public class RFAddGroup implements Serializable {
    public int handle;
    public byte groupId;

    public RFAddGroup(int handle, byte groupId) {
        this.handle = handle;
        this.groupId = groupId;
    }
}
