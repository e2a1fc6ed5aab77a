/*
 * Runs a two-page diagnosis step of device configuration and reports the user's choice back to the
 * calling screen as a result. The LED page asks whether the device LED looks as described; the
 * Wi-Fi page shows the SSID and password that were used. mPageStatus drives the title, button
 * texts, centre image and animation, and every page change calls switchPageStatus and setDevAnim
 * together. Back on the Wi-Fi page returns to the LED page instead of leaving. onCreate reads
 * extras and resources before the layout, since initSubView styles the views from those fields.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.GifMovieView;

public class SmartConfigApGuideActivity extends BaseActivity {

    private final int PAGE_STATUS_LED = 1;
    private final int PAGE_STATUS_WIFI = 2;
    /**
     * Milliseconds for one fade from opaque to transparent; with REVERSE repeat, one full blink
     * takes 600 ms.
     */
    private final int F_ANIM_DURATION = 300;

    private int mCenterLedIconSize;
    private int mCenterWifiIconSize;
    private int mPositiveBtnNormalBgColor;
    private int mNegativeBtnNormalBgColor;
    private int mBtnPressedBgColor;

    private int mPosBtnLedPageText;
    private int mPosBtnWifiPageText;
    private int mNegBtnLedPageText;
    private int mNegBtnWifiPageText;

    /**
     * Device type from the extras, defaulting to 0. Types 0, 1, 3 and 4 select texts and images,
     * and type 1 also switches the LED page to an animated GIF.
     */
    private int mConfigDevType;
    private String mSsidStr;
    private String mPasswordStr;

    /**
     * The screen always opens on the LED page.
     */
    private int mPageStatus = PAGE_STATUS_LED;

    private ViewGroup vgPageRoot;
    private TextView tvConfigDiagnosisTitle;
    private TextView tvConfigDiagnosisSsidPwdInfo;
    private GifMovieView gmvCenter;
    private ImageView imgvCenterIcon;
    private ImageView imgvCenterLed;
    private Button btnConfirm;
    private Button btnCancel;

    private RelativeLayout.LayoutParams mCenterLayoutParam;
    private Animation mAlphaAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        initPageResource();
        setContentView(R.layout.activity_smart_config_guide);
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        vgPageRoot = (ViewGroup) findViewById(R.id.config_dev_led_page);
        tvConfigDiagnosisTitle = (TextView) findViewById(R.id.txv_config_diagnosis_title);
        tvConfigDiagnosisSsidPwdInfo = (TextView) findViewById(R.id.txv_config_diagnosis_ssid_pwd);
        imgvCenterIcon = (ImageView) findViewById(R.id.imgv_config_diagnosis_center_ic);
        imgvCenterLed = (ImageView) findViewById(R.id.imgv_config_diagnosis_center_led);

        // One params object, copied from the icon's params and centred in the parent, is shared by
        // both pages and resized each time the page changes.
        mCenterLayoutParam = new RelativeLayout.LayoutParams(imgvCenterIcon.getLayoutParams());
        mCenterLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);

        btnConfirm = (Button) findViewById(R.id.btn_config_positive);
        btnCancel = (Button) findViewById(R.id.btn_config_negative);

        setSubViewOnClickListener(btnConfirm);
        setSubViewOnClickListener(btnCancel);

        // Both buttons share the pressed colour and differ only in their normal colour.
        btnConfirm.setBackgroundDrawable(ViewUtils.buildColorBackgroundDrawable(0, 0, mBtnPressedBgColor, mPositiveBtnNormalBgColor));
        btnCancel.setBackgroundDrawable(ViewUtils.buildColorBackgroundDrawable(0, 0, mBtnPressedBgColor, mNegativeBtnNormalBgColor));

        // 闪烁代码
        mAlphaAnim = new AlphaAnimation(1, 0);
        mAlphaAnim.setRepeatMode(Animation.REVERSE);
        mAlphaAnim.setRepeatCount(Animation.INFINITE);
        mAlphaAnim.setDuration(F_ANIM_DURATION);

        // The animation is bound to the LED image and cancelled at once, so nothing blinks until
        // setDevAnim(true) resets and starts it.
        imgvCenterLed.setAnimation(mAlphaAnim);
        mAlphaAnim.cancel();

        switchPageStatus(PAGE_STATUS_LED);
        setDevAnim(true);
    }

    @Override
    protected void onBackBtnClick() {
        if (!backPage()) {
            super.onBackBtnClick();
        }
    }

    @Override
    public void onBackPressed() {
        if (!backPage()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation resumes only on the LED page; onStop pauses it on either page.
        if (mPageStatus == PAGE_STATUS_LED) {
            setDevAnim(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        setDevAnim(false);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        switch (v.getId()) {
            case R.id.btn_config_positive: {
                Intent nIntent = new Intent();
                // The positive button returns the device type. On the LED page it also sets the
                // startap flag; on the Wi-Fi page it returns the type alone.
                nIntent.putExtra("com.galmevo.config.diagnosis.page", mConfigDevType);
                if (mPageStatus == PAGE_STATUS_LED) {
                    nIntent.putExtra("com.galmevo.config.diagnosis.startap", true);
                }
                setResult(RESULT_OK, nIntent);
                finish();
            }
            break;

            case R.id.btn_config_negative: {
                // The negative button moves from the LED page to the Wi-Fi page and stops the
                // blink. On the Wi-Fi page it instead returns the finish flag.
                if (mPageStatus == PAGE_STATUS_LED) {
                    switchPageStatus(PAGE_STATUS_WIFI);
                    setDevAnim(false);
                } else {
                    Intent nIntent = new Intent();
                    nIntent.putExtra("com.galmevo.config.diagnosis.finish", true);
                    setResult(RESULT_OK, nIntent);
                    finish();
                }
            }
            break;
        }
    }

    private void initPageResource() {
        Resources resources = getResources();
        mCenterLedIconSize = resources.getDimensionPixelSize(R.dimen.control_tv_center_bg);
        mCenterWifiIconSize = resources.getDimensionPixelSize(R.dimen.control_large);

        mPositiveBtnNormalBgColor = resources.getColor(R.color.main_blue);
        mNegativeBtnNormalBgColor = resources.getColor(R.color.main_blue_light);
        mBtnPressedBgColor = resources.getColor(R.color.main_blue_lighter);

        mPosBtnLedPageText = R.string.common_yes;
        mPosBtnWifiPageText = R.string.try_again;
        mNegBtnLedPageText = R.string.common_no;
        mNegBtnWifiPageText = R.string.smart_config_mode_change_negtivie;
    }

    private void getExtraData() {
        Intent intent = getIntent();
        Bundle mBundle = intent.getExtras();
        // A missing page extra gives type 0, so the red LED text and the standard images are
        // shown.
        mConfigDevType = mBundle.getInt("com.galmevo.config.diagnosis.page", 0);
        mSsidStr = mBundle.getString("ssid");
        mPasswordStr = mBundle.getString("password");
    }

    /**
     * Returns true when it handled back by returning to the LED page, and false on the LED page so
     * the normal back action runs.
     */
    private boolean backPage() {
        if (mPageStatus == PAGE_STATUS_LED) {
            return false;
        } else {
            switchPageStatus(PAGE_STATUS_LED);
            setDevAnim(true);
            return true;
        }
    }

    /**
     * Once the GIF view exists it takes priority, and only it is paused or resumed. Otherwise the
     * LED image's alpha blink is restarted from its first frame or cancelled.
     */
    private void setDevAnim(boolean started) {
        if (gmvCenter != null) {
            gmvCenter.setPaused(!started);
        } else {
            if (started) {
                mAlphaAnim.reset();
                mAlphaAnim.start();
            } else {
                mAlphaAnim.cancel();
            }
        }
    }

    private void switchPageStatus(int status) {
        mPageStatus = status;
        tvConfigDiagnosisTitle.setText(getDiagnosisTitleString());
        if (mPageStatus == PAGE_STATUS_LED) {
            tvConfigDiagnosisSsidPwdInfo.setVisibility(View.GONE);

            btnConfirm.setText(mPosBtnLedPageText);
            btnCancel.setText(mNegBtnLedPageText);

            setLedPageCenterIcon();

            setTitle(R.string.config_led_diag_page_title);
        } else if (mPageStatus == PAGE_STATUS_WIFI) {
            StringBuilder ssidInfo = new StringBuilder();
            ssidInfo.append(getString(R.string.smart_config_null_pwd_msg_ssid))
                    .append(mSsidStr)
                    .append("\n")
                    .append(getString(R.string.smart_config_pwd_msg_pwd_desp))
                    .append(mPasswordStr);
            tvConfigDiagnosisSsidPwdInfo.setText(ssidInfo);
            tvConfigDiagnosisSsidPwdInfo.setVisibility(View.VISIBLE);

            btnConfirm.setText(mPosBtnWifiPageText);
            btnCancel.setText(mNegBtnWifiPageText);

            setWifiPageCenterIcon();

            setTitle(R.string.config_other_diag_page_title);
        }
    }

    private void setLedPageCenterIcon() {
        // The shared params are set to the LED size before either branch uses them.
        mCenterLayoutParam.height = mCenterLayoutParam.width = mCenterLedIconSize;
        // 类型1使用动图展示
        if (mConfigDevType == 1) {
            // The GIF view is created once, added to the page root with the shared centring
            // params, and only made visible again on later visits.
            if (gmvCenter == null) {
                gmvCenter = new GifMovieView(this);
                vgPageRoot.addView(gmvCenter, mCenterLayoutParam);
                gmvCenter.setMovieResource(R.drawable.config_dev_wukong_enhance);
            } else {
                gmvCenter.setVisibility(View.VISIBLE);
            }

            imgvCenterIcon.setVisibility(View.GONE);
            imgvCenterLed.setVisibility(View.GONE);
        } else {
            // For the other types, the static device image and its blinking LED overlay take the
            // LED-size params.
            imgvCenterIcon.setLayoutParams(mCenterLayoutParam);
            imgvCenterIcon.setImageResource(getCenterDevImageId());
            imgvCenterLed.setImageResource(getCenterLedImageId());
            imgvCenterLed.setVisibility(View.VISIBLE);
        }
    }

    private void setWifiPageCenterIcon() {
        // Wi-Fi page: shows a single Wi-Fi icon at its own size and hides the LED overlay and any
        // GIF view.
        mCenterLayoutParam.height = mCenterLayoutParam.width = mCenterWifiIconSize;
        imgvCenterIcon.setLayoutParams(mCenterLayoutParam);
        imgvCenterIcon.setImageResource(R.drawable.config_diagnosis_wifi_ic);
        imgvCenterIcon.setVisibility(View.VISIBLE);

        imgvCenterLed.setVisibility(View.GONE);

        if (gmvCenter != null) {
            gmvCenter.setVisibility(View.GONE);
            gmvCenter.setPaused(false);
        }
    }

    private String getDiagnosisTitleString() {
        String title;
        if (mPageStatus == PAGE_STATUS_LED) {
            StringBuilder ssid = new StringBuilder();
            switch (mConfigDevType) {
                case 1:
                    ssid.append(getString(R.string.config_led_page_title_blue));
                    ssid.append(getString(R.string.config_led_page_title_move));
                    break;
                case 0:
                    ssid.append(getString(R.string.config_led_page_title_red));
                    ssid.append(getString(R.string.config_led_page_title_flicker));
                    break;
                case 3:
                    ssid.append(getString(R.string.config_led_page_title_green));
                    ssid.append(getString(R.string.config_led_page_title_flicker));
                    break;
                case 4:
                    ssid.append(getString(R.string.config_led_page_title_red));
                    ssid.append(getString(R.string.config_led_page_title_flicker));
                    break;
            }
            // Fills the "XX" placeholder with a colour word and a motion word. For example, type 3
            // gives the green and flicker strings, and an unlisted type inserts nothing.
            title = getString(R.string.config_led_page_title).replaceAll("XX", ssid.toString());
        } else {
            // The Wi-Fi page uses a fixed password-confirmation title.
            title = getString(R.string.config_confirm_pwd);
        }

        return title;
    }

    private int getCenterDevImageId() {
        // Unlisted types fall back to the same image as types 0 and 1.
        int iconId = R.drawable.config_dev_wukong;
        switch (mConfigDevType) {
            case 0:
            case 1:
                iconId = R.drawable.config_dev_wukong;
                break;
            case 3:
                iconId = R.drawable.config_dev_wuneng;
                break;
            case 4:
                iconId = R.drawable.config_dev_gateway;
                break;
        }

        return iconId;
    }

    private int getCenterLedImageId() {
        // The LED overlay follows the same type mapping as the device image, so the two stay
        // matched.
        int ledId = R.drawable.config_dev_wukong_led;
        switch (mConfigDevType) {
            case 0:
            case 1:
                ledId = R.drawable.config_dev_wukong_led;
                break;
            case 3:
                ledId = R.drawable.config_dev_wuneng_led;
                break;
            case 4:
                ledId = R.drawable.config_dev_gateway_led;
                break;
        }

        return ledId;
    }
}
