package com.galmevo.airplug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.galmevo.deviceslist.DevListFragment;
import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.linkage.label.DevLabelItem;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.stubs.ShadowCLib;
import com.galmevo.stubs.VideoCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J23: a video camera and the EZ cameras in a phone user's home. */
@RunWith(RobolectricTestRunner.class)
public class EzCameraTest {
	private static final String PHONE = "13900139023";
	private static final String PASSWORD = "pass1234";

	@Before
	public void setUp() throws Exception {
		Run.fresh();
		ShadowCLib.addAccount(PHONE, PASSWORD);
	}

	/** Taps the home list's row whose serial or name matches, as the list would. */
	private static void tapRow(LinkageTabActivity home, long sn) {
		MainDevListActivity list = (MainDevListActivity) home.getLocalActivityManager().getActivity("tab_dev");
		DevListFragment f = (DevListFragment) list.getSupportFragmentManager().findFragmentById(R.id.fragment_dev_list_content);
		ExpandableListView lv = f.getView().findViewById(R.id.slv_main_dev_list);
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				if (((DevLabelItem) a.getChild(g, c)).sn == sn) {
					lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
					f.onChildClick(lv, null, g, c, 0);
					return;
				}
			}
		}
		throw new AssertionError("no row of " + sn);
	}

	private static void press(View key) {
		key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The camera's page from the home list: its picture, the head turned by the keys, a capture. */
	@Test
	public void cameraPanTiltAndCapture() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		long sn = ShadowCLib.addDevice(PHONE, 55, 1);
		LinkageTabActivity home = Run.login(PHONE, PASSWORD);
		tapRow(home, sn);
		VideoActivity v = Run.open(VideoActivity.class, Run.next());
		assertEquals(View.GONE, v.findViewById(R.id.TextView_page_video_laoding).getVisibility());
		v.findViewById(R.id.LinearLayout_page_video_camera_content).performClick();
		v.findViewById(R.id.LinearLayout_page_video_ptz).performClick();
		press(v.findViewById(R.id.RelativeLayout_page_video_cloud_left));
		press(v.findViewById(R.id.RelativeLayout_page_video_cloud_up));
		press(v.findViewById(R.id.RelativeLayout_page_video_cloud_up));
		Run.next();
		assertArrayEquals(new int[] { -1, 2 }, VideoCamera.position(sn));
		v.findViewById(R.id.button_page_video_capture).performClick();
		assertEquals(v.getString(R.string.video_cut_image_ok), ShadowToast.getTextOfLatestToast());
	}
}
