package com.galmevo.airplug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.deviceslist.data.ListDataHelper;
import com.galmevo.deviceslist.data.SwipeRightClickHelper;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.ez.EZCaptureActivity;
import com.ez.EzTestEntity;
import com.ez.ui.cameralist.EZCameraListActivity;
import com.galmevo.stubs.AdvertServer;
import com.galmevo.stubs.ShadowCLib;
import com.galmevo.stubs.VideoCamera;
import com.ixnezo.clib.Slave;


import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A video camera and the EZ cameras in a phone user's home. */
@RunWith(RobolectricTestRunner.class)
public class EzCameraTest {
	private static final String PHONE = "13900139023";
	private static final String PASSWORD = "pass1234";

	@Before
	public void setUp() throws Exception {
		Run.fresh();
		ShadowCLib.addAccount(PHONE, PASSWORD);
	}

	private static void press(View key) {
		key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The camera's page from the home list: its picture, the head turned by the keys, a capture; a camera without a head has no keys. */
	@Test
	public void cameraPanTiltAndCapture() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		long sn = ShadowCLib.addDevice(PHONE, Slave.IJ_803, 1);
		long fixed = ShadowCLib.addDevice(PHONE, Slave.IJ_803, 2);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		VideoActivity v = Run.open(VideoActivity.class, Run.tap(home, sn));
		assertEquals(View.GONE, v.findViewById(R.id.TextView_page_video_laoding).getVisibility());
		v.findViewById(R.id.LinearLayout_page_video_camera_content).performClick();
		v.findViewById(R.id.LinearLayout_page_video_ptz).performClick();
		press(v.findViewById(R.id.RelativeLayout_page_video_cloud_left));
		press(v.findViewById(R.id.RelativeLayout_page_video_cloud_up));
		press(v.findViewById(R.id.RelativeLayout_page_video_cloud_up));
		Run.next();
		assertArrayEquals(new int[] { -1, 2 }, VideoCamera.position(sn));
		// a finger swept to the right across the picture turns the head one more step left
		View picture = v.findViewById(R.id.LinearLayout_page_video_camera_content);
		picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 200, 200, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 300, 200, 0));
		assertArrayEquals(new int[] { -2, 2 }, VideoCamera.position(sn));
		// a finger swept down turns it one step up, and a press on a key that the system cancels still ends its roll
		picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 200, 200, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 200, 300, 0));
		assertArrayEquals(new int[] { -2, 3 }, VideoCamera.position(sn));
		View down = v.findViewById(R.id.RelativeLayout_page_video_cloud_down);
		down.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		down.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		assertArrayEquals(new int[] { -2, 2 }, VideoCamera.position(sn));
		v.findViewById(R.id.Button_page_video_quality_720P).performClick();
		Run.next();
		assertEquals("1280x720", ((TextView) v.findViewById(R.id.TextView_page_video_quality)).getText().toString());
		v.findViewById(R.id.button_page_video_capture).performClick();
		assertEquals(v.getString(R.string.video_cut_image_ok), ShadowToast.getTextOfLatestToast());
		v.finish();
		v = Run.open(VideoActivity.class, Run.tap(home, fixed));
		assertEquals(View.GONE, v.findViewById(R.id.LinearLayout_page_video_ptz).getVisibility());
	}

	/** The EZ page gets its token, hands the account's cameras to the home list, and a camera's row opens their list. */
	@Test
	public void ezCameraList() throws Exception {
		AdvertServer server = new AdvertServer();
		System.setProperty("airplug.server", server.url());
		try {
			server.ez().addApp("YOUR_APP_KEY", "YOUR_APP_SECRET");
			server.ez().addCamera("YOUR_APP_KEY", "C10000001", "Hall", 1);
			server.ez().addCamera("YOUR_APP_KEY", "C10000002", "Garden", 2);
			LinkageTabActivity home = Run.login(PHONE, PASSWORD);
			// the page that the add menu's EZ camera entry opens (UIHelper.showAddDevDialog)
			EzTestEntity ez = Run.open(EzTestEntity.class, new Intent(home, EzTestEntity.class));
			Run.until(() -> ShadowToast.shownToastCount() > 0);
			ez.findViewById(R.id.btn_add).performClick();
			Run.open(EZCaptureActivity.class, Run.next());
			ez.findViewById(R.id.btn_ez_list).performClick();
			Run.until(() -> ListDataHelper.getInstance().getAllWifiDevs().size() == 2);
			// back to the home, which shows its list anew
			ez.finish();
			Run.back(home);
			Run.next();
			EZCameraListActivity list = Run.open(EZCameraListActivity.class, Run.tap(home, r -> "C10000001".equals(r.devInfo.ezSerial)));
			ListAdapter rows = ((ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0)).getAdapter();
			assertEquals("Hall (C10000001) online", rows.getItem(0));
			assertEquals("Garden (C10000002) offline", rows.getItem(1));
		} finally {
			System.clearProperty("airplug.server");
			server.stop();
		}
	}

	/** Recording turned on at the camera's page plays back from the row's menu. */
	@Test
	public void cameraRecordingPlayedBack() throws Exception {
		long sn = ShadowCLib.addDevice(PHONE, Slave.IJ_803, 1);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		VideoActivity v = Run.open(VideoActivity.class, Run.tap(home, sn));
		v.findViewById(R.id.LinearLayout_page_video_record).performClick();
		assertEquals(v.getString(R.string.video_record_close), ((TextView) v.findViewById(R.id.TextView_page_video_record)).getText().toString());
		v.finish();
		Run.next();
		SwipeRightClickHelper.getInstance().onclickSwipeChildHelp(home.getLocalActivityManager().getActivity("tab_dev"), Run.row(home, r -> r.sn == sn), v.getString(R.string.common_edit));
		ArrayList<View> items = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(items, v.getString(R.string.watch_video), View.FIND_VIEWS_WITH_TEXT);
		items.get(0).performClick();
		VideoTFActivity tf = Run.open(VideoTFActivity.class, Run.next());
		assertEquals(View.GONE, tf.findViewById(R.id.TextView_page_tf_video_laoding).getVisibility());
	}

	/** With the app's key unknown to the EZ open API, or the API out of reach, the EZ page says the request failed. */
	@Test
	public void ezServiceUnreachable() throws Exception {
		AdvertServer server = new AdvertServer();
		System.setProperty("airplug.server", server.url());
		try {
			LinkageTabActivity home = Run.login(PHONE, PASSWORD);
			Run.open(EzTestEntity.class, new Intent(home, EzTestEntity.class));
			Run.until(() -> ShadowToast.shownToastCount() > 0);
			assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
			server.stop();
			Run.open(EzTestEntity.class, new Intent(home, EzTestEntity.class));
			Run.until(() -> ShadowToast.shownToastCount() > 1);
			assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
		} finally {
			System.clearProperty("airplug.server");
		}
	}
}
