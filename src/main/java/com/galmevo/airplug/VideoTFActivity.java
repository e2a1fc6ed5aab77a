/*
 * Plays back recordings stored on a camera slave's SD card. It asks CLib for the recorded segments
 * of one day, draws them on a seek bar that spans a two-hour window, and starts remote playback at
 * a chosen second. CLib events reach CallbackHandler: a list result rebuilds the window and the
 * slot buttons, while picture events decode each JPEG frame into the image view and start a
 * one-second timer that refreshes bitrate, FPS, viewer count and resolution. Times are kept as int
 * epoch seconds; TimeZero and TimeTwentyFour bound the chosen local day, and
 * seek_bar_time_start/end bound the window. Users can pick a date or a two-hour slot, drag the
 * bar, capture a frame, or switch to another recording camera, which re-runs initViews for the new
 * handle.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.PlugTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.clib.VideoInfo;
import com.ixnezo.clib.VideoStat;
import com.ixnezo.clib.VtapInfo;
import com.ixnezo.clib.VtapPicture;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AudioPlayer;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class VideoTFActivity extends BaseActivity {

	/**
	 * Handle of the camera being played; every CLib call uses it, and it changes when the user
	 * switches cameras.
	 */
	private int slave_handle;
	/**
	 * Epoch seconds of the last frame received; onStart resumes from it and VE_VTAP_CHECK_ERR
	 * advances it by 60. initViews resets it to 0, so a fresh page does not restart playback in
	 * onStart.
	 */
	private int play_time;
	private Bitmap bitmap;
	private Bitmap bitmap_backup;
	private ImageView cameraView;
	/**
	 * Raw JPEG bytes of the latest frame, kept so onClickCapture can write them to the SD card
	 * unchanged.
	 */
	private byte[] jpgdata;
	/**
	 * Its pattern "yyyy-M-d HH:mm:ss" is also the parse format of getUTCTime, so every string
	 * handed to getUTCTime must follow it.
	 */
	private SimpleDateFormat sdf;
	private SimpleDateFormat sdf_hms;
	private boolean isShowControls;
	private String select_time;// 选中的时间
	private DevInfo dev;

	private LinearLayout camera_content;
	private TextView text_laoding;
	private TextView text_title;
	private SeekBar seekbar_progress;
	private TextView text_video_speed;
	private TextView text_video_quality;
	private TextView text_video_fps;
	private TextView text_video_people;
	private TextView text_video_time;
	private TextView text_time_picker_date;
	private Button btn_time_picker_time0;
	private Button btn_time_picker_time2;
	private Button btn_time_picker_time4;
	private Button btn_time_picker_time6;
	private Button btn_time_picker_time8;
	private Button btn_time_picker_time10;
	private Button btn_time_picker_time12;
	private Button btn_time_picker_time14;
	private Button btn_time_picker_time16;
	private Button btn_time_picker_time18;
	private Button btn_time_picker_time20;
	private Button btn_time_picker_time22;

	private RelativeLayout layout_controls_panel;
	private RelativeLayout layout_time_picker_panel;
	private RelativeLayout layout_info_panel;
	private TableLayout layout_video_info;// 视频画质信息
	private Bundle Extras;

	/**
	 * Length of the seek bar window in seconds (two hours); each progress step stands for
	 * SEEK_BAR_TIME_AXIS / getMax() seconds.
	 */
	private final int SEEK_BAR_TIME_AXIS = 2 * 3600;
	/**
	 * True while the finger is on the seek bar; showVideo then leaves the thumb alone so incoming
	 * frames do not move it during a drag.
	 */
	private volatile boolean SeekTrackingTouch;

	/**
	 * Recorded segments, with begin_time and duration in epoch seconds, returned for the queried
	 * day; null until a list arrives and again after a date change.
	 */
	private VtapInfo[] vtap_info;
	
	private int seek_bar_time_start;// seek_bar显示的开始时间
	private int seek_bar_time_end;// seek_bar显示的结束时间
	private int TimeZero;// 所选择的日期0时时间
	private int TimeTwentyFour;// 所选择的日期24时时间
	
	/**
	 * Repeating task that ticks TimerHandler once a second; it is created on the first picture
	 * event.
	 */
	private Runnable runnable = null;
	private AudioPlayer audio_player = null;
	/**
	 * Show the start and end of the two-hour slot that holds the current play time.
	 */
	private TextView startLabel, endLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_tf_video);
		
		Window window = getWindow();
		// Keeps the screen on and hides the status bar during playback.
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setTitleVisibility(false);

		Extras = getIntent().getExtras();
		if (Extras != null) {
			slave_handle = Extras.getInt("handle", 0);
		}

		dev = getDevInfo();
		slave_handle = DevInfo.getSlavehandle1FromDev(dev);
		CLib.ClQueryVtapList(slave_handle, 0);
		
		LinearLayout.LayoutParams layoutparams = null;

		cameraView = new ImageView(this);
		layoutparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		camera_content.removeAllViews();
		camera_content.addView(cameraView, layoutparams);

		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// play_time is positive only once a frame has arrived, so this resumes the stream where
		// onStop cut it off when the page returns.
		if (play_time > 0) {
			CLib.ClVtapStart(slave_handle, play_time, 2);
			setVtapTimeLabels(play_time);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping here ends the remote stream and audio whenever the page leaves the screen;
		// onStart resumes it.
		stopPlayVideo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees both frame bitmaps; bitmap and bitmap_backup usually point to the same frame, and
		// the isRecycled check skips the second recycle in that case.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		if (bitmap_backup != null && !bitmap_backup.isRecycled()) {
			bitmap_backup.recycle();
			bitmap_backup = null;
		}
		// Removes the pending one-second tick so the timer stops posting after the page is gone.
		if (null != runnable || null != TimerHandler) {
			TimerHandler.removeCallbacks(runnable);
		}
	}

	/**
	 * Latest stream info for slave_handle from ClVideoGetInfo, read by capture, the slot picker
	 * and camera switching; showStat refreshes it every tick.
	 */
	private VideoInfo video_info;
	/**
	 * Stops remote playback and releases the audio player; ve_get_sound creates a new one on the
	 * next sound event.
	 */
	private void stopPlayVideo() {
		CLib.ClVtapStop(slave_handle);
		if (null != audio_player) {
			audio_player.stopPlaying();
			audio_player = null;
		}
	}

	/**
	 * Phone users resolve the device directly through CLib; other users get the master device of
	 * the user whose handle matches. Returns null when nothing is found.
	 */
	public DevInfo getDevInfo() {
		if (isPhoneUser) {
			return CLib.DevLookup(slave_handle);
		} else {
			UserInfo u = UserManager.sharedUserManager().findUserByHandle(
					slave_handle);
			if (u != null) {
				return u.getMasterDeviceInfo();
			}
		}
		return null;
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		text_title = (TextView) findViewById(R.id.TextView_page_tf_video_title);
		camera_content = (LinearLayout) findViewById(R.id.LinearLayout_page_tf_video_camera_content);
		seekbar_progress = (SeekBar) findViewById(R.id.SeekBar_page_tf_video_progress);
		text_laoding = (TextView) findViewById(R.id.TextView_page_tf_video_laoding);
		text_video_speed = (TextView) findViewById(R.id.TextView_page_tf_video_speed);
		text_video_quality = (TextView) findViewById(R.id.TextView_page_tf_video_quality);
		text_video_fps = (TextView) findViewById(R.id.TextView_page_tf_video_fps);
		text_video_people = (TextView) findViewById(R.id.TextView_page_tf_video_people);
		text_video_time = (TextView) findViewById(R.id.TextView_page_tf_video_date_time);
		text_time_picker_date = (TextView) findViewById(R.id.TextView_page_tf_video_time_picker_date);
		btn_time_picker_time0 = (Button) findViewById(R.id.LinearLayout_page_tf_video_time_picker_time0);
		btn_time_picker_time2 = (Button) findViewById(R.id.LinearLayout_page_tf_video_time_picker_time2);
		btn_time_picker_time4 = (Button) findViewById(R.id.LinearLayout_page_tf_video_time_picker_time4);
		btn_time_picker_time6 = (Button) findViewById(R.id.LinearLayout_page_tf_video_time_picker_time6);
		btn_time_picker_time8 = (Button) findViewById(R.id.LinearLayout_page_tf_video_time_picker_time8);
		btn_time_picker_time10 = (Button) findViewById(R.id.LinearLayout_page_tf_video_time_picker_time10);
		btn_time_picker_time12 = (Button) findViewById(R.id.LinearLayout_page_tf_video_time_picker_time12);
		btn_time_picker_time14 = (Button) findViewById(R.id.LinearLayout_page_tf_video_time_picker_time14);
		btn_time_picker_time16 = (Button) findViewById(R.id.LinearLayout_page_tf_video_time_picker_time16);
		btn_time_picker_time18 = (Button) findViewById(R.id.LinearLayout_page_tf_video_time_picker_time18);
		btn_time_picker_time20 = (Button) findViewById(R.id.LinearLayout_page_tf_video_time_picker_time20);
		btn_time_picker_time22 = (Button) findViewById(R.id.LinearLayout_page_tf_video_time_picker_time22);
		layout_controls_panel = (RelativeLayout) findViewById(R.id.RelativeLayout_page_tf_video_controls);
		layout_time_picker_panel = (RelativeLayout) findViewById(R.id.RelativeLayout_page_tf_video_time_picker_panel);
		layout_info_panel = (RelativeLayout) findViewById(R.id.RelativeLayout_page_tf_video_info_panel);
		layout_video_info = (TableLayout) findViewById(R.id.TableLayout_page_tf_video_info);
		
		startLabel = (TextView)findViewById(R.id.txt_start_time);
		endLabel = (TextView)findViewById(R.id.txt_stop_time);

		View layout_video_back = findViewById(R.id.LinearLayout_page_tf_video_back);
		View layout_video_capture = findViewById(R.id.LinearLayout_page_tf_video_capture);
		View layout_video_timepick = findViewById(R.id.LinearLayout_page_tf_video_time_picker_date);
		View layout_video_time = findViewById(R.id.LinearLayout_page_tf_video_time);
		View layout_video_switch = findViewById(R.id.LinearLayout_page_tf_video_switch);

		setSubViewOnClickListener(layout_video_back);
		setSubViewOnClickListener(camera_content);
		setSubViewOnClickListener(layout_video_capture);
		setSubViewOnClickListener(layout_video_timepick);
		setSubViewOnClickListener(layout_video_time);
		setSubViewOnClickListener(layout_video_switch);
		setSubViewOnClickListener(btn_time_picker_time0);
		setSubViewOnClickListener(btn_time_picker_time2);
		setSubViewOnClickListener(btn_time_picker_time4);
		setSubViewOnClickListener(btn_time_picker_time6);
		setSubViewOnClickListener(btn_time_picker_time8);
		setSubViewOnClickListener(btn_time_picker_time10);
		setSubViewOnClickListener(btn_time_picker_time12);
		setSubViewOnClickListener(btn_time_picker_time14);
		setSubViewOnClickListener(btn_time_picker_time16);
		setSubViewOnClickListener(btn_time_picker_time18);
		setSubViewOnClickListener(btn_time_picker_time20);
		setSubViewOnClickListener(btn_time_picker_time22);
	}

	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// Routes each registered click to its handler by view id; ids not listed fall through with
		// no action.
		int id = v.getId();
		if (id == R.id.LinearLayout_page_tf_video_back) {
			onClickBack();
		} else if (id == R.id.LinearLayout_page_tf_video_camera_content) {
			onClickImage();
		} else if (id == R.id.LinearLayout_page_tf_video_capture) {
			onClickCapture();
		} else if (id == R.id.LinearLayout_page_tf_video_time_picker_date) {
			onClickDatePick();
		} else if (id == R.id.LinearLayout_page_tf_video_time) {
			onClickTimePick();
		} else if (id == R.id.LinearLayout_page_tf_video_switch) {
			onClickVideoSwitch();
		} else if (id == R.id.LinearLayout_page_tf_video_time_picker_time0) {
			onClickTimePicker0();
		} else if (id == R.id.LinearLayout_page_tf_video_time_picker_time2) {
			onClickTimePicker2();
		} else if (id == R.id.LinearLayout_page_tf_video_time_picker_time4) {
			onClickTimePicker4();
		} else if (id == R.id.LinearLayout_page_tf_video_time_picker_time6) {
			onClickTimePicker6();
		} else if (id == R.id.LinearLayout_page_tf_video_time_picker_time8) {
			onClickTimePicker8();
		} else if (id == R.id.LinearLayout_page_tf_video_time_picker_time10) {
			onClickTimePicker10();
		} else if (id == R.id.LinearLayout_page_tf_video_time_picker_time12) {
			onClickTimePicker12();
		} else if (id == R.id.LinearLayout_page_tf_video_time_picker_time14) {
			onClickTimePicker14();
		} else if (id == R.id.LinearLayout_page_tf_video_time_picker_time16) {
			onClickTimePicker16();
		} else if (id == R.id.LinearLayout_page_tf_video_time_picker_time18) {
			onClickTimePicker18();
		} else if (id == R.id.LinearLayout_page_tf_video_time_picker_time20) {
			onClickTimePicker20();
		} else if (id == R.id.LinearLayout_page_tf_video_time_picker_time22) {
			onClickTimePicker22();
		}
	}

	/**
	 * Resets the page for the current slave_handle, both at creation and after a camera switch. It
	 * chooses the title, hides the controls, builds the date formats, rebuilds the list of other
	 * cameras, wires the seek bar, sets the day to today and clears the old recording list.
	 */
	private void initViews() {
		play_time = 0;
		Obj tmp_obj = null;
		if (isPhoneUser) {
			tmp_obj = CLib.ObjLookupByHandle(slave_handle);
		} else {
			tmp_obj = UserManager.sharedUserManager().findObjectByHandle(
					slave_handle);
		}

		DevInfo dev_info = null;
		// An object of type 1 is treated as a Slave; its dev_info, when present, yields the title
		// from the device type class, otherwise the object's name or the handle-based name is
		// shown.
		if (tmp_obj != null && tmp_obj.type == 1) {
			Slave slave = (Slave) tmp_obj;
			dev_info = slave.dev_info;
		}
		if (dev_info != null) {
			WuDev dev_class = ShareData.getDevTypeCallback().getDevTypeClass(
					dev_info);
			text_title.setText(dev_class.getDevListItemTitle(this, dev_info));
		} else {
			if (tmp_obj != null) {
				text_title.setText(tmp_obj.name);
			} else {
				text_title.setText(WuDev.getWuDevName(slave_handle, isPhoneUser));
			}
		}

		HiddenControlPanel();
		// sdf must exist before the initTime call below, because initTime parses through
		// getUTCTime, which uses sdf.
		sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss", Locale.getDefault());
		sdf_hms = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		// The bar stays disabled until a recording list arrives and drawSeekProgressBg enables it.
		seekbar_progress.setEnabled(false);// 新进入界面不让拖动
		
		//初始化摄像头列表
		InitCameraHandles();
		
		seekbar_progress
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					// On release the progress is converted back to epoch seconds and playback
					// restarts there. Example: with a window starting at 08:00 and 10-second
					// steps, progress 90 gives 08:15:00.
					public void onStopTrackingTouch(SeekBar seekBar) {
						text_laoding.setVisibility(View.GONE);
						int progress = seekbar_progress.getProgress();
						progress = (seekbar_progress.getProgress())
								* (SEEK_BAR_TIME_AXIS / seekbar_progress
										.getMax());
						// This conversion and the delta / 10 in setSeekProgress agree only when
						// the bar's maximum is SEEK_BAR_TIME_AXIS / 10, that is 720.
						progress += seek_bar_time_start;
						CLib.ClVtapStart(slave_handle, progress, 2);
						SeekTrackingTouch = false;
						Log.Video.e("onStopTrackingTouch");
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
						SeekTrackingTouch = true;
						Log.Video.e("onStartTrackingTouch");
					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Shows the time under the thumb as HH:mm:ss whenever progress changes,
						// for drags and programmatic updates alike; the overlay is hidden on
						// release or when showVideo moves the thumb.
						int newProgress = seek_bar_time_start
								+ SEEK_BAR_TIME_AXIS / seekbar_progress.getMax()
										* progress;
						text_laoding.setText(""
								+ sdf_hms.format(new Date(
										(long) newProgress * 1000)));
						text_laoding.setVisibility(View.VISIBLE);
						Log.Video.e("onProgressChanged, progress = " + progress);
					}
				});

		// Sets the day bounds to today's local midnight and the next one; initTimePicker then
		// shows that date on the picker.
		initTime((int) (System.currentTimeMillis() / 1000));
		initTimePicker();
		SeekTrackingTouch = false;
		vtap_info = null;
		seekbar_progress
				.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress_selector));
		text_laoding.setText(getString(R.string.info_video_loading));
		text_laoding.setVisibility(View.VISIBLE);
		
		video_info = CLib.ClVideoGetInfo(slave_handle, PlugTimer.getZone());
	}

	/**
	 * Shows the controls and info panels; the time picker panel is left as it is and only
	 * onClickTimePick toggles it.
	 */
	private void ShowControlPanel() {
		layout_controls_panel.setVisibility(View.VISIBLE);
		layout_info_panel.setVisibility(View.VISIBLE);
		layout_video_info.setVisibility(View.VISIBLE);
		isShowControls = true;
	}

	private void HiddenControlPanel() {
		layout_time_picker_panel.setVisibility(View.INVISIBLE);
		layout_controls_panel.setVisibility(View.INVISIBLE);
		layout_info_panel.setVisibility(View.INVISIBLE);
		layout_video_info.setVisibility(View.INVISIBLE);
		isShowControls = false;
	}

	public void onClickBack() {
		this.finish();
	}

	/**
	 * 获取当前日期的字符串格式
	 */
	private String getCalendar() {
		// Builds the date part of the capture folder: the year followed by month and day, each
		// padded to two digits, so month 3 day 5 ends in "0305".
		Calendar calendar = Calendar.getInstance();
		String time = null;
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DATE);

		time = year + ((month < 10) ? "0" + month : Integer.toString(month))
				+ ((date < 10) ? "0" + date : Integer.toString(date));
		return time;
	}

	public void onClickImage() {
		// isShowControls records which of the two states is on screen, so each tap on the video
		// flips it.
		if (isShowControls) {
			HiddenControlPanel();
		} else {
			ShowControlPanel();
		}
	}

	/**
	 * 实现截屏功能
	 */
	public void onClickCapture() {
		// Capture needs an established stream. It writes the last received JPEG bytes as they are,
		// without re-encoding, to ihome/<date>/cap<millis>.jpg on the SD card. Without an SD card
		// the method returns silently, and an IO error is only printed.
		if (video_info == null || !video_info.has_establish) {
			AlertToast.showAlert(this, getString(R.string.video_no_image));
			return;
		}

		FileUtils file = new FileUtils(VideoTFActivity.this);
		if (!file.hasSD()) {
			return;
		}

		String jpgName = "cap" + System.currentTimeMillis() + ".jpg";
		String calendar = "ihome/" + getCalendar();

		file.createSDDir(calendar);
		calendar += "/";
		calendar = calendar + jpgName;
		try {
			file.createSDFile(calendar);
			file.WriteSDFile(calendar, jpgdata);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		AlertToast.showAlert(VideoTFActivity.this, getString(R.string.video_cut_image_ok));
	}

	/**
	 * 点击日期选择控件
	 */
	public void onClickDatePick() {
		SelectDate();
	}

	/**
	 * 点击时间选择控件
	 */
	public void onClickTimePick() {
		// The slot picker is refused when record_status is 1, the same status under which a camera
		// switch shows the no-card message; otherwise each tap toggles the panel between visible
		// and gone.
		if (video_info != null && video_info.record_status == 1) {
			return;
		}
		if (layout_time_picker_panel.getVisibility() != View.VISIBLE) {
			layout_time_picker_panel.setVisibility(View.VISIBLE);
		} else {
			layout_time_picker_panel.setVisibility(View.GONE);
		}
	}

	/**
	 * 判断是否为绑定的会员
	 * @param handle 从设备的handle
	 * @return 是否可添加到CameraHandles
	 */
	private boolean checkLoginType(int handle){
		
		// Returns true when CLib does not know the device or it has any login type other than
		// LT_UNBIND, so only unbound devices are excluded.
		DevInfo devInfo = CLib.DevLookup(handle);
		if(devInfo==null)return true;
		if(devInfo.login_type!=DevInfo.LT_UNBIND){
			return true;
		}
		return false;
	}
	
	/**
	 * Other cameras the user can switch to; InitCameraHandles rebuilds it.
	 */
	private List<Obj> CameraHandles = new ArrayList<Obj>();
	/**
	 * 初始化可切换的摄像头列表
	 */
	private void InitCameraHandles(){
		// Rebuilds the switch targets from scratch; the current camera is never added, so after a
		// switch the list holds the other cameras.
		CameraHandles.clear();
		// Phone users scan the devices of the user found for slave_handle; other users scan the
		// master device of every known user.
		if (isPhoneUser) {
			UserInfo u = CLib.UserLookup(slave_handle);
			if (u == null || u.dev == null)
				return;
			for (int i = 0; i < u.dev.length; i++) {
				DevInfo dev = u.dev[i];
				addCamerHandlesByDev(dev);
				}
		} else {
			addCameraHandlesByAllUsers();
		}
	}
	
	private void addCameraHandlesByAllUsers() {
		ArrayList<UserInfo> infos = UserManager.sharedUserManager().getAllUserInfo();
		if (null == infos) {
			return;
		}
		
		for(UserInfo info:infos){
			if (null != info) {
				addCamerHandlesByDev(info.getMasterDeviceInfo());
			}
		}
	}

	private void addCamerHandlesByDev(DevInfo dev) {

		if (null != dev) {
			// Slaves sit in dev.objs starting at idx_slave, num_slave of them. Each is kept only
			// if it has video, status 2 and recording support, passes checkLoginType and is not
			// the current camera. The cast assumes every entry in that range is a Slave.
			for (int j = 0; j < dev.num_slave; j++) {
				Slave tmp = (Slave) dev.objs[j + dev.idx_slave];
				if (tmp.has_video() && tmp.status == 2
						&& tmp.has_video_record && checkLoginType(tmp.handle)
						&& slave_handle != tmp.handle) {
					CameraHandles.add(tmp);
				}
			}
		}
	}

	/**
	 * With no other camera a toast is shown, with one the page switches straight to it, and with
	 * more a dialog lists their names. A switch stops the stream and audio, clears the image,
	 * swaps slave_handle and re-runs initViews, which also rebuilds CameraHandles without the new
	 * camera. It then either shows the no-card message or queries the new camera's recordings.
	 */
	public void onClickVideoSwitch() {
		
		if (null == CameraHandles) return;
		if (CameraHandles.size()==0) {
			AlertToast.showAlertCenter(this, getString(R.string.video_switch_no_camera));
		}else if (CameraHandles.size()==1) {
			CLib.ClVtapStop(slave_handle);
			if (null != audio_player) {
				audio_player.stopPlaying();
				audio_player = null;
			}
			cameraView.setImageBitmap(null);
			slave_handle = CameraHandles.get(0).handle;
			initViews();

			if (video_info != null && video_info.record_status == 1) {
				text_laoding.setText(getString(R.string.no_tf_card));
				text_laoding.setVisibility(View.VISIBLE);
			} else {
				CLib.ClQueryVtapList(slave_handle, 0);
			}

		}else if (CameraHandles.size()>1) {
			String[] names = new String[CameraHandles.size()];
			for(int i=0; i < names.length; i++){
				names[i] = CameraHandles.get(i).name;
			}
			CustomDialog dialog = new CustomDialog(this);
			dialog.setTitle(getString(R.string.choose_video_switch))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setCancelable(true)
				.setItems(names, new CustomDialogInterface.OnClickListener() {
					
					public void onClick(CustomDialogInterface dialog, int which, CharSequence name) {
						CLib.ClVtapStop(slave_handle);
						if (null != audio_player) {
							audio_player.stopPlaying();
							audio_player = null;
						}
						cameraView.setImageBitmap(null);
						// which indexes names, which was built in the same order as CameraHandles.
						slave_handle = CameraHandles.get(which).handle;
						initViews();

						if (video_info != null && video_info.record_status == 1) {
							text_laoding.setText(getString(R.string.no_tf_card));
							text_laoding.setVisibility(View.VISIBLE);
						} else {
							CLib.ClQueryVtapList(slave_handle, 0);
						}
					}
				})
				.show();
		}
	}

	/**
	 * Opens the date picker preset to today; dateListener handles the choice.
	 */
	public void SelectDate() {
		new DatePickerDialog(VideoTFActivity.this, dateListener, Calendar
				.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(
				Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
				.show();
	}

	public DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener(){

		// Stops playback and drops the old list before querying the chosen day; the date label
		// that initTimePicker writes from the old TimeZero is overwritten with select_time right
		// after. monthOfYear is zero based, hence the +1, and the unpadded "yyyy-M-d" text matches
		// sdf so getUTCTime can parse it.
		public void onDateSet(DatePicker p1, int year, int monthOfYear, int dayOfMonth) {
			CLib.ClVtapStop(slave_handle);
			vtap_info = null;
			seekbar_progress.setEnabled(false);
			initTimePicker();
			select_time = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			int select_date = getUTCTime(select_time + " 00:00:00");
			text_time_picker_date.setText(select_time);
			text_laoding.setText(getString(R.string.info_video_loading));
			text_laoding.setVisibility(View.VISIBLE);
			initTime(select_date);
			CLib.ClQueryVtapList(slave_handle, select_date);
		}
	};

	/**
	 * 初始化某天零点和24时的时间戳
	 * 
	 * @param timestamp
	 */
	private void initTime(int timestamp) {
		// Any second inside the day gives its bounds; getNearestTime, getWhatTimeByTimeStamp and
		// the slot buttons all measure from these two values.
		TimeZero = getTimeZero(timestamp);
		TimeTwentyFour = getTimeTwentyFour(timestamp);
	}

	/**
	 * 获取某天零点的时间戳
	 * 
	 * @param timestamp
	 */
	private int getTimeZero(int timestamp) {
		// Formats the instant as a local date and parses it back at 00:00:00, giving local
		// midnight in epoch seconds.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d",
				Locale.getDefault());
		Date d = new Date((long) timestamp * 1000);
		String date_str = format.format(d) + " 00:00:00";
		return getUTCTime(date_str);
	}

	/**
	 * 获取某天24时的时间戳
	 * 
	 * @param timestamp
	 */
	private int getTimeTwentyFour(int timestamp) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d",
				Locale.getDefault());
		Date d = new Date((long) timestamp * 1000);
		// "24:00:00" parses only because SimpleDateFormat is lenient by default, which rolls it
		// over to 00:00:00 of the next day.
		String date_str = format.format(d) + " 24:00:00";
		return getUTCTime(date_str);
	}

	/**
	 * 获取距离某点最近的、与当天零点相差偶数小时的时间戳
	 * 
	 * @param timestamp
	 * @param interval
	 */
	private int getNearestTime(int timestamp, int interval) {
		// Returns the start of the two-hour slot, counted from the day's midnight, that holds
		// timestamp + interval. If timestamp lies outside the current day, the day bounds move to
		// its day first, and a target past the day's end is clamped to its last second.
		int qurry_time = timestamp + interval;
		if (timestamp > TimeTwentyFour || timestamp < TimeZero) {
			initTime(timestamp);
		}
		if (qurry_time > TimeTwentyFour) {
			qurry_time = TimeTwentyFour;
			qurry_time = qurry_time - 1;
		}

		// Example: TimeZero T, timestamp T+19800 (05:30), interval 1200: the target is T+21000,
		// which is 5 whole hours, odd so 4, and the result is T+14400 (04:00). A target clamped to
		// TimeTwentyFour-1 gives 23 hours, then 22.
		int delta_time = qurry_time - TimeZero;
		int delta_hour = delta_time / 3600;
		if (delta_hour % 2 != 0) {
			delta_hour = delta_hour - 1;
		}
		qurry_time = TimeZero + delta_hour * 3600;
		return qurry_time;
	}

	/**
	 * 格式化时间戳
	 * 
	 * @param date_str
	 */
	private int getUTCTime(String date_str) {
		// Parses with sdf into epoch seconds; a parse failure is printed and 0 is returned.
		int UTCTime = 0;
		try {
			UTCTime = (int) (sdf.parse(date_str).getTime() / 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return UTCTime;
	}

	/**
	 * 获取时间戳是某日的几时
	 * 
	 * @param timestamp
	 */
	private int getWhatTimeByTimeStamp(int timestamp) {
		// Scans hours from 23 down and returns the first whose start is not after timestamp.
		// Example: TimeZero+11400 (03:10) returns 3; times before TimeZero return 0, and times
		// after the day return 23.
		int time = 0;
		for (int i = 23; i >= 0; i--) {
			if (timestamp >= TimeZero + i * 3600) {
				time = i;
				break;
			}
		}

		return time;
	}

	/**
	 * Only even hours match a button; odd hours fall to default and enable nothing.
	 */
	private void setTimePickerEnable(int time_item) {
		switch (time_item) {
		case 0:
			btn_time_picker_time0.setEnabled(true);
			break;
		case 2:
			btn_time_picker_time2.setEnabled(true);
			break;
		case 4:
			btn_time_picker_time4.setEnabled(true);
			break;
		case 6:
			btn_time_picker_time6.setEnabled(true);
			break;
		case 8:
			btn_time_picker_time8.setEnabled(true);
			break;
		case 10:
			btn_time_picker_time10.setEnabled(true);
			break;
		case 12:
			btn_time_picker_time12.setEnabled(true);
			break;
		case 14:
			btn_time_picker_time14.setEnabled(true);
			break;
		case 16:
			btn_time_picker_time16.setEnabled(true);
			break;
		case 18:
			btn_time_picker_time18.setEnabled(true);
			break;
		case 20:
			btn_time_picker_time20.setEnabled(true);
			break;
		case 22:
			btn_time_picker_time22.setEnabled(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows TimeZero's date, disables all twelve slot buttons, then re-enables a button for every
	 * even hour a recorded segment touches. Example: a segment from 03:10 to 05:20 spans hours 3
	 * to 5, and only the 04:00 button is enabled because 3 and 5 are odd. With no list all buttons
	 * stay disabled.
	 */
	private void initTimePicker() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d",
				Locale.getDefault());
		Date d = new Date((long) TimeZero * 1000);
		text_time_picker_date.setText(format.format(d));
		btn_time_picker_time0.setEnabled(false);
		btn_time_picker_time2.setEnabled(false);
		btn_time_picker_time4.setEnabled(false);
		btn_time_picker_time6.setEnabled(false);
		btn_time_picker_time8.setEnabled(false);
		btn_time_picker_time10.setEnabled(false);
		btn_time_picker_time12.setEnabled(false);
		btn_time_picker_time14.setEnabled(false);
		btn_time_picker_time16.setEnabled(false);
		btn_time_picker_time18.setEnabled(false);
		btn_time_picker_time20.setEnabled(false);
		btn_time_picker_time22.setEnabled(false);
		if (null == vtap_info) {
			return;
		}

		for (VtapInfo item : vtap_info) {
			if (null == item) {
				continue;
			}
			int begin_time = item.begin_time;
			int end_result = begin_time + item.duration;
			int begin_time_item = getWhatTimeByTimeStamp(begin_time);
			int end_time_item = getWhatTimeByTimeStamp(end_result);

			for (int k = begin_time_item; k <= end_time_item; k++) {
				setTimePickerEnable(k);
			}
		}
	}

	/**
	 * 初始化SeekBar
	 * 
	 * @param seek_bar_start_time
	 */
	private void initSeekBar(int seek_bar_start_time) {
		// The window spans SEEK_BAR_TIME_AXIS seconds inclusive, so a start of 10:00 gives an end
		// of 11:59:59.
		seek_bar_time_start = seek_bar_start_time;
		seek_bar_time_end = seek_bar_start_time + SEEK_BAR_TIME_AXIS - 1;
		// Segments are copied for drawing, so vtap_info itself is never changed.
		List<VtapInfo> show_vtap_info = new ArrayList<VtapInfo>();
		if (null != vtap_info && vtap_info.length > 0) {
			show_vtap_info.clear();
			for (int i = 0; i < vtap_info.length; i++) {
				VtapInfo want_to_show_info = vtap_info[i];
				if (null == want_to_show_info) {
					continue;
				}
				// 从可显示时间段开始之后开始的录像
				if (want_to_show_info.begin_time >= seek_bar_start_time) {
					VtapInfo mAddVtapInfo = new VtapInfo();
					mAddVtapInfo.begin_time = want_to_show_info.begin_time;
					mAddVtapInfo.duration = want_to_show_info.duration;
					show_vtap_info.add(mAddVtapInfo);
				} else if (want_to_show_info.begin_time
						+ want_to_show_info.duration >= seek_bar_start_time) {
					// 在界面上可显示时间段前几秒开始的录像
					VtapInfo mAddVtapInfo = new VtapInfo();
					// Example: for a window starting at 10:00, a segment from 09:50 lasting 1200
					// seconds becomes 10:00 lasting 600. Segments that ended before the window are
					// dropped.
					mAddVtapInfo.begin_time = seek_bar_start_time;
					mAddVtapInfo.duration = want_to_show_info.duration
							- (seek_bar_start_time - want_to_show_info.begin_time);
					show_vtap_info.add(mAddVtapInfo);
				}
			}
		}
		// After drawing, the thumb is reset through setSeekProgress(0). Zero never exceeds the
		// window end, so no second rebuild follows, and the SeekBar clamps the negative delta to
		// 0.
		drawSeekProgressBg(show_vtap_info);
		setSeekProgress(0);
	}

	/**
	 * 设定进度条的进度
	 * 
	 * @param progress
	 */
	private void setSeekProgress(int progress) {
		// A time past the window moves the window to the two-hour slot that holds it, which
		// redraws the background before the position is set.
		if (progress > seek_bar_time_end) {
			initSeekBar(getNearestTime(progress, 0));
		}
		int delta = progress - seek_bar_time_start;
		// Each progress step is 10 seconds: 1,800 seconds into the window gives 180.
		seekbar_progress.setProgress(delta / 10);
	}

	/**
	 * 绘制进度条背景
	 * 
	 * @param show_vtap_info
	 *            可显示的数据
	 */
	private void drawSeekProgressBg(List<VtapInfo> show_vtap_info) {
		// Renders the track into a bitmap of the seek bar's size and installs it as the progress
		// drawable: a gray bar reaching 2 dp above and below the middle, plus a cyan bar for each
		// segment. The seek bar must already be laid out, because Bitmap.createBitmap rejects a
		// zero width or height.
		int cavansHeight = seekbar_progress.getHeight();
		int cavansWight = seekbar_progress.getWidth();
		float mScaleVal = ((float) cavansWight)
				/ ((float) seekbar_progress.getMax());

		Bitmap b = Bitmap.createBitmap(cavansWight, cavansHeight,
				Bitmap.Config.ARGB_8888);
		Canvas cavans = new Canvas(b);

		int red_wight = MyUtils.dip2px(this, 2);
		Paint mPaint1 = new Paint();
		mPaint1.setColor(Color.rgb(201, 201, 201));
		int bar_start_y = cavansHeight / 2;
		int bar_end_y = cavansHeight / 2;
		cavans.drawRect(0.0f, (float) (bar_start_y - red_wight), cavansWight,
				(float) (bar_end_y + red_wight), mPaint1);
		if (show_vtap_info == null) {
			return;
		}

		mPaint1.setColor(Color.rgb(81, 196, 212));
		for (int i = 0; i < show_vtap_info.size(); i++) {
			VtapInfo item = show_vtap_info.get(i);
			if (item == null || item.begin_time < seek_bar_time_start) {
				continue;
			}
			// x = seconds into the window / seconds per step * pixels per step. Example: width 720
			// px, max 720, and a segment starting 600 s into the window and lasting 600 s give
			// start 60 px and end 120 px.
			float start_x = (float) (item.begin_time - seek_bar_time_start)
					/ (SEEK_BAR_TIME_AXIS / seekbar_progress.getMax())
					* mScaleVal;
			float end_x = (float) item.duration
					/ (SEEK_BAR_TIME_AXIS / seekbar_progress.getMax())
					* mScaleVal + start_x;
			cavans.drawRect(start_x, (float) (bar_start_y - red_wight), end_x,
					(float) (bar_end_y + red_wight), mPaint1);
		}

		// Any non-null list, even an empty one, enables dragging; only a null list returns early
		// and leaves the bar as it was.
		seekbar_progress.setEnabled(true);
		BitmapDrawable bar = new BitmapDrawable(b);
		seekbar_progress.setProgressDrawable(bar);
	}

	/**
	 * Each slot button moves the window to its two-hour slot of the chosen day, starts playback at
	 * the slot start and updates the start and end labels.
	 */
	public void onClickTimePicker0() {
		initSeekBar(TimeZero + 0);
		CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
		setVtapTimeLabels(seek_bar_time_start);
	}

	public void onClickTimePicker2() {
		initSeekBar(TimeZero + 2 * 3600);
		CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
		setVtapTimeLabels(seek_bar_time_start);
	}

	public void onClickTimePicker4() {
		initSeekBar(TimeZero + 4 * 3600);
		CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
		setVtapTimeLabels(seek_bar_time_start);
	}

	public void onClickTimePicker6() {
		initSeekBar(TimeZero + 6 * 3600);
		CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
		setVtapTimeLabels(seek_bar_time_start);
	}

	public void onClickTimePicker8() {
		initSeekBar(TimeZero + 8 * 3600);
		CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
		setVtapTimeLabels(seek_bar_time_start);
	}

	public void onClickTimePicker10() {
		initSeekBar(TimeZero + 10 * 3600);
		CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
		setVtapTimeLabels(seek_bar_time_start);
	}

	public void onClickTimePicker12() {
		initSeekBar(TimeZero + 12 * 3600);
		CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
		setVtapTimeLabels(seek_bar_time_start);
	}

	public void onClickTimePicker14() {
		initSeekBar(TimeZero + 14 * 3600);
		CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
		setVtapTimeLabels(seek_bar_time_start);
	}

	public void onClickTimePicker16() {
		initSeekBar(TimeZero + 16 * 3600);
		CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
		setVtapTimeLabels(seek_bar_time_start);
	}

	public void onClickTimePicker18() {
		initSeekBar(TimeZero + 18 * 3600);
		CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
		setVtapTimeLabels(seek_bar_time_start);
	}

	public void onClickTimePicker20() {
		initSeekBar(TimeZero + 20 * 3600);
		CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
		setVtapTimeLabels(seek_bar_time_start);
	}

	public void onClickTimePicker22() {
		initSeekBar(TimeZero + 22 * 3600);
		CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
		setVtapTimeLabels(seek_bar_time_start);
	}

	
	@SuppressLint("DefaultLocale")
	private void showVideo() {
		VtapPicture pic = CLib.ClVtapGetPicture(slave_handle);
		if (pic == null) {
			return;
		}
		
		jpgdata = pic.pic;
		if (jpgdata == null) {
			return;
		}
		
		play_time = pic.pic_time;
		if (vtap_info != null && vtap_info.length > 0) {
			VtapInfo last_vtap_info = vtap_info[vtap_info.length - 1];
			if (last_vtap_info == null) {
				return;
			}
			// The recorded span runs from the first entry's begin to the last entry's end, so this
			// check relies on the list being in time order.
			if (play_time < vtap_info[0].begin_time
					|| play_time > last_vtap_info.begin_time + last_vtap_info.duration) {
				return;
			}
		}

		// The thumb follows playback only within the chosen day and while the user is not
		// dragging.
		if (play_time < TimeTwentyFour && !SeekTrackingTouch) {
			setSeekProgress(play_time);
			if (text_laoding.getVisibility() == View.VISIBLE) {
				text_laoding.setVisibility(View.GONE);
			}
		}
		setVtapTimeLabels(play_time);
		
		text_video_time.setText(sdf.format(new Date((long) play_time * 1000)));

		// Only one decoded frame is kept: the previous one is recycled once the next is decoded and
		// shown, and bitmap_backup tracks the frame currently shown.
		bitmap = BitmapFactory.decodeByteArray(jpgdata, 0, jpgdata.length);
		if (bitmap != null) {
			cameraView.setImageBitmap(bitmap);
			if ((bitmap_backup != null) && (!bitmap_backup.isRecycled())) {
				bitmap_backup.recycle();
			}
			bitmap_backup = bitmap;
		}
	}

	/**
	 * Shows the frame and, on the first picture only, starts a runnable that sends a message with
	 * event 0 and obj_handle 0 every second, which TimerHandler turns into showStat. The runnable
	 * is never recreated, so the tick keeps running across camera switches until onDestroy removes
	 * it.
	 */
	private void ve_get_picture() {
		showVideo();
		if (runnable == null) {
			runnable = new Runnable() {
				public void run() {
					// Posting itself again first makes the task repeat every second.
					TimerHandler.postDelayed(runnable, 1000);
					Message msg = TimerHandler.obtainMessage();
					Bundle Datas = new Bundle();
					Datas.putInt("event", 0);
					Datas.putInt("obj_handle", 0);
					Datas.putInt("callback_handle", 0);
					msg.setData(Datas);
					TimerHandler.sendMessage(msg);
				}
			};
			TimerHandler.postDelayed(runnable, 1000);
		}
	}

	private void ve_get_sound() {
		// The first sound event creates and starts a player for the current camera; later events
		// reuse it until stopPlayVideo clears it.
		if (audio_player == null) {
			audio_player = AudioPlayer.getInstance();
			audio_player.startPlaying(slave_handle);
		}
	}
	
	/**
	 * Formats bits per second with one truncated decimal: 1,234,567 gives "1.2 Mbps", 2,599 gives
	 * "2.5 Kbps", and 999 gives "999 bps".
	 */
	private String formatBitrate(int bitrate)
	{
		String str;
		if (bitrate >= 1000000) {
			str = String.format("%d.%d Mbps", bitrate/1000000, (bitrate%1000000)/100000);
		}
		else if (bitrate >= 1000)
		{
			str = String.format("%d.%d Kbps", bitrate/1000, (bitrate%1000)/100);
		}
		else
		{
			str = String.format("%d bps", bitrate);
		}
		
		return str;
	}

	/**
	 * Only event 0 with obj_handle 0, as sent by the tick runnable, triggers showStat. Returning
	 * false lets the Handler's own handleMessage run as well.
	 */
	private Handler TimerHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			Bundle infos = msg.getData();
			int event = infos.getInt("event");
			int obj_handle = infos.getInt("obj_handle");

			switch (event) {
			case 0:
				if (obj_handle == 0) {
					showStat();
				}
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * Refreshes video_info and the stat labels on each tick; a null stat skips the whole update,
	 * including video_info. The viewer count shows at least 1, and over TCP the four labels switch
	 * to the TCP color.
	 */
	private void showStat() {
		VideoStat info = CLib.ClVideoGetStat(slave_handle);
		if (info == null) {
			return;
		}
		video_info = CLib.ClVideoGetInfo(slave_handle, PlugTimer.getZone());
		text_video_speed.setText(formatBitrate(info.bitrate));
		text_video_fps.setText(info.fps + " FPS");
		int client_count = info.client_count;
		if (client_count <= 0) {
			client_count = 1;
		}
		text_video_people.setText("" + client_count);
		text_video_quality.setText(String.format("%dx%d", info.width,
				info.height));
		if(info.is_tcp){
			colorUtils.SetTextColor(text_video_speed, R.color.video_quality_tcp);
			colorUtils.SetTextColor(text_video_fps, R.color.video_quality_tcp);
			colorUtils.SetTextColor(text_video_people, R.color.video_quality_tcp);
			colorUtils.SetTextColor(text_video_quality, R.color.video_quality_tcp);
		}
	}

	/**
	 * Labels the two-hour slot holding time in device local time: 13:45 gives 12:00 to 14:00, and
	 * 22:30 gives 22:00 to 00:00 because the end wraps modulo 24.
	 */
	private void setVtapTimeLabels(int time){
		//times in seconds
		int startSeconds = time;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis((long)startSeconds*1000);
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY) / 2 * 2;
		int minute = 0;
		String startTimeStr = String.format("%02d:%02d", hourOfDay, minute);
		startLabel.setText(startTimeStr);
		String endTimeStr = String.format("%02d:%02d", (hourOfDay + 2) % 24, minute);
		endLabel.setText(endTimeStr);
	}
	
	// 添加或更新当前窗体数据
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		// A failed or empty list shows a message in the overlay. A non-empty list opens the window
		// that holds the end of the last segment, starts playback at the window start and enables
		// the slot buttons.
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
		case CLib.VE_VTAP_GET_LIST_FAILED:
			text_laoding.setText(getString(R.string.get_record_failed));
			text_laoding.setVisibility(View.VISIBLE);
			break;
		case CLib.VE_VTAP_GET_LIST_OK:
			System.out.println("VE_VTAP_GET_LIST_OK");
			vtap_info = CLib.ClGetVtapListData(slave_handle);
			if (vtap_info == null || vtap_info.length <= 0) {
				text_laoding.setText(getString(R.string.vedio_no_record));
				text_laoding.setVisibility(View.VISIBLE);
			} else {
				// last_end_time starts as the last segment's begin, and getNearestTime adds the
				// duration so the window holds the segment's end. Example: a last segment
				// beginning at 14:30 and lasting 3600 s ends at 15:30, so the window is 14:00 to
				// 16:00.
				int last_end_time = vtap_info[vtap_info.length - 1].begin_time;
				int last_duration = vtap_info[vtap_info.length - 1].duration;
				last_end_time = getNearestTime(last_end_time, last_duration);
				initSeekBar(last_end_time);
				CLib.ClVtapStart(slave_handle, seek_bar_time_start, 2);
				setVtapTimeLabels(seek_bar_time_start);
				initTimePicker();
				for (VtapInfo item : vtap_info) {
					System.out.println(item.begin_time + ", "
							+ sdf.format(new Date((long) item.begin_time * 1000)));
				}
			}
			break;
		case CLib.VE_VTAP_CHECK_ERR:
			// On a check error, playback is retried 60 seconds after the last frame time.
			play_time += 60;
			CLib.ClVtapStart(slave_handle, play_time, 2);
			break;
		case CLib.VE_GET_SOUND:
			ve_get_sound();
			break;
		case CLib.VE_GET_PICTURE:
			ve_get_picture();
			break;
		default:
			break;
		}
	}
}
