/*
 * Shows one month's peak and valley electricity figures for a plug device and lets the user edit
 * the two time periods and their prices. onCreate reads the handle and month position from the
 * intent extras. get_electric_info then resolves the device and fills the views through init_view.
 * Taps are routed through baseViewOnClickListerCallBack to the set_time and set_price dialogs,
 * which update elec_stat_info in memory and push the change through CLib. CallbackHandler reloads
 * the data or shows a toast when the library reports an event. The view fields assigned in
 * initSubView must already be set before onCreate uses them.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

public class AirPlugElectricDetailActivity extends BaseActivity   {
    private TextView total_money;
    private TextView hight_time;
    private TextView hight_num;
    private TextView hight_price;
    private TextView hight_money;
    private TextView low_time;
    private TextView low_num;
    private TextView low_price;
    private TextView low_money;
    /**
     * Device or user handle from the extras, 0 when absent. It is used both for the device lookup
     * and for every CLib setter call.
     */
    private int handle;
    private Bundle Extras;
    /**
     * Stays null until get_electric_info finds a device with an air plug; both edit dialogs return
     * at once while it is null.
     */
    private AirPlug aplug;
    private DevInfo dev;
    /**
     * Month index into month_valley and month_peak and the position argument to get_price, so it
     * must be within those arrays' bounds.
     */
    private int position;

    /**
     * Keeps the price and total icons from initSubView so onCreate can swap them for English
     * artwork.
     */
    private ImageView ivUtilPrice;
    private ImageView ivTotalMoney;


    /**
     * These wrappers only forward the view id; set_time and set_price choose peak or valley by
     * comparing that id with the peak ids.
     */
    protected void set_hight_time(View view) { set_time(view.getId()); }
    protected void set_low_time(View view) { set_time(view.getId()); }
    protected void set_hight_price(View view) { set_price(view.getId()); }
    protected void set_low_price(View view) { set_price(view.getId()); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.electric_detail);

        setTitleVisibility(true);
        setTitle(getString(R.string.v3_electric_detail));

        // With no extras, handle and position both stay 0.
        Extras=getIntent().getExtras();
        if(Extras!=null) {
            handle=Extras.getInt("handle", 0);
            position=Extras.getInt("position",0);
        }
        // If no device or air plug is found, the views stay unfilled, but the click listeners
        // below are still attached.
        get_electric_info();

        hight_time.setOnClickListener(this.getBaseOnClickListener());
        hight_price.setOnClickListener(this.getBaseOnClickListener());
        low_time.setOnClickListener(this.getBaseOnClickListener());
        low_price.setOnClickListener(this.getBaseOnClickListener());

        // Only the exact language "en" swaps the images; every other language keeps the _zh
        // drawables set in initSubView.
        if (language.equals("en")) {
            ivTotalMoney.setImageResource(R.drawable.airplug_ele_total_en);
            ivUtilPrice.setImageResource(R.drawable.airplug_ele_money_en);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Ids not listed here get only the base class handling.
        switch (v.getId())
        {
            case R.id.electric_hight_time:
                set_hight_time(v);
                break;
            case R.id.electric_low_time:
                set_low_time(v);
                break;
            case R.id.electric_hight_price:
                set_hight_price(v);
                break;
            case R.id.electric_low_price:
                set_low_price(v);
                break;
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        total_money=(TextView) findViewById(R.id.electric_total_money);
        hight_time=(TextView) findViewById(R.id.electric_hight_time);
        hight_num=(TextView) findViewById(R.id.electric_hight_num);
        hight_price=(TextView) findViewById(R.id.electric_hight_price);
        hight_money=(TextView) findViewById(R.id.electric_hight_money);
        low_time=(TextView) findViewById(R.id.electric_low_time);
        low_num=(TextView) findViewById(R.id.electric_low_num);
        low_price=(TextView) findViewById(R.id.electric_low_price);
        low_money=(TextView) findViewById(R.id.electric_low_money);

        // Each of the four frames reuses the same child ids, so the lookups are scoped to the
        // frame; an activity-wide lookup would keep hitting the first frame.
        View layout = findViewById(R.id.frame_img_time);
        ImageView img1 = (ImageView)layout.findViewById(R.id.img_ele_l1);
        ImageView img2 = (ImageView)layout.findViewById(R.id.img_ele_l2);
        ImageView img3 = (ImageView)layout.findViewById(R.id.img_ele_l3);
        TextView desp = (TextView)layout.findViewById(R.id.txt_img_desp);
        img1.setColorFilter(main_light_color);
        img2.setColorFilter(main_color);
        img3.setImageResource(R.drawable.airplug_ele_time);
        desp.setTextColor(main_color);
        desp.setText(getString(R.string.record_set_time));


        layout = findViewById(R.id.frame_img_num);
        img1 = (ImageView)layout.findViewById(R.id.img_ele_l1);
        img2 = (ImageView)layout.findViewById(R.id.img_ele_l2);
        img3 = (ImageView)layout.findViewById(R.id.img_ele_l3);
        desp = (TextView)layout.findViewById(R.id.txt_img_desp);
        img1.setColorFilter(main_light_color);
        img2.setColorFilter(main_color);
        img3.setImageResource(R.drawable.airplug_ele_num);
        desp.setTextColor(main_color);
        desp.setText(getString(R.string.v3_electric_kw));

        layout = findViewById(R.id.frame_img_money);
        img1 = (ImageView)layout.findViewById(R.id.img_ele_l1);
        img2 = (ImageView)layout.findViewById(R.id.img_ele_l2);
        img3 = (ImageView)layout.findViewById(R.id.img_ele_l3);
        desp = (TextView)layout.findViewById(R.id.txt_img_desp);
        img1.setColorFilter(main_light_color);
        img2.setColorFilter(main_color);
        img3.setImageResource(R.drawable.airplug_ele_money_zh);
        desp.setTextColor(main_color);
        desp.setText(getString(R.string.v3_electric_detail_price));
        ivUtilPrice = img3;

        layout = findViewById(R.id.frame_img_total);
        img1 = (ImageView)layout.findViewById(R.id.img_ele_l1);
        img2 = (ImageView)layout.findViewById(R.id.img_ele_l2);
        img3 = (ImageView)layout.findViewById(R.id.img_ele_l3);
        desp = (TextView)layout.findViewById(R.id.txt_img_desp);
        img1.setColorFilter(main_light_color);
        img2.setColorFilter(main_color);
        img3.setImageResource(R.drawable.airplug_ele_total_zh);
        desp.setTextColor(main_color);
        desp.setText(getString(R.string.v3_electric_sum1));

        ivTotalMoney = img3;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Fills a time-range dialog from the stored begin minute and duration, validates the typed
     * hours and minutes, and stores the new range. It then sets the other period to cover the rest
     * of the day.
     */
    public void set_time(final int id) {
        if(aplug==null) return;
        View view= getLayoutInflater().inflate(R.layout.air_plug_set_time, null);
        final TextView begin_hour=(TextView)view.findViewById(R.id.et_begin_hour);
        final TextView begin_min=(TextView)view.findViewById(R.id.et_begin_min);
        final TextView end_hour=(TextView)view.findViewById(R.id.et_end_hour);
        final TextView end_min=(TextView)view.findViewById(R.id.et_end_min);
        String s_title = null;
        int begin;
        int last;
        int t1;
        int hour;

        if(id== R.id.electric_hight_time) {
            s_title = getString(R.string.v3_electric_hight_time);
            begin = aplug.elec_stat_info.peak_time.begin_minute;
            last = aplug.elec_stat_info.peak_time.last_minute;
        }
        else {
            s_title = getString(R.string.v3_electric_low_time);
            begin = aplug.elec_stat_info.valley_time.begin_minute;
            last = aplug.elec_stat_info.valley_time.last_minute;
        }
        // The end minute is begin plus duration and can pass midnight. For example, begin 1320
        // with last 480 gives t1 1800, which is hour 30 and is shown as 6 with minutes "00". Only
        // one 24 is subtracted.
        t1 = begin + last;
        begin_hour.setText(""+((begin/60)>=24?(begin/60)-24:(begin/60)));
        hour=t1/60;
        // Pads single-digit minutes with a leading zero, so 5 shows as "05".
        begin_min.setText((begin%60>=10) ? ("" + (begin % 60)) : ("0" + (begin % 60)));
        end_hour.setText(hour>=24 ? ""+(hour-24) : ""+hour);
        end_min.setText(t1%60>=10?(""+(t1%60)):("0"+(t1%60)));
        CustomDialog custom = new CustomDialog(this);
        custom.setTitle(s_title).setView(view).setCancelable(true)
                .setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomDialogInterface dialog, int which, CharSequence edit_text_result) {
                        // Any empty field stops the save and keeps the dialog open; the same holds
                        // for every failed check below.
                        if(begin_hour.getText().toString().isEmpty() || begin_min.getText().toString().isEmpty() ||
                                end_hour.getText().toString().isEmpty() || end_min.getText().toString().isEmpty() ) {
                            AlertToast.showAlert(AirPlugElectricDetailActivity.this, getString(R.string.v3_electric_time_null));
                            return;
                        }

                        int bh = Integer.parseInt(begin_hour.getText().toString());
                        int bm = Integer.parseInt(begin_min.getText().toString());
                        int eh = Integer.parseInt(end_hour.getText().toString());
                        int em = Integer.parseInt(end_min.getText().toString());

                        if (bh > 23 || eh > 23) {
                            AlertToast.showAlert(AirPlugElectricDetailActivity.this, getString(R.string.v3_electric_hour_err));
                            return;
                        }

                        if (bm > 59 || em > 59) {
                            AlertToast.showAlert(AirPlugElectricDetailActivity.this, getString(R.string.v3_electric_min_err));
                            return;
                        }

                        // Equal start and end would make the wrap formula give a full 1440-minute
                        // span, leaving the complementary period with zero length.
                        if (bh == eh && bm == em) {
                            AlertToast.showAlert(AirPlugElectricDetailActivity.this, getString(R.string.v3_electric_time_err));
                            return;
                        }

                        int b1 = bh * 60 + bm;
                        int e1 = eh * 60 + em;
                        // A range that wraps past midnight adds a day. For example, 22:00 to 06:00
                        // gives b1 1320 and e1 360, so t1 = 360 - 1320 + 1440 = 480.
                        int t1 = e1 > b1 ? (e1 - b1):(e1 - b1+24*60);
                        // The edited period and the other one are made to tile the day. For
                        // example, peak 08:00 to 22:00 gives b1 480 and t1 840, so valley starts
                        // at 1320 and lasts 600. Only the edited period is written into
                        // elec_stat_info here. The time labels change only when init_view runs
                        // again.
                        if(id== R.id.electric_hight_time) {
                            aplug.elec_stat_info.peak_time.begin_minute =b1;
                            aplug.elec_stat_info.peak_time.last_minute=t1;
                            CLib.ClSaAirSetPeakTime(handle, (short)b1,(short)t1);
                            CLib.ClSaAirSetValleyTime(handle, (short)e1,(short)((24*60)-t1));
                        }
                        else {
                            aplug.elec_stat_info.valley_time.begin_minute =b1;
                            aplug.elec_stat_info.valley_time.last_minute=t1;
                            CLib.ClSaAirSetValleyTime(handle, (short)b1,(short)t1);
                            CLib.ClSaAirSetPeakTime(handle, (short)e1, (short)((24*60)-t1));
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.common_cancle), null).show();
    }


    /**
     * Opens a decimal price editor prefilled with the stored value, converts the input to
     * hundredths, and stores and sends it for peak or valley.
     */
    public void set_price(final int id) {
        if(aplug==null) return;
        String s_title = null;
        float price=0;
        final EditText edit_price = new EditText(this);
        edit_price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        edit_price.setHint(getString(R.string.v3_electric_price_tip));
        edit_price.addTextChangedListener(new EditTextWatcher(4));
        if(id== R.id.electric_hight_price){
            s_title = getString(R.string.v3_electric_hight_price);
            // Stored prices are in hundredths, so 125 is shown as 1.25.
            price=aplug.elec_stat_info.peak_price/100.0f;
            edit_price.setText(price + "");
        }else{
            s_title = getString(R.string.v3_electric_low_price );
            price=aplug.elec_stat_info.valley_price/100.0f;
            edit_price.setText(price + "");
        }
        CustomDialog custom = new CustomDialog(this);
        custom.setTitle(s_title)
                .setView(edit_price)
                .setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomDialogInterface dialog, int which, CharSequence edit_text_result) {

                        String pricestr=edit_price.getText().toString();
                        // The label text puts the raw typed string into the "X" placeholder of the
                        // price resource. It is built before validation but is used only after all
                        // checks pass.
                        String price_str=getString(R.string.v3_electric_price).replace("X", pricestr);
                        if (pricestr.equals("")) {
                            AlertToast.showAlert(AirPlugElectricDetailActivity.this, getString(R.string.v3_input_price));
                            return;
                        }
                        float value;
                        try {
                            // Scales to hundredths, and the later (int) cast drops the rest. For
                            // example, "1.234" becomes 123.4, which is stored as 123.
                            value = (float) (Double.parseDouble(edit_price.getText().toString()) * 100.0);
                        } catch (NumberFormatException e) {
                            AlertToast.showAlert(AirPlugElectricDetailActivity.this, getString(R.string.v3_input_price));
                            return;
                        }
                        // Anything above 1000 hundredths (10.00) is rejected, while exactly 10.00
                        // is accepted.
                        if(value>1000) {
                            AlertToast.showAlert(AirPlugElectricDetailActivity.this, getString(R.string.v3_electric_price_err));
                            return;
                        }
                        // The label shows the text as typed, while the device receives the
                        // truncated hundredths value.
                        if (id== R.id.electric_hight_price){
                            hight_price.setText(price_str);
                            aplug.elec_stat_info.peak_price =(int)value;
                            CLib.ClSaAirSetPeakPrice(handle, aplug.elec_stat_info.peak_price);
                        } else {
                            low_price.setText(price_str);
                            aplug.elec_stat_info.valley_price =(int)value;
                            CLib.ClSaAirSetValleyPrice(handle, aplug.elec_stat_info.valley_price);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.common_cancle), null).show();
    }

    /**
     * For a phone user the handle is looked up as a device through CLib. Otherwise it is treated
     * as a user handle and that user's master device is used. When no user matches, dev is not
     * reassigned here.
     */
    public void get_electric_info(){
        if(isPhoneUser)
        {
            dev=CLib.DevLookup(handle);
        }
        else
        {
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
            if (user != null) {
                dev = user.getMasterDeviceInfo();
            }
        }
        if(dev == null){
            return;
        }
        aplug=dev.airPlug;
        if(aplug==null) return;
        // init_view is reached only when both the device and its air plug exist, because it
        // dereferences aplug without a check.
        init_view();
    }

    public void init_view(){
        // Monthly usage readings are cut by integer division by 100 and then shown in tenths. For
        // example, 12345 becomes 123, which is shown as 12.3 followed by the kWh unit.
        int valley_money=aplug.elec_stat_info.month_valley[position];
        int peak_money=aplug.elec_stat_info.month_peak[position];
        valley_money/=100;
        peak_money/=100;
        // The total, peak and valley money texts all come from aplug.get_price with the same
        // position but a different second argument.
        total_money.setText(""+aplug.get_price(position, 2));
        hight_time.setText(aplug.get_time_str(true));
        low_time.setText(aplug.get_time_str(false));
        low_num.setText(valley_money/10.0f + getString(R.string.plug_kwh));
        hight_num.setText(peak_money/10.0f + getString(R.string.plug_kwh));
        // Both prices are shown in units, as the stored hundredths divided by 100, inside the
        // price string resource.
        low_price.setText(getString(R.string.v3_electric_price).replace("X", ""+aplug.elec_stat_info.valley_price/100.0f));
        hight_price.setText(getString(R.string.v3_electric_price).replace("X", ""+aplug.elec_stat_info.peak_price/100.0f));
        low_money.setText(""+aplug.get_price(position,4)+getString(R.string.v3_electric_rmb));
        hight_money.setText(""+aplug.get_price(position, 3)+getString(R.string.v3_electric_rmb));
    }

    @Override
    public void CallbackHandler(int event, int obj_handle, int err_no)
    {
        // The field handle is used for the reload, not the obj_handle parameter.
        Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, err_no));
        // The base handler runs first for every event. Events not listed below get only that
        // handling.
        super.CallbackHandler(event, obj_handle, err_no);
        Log.Annotation.e("Recv a Handle  mesage, event = " + event);
        switch(event)
        {
            // An info-modify event reloads the device from the library and redraws every view,
            // which also refreshes the time labels that the dialogs leave alone.
            case CLib.UE_INFO_MODIFY:
            case CLib.SAE_INFO_MODIFY:
                get_electric_info();
                break;
            case CLib.SAE_MODIFY_PRICE_OK:
            case CLib.SAE_MODIFY_PERIOD_OK:
                AlertToast.showAlert(AirPlugElectricDetailActivity.this, getString(R.string.common_success));
                break;
            // On a failed price or period change, the views are reloaded from the library, so the
            // label written early by set_price is replaced by the stored data.
            case CLib.SAE_MODIFY_PRICE_FAILED:
            case CLib.SAE_MODIFY_PERIOD_FAILED:
                AlertToast.showAlert(AirPlugElectricDetailActivity.this, getString(R.string.common_fail));
                get_electric_info();
                break;
        }
    }
}
