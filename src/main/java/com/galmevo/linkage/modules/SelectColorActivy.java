/*
 * Lets the user choose a colour and brightness and hands the choice back to the calling screen.
 * The starting value arrives as the first element of the "value" integer list in the intent
 * extras, and is split into the brightness and colour fields. The panel view shows those fields,
 * and its listener updates them as the user drags. Pressing OK packs them back into one int and
 * returns it with the group and child positions through setResult. A sound helper is created in
 * onCreate, refreshed in onStart and released in onDestroy.
 */
package com.galmevo.linkage.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class SelectColorActivy extends BaseActivity {

    /**
     * Result code passed to setResult instead of RESULT_OK, so the caller must compare against
     * this value.
     */
    public static final int SELECTCOLOR_ACTIVITY_RESULT = 18;

    private ColorSelectPanelView lightPanelView;
    private TextView txvLight;
    private SoundUtls soundUtls;

    private String title;
    private int groupPosition;
    private int childPosition;
    private ArrayList<Integer> value;
    private int light;
    private int colorValue;

    private Bundle Extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setTitle below, which uses the title read here.
        getExtraData();

        setTabImmerseStyle(true);
        setContentView(R.layout.page_select_color_activity);
        soundUtls = new SoundUtls();
        soundUtls.initLedeSoundPool(this);
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);

        setTitleVisibility(true);
        setTitle(title);

    }

    private void getExtraData() {
        Extras = getIntent().getExtras();
        if (Extras != null) {

            title = Extras.getString("title");
            if (title == null || title.isEmpty()) {
                title = getString(R.string.linage_color_title);
            }
            // When the key is absent the current field value, 0, is kept.
            groupPosition = Extras.getInt("groupPosition",groupPosition);
            childPosition = Extras.getInt("childPosition",childPosition);
            value = Extras.getIntegerArrayList("value");
            if (value != null && value.size() > 0) {
                // high byte holds the brightness, low three bytes the RGB colour
                light = (value.get(0) & 0xFF000000) >> 24;
                colorValue = value.get(0) | 0xFF000000;
            }
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        lightPanelView = (ColorSelectPanelView) findViewById(R.id.color_select_view);
        txvLight = (TextView) findViewById(R.id.txv_light);

        initViewClickListener();
        initPanelViewType();
        addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                // A missing or empty list gets a new first element. Any other elements are kept
                // unchanged.
                if (value == null) {
                    value = new ArrayList<>();
                }
                if (value.isEmpty()) {
                    // Reverses the split made when the extras were read. For light 50 and colour
                    // 0xFFFF8000: 50 << 24 is 0x32000000, OR 0xFF8000 gives 0x32FF8000.
                    value.add((light << 24) | (colorValue & 0xFFFFFF));
                } else {
                    value.set(0, (light << 24) | (colorValue & 0xFFFFFF));
                }
                // Reusing the received bundle sends every incoming key, such as the title, back to
                // the caller along with the updated ones.
                if (Extras == null) {
                    Extras = new Bundle();
                }
                Extras.putInt("groupPosition", groupPosition);
                Extras.putInt("childPosition", childPosition);
                Extras.putIntegerArrayList("value",value);
                intent.putExtras(Extras);
                setResult(SELECTCOLOR_ACTIVITY_RESULT, intent);
                finish();
            }
        });
    }

    private void initPanelViewType() {

        // Draws the values parsed from the extras, so it relies on getExtraData having filled
        // light and colorValue.
        lightPanelView.setModeStatus(1);
        lightPanelView.supportExtraMode = 1;
        lightPanelView.setLightValue(light);
        lightPanelView.setRgbValue(colorValue);
        lightPanelView.postRefreshView();
        // Shows the brightness as a plain number followed by a percent sign.
        txvLight.setText(getString(R.string.light_set)+light+"%");
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (soundUtls != null) { // 如果音效,显示与否选项发生改变，也重新设置声音
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundUtls != null) { // 释放之前的声音
            soundUtls.release();
        }
    }



    /**
     * 初始化控件点击事件
     */
    private void initViewClickListener() {

        lightPanelView.setPanelClickListener(new ColorSelectPanelView.LightPanelClickListener() {

            @Override
            public void onClickSwitchPanel(ColorSelectPanelView panelView, int newLightStatus) {

            }

            @Override
            public void onClickPower(ColorSelectPanelView panelView, int status) {
            }

            @Override
            public void onClickPowerLeft(ColorSelectPanelView panelView) {

            }

            @Override
            public void onCtrlRGBColor(ColorSelectPanelView panelView, int rgbColor, boolean isMove) {
                // Stores the full int. Only its low 24 bits are kept when OK packs the result.
                colorValue = rgbColor;
            }

            @Override
            public void onLightValueChange(ColorSelectPanelView dragView, int lightValue, boolean isMove) {
                // Runs for every change, including mid-drag moves, since isMove is not checked.
                soundUtls.playSound(2);
                light = lightValue;
                txvLight.setText(getString(R.string.light_set)+light+"%");
            }

            @Override
            public void onChangeCtrlColdValue(ColorSelectPanelView panelView, int coldHotValue, boolean isMove) {
            }

            @Override
            public void onClickLightMode(ColorSelectPanelView panelView, int status) {
            }
        });

    }

}
