/*
 * Collapses identical events that arrive within an interval into one delayed dispatch. mergeEvent
 * filters each event through isCareEvent and posts a merge message. The handler adds a new event
 * to penddingEvents and schedules a dispatch message mergeIntervel ms later, ignoring copies that
 * arrive meanwhile. When the dispatch message runs, the event leaves the set and dispatchEvent is
 * called, so the next copy opens a new window. With 1000 ms, copies at 0, 300 and 1200 ms give
 * dispatches at 1000 and 2200 ms.
 */
package com.galmevo.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashSet;

/**
 * SDK 事件合并类
 * 通过推迟处理事件来合并事件, 待合并之后再对这一块数据进行处理
 *
 * 使用方式:
 * 1. 继承自类并覆写 isCareEvent() 和 dispatchEvent() 方法
 * 2. 外层调用 mergeEvent() 分发事件
 */
public class SdkEventMerge {
	// handler what 标记
	private static final int WHAT_MERGE = 1;
	private static final int WHAT_DISPATCH = 2;

	// bundle key 常量
	private static final String KEY_EVENT = "event";
	private static final String KEY_HANDLE = "handle";
	private static final String KEY_ERROR = "error";
	// 合并默认时间间隔
	private static final long INTERVAL_DEF = 1000;

	// 事件合并时间间隔
	private long mergeIntervel = INTERVAL_DEF;
	// 待分发的事件
	private HashSet<SdkEvent> penddingEvents = new HashSet<>();
	// 接收到的事件
	private SdkEvent receiveEvent = new SdkEvent(0, 0, 0);

	/**
	 * Uses the Looper of the thread that creates the instance, so all set changes and dispatches
	 * run on that thread one at a time. receiveEvent is reused as the lookup key for every
	 * message.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int event = msg.getData().getInt(KEY_EVENT);
			int handle = msg.getData().getInt(KEY_HANDLE);
			int error = msg.getData().getInt(KEY_ERROR);
			receiveEvent.setValue(event, handle, error);

			switch (msg.what) {
			case WHAT_MERGE:
				// 待分发事件集合中是否包含接收到的事件
				if (!penddingEvents.contains(receiveEvent)) {
					// A new object is stored because receiveEvent is overwritten by every message.
					penddingEvents.add(new SdkEvent(event, handle, error));
					waitToMerge(receiveEvent);
				}
				break;

			case WHAT_DISPATCH:
				// 将接收到的事件从待分发事件集合中移除并分发它
				penddingEvents.remove(receiveEvent);
				// The object passed is the shared receiveEvent, which the next message overwrites,
				// so keep its values rather than the reference.
				dispatchEvent(receiveEvent);
				break;

			default:
				break;
			}
			return false;
		}
	});

	/**
	 * 设置事件合并时间间隔, 默认 1 秒
	 */
	public void setMergeIntervel(int intervel) {
		this.mergeIntervel = intervel;
	}

	/**
	 * 事件合并，外部调用
	 */
	public boolean mergeEvent(int event, int handle, int error) {
		// By default only events with error 0 pass; rejected ones return false and are never
		// posted.
		if (!isCareEvent(event, handle, error)) {
			return false;
		}
		Message msg = handler.obtainMessage(WHAT_MERGE);
		Bundle data = new Bundle();
		data.putInt(KEY_EVENT, event);
		data.putInt(KEY_HANDLE, handle);
		data.putInt(KEY_ERROR, error);
		msg.setData(data);
		handler.sendMessage(msg);
		return true;
	}

	private void waitToMerge(SdkEvent evt) {
		Message msg = handler.obtainMessage(WHAT_DISPATCH);
		Bundle data = new Bundle();
		data.putInt(KEY_EVENT, evt.event);
		data.putInt(KEY_HANDLE, evt.handle);
		data.putInt(KEY_ERROR, evt.error);
		msg.setData(data);
		handler.sendMessageDelayed(msg, mergeIntervel);
	}

	/**
	 * 事件分发
	 */
	public void dispatchEvent(SdkEvent event) {

	}

	/**
	 * 是否关心此事件
	 */
	public boolean isCareEvent(int event, int handle, int error) {
		// 关心成功的事件
		return (error == 0);
	}
}
