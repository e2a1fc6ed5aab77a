/*
 * Groups slave events under their master event and hands each group over once after a delay.
 * mapMasterEvent posts a map message carrying event, slave handle, error and master handle. The
 * handler keys masterMaps by (event, master handle, error) and collects (event, slave handle,
 * error) in that key's set. The first slave for a key schedules a dispatch message mapIntervel ms
 * later; when it runs, the set is removed from the map and passed to dispatchEvent, so later
 * slaves start a new group. For example, slaves 11 and 12 of master 4 arriving within the interval
 * reach dispatchEvent together in one set.
 */
package com.galmevo.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.HashSet;

/**
 * SDK 从事件映射器
 * 将同一父设备事件下的子设备事件收集起来，推迟一段时间后一并分发
 *
 * 使用方式:
 * 1. 继承自类并覆写 isCareEvent() 和 dispatchEvent() 方法
 * 2. 外层调用 mapMasterEvent() 分发事件
 */
public class SdkSlaveEventMapper {
	// handler what 标记
	private static final int MSG_WHAT_MAP = 1;
	private static final int MSG_WHAT_DISPATCH = 2;

	// bundle key 常量
	private static final String KEY_EVENT = "event";
	private static final String KEY_SLAVE_HANDLE = "slave_handle";
	private static final String KEY_ERROR = "error";
	private static final String KEY_MASTER_HANDLE = "master_handle";
	// 合并默认时间间隔
	private static final int INTERVAL_DEF = 1000;

	// 事件合并时间间隔
	private long mapIntervel = INTERVAL_DEF;
	// 父子设备事件映射表
	private HashMap<SdkEvent, HashSet<SdkEvent>> masterMaps = new HashMap<>();
	// 接收到的事件
	private SdkEvent receiveEvent = new SdkEvent(0, 0, 0);

	/**
	 * Uses the creating thread's Looper, so masterMaps is read and changed only on that thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int event = msg.getData().getInt(KEY_EVENT);
			int sHandle = msg.getData().getInt(KEY_SLAVE_HANDLE);
			int errorCode = msg.getData().getInt(KEY_ERROR);
			int mHandle = msg.getData().getInt(KEY_MASTER_HANDLE);
			// The lookup key uses the master handle; the slave handle appears only in the set
			// entries.
			receiveEvent.setValue(event, mHandle, errorCode);

			switch (msg.what) {
			case MSG_WHAT_MAP:
				// 在表中获取与接收到的事件相关的集合
				HashSet<SdkEvent> slaves = masterMaps.get(receiveEvent);
				// 表中不存在相关的集合，新建并添加到表中
				if (slaves == null) {
					// Only the first slave for a key creates the set and schedules the dispatch.
					// Every slave, first or not, is then added to the set, where identical entries
					// collapse.
					slaves = new HashSet<>();
					// A fresh key object is stored because receiveEvent is overwritten by every
					// message.
					masterMaps.put(new SdkEvent(event, mHandle, errorCode), slaves);
					waitToMap(event, sHandle, errorCode, mHandle);
				}
				// 将接收到的事件添加到集合中
				slaves.add(new SdkEvent(event, sHandle, errorCode));
				break;

			case MSG_WHAT_DISPATCH:
				// 获取接收到的事件相关的集合事件，并将其从表中移除
				slaves = masterMaps.get(receiveEvent);
				// Skips a dispatch message whose group is no longer in the map.
				if (slaves != null) {
					masterMaps.remove(receiveEvent);
					dispatchEvent(event, mHandle, errorCode, slaves);
				}
				break;

			default:
				break;
			}
			return false;
		}
	});

	public void setInterval(long interval){
		this.mapIntervel = interval;
	}

	public boolean mapMasterEvent(int mEvent, int sHandle, int eCode, int mHandle) {
		// isCareEvent receives the slave handle, not the master handle; the default accepts every
		// event.
		if (!isCareEvent(mEvent, sHandle, eCode)) {
			return false;
		}
		Message msg = handler.obtainMessage(MSG_WHAT_MAP);
		Bundle data = new Bundle();
		data.putInt(KEY_EVENT, mEvent);
		data.putInt(KEY_SLAVE_HANDLE, sHandle);
		data.putInt(KEY_ERROR, eCode);
		data.putInt(KEY_MASTER_HANDLE, mHandle);
		msg.setData(data);
		handler.sendMessage(msg);
		return true;
	}

	private void waitToMap(int event, int sHandle, int eCode, int mHandle) {
		Message msg = handler.obtainMessage(MSG_WHAT_DISPATCH);
		Bundle data = new Bundle();
		data.putInt(KEY_EVENT, event);
		data.putInt(KEY_SLAVE_HANDLE, sHandle);
		data.putInt(KEY_ERROR, eCode);
		data.putInt(KEY_MASTER_HANDLE, mHandle);
		msg.setData(data);
		handler.sendMessageDelayed(msg, mapIntervel);
	}

	public void dispatchEvent(int event, int mHandle, int error, HashSet<SdkEvent> slaves) {

	}

	/**
	 * 是否关心此事件
	 */
	public boolean isCareEvent(int event, int handle, int error) {
		// 关心全部事件
		return true;
	}
}
