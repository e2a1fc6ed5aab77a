package com.galmevo.linkage.modules;

/**
 * Row types of the module config list; the ordinals follow LnkgConfigItemExport's ui types.
 */
public enum ViewType {
	VIEW_TYPE_NONE,
	VIEW_TYPE_GALLERY,              // 滚轮
	VIEW_TYPE_SEEKBAR,              // 滑动条
	VIEW_TYPE_CHECKBOX,             // 开关
	VIEW_TYPE_MODESELECT,           // 下拉选择
	VIEW_TYPE_TIMER,                // 定时时间
	VIEW_TYPE_TIMER_PERIOD,         // 定时时段
	VIEW_TYPE_TIMER_LAST,           // 时间段
	VIEW_TYPE_TEMPECURVE,           // 温度曲线
	VIEW_TYPE_SCENCE,               // 图标选择
	VIEW_TYPE_COLORPICK,            // 亮度和颜色
	VIEW_TYPE_TIMER_PERIOD_NOREAPT, // 时段（无周期）
	VIEW_TYPE_LIGHT_GROUP,          // 灯光分组
	VIEW_TYPE_DHX,                  // 按键面板
	VIEW_MAX;

	public static boolean checkUiID(int id) {
		return id > VIEW_TYPE_NONE.ordinal() && id < VIEW_MAX.ordinal();
	}
}
