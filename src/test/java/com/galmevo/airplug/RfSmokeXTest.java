package com.galmevo.airplug;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;

import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.stubs.RfGateway;
import com.galmevo.stubs.ShadowCLib;
import com.ixnezo.clib.*;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RfSmokeXTest {
	@Test
	public void smoke() throws Exception {
		Run.fresh();
		ShadowCLib.addAccount("13900139000", "pass1234");
		long gw = ShadowCLib.addDevice("13900139000", 30, 1);
		HmTempHumInfo th = new HmTempHumInfo(); th.cur_temp = 23; th.cur_hum = 55; th.battary = 80; th.his_data = new HmHistory[0];
		HmBodyInfo body = new HmBodyInfo(); body.his = new RFDoorHistoryInfo[0]; body.battary = 80;
		CommDetector water = new CommDetector(); water.stat = new CommDetectorStat(); water.his = new CommDetectorHistory[0];
		CommDetector sos = new CommDetector(); sos.stat = new CommDetectorStat(); sos.his = new CommDetectorHistory[0];
		CpScenePanel cp = new CpScenePanel();
		RFLightState sw = new RFLightState(0); sw.lamp_type = 5;
		RFLightState single = new RFLightState(0); single.lamp_type = 6;
		Object[][] subs = {{0x29, th}, {0x28, body}, {0x33, water}, {0x39, sos}, {0x63, cp}, {0x22, sw}, {0x22, single}};
		long[] sns = new long[subs.length];
		for (int i = 0; i < subs.length; i++) sns[i] = RfGateway.addSub(gw, (Integer) subs[i][0], subs[i][1]).sn;
		long lede = ShadowCLib.addDevice("13900139000", 26, 1);
		long yinsu = ShadowCLib.addDevice("13900139000", 113, 2);
		LinkageTabActivity home = Run.login("13900139000", "pass1234");
		Method tap = RfGatewayTest.class.getDeclaredMethod("tap", LinkageTabActivity.class, long.class);
		tap.setAccessible(true);
		long[] all = new long[sns.length + 2];
		System.arraycopy(sns, 0, all, 0, sns.length); all[sns.length] = lede; all[sns.length + 1] = yinsu;
		for (long sn : all) {
			try {
				Intent in = (Intent) tap.invoke(null, home, sn);
				System.out.println("XX tap " + sn + " -> " + in);
				if (in == null) { System.out.println("XX toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); continue; }
				Activity a = Robolectric.buildActivity(Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class), in).setup().get();
				Run.next();
				Activity child = a instanceof ActivityGroup ? ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() : null;
				System.out.println("XX OK " + a + " child=" + child + " finishing=" + a.isFinishing());
			} catch (Throwable t) {
				if (t instanceof java.lang.reflect.InvocationTargetException) t = t.getCause();
				System.out.println("XX FAIL " + sn + " " + t);
				for (StackTraceElement e : t.getStackTrace()) { if (e.getClassName().startsWith("com.galmevo") || e.getClassName().startsWith("com.ixnezo")) { System.out.println("XX    at " + e); } }
			}
		}
	}
}
