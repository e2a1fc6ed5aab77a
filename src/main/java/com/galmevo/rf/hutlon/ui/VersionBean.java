package com.galmevo.rf.hutlon.ui;

/**
 * Version answer of the update server, parsed from its JSON.
 */
public class VersionBean {
}
