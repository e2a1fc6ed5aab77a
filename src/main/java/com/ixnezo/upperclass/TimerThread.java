/*
 * Thread that, on each tick, posts a message whose arg1 is the current value and whose arg2 is the
 * direction (1 up, 0 down), then sleeps and moves the value. In plain mode the value climbs by one
 * each tick, and the loop ends once it passes count. In bounce mode it climbs to count and falls
 * back to zero, then either stops or starts rising again. setStop ends the loop at its next check.
 */
package com.ixnezo.upperclass;

import android.os.Handler;
import android.os.Message;

public class TimerThread extends Thread {
	private static final int MSGWHAT_DEADTIME = 0x0100; // 超时
	private int time; // 可以设置成倒数的初始时间，也可设置成从0开始递增
	private int count;
	private int sleepMillTime = 1000; // 默认睡眠1秒
	private boolean isleftToRight = true; // 如果想用此线程用来时间递增，请修改sleepMillTime 为一个很小的数字即可
	private boolean isleftToRightType = false;
	private volatile boolean stop = false;
	private boolean isDemon = false;
	Handler messageHandler;

	public TimerThread(int time) {
		this.time = time;
	}

	/**
	 * 定时线程
	 * 
	 * @param messageHandler
	 *            通知消息
	 * @param nMax
	 *            从time到这里是 time->nmax->time
	 * @param nSleepMill
	 *            线程睡眠毫秒数
	 * @param bTypeDecInc
	 *            当前时间变化 time->nmax->time TRUE
	 *            time->nmax->time...一直变化，不停止直到改变stop的值为true
	 *            FALSE time->nmax只扫描一次便停止
	 * @param bDemon
	 *            只当bTypeDecInc为TRUE时才有用，TRUE 时回到0后线程自动退出
	 *            FALSE 时回到0后继续下一轮递增
	 */
	public TimerThread(Handler messageHandler, int nMax, int nSleepMill,
			boolean bTypeDecInc, boolean bDemon) {
		time = 0;
		this.messageHandler = messageHandler;
		count = nMax;
		sleepMillTime = nSleepMill;
		isleftToRightType = bTypeDecInc;
		isDemon = bDemon;
	}

	// 若要中止线程，在外部调用此方法即可
	public void setStop(boolean ischanged) {
		stop = ischanged;
		time = 0;
	}

	public boolean getStop() {
		return stop;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getTime() {
		return time;
	}

	public void run() {
		while (time <= count && !stop) {
			try {
				Message msg = messageHandler.obtainMessage();
				msg.what = MSGWHAT_DEADTIME;
				msg.arg1 = time;
				msg.arg2 = isleftToRight ? 1 : 0;
				messageHandler.sendMessage(msg);
				Thread.sleep(sleepMillTime);
			} catch (InterruptedException e) {
				// 循环中如果有了sleep或wait方法，就必须capture这个exception, 保持catch这个Interrupt
				// exception的习惯,特别是当这个thread属于threadGroup的时候
				Thread.currentThread().interrupt();
			}

			// Bounce trace with count 2: the messages carry 0, 1, 2, 1. On reaching 0 the demon
			// flag stops the thread before 0 is sent; otherwise the sequence repeats 0, 1, 2, 1, 0
			// and so on.
			if (isleftToRightType) {
				if (time < (count) && isleftToRight) {
					time++;
				} else if (time == count) {
					isleftToRight = false;
				}

				if (!isleftToRight) {
					time--;
					if (time == 0) {
						if (isDemon) {
							stop = true;
						} else {
							isleftToRight = true;
						}
					}
				}
			} else {
				time++;
			}
		}
	}
}
