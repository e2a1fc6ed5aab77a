package com.galmevo.rf.magnetic;

public class DoorsensorPanel {
}
