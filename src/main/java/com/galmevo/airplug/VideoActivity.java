/*
 * Shows a live camera stream for one device handle and lays out the controls for it: PTZ motion,
 * quality presets, custom resolution and frame rate, recording, mute, push-to-talk, color scenes
 * and PTZ roll speed. onCreate resolves slave_handle and dev. initViews looks up video_obj and
 * shows only the buttons that camera supports. onStart asks CLib to start the stream and onStop
 * stops it. Library events arrive in CallbackHandler: each VE_GET_PICTURE pulls the newest JPEG
 * into jpgdata and onto cameraView, and the first one also starts a one-second loop through
 * TimerHandler that refreshes video_info and the statistics text. Most actions first check
 * video_info.has_establish, and jpgdata is shared by capture and by saveLastImg, which stores a
 * still per camera that initViews shows before the stream arrives.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.PlugTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.clib.VideoInfo;
import com.ixnezo.clib.VideoParam;
import com.ixnezo.clib.VideoSaturation;
import com.ixnezo.clib.VideoStat;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AudioPlayer;
import com.ixnezo.utils.AudioRecorder;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.LocationUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MediaScanner;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * State is shared across the event handlers through fields. slave_handle picks the camera for
 * every CLib call, and video_info decides whether controls may act. Each popup panel is opened and
 * closed by paired show and hidden methods, and the hidden methods also close that panel's child
 * panels.
 */
@SuppressLint("DefaultLocale")
public class VideoActivity extends BaseActivity
{
	// 文本
	private TextView text_date_time;						// 日期时间
	private TextView text_video_title;						// 标题
	private TextView text_video_speed;						// 实时网速
	private TextView text_video_quality;					// 视频质量
	private TextView text_video_fps;							// 帧率
	private TextView text_video_people;						// 人数
	private TextView Text_vide_current_quality;		// 当前画质
	private TextView text_speek_btn;							// 对讲按钮文字
	private TextView text_laoding;								// 加载提示
	private TextView Text_video_record;						// 录像状态
	private TextView text_mute;									// 静音
	private TextView TextView_page_video_scene_diy_brightness,
			TextView_page_video_scene_diy_contrast, TextView_page_video_scene_diy_compensate,
			TextView_page_video_scene_diy_saturation;

	// 按钮
	private LinearLayout layout_video_record;// 开始录像按钮
	private LinearLayout layou_switch, LinearLayout_page_video_advanced;// 切换设备按钮
	private LinearLayout layout_mute;// 是否静音
	private RelativeLayout layout_speek;// 说话状态按钮
	private LinearLayout layout_voice;// 开启语音按钮
	private Button layout_capture;// 视频抓拍按钮
	private Button layout_flip;// 翻转按钮
	private LinearLayout layout_ptz, layout_quality, layout_eqcontrol;// PTZ云台，视频画质，设备联动按钮
	private LinearLayout layout_quality_panel;// 画质选项面板
	private LinearLayout layout_diy_resolution_panel;// 自定义分辨率面板
	private RelativeLayout layout_diy_fps_panel;// 自定义帧率面板
	private Button btn_quality_diy, btn_quality_720P;// 最右侧画质DIY 与720P按钮
	private Button btn_quality_hd, btn_quality_sd, btn_quality_ld;// 最右侧画质HD 标清 流畅按钮
	private Button btn_diy_resolution_320_240, btn_diy_resolution_640_480,
			btn_diy_resolution_1280_720;// 自定义分辨率
	private Button btn_diy_fps_5, btn_diy_fps_10, btn_diy_fps_15, btn_diy_fps_20,
			btn_diy_fps_25, btn_diy_fps_30;// 自定义帧率
	private Button button_page_video_cancel;
	private Button Button_page_video_ptz_speed, Button_page_video_scene;

	// 面板
	private RelativeLayout layout_cloud_left, layout_cloud_right, // 云台滑动层
			layout_cloud_up, layout_cloud_down, layout_info_panel,// 云台左中右下层，信息层
			RelativeLayout_video_ptz_speed_control;

	private RelativeLayout layout_controls_panel, LinearLayout_video_diy_panel;// 最上面一层整个控制面板，背景层
	private LinearLayout LinearLayout_video_advanced_set_panel, LinearLayout_video_scene_set_panel;
	private View view_info;// 时间去面板
	private LinearLayout camera_content;// 摄像机背景层

	// 其他
	private ImageView cameraView;// 摄像机显示层
	/**
	 * Starts as the device found by getDevInfo. For a type 1 camera, initViews replaces it with
	 * that camera's own dev_info, so the title follows the camera shown.
	 */
	private DevInfo dev;// 将要打开的设备
	/**
	 * Null until showRecord first runs, then replaced on each one-second tick. Its has_establish
	 * flag is the gate nearly every button checks before acting.
	 */
	private VideoInfo video_info;// 视频信息

	/**
	 * Set by initViews from slave_handle. Type 2 is handled as a JPEG source with fewer controls,
	 * and type 1 is cast to Slave to read its feature flags.
	 */
	private Obj video_obj;// 摄像机对象

	/**
	 * Local 180 degree rotation toggle; showVideo only uses it when support_camera_flip is false.
	 */
	private boolean flip = false;
	/**
	 * Reset to false by each initViews and set from Slave.has_video_flip for type 1 cameras; when
	 * true, flipping is left to the device.
	 */
	private boolean support_camera_flip = false;

	/**
	 * set_width and set_height hold the custom resolution chosen on the resolution buttons. Both
	 * stay 0 until one is picked, so the frame rate buttons send nothing before that.
	 */
	private int slave_handle, set_width, set_height;// 摄像机handle，视频宽高

	private ListView list_control;// 联动列表
	private SoundUtls soundUtls;// 声音震动播放
	private AudioPlayer audio_player = null;// 音频播放
	/**
	 * Created on the first picture event and reposted every second by itself; onDestroy removes it
	 * from TimerHandler.
	 */
	private Runnable runnable = null;
	private AudioRecorder audio_recorder = null;
	/**
	 * Together with isShowCloud this drives the three-way tap toggle in onClickImage.
	 */
	private boolean isShowControls;// 是否显示控制面板
	private boolean isShowCloud;// 是否显示云台

	private SimpleDateFormat DATE_FORMAT_PART = new SimpleDateFormat("HH:mm", Locale.getDefault());

	/**
	 * Filled by getCalendar and onClickCapture; the date parts are padded to two digits there.
	 */
	private String fName, fDate, fMonth, fDay;
	private int cYear, cMonth, cDay;
	/**
	 * Other online cameras the switch button can move to. It is cleared and rebuilt by
	 * InitCameraHandles on every initViews, and the current slave_handle is never added.
	 */
	private List<Obj> CameraHandles = new ArrayList<Obj>();

	/**
	 * Runs on the main thread, so the view updates in showRecord and showStat are made from here
	 * rather than from the runnable.
	 */
	private Handler TimerHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only the tick built in ve_get_picture sends event 0 and obj_handle 0 to this private
			// handler; any other message does nothing.
			Bundle b = msg.getData();/* 取得从其他线程传递过来的数据 */
			int event = b.getInt("event");
			int obj = b.getInt("obj_handle");
			// showRecord runs first because showStat reads the video_info it has just refreshed.
			if (event == 0 && obj == 0) {
				showRecord();
				showStat();
			}

			return false;
		}
	});

	/**
	 * Rebuilt in initViews and fed by onTouchImage; its flings go to MyOnGestureListener.
	 */
	private GestureDetector detector;

	/**
	 * Wires the screen in order: the device and handle are resolved, the layout is set, the image
	 * view is inserted, and only then initViews can read the bound views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);

		// The click sound played in baseViewOnClickListerCallBack comes from this pool, with sound
		// and vibration switched by the saved settings.
		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		Bundle bundle = getIntent().getExtras();
		
		// The handle from the extras is kept only long enough for getDevInfo to find the device.
		if (bundle != null)
		{
			slave_handle = bundle.getInt("handle", 0);
		}

		dev = getDevInfo();
		System.out.println("-----create dev:" + dev);
		// slave_handle is replaced by the handle DevInfo derives from dev, and every later CLib
		// call uses this value.
		slave_handle = DevInfo.getSlavehandle1FromDev(dev);
		// camera_content, used just below, is assigned in initSubView, so it has to be bound by
		// the time this call returns.
		setContentView(R.layout.page_video);

		// 全屏显示并保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setTitleVisibility(false);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// Frames are drawn into this ImageView made in code. It replaces whatever camera_content
		// held and fills it.
		cameraView = new ImageView(this);
	
		// 绑定图像显示
		camera_content.removeAllViews();
		camera_content.addView(cameraView, lp);
		initViews();

		// A shared recorder instance; onTouchSpeek starts and stops it per press.
		audio_recorder = AudioRecorder.getInstance();

		// This reads video_obj, so it must run after initViews has set it. It runs here and again
		// after each camera switch.
		checkHasColorAndRollSpeedCtrl(slave_handle);
	}

	/**
	 * The stream starts here and stops in onStop, so leaving and returning to the screen restarts
	 * it.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		// The same handle is passed for both arguments.
		CLib.ClVideoStart(slave_handle, slave_handle);
		showRecord();// 显示录像按钮文字
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Stops the stream and drops the player, so the next VE_GET_SOUND event in ve_get_sound
	 * creates and starts a new one.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		CLib.ClVideoStop(slave_handle);

		if (audio_player != null)
		{
			audio_player.stopPlaying();
			audio_player = null;
		}
	}

	/**
	 * The last frame is written out before the bitmaps are released, so initViews can show it next
	 * time.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		saveLastImg();
		
		// Both the decoded frame and the shown frame are recycled, since the rotated path keeps
		// them as separate bitmaps.
		if (bitmap != null && !bitmap.isRecycled())
		{
			bitmap.recycle();
			bitmap = null;
		}
		if (bitmap_backup != null && !bitmap_backup.isRecycled())
		{
			bitmap_backup.recycle();
			bitmap_backup = null;
		}

		// Removes the pending post of the one-second loop so it stops posting after the activity
		// is gone.
		if (runnable != null || TimerHandler != null)
			TimerHandler.removeCallbacks(runnable);
	}

	/**
	 * Binds every view used later and registers which controls report raw touches and which report
	 * clicks.
	 */
	@Override
	protected void initSubView()
	{
		super.initSubView();

		camera_content = (LinearLayout) findViewById(R.id.LinearLayout_page_video_camera_content);
		// 控制面板
		layout_controls_panel = (RelativeLayout) findViewById(R.id.RelativeLayout_video_camera_controls);
		layout_info_panel = (RelativeLayout) findViewById(R.id.RelativeLayout_page_video_info_panel);

		// 控制面板下边的各个按钮
		layout_quality = (LinearLayout) findViewById(R.id.LinearLayout_page_video_quality);// 视频画质按钮
		layout_capture = (Button) findViewById(R.id.button_page_video_capture);// 截取图片按钮
		layout_ptz = (LinearLayout) findViewById(R.id.LinearLayout_page_video_ptz);// 显示云台按钮
		layout_flip = (Button) findViewById(R.id.button_page_video_flip);// 翻转图像按钮
		text_video_title = (TextView) findViewById(R.id.TextView_page_video_title);// 设备名称
		text_video_speed = (TextView) findViewById(R.id.TextView_page_video_speed);// 网速
		text_video_quality = (TextView) findViewById(R.id.TextView_page_video_quality);// 分辨率
		text_video_fps = (TextView) findViewById(R.id.TextView_page_video_fps);// 帧率
		text_video_people = (TextView) findViewById(R.id.TextView_page_video_people);// 观看人数
		text_date_time = (TextView) findViewById(R.id.TextView_page_video_date_time);// 时间显示

		// 云台按钮
		layout_cloud_left = (RelativeLayout) findViewById(R.id.RelativeLayout_page_video_cloud_left);
		layout_cloud_right = (RelativeLayout) findViewById(R.id.RelativeLayout_page_video_cloud_right);
		layout_cloud_up = (RelativeLayout) findViewById(R.id.RelativeLayout_page_video_cloud_up);
		layout_cloud_down = (RelativeLayout) findViewById(R.id.RelativeLayout_page_video_cloud_down);

		layout_quality_panel = (LinearLayout) findViewById(R.id.LinearLayout_video_camera_quality_panel);// 画质按钮面板

		layout_eqcontrol = (LinearLayout) findViewById(R.id.LinearLayout_page_video_eqcontrol);// 设备联动按钮

		layout_video_record = (LinearLayout) findViewById(R.id.LinearLayout_page_video_record);// 视频录制按钮
		layout_mute = (LinearLayout) findViewById(R.id.LinearLayout_page_video_mute);// 静音按钮
		layout_voice = (LinearLayout) findViewById(R.id.LinearLayout_page_video_voice);// 对讲按钮
		Text_video_record = (TextView) findViewById(R.id.TextView_page_video_record);// 主页面录像按钮
		// 画质按钮
		btn_quality_diy = (Button) findViewById(R.id.Button_page_video_quality_diy);
		btn_quality_720P = (Button) findViewById(R.id.Button_page_video_quality_720P);
		btn_quality_hd = (Button) findViewById(R.id.Button_page_video_quality_hd);
		btn_quality_sd = (Button) findViewById(R.id.Button_page_video_quality_sd);
		btn_quality_ld = (Button) findViewById(R.id.Button_page_video_quality_ld);
		// 信息
		view_info = findViewById(R.id.TableLayout_page_video_info);
		// 联动列表
		list_control = (ListView) findViewById(R.id.list_eq_control);
		// 自定义分辨率 帧率 面板
		layout_diy_resolution_panel = (LinearLayout) findViewById(R.id.LinearLayout_video_camera_quality_diy_resolution_panel);
		layout_diy_fps_panel = (RelativeLayout) findViewById(R.id.RelativeLayout_video_camera_quality_diy_fps_panel);
		Text_vide_current_quality = (TextView) findViewById(R.id.TextView_page_video_current_quality);
		layou_switch = (LinearLayout) findViewById(R.id.LinearLayout_page_video_switch);

		layout_speek = (RelativeLayout) findViewById(R.id.RelativeLayout_page_video_record);
		text_speek_btn = (TextView) findViewById(R.id.TextView_page_video_voice);
		text_mute = (TextView) findViewById(R.id.TextView_page_video_mute);
		
		text_laoding = (TextView) findViewById(R.id.TextView_page_video_laoding);

		btn_diy_resolution_320_240 = (Button) findViewById(R.id.Button_page_video_quality_diy_resolution_320_240);
		btn_diy_resolution_640_480 = (Button) findViewById(R.id.Button_page_video_quality_diy_resolution_640_480);
		btn_diy_resolution_1280_720 = (Button) findViewById(R.id.Button_page_video_quality_diy_resolution_1280_720);

		btn_diy_fps_5 = (Button) findViewById(R.id.Button_page_video_quality_diy_fps_5);
		btn_diy_fps_10 = (Button) findViewById(R.id.Button_page_video_quality_diy_fps_10);
		btn_diy_fps_15 = (Button) findViewById(R.id.Button_page_video_quality_diy_fps_15);
		btn_diy_fps_20 = (Button) findViewById(R.id.Button_page_video_quality_diy_fps_20);
		btn_diy_fps_25 = (Button) findViewById(R.id.Button_page_video_quality_diy_fps_25);
		btn_diy_fps_30 = (Button) findViewById(R.id.Button_page_video_quality_diy_fps_30);

		LinearLayout_page_video_advanced = (LinearLayout) findViewById(R.id.LinearLayout_page_video_advanced);

		LinearLayout_video_advanced_set_panel = (LinearLayout) findViewById(R.id.LinearLayout_video_advanced_set_panel);
		LinearLayout_video_scene_set_panel = (LinearLayout) findViewById(R.id.LinearLayout_video_scene_set_panel);
		LinearLayout_video_diy_panel = (RelativeLayout) findViewById(R.id.LinearLayout_video_diy_panel);
		Button_page_video_ok = (Button) findViewById(R.id.Button_page_video_ok);
		button_page_video_cancel = (Button) findViewById(R.id.Button_page_video_cancel);

		RelativeLayout_video_ptz_speed_control = (RelativeLayout) findViewById(R.id.RelativeLayout_video_ptz_speed_control); 
		Button_page_video_scene = (Button) findViewById(R.id.Button_page_video_scene);
		Button_page_video_ptz_speed = (Button) findViewById(R.id.Button_page_video_ptz_speed);
		seekBarPtzSpeed = (SeekBar) findViewById(R.id.seekerbar_ptz_speed_control);
		seekBarBrightness = (SeekBar) findViewById(R.id.seekerbar_brightness);
		seekBarCompensate = (SeekBar) findViewById(R.id.seekerbar_compensate);
		seekBarContrast = (SeekBar) findViewById(R.id.seekerbar_contrast);
		seekBarSaturation = (SeekBar) findViewById(R.id.seekerbar_saturation);
		TextView_page_video_scene_diy_compensate = (TextView) findViewById(R.id.TextView_page_video_scene_diy_compensate);
		TextView_page_video_scene_diy_brightness = (TextView) findViewById(R.id.TextView_page_video_scene_diy_brightness);
		TextView_page_video_scene_diy_saturation = (TextView) findViewById(R.id.TextView_page_video_scene_diy_saturation);
		TextView_page_video_scene_diy_contrast = (TextView) findViewById(R.id.TextView_page_video_scene_diy_contrast);
		

		View LinearLayout_page_video_back = findViewById(R.id.LinearLayout_page_video_back);
		View Button_page_video_ptzspeed_set_ok = findViewById(R.id.Button_page_video_ptzspeed_set_ok);
		View Button_page_video_scene_diy = findViewById(R.id.Button_page_video_scene_diy);
		View Button_page_video_scene_indoor = findViewById(R.id.Button_page_video_scene_indoor);
		View Button_page_video_scene_outdoor = findViewById(R.id.Button_page_video_scene_outdoor);
		
		// The custom color button is hidden from the start; its click handler below stays
		// registered, but onClickSceneDiy is not reached through it while it is hidden.
		Button_page_video_scene_diy.setVisibility(View.GONE);

		// Touch handlers are used where press and release both matter: the PTZ arrows roll while
		// held, talk records while held, and the resolution buttons keep a manual pressed state.
		setSubViewOnTouchListener(camera_content);
		setSubViewOnTouchListener(layout_cloud_left);
		setSubViewOnTouchListener(layout_cloud_down);
		setSubViewOnTouchListener(layout_cloud_right);
		setSubViewOnTouchListener(layout_cloud_up);
		setSubViewOnTouchListener(layout_speek);
		setSubViewOnTouchListener(btn_diy_resolution_320_240);
		setSubViewOnTouchListener(btn_diy_resolution_640_480);
		setSubViewOnTouchListener(btn_diy_resolution_1280_720);

		// The video area gets both a touch listener, which feeds flings to the gesture detector,
		// and a click listener, which toggles the panels.
		setSubViewOnClickListener(camera_content);
		setSubViewOnClickListener(LinearLayout_page_video_back);
		setSubViewOnClickListener(layout_quality);
		setSubViewOnClickListener(layout_capture);
		setSubViewOnClickListener(layout_ptz);
		setSubViewOnClickListener(layout_flip);
		setSubViewOnClickListener(layout_eqcontrol);
		setSubViewOnClickListener(layout_video_record);
		setSubViewOnClickListener(layout_mute);
		setSubViewOnClickListener(layout_voice);
		setSubViewOnClickListener(btn_quality_diy);
		setSubViewOnClickListener(btn_quality_720P);
		setSubViewOnClickListener(btn_quality_hd);
		setSubViewOnClickListener(btn_quality_sd);
		setSubViewOnClickListener(btn_quality_ld);
		setSubViewOnClickListener(btn_diy_fps_5);
		setSubViewOnClickListener(btn_diy_fps_10);
		setSubViewOnClickListener(btn_diy_fps_15);
		setSubViewOnClickListener(btn_diy_fps_20);
		setSubViewOnClickListener(btn_diy_fps_25);
		setSubViewOnClickListener(btn_diy_fps_30);
		setSubViewOnClickListener(layou_switch);
		setSubViewOnClickListener(LinearLayout_page_video_advanced);
		setSubViewOnClickListener(Button_page_video_ptz_speed);
		setSubViewOnClickListener(Button_page_video_ptzspeed_set_ok);
		
		setSubViewOnClickListener(Button_page_video_scene);
		setSubViewOnClickListener(Button_page_video_scene_diy);
		setSubViewOnClickListener(Button_page_video_scene_indoor);
		setSubViewOnClickListener(Button_page_video_scene_outdoor);
		
		setSubViewOnClickListener(Button_page_video_ok);
		setSubViewOnClickListener(button_page_video_cancel);
	}

	/**
	 * Routes raw touch events by view id to the press-and-hold handlers; ids not listed are
	 * ignored.
	 */
	@Override
	protected void baseOnTouchListenerCallBack( View view, MotionEvent event )
	{
		super.baseOnTouchListenerCallBack(view, event);
		switch (view.getId())
		{
			case R.id.LinearLayout_page_video_camera_content:
				onTouchImage(view, event);
				break;
			case R.id.RelativeLayout_page_video_cloud_left:
				onTouchPtzLeft(view, event);
				break;
			case R.id.RelativeLayout_page_video_cloud_down:
				onTouchPtzDown(view, event);
				break;
			case R.id.RelativeLayout_page_video_cloud_right:
				onTouchPtzRight(view, event);
				break;
			case R.id.RelativeLayout_page_video_cloud_up:
				onTouchPtzUp(view, event);
				break;
			case R.id.RelativeLayout_page_video_record:
				onTouchSpeek(view, event);
				break;
			case R.id.Button_page_video_quality_diy_resolution_320_240:
				onTouchResolution_320_240(view, event);
				break;
			case R.id.Button_page_video_quality_diy_resolution_640_480:
				onTouchResolution_640_480(view, event);
				break;
			case R.id.Button_page_video_quality_diy_resolution_1280_720:
				onTouchResolution_1280_720(view, event);
				break;
		}
	}

	/**
	 * Routes clicks by view id. Several cases call setAllDisVisble first so only one popup stays
	 * open.
	 */
	@Override
	protected void baseViewOnClickListerCallBack( View view )
	{
		super.baseViewOnClickListerCallBack(view);
		int id = view.getId();
		
		// Every click plays the click sound except taps on the video itself and the back button.
		if ( R.id.LinearLayout_page_video_camera_content != id &&
				R.id.LinearLayout_page_video_back != id)
			soundUtls.playSound(1);
	
		switch (id)
		{
			case R.id.LinearLayout_page_video_camera_content:
				onClickImage(view);
				break;
			case R.id.LinearLayout_page_video_back:
				onClickBack();
				break;
			case R.id.LinearLayout_page_video_quality:
				onClickQualitySet();
				break;
			case R.id.button_page_video_capture:
				onClickCapture();
				break;
			case R.id.LinearLayout_page_video_ptz:
				// Passing null closes the talk button, quality panel, linkage list and advanced
				// panel before the PTZ arrows open.
				setAllDisVisble(null);
				onClickPTZ();
				break;
			case R.id.button_page_video_flip:
				onClickFlip();
				break;
			case R.id.LinearLayout_page_video_eqcontrol:
				setAllDisVisble(list_control);
				onClickEqcontrol();
				break;
			case R.id.LinearLayout_page_video_record:
				setAllDisVisble(null);
				onClickVideoRecord();
				break;
			case R.id.LinearLayout_page_video_mute:
				setAllDisVisble(null);
				onClickMute();
				break;
			case R.id.LinearLayout_page_video_voice:
				setAllDisVisble(null);
				onClickVoiceBtn();
				break;
			case R.id.Button_page_video_quality_diy:
				onClickQualityDiy();
				break;
			case R.id.Button_page_video_quality_720P:
				onClickQuality720P();
				break;
			case R.id.Button_page_video_quality_hd:
				onClickQualityHD();
				break;
			case R.id.Button_page_video_quality_sd:
				onClickQualitySD();
				break;
			case R.id.Button_page_video_quality_ld:
				onClickQualityLD();
				break;
			case R.id.Button_page_video_quality_diy_fps_5:
				onClickQualityDiyFps_5();
				break;
			case R.id.Button_page_video_quality_diy_fps_10:
				onClickQualityDiyFps_10();
				break;
			case R.id.Button_page_video_quality_diy_fps_15:
				onClickQualityDiyFps_15();
				break;
			case R.id.Button_page_video_quality_diy_fps_20:
				onClickQualityDiyFps_20();
				break;
			case R.id.Button_page_video_quality_diy_fps_25:
				onClickQualityDiyFps_25();
				break;
			case R.id.Button_page_video_quality_diy_fps_30:
				onClickQualityDiyFps_30();
				break;
			case R.id.LinearLayout_page_video_switch:
				onClickSwitch();
				break;
			case R.id.LinearLayout_page_video_advanced:
				setAllDisVisble(LinearLayout_video_advanced_set_panel);
				onClickAdvanced();
				break;
			case R.id.Button_page_video_ptz_speed:
				onClickPtzSpeed();
				break;
			case R.id.Button_page_video_ptzspeed_set_ok:
				onClickptzSpeedSetOk();
				break;
			case R.id.Button_page_video_scene:
				onClickScene();
				break;
			case R.id.Button_page_video_scene_indoor:
				onClickSceneIndoor();
				break;
			case R.id.Button_page_video_scene_diy:
				onClickSceneDiy();
				break;
			case R.id.Button_page_video_scene_outdoor:
				onClickSceneOutdoor();
				break;
			case R.id.Button_page_video_ok:
				onClickColorSetOk();
				break;
			case R.id.Button_page_video_cancel:
				onClickColorSetCancel();
				break;
		}
	}

	/**
	 * The quality panel only opens once the stream is established; otherwise a no-image toast is
	 * shown.
	 */
	private void onClickQualitySet()
	{
		if (video_info != null && video_info.has_establish)
		{
			setAllDisVisble(layout_quality_panel);
			onClickQuality();
		}
		else
		{
			AlertToast.showAlert(this, getString(R.string.video_no_image));
		}
	}

	/**
	 * Saving on the first back press keeps the still in step with what was last shown; the event
	 * still goes to the base class, which handles the exit.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)
		{
			saveLastImg();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Rebuilds the screen for the current slave_handle. It runs from onCreate and after each
	 * camera switch, so every visibility it sets has to be set in both branches.
	 */
	private void initViews()
	{
		// 显示加载提示
		text_laoding.setVisibility(View.VISIBLE);
		
		// Phone users look the camera up through CLib directly, and other users through
		// UserManager.
		if (isPhoneUser)
		{
			video_obj = CLib.ObjLookupByHandle(slave_handle);
		}
		else
		{
			video_obj = UserManager.sharedUserManager()
					.findObjectByHandle(slave_handle);
		}

		// Panels are closed and flip support reset before the early return, so even a missing
		// camera leaves no stale state from the previous camera.
		HiddenControlPanel();
		HiddenCloudPanel();
		support_camera_flip = false;
		detector = new GestureDetector(this, new MyOnGestureListener());

		if (video_obj == null)
		{
			// With no camera object the title, switch button and cached still are all skipped, and
			// the loading text stays up.
			return;
		}
		// 判断当前视频类型
		if (video_obj.type == 2)
		{
			// jpeg的视频源
			layout_ptz.setVisibility(View.GONE);
			// For a JPEG source, record, mute, talk, custom and 720P controls are hidden and the
			// remaining three quality buttons get the MJPEG labels.
			layout_video_record.setVisibility(View.GONE);
			layout_mute.setVisibility(View.GONE);
			layout_voice.setVisibility(View.GONE);
			btn_quality_diy.setVisibility(View.GONE);
			btn_quality_720P.setVisibility(View.GONE);

			btn_quality_hd.setText(getString(R.string.video_quality_mjpeg_hd));
			btn_quality_sd.setText(getString(R.string.video_quality_mjpeg_general));
			btn_quality_ld.setText(getString(R.string.video_quality_mjpeg_intelligent));

		}
		else if (video_obj.type == 1)
		{
			// Type 1 cameras show record and PTZ only when the Slave flags say so.
			Slave slave = (Slave) video_obj;
			if (slave.has_video_flip)
				support_camera_flip = true;
			else
				support_camera_flip = false;

			if (slave.has_video_record)
			{
				layout_video_record.setVisibility(View.VISIBLE);
			}
			else
			{
				layout_video_record.setVisibility(View.GONE);
			}

			if (slave.has_ptz)
				layout_ptz.setVisibility(View.VISIBLE);
			else
				layout_ptz.setVisibility(View.GONE);

			// Mute and talk start hidden for every camera; showStat reveals them once video_info
			// reports audio or talk support.
			layout_mute.setVisibility(View.GONE);
			layout_voice.setVisibility(View.GONE);
			btn_quality_720P.setVisibility(View.VISIBLE);
			// The custom button is hidden even though it is relabelled below, so type 1 cameras
			// offer only the 720P, HD, SD and LD presets.
			btn_quality_diy.setVisibility(View.GONE);

			btn_quality_diy.setText(getString(R.string.video_quality_264_Diy));
			btn_quality_720P
					.setText(getString(R.string.video_quality_264_720P));
			btn_quality_hd.setText(getString(R.string.video_quality_264_HD));
			btn_quality_sd.setText(getString(R.string.video_quality_264_SD));
			btn_quality_ld.setText(getString(R.string.video_quality_264_LD));
			dev = slave.dev_info;
		}

		// HasAppliances returns false in every case, so the linkage button is always hidden here.
		if (HasAppliances())
			layout_eqcontrol.setVisibility(View.VISIBLE);
		else
			layout_eqcontrol.setVisibility(View.GONE);

		if (dev != null)
		{
			WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			text_video_title.setText(wudev.getDevListItemTitle(this, dev));
		}
		else
		{
			if (video_obj != null)
				text_video_title.setText(video_obj.name);
			else
				text_title.setText(WuDev.getWuDevName(slave_handle, isPhoneUser));
		}

		// The switch button appears only when another online camera was found.
		InitCameraHandles();
		if (CameraHandles.size() > 0)
			layou_switch.setVisibility(View.VISIBLE);
		else
			layou_switch.setVisibility(View.GONE);
		
		// A still saved earlier for this camera is shown at once, and the loading text is hidden,
		// until the first live frame replaces it.
		String fName = Slave.getLastImgPath(this, video_obj.handle, video_obj.sn);
		if ( fName != null && !fName.equals(""))
		{
			bitmapUtils.display(cameraView, fName);
			text_laoding.setVisibility(View.GONE);
		}
	}

	/**
	 * Phone users only see cameras of their own account; other users see cameras from the master
	 * device of every known user.
	 */
	private void InitCameraHandles()
	{
		CameraHandles.clear();
		if (isPhoneUser)
		{
			// UserManager is tried first and CLib.UserLookup is the fallback; a user with no
			// device array adds nothing.
			UserInfo usr = UserManager.sharedUserManager().findUserByHandle(slave_handle);
			if (usr == null)
				usr = CLib.UserLookup(slave_handle);
			
			if (usr != null && usr.dev != null)
				for (int i = 0; i < usr.dev.length; i++)
					addCamerHandlesByDev(usr.dev[i]);
		}
		else
		{
			// Its size check passes every time here, since the list was just cleared.
			addCameraHandlesByAllUsers();
		}

	}

	/**
	 * A device stores its objects in one array, with slaves in a block starting at idx_slave and
	 * USB cameras in a block starting at idx_usb_video. For example idx_slave 3 and num_slave 2
	 * reads objs[3] and objs[4].
	 */
	private void addCamerHandlesByDev( DevInfo dev )
	{
		if (dev != null)
		{
			for (int i = 0; i < dev.num_slave; i++)
			{
				// A slave is added only if it has video, its status is 2 and it is not the camera
				// already shown.
				Obj obj = dev.objs[dev.idx_slave + i];

				if (obj.has_video() && obj.status == 2
						&& slave_handle != obj.handle)
					CameraHandles.add(obj);
			}
			for (int i = 0; i < dev.num_usb_video; i++)
			{
				// USB cameras are added on status and handle alone, without the has_video test
				// used for slaves.
				Obj obj = dev.objs[dev.idx_usb_video + i];
				if (obj.status == 2 && slave_handle != obj.handle)
					CameraHandles.add(obj);
			}

		}
	}

	/**
	 * Walks every user held by UserManager and adds cameras from each master device; a null list
	 * adds nothing.
	 */
	private void addCameraHandlesByAllUsers()
	{
		if (CameraHandles.size() == 0)
		{
			ArrayList<UserInfo> list = UserManager.sharedUserManager()
					.getAllUserInfo();
			if (list == null)
				return;
			for (UserInfo userInfo : list)
			{
				if (userInfo != null)
				{
					DevInfo dev = userInfo.getMasterDeviceInfo();
					addCamerHandlesByDev(dev);
				}
			}
		}
	}

	/**
	 * 打开顶部控制层与底部视频时间显示层
	 */
	private void ShowControlPanel()
	{
		// Opens the top controls and the bottom info bar and shows the speed and frame text with
		// them.
		layout_controls_panel.setVisibility(View.VISIBLE);
		layout_info_panel.setVisibility(View.VISIBLE);
		isShowControls = true;
		HiddenSpeedTexts(false);
	}

	/**
	 * 隐藏顶部控制层与底部视频时间显示层
	 */
	private void HiddenControlPanel()
	{
		// Closes every popup that belongs to the controls: linkage list, quality and custom
		// panels, talk button, and the advanced, scene, custom color and roll speed panels.
		list_control.setVisibility(View.GONE);
		layout_controls_panel.setVisibility(View.GONE);
		layout_info_panel.setVisibility(View.GONE);
		layout_quality_panel.setVisibility(View.GONE);
		HiddenDiyQualityPanel();
		isShowControls = false;
		HiddenSpeedTexts(true);
		layout_speek.setVisibility(View.GONE);

		LinearLayout_video_diy_panel.setVisibility(View.GONE);
		LinearLayout_video_scene_set_panel.setVisibility(View.GONE);
		LinearLayout_video_advanced_set_panel.setVisibility(View.GONE);
		RelativeLayout_video_ptz_speed_control.setVisibility(View.GONE); 
	}

	/**
	 * Hides or shows the block holding speed, resolution, frame rate and viewer count.
	 */
	private void HiddenSpeedTexts( boolean hidden )
	{
		int flag = hidden ? View.GONE : View.VISIBLE;
		view_info.setVisibility(flag);
	}

	/**
	 * 打开云台控制按钮
	 */
	private void ShowCloudPanel()
	{
		// The arrows are shown alone, since onClickPTZ hides the control panel before calling
		// this.
		layout_cloud_left.setVisibility(View.VISIBLE);
		layout_cloud_right.setVisibility(View.VISIBLE);
		layout_cloud_up.setVisibility(View.VISIBLE);
		layout_cloud_down.setVisibility(View.VISIBLE);
		isShowCloud = true;
	}

	/**
	 * 隐藏云台控制按钮
	 */
	private void HiddenCloudPanel()
	{
		// Resets isShowCloud so the next tap on the video opens the controls instead.
		layout_cloud_left.setVisibility(View.GONE);
		layout_cloud_right.setVisibility(View.GONE);
		layout_cloud_up.setVisibility(View.GONE);
		layout_cloud_down.setVisibility(View.GONE);
		isShowCloud = false;
	}

	/**
	 * 隐藏自定义画质按钮
	 */
	private void HiddenDiyQualityPanel()
	{
		// Also clears the manual pressed state of the resolution buttons, so the next opening
		// starts with none selected.
		layout_diy_resolution_panel.setVisibility(View.GONE);
		layout_diy_fps_panel.setVisibility(View.GONE);
		btn_diy_resolution_320_240.setPressed(false);
		btn_diy_resolution_640_480.setPressed(false);
		btn_diy_resolution_1280_720.setPressed(false);
		// The quality panel is closed too, so closing the custom part always closes the whole
		// quality popup.
		layout_quality_panel.setVisibility(View.GONE);
	}

	/** 图片点击 */
	public void onClickImage( View view )
	{

		// A tap first closes the PTZ arrows if they are open, else closes the controls if open,
		// else opens them; each tap does only one of these.
		if (isShowCloud)
		{
			HiddenCloudPanel();
		}
		else if (isShowControls)
		{
			HiddenControlPanel();
		}
		else
		{
			ShowControlPanel();
		}

	}

	/** 图片滑动 */
	public boolean onTouchImage( View view, MotionEvent event )
	{
		// Returns whatever the detector reports; flings are handled in MyOnGestureListener.
		return detector.onTouchEvent(event);
	}

	/** 返回 */
	public void onClickBack()
	{
		// The still is saved before finish, while jpgdata and video_obj still refer to this
		// camera.
		saveLastImg();
		finish();
	}

	/** 视频画质 */
	public void onClickQuality()
	{
		// Toggles the quality panel; closing goes through HiddenDiyQualityPanel so the custom part
		// closes with it.
		if (layout_quality_panel.getVisibility() == View.VISIBLE)
		{
			HiddenDiyQualityPanel();
		}
		else
		{
			layout_quality_panel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取当前日期
	 */
	private String getCalendar()
	{
		// Builds the folder date as year, month and day. Month 3 and day 7 become "03" and "07",
		// so the year is followed by "0307".
		Calendar c = Calendar.getInstance();

		cYear = c.get(Calendar.YEAR); // 获取当前年份
		cMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
		cDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码

		// Calendar.MONTH counts from 0, which is why one was added above before padding.
		if (cMonth < 10)
			fMonth = "0" + cMonth;
		else
			fMonth = Integer.toString(cMonth);
		if (cDay < 10)
			fDay = "0" + cDay;
		else
			fDay = Integer.toString(cDay);
		fDate = cYear + fMonth + fDay;

		return fDate;
	}

	/** 视频抓拍 */
	public void onClickCapture()
	{
		// Saves the raw JPEG bytes of the last frame, so a locally rotated view is stored without
		// the rotation.
		if (video_info != null && video_info.has_establish)
		{
			// 先判断是否有SD卡
			FileUtils file = new FileUtils(VideoActivity.this);
			// Without an SD card the capture quietly does nothing.
			if (false == file.hasSD())
				return;
			// 设置要保存的名字
			fName = "cap" + System.currentTimeMillis() + ".jpg";
			// 设置文件的路径
			String path = "ihome/" + getCalendar();

			// Each capture gets its own name from the current milliseconds inside a folder per day
			// under ihome.
			file.createSDDir(path);
			path = path + "/" + fName;
			try
			{
				file.createSDFile(path);
				// A failed write ends here without the success toast or the media scan.
				file.WriteSDFile(path, jpgdata);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return;
			}

			MediaScanner mScanner = new MediaScanner(this);
			// Asks the media scanner to index the SD path so the image can be found by gallery
			// apps.
			mScanner.scanFile("file://" + file.getSDPATH(), "");

			AlertToast.showAlert(this, getString(R.string.video_cut_image_ok));

			// Closes the advanced panel and its children after the capture.
			hiddenAdcancedAndChildPanel();
		}
		else
		{
			AlertToast.showAlert(this, getString(R.string.video_no_image));
		}
	}

	/** 视频PTZ */
	public void onClickPTZ()
	{
		// Opens the PTZ arrows in place of the controls; a tap on the video then closes them.
		if (video_info != null && video_info.has_establish)
		{
			HiddenControlPanel();
			ShowCloudPanel();
		}
		else
		{
			AlertToast.showAlert(this, getString(R.string.video_no_image));
		}
	}

	/** 滑动左 */
	public boolean onTouchPtzLeft( View view, MotionEvent event )
	{
		// Each arrow sends a roll start on press and a roll stop on release or cancel.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{

			// Pressing starts a continuous roll and only ACTION_UP or ACTION_CANCEL stops it. The
			// horizontal codes are 1 left and 2 right, and the vertical codes are 3 up and 4 down.
			CLib.ClVideoPtzRollStart(slave_handle, 1, 0);
		}
		else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			CLib.ClVideoPtzRollStop(slave_handle);
		}
		// The return value is dropped by baseOnTouchListenerCallBack, which returns nothing.
		return false;
	}

	/** 滑动右 */
	public boolean onTouchPtzRight( View view, MotionEvent event )
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{

			CLib.ClVideoPtzRollStart(slave_handle, 2, 0);
		}
		else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			CLib.ClVideoPtzRollStop(slave_handle);
		}
		return false;
	}

	/** 滑动上 */
	public boolean onTouchPtzUp( View view, MotionEvent event )
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			CLib.ClVideoPtzRollStart(slave_handle, 0, 3);
		}
		else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			CLib.ClVideoPtzRollStop(slave_handle);
		}
		return false;
	}

	/** 滑动下 */
	public boolean onTouchPtzDown( View view, MotionEvent event )
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			CLib.ClVideoPtzRollStart(slave_handle, 0, 4);

		}
		else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			CLib.ClVideoPtzRollStop(slave_handle);

		}
		return false;
	}

	/** 翻转图像 */
	public void onClickFlip()
	{
		// The flip choice is sent to the camera when it supports it; otherwise only the local flag
		// changes and showVideo rotates each frame.
		if (video_info != null && video_info.has_establish)
		{
			if (support_camera_flip)
			{
				CLib.ClVideoFlip(slave_handle);
			}
			else
			{
				flip = !flip;
			}

			hiddenAdcancedAndChildPanel();
		}
		else
		{
			AlertToast.showAlert(this, getString(R.string.video_no_image));
		}
	}

	/** 设备联动 */
	public void onClickEqcontrol()
	{
		// Toggles the linkage list; opening it goes through showEqControl.
		if (list_control.getVisibility() == View.VISIBLE)
		{
			list_control.setVisibility(View.GONE);
		}
		else
		/**
		 * 显示设备列表
		 * */
		{
			showEqControl();
		}
	}

	/**
	 * 输出联动列表
	 * */
	private void showEqControl()
	{
		// 显示列表
		list_control.setVisibility(View.VISIBLE);
		// Dividers are removed before initData runs.
		list_control.setDivider(null);
		// initData has an empty body, so opening the list and the UE_INFO_MODIFY event load no
		// rows.
		initData();
	}

	/**
	 * 初始化联动列表数据
	 * */
	public void initData()
	{
	}

	/**
	 * Finds the device for slave_handle: through CLib.DevLookup for phone users, through the
	 * user's master device otherwise, and null when the user is not found.
	 */
	public DevInfo getDevInfo()
	{
		System.out.println("----dev hanle:"
				+ Integer.toHexString(slave_handle));

		if (isPhoneUser)
		{
			return CLib.DevLookup(slave_handle);
		}
		else
		{
			UserInfo usr = UserManager.sharedUserManager().findUserByHandle(slave_handle);
			if (usr != null)
				return usr.getMasterDeviceInfo();
		}
		return null;
	}

	/** 视频录像 */
	public void onClickVideoRecord()
	{
		// DevInfo.checkLoginType can stop recording before the stream state is even looked at.
		if (!DevInfo.checkLoginType(slave_handle, this, getBaseContext()))
			return;

		if (video_info != null && video_info.has_establish)
		{
			// The lock is on the current VideoInfo object; showRecord puts a new object in the
			// field afterwards.
			synchronized (video_info)
			{
				video_info.record_enable = !video_info.record_enable;
				// The new flag is sent to the library, and the toast reports the state just
				// requested.
				CLib.ClVideoRecTimerTurn(slave_handle, video_info.record_enable);
				if (video_info.record_enable)
				{
					AlertToast.showAlert(this, getString(R.string.timer_status_open));
				}
				else
				{
					AlertToast.showAlert(this, getString(R.string.timer_status_close));
				}
			}
			// showRecord reloads video_info from the library, so the button label follows what the
			// library reports rather than the local toggle.
			showRecord();
		}
		else
		{
			AlertToast.showAlert(this, getString(R.string.video_no_image));
		}
	}

	/** 静音按钮 */
	public void onClickMute()
	{
		if (video_info != null && video_info.has_establish)
		{
			// Mute only works once a player exists, which ve_get_sound creates on the first sound
			// event; before that the click does nothing.
			if (audio_player != null)
			{
				if (audio_player.getMute())
				{
					audio_player.setMute(false);
					text_mute.setText(getString(R.string.video_mute_open));
				}
				else
				{
					audio_player.setMute(true);
					text_mute.setText(getString(R.string.video_mute_close));
				}
			}
		}
		else
		{
			AlertToast.showAlert(this, getString(R.string.video_no_image));
		}
	}

	/** 语音对讲滑动 */
	public boolean onTouchSpeek( View view, MotionEvent event )
	{
		// Push-to-talk: press asks the library for the talk channel and starts the recorder,
		// release stops both. Only ACTION_DOWN and ACTION_UP act.
		if (video_info != null && video_info.has_establish)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if (audio_recorder != null
						&& !audio_recorder.isRecording())
				{
					// The recorder is started only if it is not already running, so a repeated
					// press does not start it twice.
					CLib.ClAudioRequestSpeek(slave_handle);
					audio_recorder.startRecording(slave_handle);
				}
				text_speek_btn.setText(getString(R.string.video_speek_btn_pressed));
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				// The label is reset on release whether or not a recording was running.
				if (audio_recorder != null
						&& audio_recorder.isRecording())
				{
					audio_recorder.stopRecording();
					CLib.ClAudioReleaseSpeed(slave_handle);
				}
				text_speek_btn.setText(getString(R.string.video_speek_btn_nomarl));
			}
		}
		else
		{
			AlertToast.showAlert(this, getString(R.string.video_no_image));
		}
		// If the talk request is refused, that arrives later as VE_TALK_REQ_FAILED in
		// CallbackHandler.
		return false;
	}

	/** 打开语音按钮 */
	public void onClickVoiceBtn()
	{
		// Only shows or hides the hold-to-talk button; talking itself happens in onTouchSpeek.
		if (layout_speek.getVisibility() == View.VISIBLE)
		{
			layout_speek.setVisibility(View.GONE);
		}
		else
		{
			layout_speek.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Closes the talk button, quality panel, linkage list and advanced panel, skipping the one
	 * passed in; null closes all four.
	 */
	public void setAllDisVisble( View except_view )
	{
		if (except_view != layout_speek
				&& layout_speek.getVisibility() == View.VISIBLE)
			layout_speek.setVisibility(View.GONE);
		if (except_view != layout_quality_panel
				&& layout_quality_panel.getVisibility() == View.VISIBLE)
		{
			HiddenDiyQualityPanel();
		}
		if (except_view != list_control
				&& list_control.getVisibility() == View.VISIBLE)
		{
			list_control.setVisibility(View.GONE);
		}

		// The advanced panel is hidden alone here, without closing its scene, custom color or roll
		// speed children.
		if (except_view != LinearLayout_video_advanced_set_panel)
		{
			LinearLayout_video_advanced_set_panel.setVisibility(View.GONE);
		}
	}

	/**
	 * Only hides the resolution panel; the custom button itself is hidden by initViews for both
	 * camera types.
	 */
	public void onClickQualityDiy()
	{
		layout_diy_resolution_panel.setVisibility(View.GONE);
	}

	/**
	 * Presets go through ClVideoSetQuality with zero width, height and frame rate. The level codes
	 * are 3 for 720P, 2 HD, 1 SD and 0 LD, matching the labels showStat picks, and a return of 0
	 * means success.
	 */
	public void onClickQuality720P()
	{
		if (CLib.ClVideoSetQuality(slave_handle, 3, 0, 0, 0) == 0)
		{
			AlertToast.showAlert(VideoActivity.this, getString(R.string.video_setquality_ok));
		}
		else
		{
			AlertToast.showAlert(VideoActivity.this, getString(R.string.video_setquality_fail));
		}
		layout_quality_panel.setVisibility(View.GONE);
	}

	public void onClickQualityHD()
	{
		if (CLib.ClVideoSetQuality(slave_handle, 2, 0, 0, 0) == 0)
		{
			AlertToast.showAlert(VideoActivity.this, getString(R.string.video_setquality_ok));
		}
		else
		{
			AlertToast.showAlert(VideoActivity.this, getString(R.string.video_setquality_fail));
		}
		layout_quality_panel.setVisibility(View.GONE);
	}

	public void onClickQualitySD()
	{
		if (CLib.ClVideoSetQuality(slave_handle, 1, 0, 0, 0) == 0)
		{
			AlertToast.showAlert(VideoActivity.this, getString(R.string.video_setquality_ok));
		}
		else
		{
			AlertToast.showAlert(VideoActivity.this, getString(R.string.video_setquality_fail));
		}
		layout_quality_panel.setVisibility(View.GONE);
	}

	public void onClickQualityLD()
	{
		if (CLib.ClVideoSetQuality(slave_handle, 0, 0, 0, 0) == 0)
		{
			AlertToast.showAlert(VideoActivity.this, getString(R.string.video_setquality_ok));
		}
		else
		{
			AlertToast.showAlert(VideoActivity.this, getString(R.string.video_setquality_fail));
		}
		layout_quality_panel.setVisibility(View.GONE);
	}

	/**
	 * Shows only the frame rate buttons the library allows for the chosen size. If the limits are
	 * missing or no entry matches, all six stay visible.
	 */
	private void initDiyFps( int w, int h )
	{
		int[] _fps = null;
		VideoParam[] params = ConfigUtils.getCLibInfo().limit.video_param;

		if (params != null)
		{
			// When more than one entry matches, the last one wins, since the loop does not stop on
			// a match.
			for (int I = 0; I < params.length; I++)
			{
				VideoParam _vp = params[I];
				if (w == _vp.width && h == _vp.height)
				{
					_fps = _vp.fps;
				}
			}
		}

		// All six buttons are hidden first, then each listed rate turns its button back on. A list
		// of 10 and 20 shows exactly those two, and values other than the six are skipped.
		if (_fps != null)
		{
			btn_diy_fps_5.setVisibility(View.GONE);
			btn_diy_fps_10.setVisibility(View.GONE);
			btn_diy_fps_15.setVisibility(View.GONE);
			btn_diy_fps_20.setVisibility(View.GONE);
			btn_diy_fps_25.setVisibility(View.GONE);
			btn_diy_fps_30.setVisibility(View.GONE);

			for (int I = 0; I < _fps.length; I++)
			{
				switch (_fps[I])
				{
				case 5:
					btn_diy_fps_5.setVisibility(View.VISIBLE);
					break;

				case 10:
					btn_diy_fps_10.setVisibility(View.VISIBLE);
					break;

				case 15:
					btn_diy_fps_15.setVisibility(View.VISIBLE);
					break;

				case 20:
					btn_diy_fps_20.setVisibility(View.VISIBLE);
					break;

				case 25:
					btn_diy_fps_25.setVisibility(View.VISIBLE);
					break;

				case 30:
					btn_diy_fps_30.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		}
		else
		{
			btn_diy_fps_5.setVisibility(View.VISIBLE);
			btn_diy_fps_10.setVisibility(View.VISIBLE);
			btn_diy_fps_15.setVisibility(View.VISIBLE);
			btn_diy_fps_20.setVisibility(View.VISIBLE);
			btn_diy_fps_25.setVisibility(View.VISIBLE);
			btn_diy_fps_30.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each resolution button acts on release: tapping the size already open closes the frame rate
	 * panel, any other tap selects this size and opens the panel.
	 */
	public boolean onTouchResolution_320_240( View view, MotionEvent event )
	{
		// Press is accepted without action so the release still arrives here.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			// Closing clears all three pressed states, so no size looks selected while the frame
			// rate panel is gone.
			if (set_width == 320 && set_height == 240
					&& layout_diy_fps_panel.getVisibility() == View.VISIBLE)
			{
				layout_diy_fps_panel.setVisibility(View.GONE);
				btn_diy_resolution_320_240.setPressed(false);
				btn_diy_resolution_640_480.setPressed(false);
				btn_diy_resolution_1280_720.setPressed(false);
			}
			else
			{
				set_width = 320;
				set_height = 240;
				initDiyFps(set_width, set_height);
				layout_diy_fps_panel.setVisibility(View.VISIBLE);
				btn_diy_resolution_320_240.setPressed(true);
				btn_diy_resolution_640_480.setPressed(false);
				btn_diy_resolution_1280_720.setPressed(false);
			}

		}
		else
		{
			// Returning false leaves moves and other actions to the view.
			return false;
		}
		return true;
	}

	public boolean onTouchResolution_640_480( View view, MotionEvent event )
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			if (set_width == 640 && set_height == 480
					&& layout_diy_fps_panel.getVisibility() == View.VISIBLE)
			{
				layout_diy_fps_panel.setVisibility(View.GONE);
				btn_diy_resolution_320_240.setPressed(false);
				btn_diy_resolution_640_480.setPressed(false);
				btn_diy_resolution_1280_720.setPressed(false);
			}
			else
			{
				set_width = 640;
				set_height = 480;
				initDiyFps(set_width, set_height);
				layout_diy_fps_panel.setVisibility(View.VISIBLE);
				btn_diy_resolution_320_240.setPressed(false);
				btn_diy_resolution_640_480.setPressed(true);
				btn_diy_resolution_1280_720.setPressed(false);
			}

		}
		else
		{
			return false;
		}
		return true;
	}

	public boolean onTouchResolution_1280_720( View view, MotionEvent event )
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			if (set_width == 1280 && set_height == 720
					&& layout_diy_fps_panel.getVisibility() == View.VISIBLE)
			{
				layout_diy_fps_panel.setVisibility(View.GONE);
				btn_diy_resolution_320_240.setPressed(false);
				btn_diy_resolution_640_480.setPressed(false);
				btn_diy_resolution_1280_720.setPressed(false);
			}
			else
			{
				set_width = 1280;
				set_height = 720;
				initDiyFps(set_width, set_height);
				layout_diy_fps_panel.setVisibility(View.VISIBLE);
				btn_diy_resolution_320_240.setPressed(false);
				btn_diy_resolution_640_480.setPressed(false);
				btn_diy_resolution_1280_720.setPressed(true);
			}

		}
		else
		{
			return false;
		}
		return true;
	}

	/**
	 * A custom rate is sent only when a valid size was picked, using level 0 with that size and 5
	 * frames per second. The quality popup closes either way.
	 */
	public void onClickQualityDiyFps_5()
	{
		// Any other width and height pair, including the initial 0 and 0, sends nothing.
		if (set_width == 320 && set_height == 240
				|| set_width == 640 && set_height == 480
				|| set_width == 1280 && set_height == 720)
		{
			if (CLib.ClVideoSetQuality(slave_handle, 0, set_width, set_height, 5) == 0)
			{
				AlertToast.showAlert(VideoActivity.this, getString(R.string.video_setquality_ok));

			}
			else
			{
				AlertToast.showAlert(VideoActivity.this, getString(R.string.video_setquality_fail));
			}
		}

		HiddenDiyQualityPanel();

	}

	public void onClickQualityDiyFps_10()
	{
		if (set_width == 320 && set_height == 240
				|| set_width == 640 && set_height == 480
				|| set_width == 1280 && set_height == 720)
		{
			if (CLib.ClVideoSetQuality(slave_handle, 0, set_width, set_height, 10) == 0)
			{
				AlertToast.showAlert(VideoActivity.this, getString(R.string.video_setquality_ok));
			}
			else
			{
				AlertToast.showAlert(VideoActivity.this, getString(R.string.video_setquality_fail));
			}
		}
		HiddenDiyQualityPanel();
	}

	public void onClickQualityDiyFps_15()
	{
		if (set_width == 320 && set_height == 240
				|| set_width == 640 && set_height == 480
				|| set_width == 1280 && set_height == 720)
		{
			if (CLib.ClVideoSetQuality(slave_handle, 0, set_width,
					set_height, 15) == 0)
			{
				AlertToast.showAlert(VideoActivity.this, getString(R.string.video_setquality_ok));
			}
			else
			{
				AlertToast.showAlert(VideoActivity.this, getString(R.string.video_setquality_fail));
			}
		}
		HiddenDiyQualityPanel();
	}

	public void onClickQualityDiyFps_20()
	{
		if (set_width == 320 && set_height == 240
				|| set_width == 640 && set_height == 480
				|| set_width == 1280 && set_height == 720)
		{
			if (CLib.ClVideoSetQuality(slave_handle, 0, set_width, set_height, 20) == 0)
			{
				AlertToast.showAlert(VideoActivity.this, getString(R.string.video_setquality_ok));
			}
			else
			{
				AlertToast.showAlert(VideoActivity.this, getString(R.string.video_setquality_fail));
			}
		}
		HiddenDiyQualityPanel();
	}

	public void onClickQualityDiyFps_25()
	{
		if (set_width == 320 && set_height == 240
				|| set_width == 640 && set_height == 480
				|| set_width == 1280 && set_height == 720)
		{
			if (CLib.ClVideoSetQuality(slave_handle, 0, set_width, set_height, 25) == 0)
			{
				AlertToast.showAlert(VideoActivity.this, getString(R.string.video_setquality_ok));
			}
			else
			{
				AlertToast.showAlert(VideoActivity.this, getString(R.string.video_setquality_fail));
			}
		}
		HiddenDiyQualityPanel();
	}

	public void onClickQualityDiyFps_30()
	{
		if (set_width == 320 && set_height == 240
				|| set_width == 640 && set_height == 480
				|| set_width == 1280 && set_height == 720)
		{
			if (CLib.ClVideoSetQuality(slave_handle, 0, set_width, set_height, 30) == 0)
			{
				AlertToast.showAlert(VideoActivity.this, getString(R.string.video_setquality_ok));
			}
			else
			{
				AlertToast.showAlert(VideoActivity.this, getString(R.string.video_setquality_fail));
			}
		}
		HiddenDiyQualityPanel();
	}

	/** 切换视频 */
	public void onClickSwitch()
	{
		// No other camera shows a toast, one camera is switched to at once, and several open a
		// chooser.
		if (CameraHandles == null)
			return;

		if (CameraHandles.size() == 0)
		{
			AlertToast.showAlertCenter(this, getString(R.string.video_switch_no_camera));
		}
		else
		{
			// The switch order matters: the old stream is stopped and its still saved while
			// video_obj still refers to the old camera.
			if (CameraHandles.size() == 1)
			{
				// 先停止视频
				CLib.ClVideoStop(slave_handle);
				saveLastImg();
				if (audio_player != null)
				{
					audio_player.stopPlaying();
					audio_player = null;
				}

				// The old player is dropped above so the next sound event starts one for the new
				// camera.
				slave_handle = CameraHandles.get(0).handle;
				// initViews looks up the new video_obj and rebuilds CameraHandles, which now
				// leaves out the new camera and includes the old one if it passes the same
				// filters.
				initViews();
				checkHasColorAndRollSpeedCtrl(slave_handle);
				// 启动视频
				CLib.ClVideoStart(slave_handle, slave_handle);

				showRecord();
			}
			else if (CameraHandles.size() > 1)
			{
				// The dialog rows are built in list order, so a row position indexes CameraHandles
				// directly.
				String[] items = new String[CameraHandles.size()];

				for (int i = 0; i < items.length; i++)
					items[i] = CameraHandles.get(i).name;

				new CustomDialog(this)
						.setTitle(getString(R.string.choose_video_switch))
						.setIcon(android.R.drawable.ic_dialog_info)
						.setCancelable(true)
						.setItems(items,
								new CustomDialogInterface.OnClickListener() {
									@Override
									public void onClick( CustomDialogInterface dialog, int position,
											CharSequence text )
									{
										// 先停止视频
										CLib.ClVideoStop(slave_handle);
										saveLastImg();
										if (audio_player != null)
										{
											audio_player.stopPlaying();
											audio_player = null;
										}

										// Same sequence as the single camera case, for the chosen
										// row.
										slave_handle = CameraHandles.get(position).handle;
										initViews();
										checkHasColorAndRollSpeedCtrl(slave_handle);
										// 启动视频
										CLib.ClVideoStart(slave_handle, slave_handle);

										showRecord();
									}
								}).show();
			}
		}
	}

	/**
	 * Pulls the newest JPEG from the library, keeps its bytes in jpgdata for capture and saving,
	 * and shows it.
	 */
	private void showVideo()
	{
		// With no frame available, jpgdata is set to null and nothing is drawn.
		jpgdata = CLib.ClVideoGetPicture(slave_handle);
		if (jpgdata == null)
			return;
	
		// The previous frame's bitmap is recycled once a new one has been decoded. bitmap_backup
		// always holds the bitmap currently shown.
		bitmap = BitmapFactory.decodeByteArray(jpgdata, 0, jpgdata.length);
		// The old frame is released only after a new one decoded, so a bad frame keeps the
		// previous image on screen.
		if ( bitmap != null && bitmap_backup != null && !bitmap_backup.isRecycled())
		{
			bitmap_backup.recycle();
			bitmap_backup = null;
		}
		
		if (bitmap != null)
		{
			if ( text_laoding.getVisibility() == View.VISIBLE )
				text_laoding.setVisibility(View.GONE);
			
			// 设备不支持翻转时由本地旋转180度
			if (!support_camera_flip && flip)
			{
				// The rotated copy becomes the shown bitmap and the decoded source is recycled
				// right after, so only one bitmap per frame stays alive.
				android.graphics.Matrix Matrix = new android.graphics.Matrix();
				
				Matrix.reset();
				Matrix.setRotate(180);

				Bitmap bm = android.graphics.Bitmap.createBitmap(
						bitmap, 0, 0,
						bitmap.getWidth(),
						bitmap.getHeight(), Matrix, true);
	
				cameraView.setImageBitmap(bm);
				
				if (!bitmap.isRecycled())
				{
					bitmap.recycle();
					bitmap = null;
				}
				
				// bitmap is null at this point, so onDestroy only finds the rotated copy to
				// release.
				bitmap_backup = bm;
			}
			else
			{
				cameraView.setImageBitmap(bitmap);
				bitmap_backup = bitmap;
			}
		}
	}

	/**
	 * The first picture event starts the one-second status loop; later events only draw frames.
	 */
	private void ve_get_picture()
	{
		showVideo();
		if (runnable == null)
		{
			// 每秒刷新一次录像状态与统计信息
			runnable = new Runnable() {
				@Override
				public void run()
				{
					// The runnable reposts itself before sending, so the loop keeps running until
					// onDestroy removes it.
					TimerHandler.postDelayed(runnable, 1000);
					Message msg = TimerHandler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putInt("event", 0);
					bundle.putInt("obj_handle", 0);
					bundle.putInt("callback_handle", 0);
					msg.setData(bundle);
					TimerHandler.sendMessage(msg);
				}
			};
			TimerHandler.postDelayed(runnable, 1000);
		}
	}

	/**
	 * Sound playback starts once per stream; onStop and camera switches clear the player so a new
	 * one starts here.
	 */
	private void ve_get_sound()
	{
		if (audio_player == null)
		{
			audio_player = AudioPlayer.getInstance();
			audio_player.startPlaying(slave_handle);
		}
	}

	/**
	 * Formats with decimal thousands and one truncated digit: 2350000 gives "2.3 Mbps", 1540 gives
	 * "1.5 Kbps" and 999 gives "999 bps".
	 */
	@SuppressLint("DefaultLocale")
	private String formatBitrate( int bytes )
	{
		if (bytes >= (1000 * 1000))
		{
			return String.format("%d.%d Mbps", bytes / (1000 * 1000),
					(bytes % (1000 * 1000)) / (100 * 1000));
		}
		else if (bytes >= 1000)
		{
			return String.format("%d.%d Kbps", bytes / 1000, (bytes % 1000) / 100);
		}
		else
		{
			return String.format("%d bps", bytes);
		}
	}

	/**
	 * 更新录像状态
	 */
	private void showRecord()
	{
		// Replaces video_info with fresh data for the current time zone; a null result keeps the
		// button text unchanged but leaves video_info null.
		video_info = CLib.ClVideoGetInfo(slave_handle, PlugTimer.getZone());
		if (video_info != null)
		{
			// record_enable true selects the video_record_close text and false selects
			// video_record_open.
			if (video_info.record_enable)
			{
				Text_video_record.setText(getString(R.string.video_record_close));
			}
			else
			{
				Text_video_record.setText(getString(R.string.video_record_open));
			}

		}
	}

	/**
	 * Refreshes the statistics text each second. It also reveals mute and talk once the
	 * established stream reports them, and shows the current quality label.
	 */
	private void showStat()
	{
		VideoStat stat = CLib.ClVideoGetStat(slave_handle);
		if (stat == null)
		{
			return;
		}

		text_video_speed.setText(formatBitrate(stat.bitrate));
		text_video_fps.setText(stat.fps + " FPS");
		// A count of 0 or less is shown as 1.
		text_video_people.setText("" + ((stat.client_count > 0) ? stat.client_count : 1));
		text_video_quality.setText(String.format("%dx%d", stat.width, stat.height));
		// The TCP color is set here but never reverted by this method.
		if (stat.is_tcp)
		{
			colorUtils.SetTextColor(text_video_speed, R.color.video_quality_tcp);
			colorUtils.SetTextColor(text_video_fps, R.color.video_quality_tcp);
			colorUtils.SetTextColor(text_video_people, R.color.video_quality_tcp);
			colorUtils.SetTextColor(text_video_quality, R.color.video_quality_tcp);
		}

		if (video_info != null && video_info.has_establish)
		{
			// These buttons are only ever turned on here; initViews is what hides them again.
			if (video_info.has_audio && layout_mute.getVisibility() != View.VISIBLE)
			{
				layout_mute.setVisibility(View.VISIBLE);
			}

			if (video_info.has_audio_speek
					&& layout_voice.getVisibility() != View.VISIBLE)
			{
				layout_voice.setVisibility(View.VISIBLE);
			}

			// H.264 streams use the 264 labels and others use the MJPEG labels. Custom quality and
			// level 3 use the same label in both, and any other level leaves the text unchanged.
			if (video_info.is_h264)
			{
				if (stat.is_custom_quality)
				{
					
					Text_vide_current_quality.setText(R.string.video_quality_264_Diy);
				}
				else
				{
					switch (stat.quality)
					{
					case 2:
						Text_vide_current_quality.setText(R.string.video_quality_264_HD);
						break;
					case 1:
						Text_vide_current_quality.setText(R.string.video_quality_264_SD);
						break;
					case 0:
						Text_vide_current_quality.setText(R.string.video_quality_264_LD);
						break;
					case 3:
						Text_vide_current_quality.setText(R.string.video_quality_264_720P);
						break;
					}
				}
			}
			else
			{
				if (stat.is_custom_quality)
				{
					
					Text_vide_current_quality.setText(R.string.video_quality_264_Diy);
				}
				else
				{
					switch (stat.quality)
					{
					case 2:
						Text_vide_current_quality.setText(R.string.video_quality_mjpeg_hd);
						break;
					case 1:
						Text_vide_current_quality.setText(R.string.video_quality_mjpeg_general);
						break;
					case 0:
						Text_vide_current_quality.setText(R.string.video_quality_mjpeg_intelligent);
						break;
					case 3:
						Text_vide_current_quality.setText(R.string.video_quality_264_720P);
						break;
					}
				}
			}
		}
	}

	/**
	 * Handles events from the library: UE_INFO_MODIFY, VE_GET_SOUND and VE_GET_PICTURE drive the
	 * screen, and the other cases only report the result of color, roll speed or talk requests
	 * with a toast.
	 */
	@Override
	protected void CallbackHandler( int event, int obj_handle, int err_no )
	{
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event)
		{
		case CLib.UE_INFO_MODIFY:
			initData();
			break;
		case CLib.VE_GET_SOUND:
			ve_get_sound();
			break;
		case CLib.VE_GET_PICTURE:
			ve_get_picture();
			break;
		case CLib.VE_SET_V4L2_OK:
			AlertToast.showAlert(VideoActivity.this, getString(R.string.vedio_set_color_ok));
			break;
		case CLib.VE_SET_V4L2_FAILED:
			AlertToast.showAlert(VideoActivity.this, getString(R.string.vedio_set_color_fault));
			break;
		case CLib.VE_SET_ROLL_SPEED_OK:
			AlertToast.showAlert(VideoActivity.this, getString(R.string.vedio_set_roll_speed_ok));
			break;
		case CLib.VE_SET_ROLL_SPEED_FAILED:
			AlertToast.showAlert(VideoActivity.this, getString(R.string.vedio_set_roll_speed_fault));
			break;
		case CLib.VE_TALK_REQ_FAILED:
			AlertToast.showAlertCenter(VideoActivity.this, getString(R.string.info_video_others_talking));
			break;
		}
	}

	/**
	 * Stores the last frame as this camera's still, named from its handle and sn, so initViews can
	 * show it before the stream arrives.
	 */
	private void saveLastImg()
	{
		// Nothing is saved before the first frame or without a camera object.
		if ( jpgdata == null || video_obj == null)
			return;

		FileUtils fileUtil = new FileUtils(VideoActivity.this);
		if (false == fileUtil.hasSD())
			return;
		if (!fileUtil.createSDDir(fileUtil.pathForSlaveLastImage()))
			return;

		// An empty or null name from FileUtils stops the save.
		String fName = fileUtil.filenaleForSlaveLastImage(video_obj.handle, video_obj.sn);

		if ( fName == null || fName.equals("") )
			return;
		
		// The bytes are decoded and written through the bitmap rather than copied, so the local
		// rotation from flip is not part of the still.
		Bitmap bm = BitmapFactory.decodeByteArray(jpgdata, 0, jpgdata.length);
		if (bm == null)
			return;
		
		try
		{
			fileUtil.createSDFile(fName);
			fileUtil.WriteSDFileByBitmap(fName, bm);
			
			if ( !bm.isRecycled())
			{
				bm.recycle();
			}
						
			// The cached image for this path is cleared so the next initViews loads the file just
			// written instead of an older copy.
			if ( video_obj != null )
				bitmapUtils.clearCache(Slave.getLastImgPath(getApplicationContext(),video_obj.handle,video_obj.sn));
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Scales a bitmap to an exact size with separate factors per axis. 640x480 to 320x240 uses 0.5
	 * and 0.5, and a change of aspect ratio stretches the image.
	 */
	public static Bitmap zoomImg( Bitmap bm, int newWidth, int newHeight )
	{
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}

	/**
	 * Forwards each GL surface event to the library, which does the drawing; every frame is logged
	 * at error level.
	 */
	class DemoRenderer implements GLSurfaceView.Renderer
	{

		@Override
		public void onSurfaceCreated( GL10 gl, EGLConfig config )
		{
			Log.Video.e("onSurfaceCreated");
			CLib.ClVideoSurfaceCreated();
		}

		@Override
		public void onSurfaceChanged( GL10 gl, int width, int height )
		{
			Log.Video.e("onSurfaceChanged, width = " + width + ", height = "
					+ height);
			CLib.ClVideoSurfaceChanged(width, height);
		}

		@Override
		public void onDrawFrame( GL10 gl )
		{
			Log.Video.e("onDrawFrame");
			CLib.ClVideoSurfaceDrawFrame();
		}
	}

	/**
	 * The renderer is set in the constructor, as GLSurfaceView expects before the view is
	 * attached.
	 */
	class DemoGLSurfaceView extends GLSurfaceView
	{
		private DemoRenderer mRenderer = new DemoRenderer();

		public DemoGLSurfaceView( Context context )
		{

			super(context);
			setRenderer(mRenderer);
		}

	}

	/**
	 * Read by onClickAdvanced to decide which advanced buttons appear.
	 */
	private boolean mHasColorSetting = false;
	private boolean mHasRollSpeedCtrl = false;

	/**
	 * Copies the color and roll speed support flags from video_obj; when video_obj is null, the
	 * flags keep their previous values.
	 */
	private void checkHasColorAndRollSpeedCtrl( int slave_handle )
	{

		Slave slave = (Slave) video_obj;
		if (slave != null)
		{

			mHasColorSetting = slave.has_v4l2_color_setting;
			mHasRollSpeedCtrl = slave.has_roll_speed_ctrl;
		}

	}

	/**
	 * Toggles the advanced panel; closing it also closes the scene, custom color and roll speed
	 * panels.
	 */
	public void onClickAdvanced()
	{
		if (video_info != null && video_info.has_establish)
		{
			if (View.GONE == LinearLayout_video_advanced_set_panel
					.getVisibility())
			{
				// Unsupported scene or PTZ speed buttons are hidden, and supported ones are shown
				// for the current camera.
				if (!mHasColorSetting)
				{
					Button_page_video_scene.setVisibility(View.GONE);
				}
				else
				{
					Button_page_video_scene.setVisibility(View.VISIBLE);
				}

				if (!mHasRollSpeedCtrl)
				{
					Button_page_video_ptz_speed.setVisibility(View.GONE);
				}
				else
				{
					Button_page_video_ptz_speed.setVisibility(View.VISIBLE);
				}
				showAdcancedPanel();
			}
			else
			{
				hiddenAdcancedAndChildPanel();
			}

		}
		else
		{
			AlertToast.showAlert(this, getString(R.string.video_no_image));
		}
	}

	/**
	 * Toggles the roll speed panel; opening it closes the scene panels.
	 */
	public void onClickPtzSpeed()
	{
		if (video_info != null && video_info.has_establish)
		{
			if (View.GONE == RelativeLayout_video_ptz_speed_control
					.getVisibility())
			{
				showPtzRollSpeedPanel();
			}
			else
			{
				hiddenPtzRollSpeedPanel();
			}

		}
		else
		{
			AlertToast.showAlert(this, getString(R.string.video_no_image));
		}
	}

	/**
	 * The slider value is sent only within 0 to 100. The outcome arrives as VE_SET_ROLL_SPEED_OK
	 * or VE_SET_ROLL_SPEED_FAILED in CallbackHandler.
	 */
	public void onClickptzSpeedSetOk()
	{
		if (video_info != null && video_info.has_establish)
		{
			int speedVal = seekBarPtzSpeed.getProgress();
			boolean isOk = (speedVal >= 0);
			isOk &= (speedVal <= 100);

			if (isOk)
			{
				CLib.ClVideoSetRollSpeed(slave_handle, speedVal);
			}

			hiddenAdcancedAndChildPanel();
		}
		else
		{
			AlertToast.showAlert(this, getString(R.string.video_no_image));
		}
	}

	/**
	 * Toggles the scene panel; opening it closes the roll speed panel.
	 */
	public void onClickScene()
	{
		if (video_info != null && video_info.has_establish)
		{
			if (View.GONE == LinearLayout_video_scene_set_panel.getVisibility())
			{
				showScenePanel();
			}
			else
			{
				hiddenSceneAndChildPanel();
			}

		}
		else
		{
			AlertToast.showAlert(this, getString(R.string.video_no_image));
		}
	}

	/**
	 * Sends the fixed indoor values; the outcome arrives as VE_SET_V4L2_OK or VE_SET_V4L2_FAILED.
	 */
	public void onClickSceneIndoor()
	{

		VideoSaturation vedioSaturation = new VideoSaturation();
		vedioSaturation.brightnessVal = ColorSetIndoor.brightnessVal;
		vedioSaturation.contrastVal = ColorSetIndoor.contrastVal;
		vedioSaturation.gainVal = ColorSetIndoor.gainVal;
		vedioSaturation.saturationVal = ColorSetIndoor.saturationVal;

		CLib.ClVideoSetSaturation(slave_handle, vedioSaturation);

		hiddenAdcancedAndChildPanel();
	}

	/**
	 * Same as the indoor scene with the outdoor values, which differ only in brightness.
	 */
	public void onClickSceneOutdoor()
	{

		VideoSaturation vedioSaturation = new VideoSaturation();
		vedioSaturation.brightnessVal = ColorSetOutdoor.brightnessVal;
		vedioSaturation.contrastVal = ColorSetOutdoor.contrastVal;
		vedioSaturation.gainVal = ColorSetOutdoor.gainVal;
		vedioSaturation.saturationVal = ColorSetOutdoor.saturationVal;

		CLib.ClVideoSetSaturation(slave_handle, vedioSaturation);
		hiddenAdcancedAndChildPanel();
	}

	/**
	 * Fixed outdoor color values sent by onClickSceneOutdoor.
	 */
	private static class ColorSetOutdoor
	{
		public static int brightnessVal = -15;
		public static int contrastVal = 32;
		public static int gainVal = 0;
		public static int saturationVal = 48;
	}

	/**
	 * Fixed indoor color values sent by onClickSceneIndoor.
	 */
	private static class ColorSetIndoor
	{
		public static int brightnessVal = 0;
		public static int contrastVal = 32;
		public static int gainVal = 0;
		public static int saturationVal = 48;
	}

	/**
	 * Toggles the custom color panel, which showDiyPanel fills from the current stream values.
	 */
	public void onClickSceneDiy()
	{
		if (LinearLayout_video_diy_panel.getVisibility() == View.VISIBLE)
		{
			hiddenDiyPanel();
		}
		else
		{
			showDiyPanel();
		}

	}

	/**
	 * Reads the four sliders and sends them only if all are in range; the panels close in either
	 * case.
	 */
	public void onClickColorSetOk()
	{
		VideoSaturation vedioSaturation = new VideoSaturation();

		// The brightness slider runs from 0 to 128 and is shifted by 64 to the signed range, so
		// progress 80 sends 16 and progress 0 sends -64. showDiyPanel applies the reverse shift.
		vedioSaturation.brightnessVal = seekBarBrightness.getProgress() - 64;
		vedioSaturation.contrastVal = seekBarContrast.getProgress();
		vedioSaturation.gainVal = seekBarCompensate.getProgress();
		vedioSaturation.saturationVal = seekBarSaturation.getProgress();

		// Accepted ranges are brightness -64 to 64, gain 0 to 100, contrast 0 to 64 and saturation
		// 0 to 128.
		boolean isOk = true;
		isOk &= (vedioSaturation.brightnessVal >= -64);
		isOk &= (vedioSaturation.brightnessVal <= 64);
		isOk &= (vedioSaturation.gainVal >= 0);
		isOk &= (vedioSaturation.gainVal <= 100);
		isOk &= (vedioSaturation.contrastVal >= 0);
		isOk &= (vedioSaturation.contrastVal <= 64);
		isOk &= (vedioSaturation.saturationVal >= 0);
		isOk &= (vedioSaturation.saturationVal <= 128);
		if (isOk)
		{
			CLib.ClVideoSetSaturation(slave_handle, vedioSaturation);
		}

		hiddenAdcancedAndChildPanel();
	}

	/**
	 * Discards slider changes by closing the panels without sending anything.
	 */
	public void onClickColorSetCancel()
	{

		hiddenAdcancedAndChildPanel();
	}

	/**
	 * Places the advanced panel directly above the control bar, lined up with the advanced button.
	 */
	private void showAdcancedPanel()
	{
		int[] location = new int[2];
		LinearLayout_page_video_advanced.getLocationOnScreen(location);

		int[] loccontrolpage = new int[2];
		layout_controls_panel.getLocationOnScreen(loccontrolpage);

		// The measured height is fixed into the layout params so the vertical offset below matches
		// the drawn height.
		int advanceHegiht = LocationUtils.getHeight(LinearLayout_video_advanced_set_panel);
		android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, advanceHegiht);
		LinearLayout_video_advanced_set_panel.setLayoutParams(lp);
		LinearLayout_video_advanced_set_panel.requestLayout();

		// The top edge is the control bar's top minus the panel height: a bar at 900 with a 300
		// high panel puts the panel at 600.
		LocationUtils.setLayout(LinearLayout_video_advanced_set_panel, location[0], loccontrolpage[1] - advanceHegiht);
		LinearLayout_video_advanced_set_panel.setVisibility(View.VISIBLE);
	}

	/**
	 * Closes the advanced panel with all its children, including the custom color panel under the
	 * scene panel.
	 */
	private void hiddenAdcancedAndChildPanel()
	{
		LinearLayout_video_advanced_set_panel.setVisibility(View.GONE);
		hiddenSceneAndChildPanel();
		hiddenPtzRollSpeedPanel();
	}

	/**
	 * Opens the scene panel beside the advanced panel, top edges aligned.
	 */
	private void showScenePanel()
	{
		// The roll speed panel is closed first, so only one submenu of the advanced panel is open.
		hiddenPtzRollSpeedPanel();
		int[] loc = new int[2];
		LinearLayout_video_advanced_set_panel.getLocationOnScreen(loc);

		int width = LocationUtils.getWidth(LinearLayout_video_advanced_set_panel);

		// With the advanced panel at x 40 and 200 wide, the scene panel starts at x 240.
		LocationUtils.setLayout(LinearLayout_video_scene_set_panel, loc[0] + width, loc[1]);
		LinearLayout_video_scene_set_panel.setVisibility(View.VISIBLE);
	}

	/**
	 * The custom color panel sits under the scene panel, so it is closed with it.
	 */
	private void hiddenSceneAndChildPanel()
	{
		LinearLayout_video_scene_set_panel.setVisibility(View.GONE);
		hiddenDiyPanel();
	}

	/**
	 * Opens the custom color panel to the right of the scene panel and loads the stream's current
	 * color values into the sliders.
	 */
	private void showDiyPanel()
	{

		int[] loc = new int[2];
		LinearLayout_video_scene_set_panel.getLocationOnScreen(loc);

		int width = LocationUtils.getWidth(LinearLayout_video_scene_set_panel);
		LocationUtils.setLayout(LinearLayout_video_diy_panel, loc[0] + width, loc[1]);
		LinearLayout_video_diy_panel.setVisibility(View.VISIBLE);

		// The panel is already visible here, so when the library has no stats or no color values
		// the sliders keep their earlier positions.
		VideoStat stat = CLib.ClVideoGetStat(slave_handle);
		if (stat == null)
		{
			return;
		}
		VideoSaturation vedioSaturation = stat.vedioSaturation;
		if (vedioSaturation == null)
		{
			return;
		}

		int light = vedioSaturation.brightnessVal;
		int compensate = vedioSaturation.gainVal;
		int bright = vedioSaturation.contrastVal;
		int saturation = vedioSaturation.saturationVal;

		// Shifted to the slider's 0 to 128 scale: a device brightness of -15 sets progress 49.
		light += 64;

		seekBarBrightness.setProgress(light);
		seekBarCompensate.setProgress(compensate);
		seekBarContrast.setProgress(bright);
		seekBarSaturation.setProgress(saturation);

		// The labels show slider values, so the brightness label shows the shifted number, such as
		// 49 for -15.
		String compensateText = "补偿(" + String.valueOf(compensate) + ")";
		String brightnessText = "亮度(" + String.valueOf(light) + ")";
		String contrastText = "对比度(" + String.valueOf(bright) + ")";
		String saturationText = "饱和度(" + String.valueOf(saturation) + ")";

		TextView_page_video_scene_diy_compensate.setText(compensateText);
		TextView_page_video_scene_diy_brightness.setText(brightnessText);
		TextView_page_video_scene_diy_saturation.setText(saturationText);
		TextView_page_video_scene_diy_contrast.setText(contrastText);
	}

	/**
	 * Closes only the custom color panel.
	 */
	private void hiddenDiyPanel()
	{
		LinearLayout_video_diy_panel.setVisibility(View.GONE);
	}

	/**
	 * Opens the roll speed panel beside the roll speed button and loads the current speed from the
	 * stats.
	 */
	private void showPtzRollSpeedPanel()
	{
		hiddenSceneAndChildPanel();

		int[] loc = new int[2];
		Button_page_video_ptz_speed.getLocationOnScreen(loc);

		int width = LocationUtils.getWidth(LinearLayout_video_advanced_set_panel);

		// The offset is the advanced panel's width, measured from the button's own position.
		LocationUtils.setLayout(RelativeLayout_video_ptz_speed_control, loc[0]
				+ width, loc[1]);
		RelativeLayout_video_ptz_speed_control.setVisibility(View.VISIBLE);

		// With no stats the slider keeps its earlier value.
		VideoStat stat = CLib.ClVideoGetStat(slave_handle);
		if (stat == null)
		{
			return;
		}
		seekBarPtzSpeed.setProgress(stat.rollSpeed);
	}

	/**
	 * Closes only the roll speed panel.
	 */
	private void hiddenPtzRollSpeedPanel()
	{

		RelativeLayout_video_ptz_speed_control.setVisibility(View.GONE);
	}

	/**
	 * Returns false in every case, which keeps the linkage button hidden.
	 */
	private boolean HasAppliances()
	{
		return false;
	}

	/**
	 * bitmap is the frame just decoded and bitmap_backup the one on screen; showVideo and
	 * onDestroy recycle them.
	 */
	private Bitmap bitmap, bitmap_backup;
	/**
	 * The last raw frame from the library, shared by capture and saveLastImg; null until a frame
	 * arrives.
	 */
	private byte[] jpgdata;
	private Button Button_page_video_ok;
	/**
	 * Slider ranges follow onClickColorSetOk and onClickptzSpeedSetOk, which reject values outside
	 * them.
	 */
	private SeekBar seekBarBrightness, seekBarCompensate, seekBarContrast,
			seekBarSaturation, seekBarPtzSpeed;

	/**
	 * Turns a swipe across the video into a single PTZ roll step.
	 */
	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		/**
		 * Swipes do nothing for JPEG sources, without an established stream with PTZ, or while the
		 * advanced panel is open.
		 */
		@Override
		public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY )
		{
			if (video_obj != null && video_obj.type == 2)
				return true;

			int direction_x = 0;
			int direction_y = 0;
			if (video_info == null || !video_info.has_establish
					|| !video_info.has_ptz
					|| LinearLayout_video_advanced_set_panel.getVisibility() == View.VISIBLE)
				return true;
			
 		    // Less than 20 px of travel on both axes ignores the whole fling.
 		    if ( Math.abs(e1.getX() - e2.getX()) < 20 && Math.abs(e1.getY() - e2.getY()) < 20 ) 
		    	return true;
 		    
 		    Log.Video.w ("onFling: e1=" + e1.getX() + ", e2=" + e2.getX() + ", diff=" + (e1.getX() - e2.getX()));
			
			// 方向编码与 onTouchPtz* 一致：1 左，2 右，3 上，4 下
			if ((e1.getX() - e2.getX()) > 50)
			{
				// A swipe over 50 px each way sets a code; the code is opposite to the finger's
				// travel. A move from x 300 to x 200 sets 2, and a finger moving up sets 4.
				direction_x = 2;
			}
			else if (e1.getX() - e2.getX() < -50)
			{
				direction_x = 1;
			}
			// Vertical travel is checked separately, so one diagonal swipe can set both codes.
			if ((e1.getY() - e2.getY()) > 50)
			{
				direction_y = 4;
			}
			else if (e1.getY() - e2.getY() < -50)
			{
				direction_y = 3;
			}

			// A swipe that passes the 20 px check but stays under 50 px on both axes, such as 30
			// and 10, sends codes 0 and 0.
			CLib.ClVideoPtzRoll(slave_handle, direction_x, direction_y);

			return false;
		}

	}
}
