package com.galmevo.linkage.modules;

public class ColorSelectPanelView {
}
