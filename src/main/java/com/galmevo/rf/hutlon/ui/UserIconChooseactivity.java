/*
 * Shows the built-in portrait icons in a grid so one can be picked for a lock user, then sets that
 * picture on the device. The handle, the user's index and the current pic_id arrive as extras. The
 * grid list is built from HtlHelper.icons with the current picture checked in advance, and after
 * any tap exactly one item is checked. Save sends the checked item's position as the new pic_id
 * and, on success, calls HtlHelper.removeProtraitUrl for the old pic_id. The caller's result code
 * is the new pic_id, the unchanged pic_id on back or when nothing is checked, or 0xFFFF when the
 * device call fails.
 */
package com.galmevo.rf.hutlon.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlUserManagePicParam;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.BaseListAdapter;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.List;

public class UserIconChooseactivity  extends BaseActivity 
{
    
    private GridView gvUserIcons;
    private IconChooseAdapter adapter;
    private Bundle Extras = null;

    private short index;
    /**
     * Picture id on entry, 0 when the extra is missing; it is the result on back and the id passed
     * to removeProtraitUrl after a successful change.
     */
    private byte pic_id;
    private int handle = 0;
    
    /**
     * One grid cell: icon is the drawable taken from HtlHelper.icons, pos is its index in that
     * array and the pic_id sent to the device, and isCheck is the selection mark.
     */
    public class HeadPortrait{
        public int icon;
        public boolean isCheck;
        public int pos;
    }
    private List<HeadPortrait> mPortraits = new ArrayList<HeadPortrait>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_icon_choose);
        getExtas();
        initResources();
        this.setTitleVisibility(true);
        this.setTitle(getResources().getString(R.string.icon_choose));
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();

        // Runs checkStatus on each resume, but only when the slave for handle is found.
        Slave slave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if(slave != null)
            checkStatus(0, handle, slave);
    }


    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", event, obj_handle, err_no));
        // event ids come from the native library
        switch(event)
        {
        case CLib.UE_LOGOUT:
        case CLib.UE_LOGIN_OFFLINE:
        case CLib.UE_LOGIN_ONLINE:
        case CLib.UE_LOGIN_ERROR:
        {
            // The slave is looked up by this activity's handle, while checkStatus gets the handle
            // carried by the event.
            Slave slave = MyUtils.getSlaveBySlaveHandle(this.handle, isPhoneUser);
            if(slave != null)
                checkStatus(event, obj_handle, slave);
        }
        break;       
        }
    }

    @Override
    protected void initSubView()
    {
        super.initSubView();
        gvUserIcons =(GridView)this.subFindViewById(R.id.user_icon_choose);
        adapter = new IconChooseAdapter(mPortraits);
        gvUserIcons.setAdapter(adapter);
        gvUserIcons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) 
            {
                // Grid position equals list index, so tapping the first cell checks the icon whose
                // pos is 1.
                chosePortraitItem(position);
                adapter.notifyDataSetChanged();
            }
        });
        this.addTitleButton(getResources().getString(R.string.common_save), new View.OnClickListener() {
   
            @Override
            public void onClick(View v) 
            {
                HeadPortrait head = getCheckItem();
                if(head == null)
                {
                    // With no checked item the picture stays as it was and the old pic_id is
                    // reported.
                    setResult(pic_id);
                    finish();
                }
                else
                {	
                	Slave dev = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
                    // The result is set before the device call so that a failure can overwrite it
                    // with 0xFFFF; the last setResult before finish wins.
                    setResult(head.pos);
                    HtlUserManagePicParam htl_user_param = new HtlUserManagePicParam();
                    htl_user_param.index = index;
                    // pos is always below HtlHelper.icons.length and is narrowed to a byte for the
                    // device.
                    htl_user_param.pic_id = (byte) head.pos;;
                    if(0 != CLib.ClHtlUserManageSetPic(handle, htl_user_param))
                    {
                    	setResult(0xFFFF);
                        AlertToast.showAlert(UserIconChooseactivity.this, getResources().getString(R.string.icon_change_fail));
                    }
                    else if(dev != null)
                    {
                		// The old portrait is removed only after the device call succeeds.
                		HtlHelper.removeProtraitUrl(dev.sn, pic_id);
                    }
                    // finish runs on success and on failure alike; only the result code differs.
                    finish();
                }
            }
        });
    }
    
    private HeadPortrait getCheckItem()
    {
        for(HeadPortrait head : mPortraits)
        {
            // Returns the first checked item, or null when none is checked, for example when the
            // entry pic_id is outside the icon range and there has been no tap yet.
            if(head.isCheck)return head; 
        }
        return null;
    }
    private void chosePortraitItem(int pos)
    {
        for(HeadPortrait head : mPortraits)
        {
            head.isCheck = false;
        }
        // Clearing every mark first leaves exactly one item checked after the tap.
        mPortraits.get(pos).isCheck = true;
    }
    public class IconChooseAdapter extends BaseListAdapter<HeadPortrait>
    {

        public IconChooseAdapter(List<HeadPortrait> dataSource) {
            super(dataSource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            ViewHolder holder = null;

            if(convertView == null )
            {
                convertView = getLayoutInflater().inflate(R.layout.item_htl_user_icon, null); 
                
                holder = new ViewHolder(convertView);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            HeadPortrait head = mDataSource.get(position);
            holder.ivIcon.setImageResource(head.icon);
            // Both images are set on every bind, so a recycled cell never keeps the previous
            // item's check mark.
            holder.ivCheck.setImageResource(head.isCheck ? R.drawable.hutlon_check : R.drawable.hutlon_no_check);

            return convertView;
        }

        
    }
    
    public class ViewHolder
    {
        ImageView ivIcon;
        ImageView ivCheck;
        public ViewHolder(View parent)
        {
            ivIcon = (ImageView) parent.findViewById(R.id.user_icon_choose_icon);
            ivCheck = (ImageView) parent.findViewById(R.id.user_icon_choose_check);
        }
    }
    
    private void getExtas()
    {
        Extras = getIntent().getExtras();
        if(Extras != null)
        {
            handle = Extras.getInt("handle", 0);
            index = Extras.getShort("index");
            pic_id = Extras.getByte("pic_id", (byte)0);
        }
    }

    @Override
    protected void onBackBtnClick() {
        setResult(pic_id);
        finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0)
        {
        	onBackBtnClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void initResources()
    {
        // Index 0 of HtlHelper.icons is skipped, so list position k holds icon k+1 with pos k+1.
        for(int i = 1; i < HtlHelper.icons.length;i++)
        {
            HeadPortrait head = new HeadPortrait();
            head.icon = HtlHelper.icons[i];
            // A pic_id that matches no index from 1 to length-1 leaves nothing checked, unless it
            // is 0.
            if(pic_id == i)head.isCheck = true;
            head.pos = i;
            mPortraits.add(head);
        }
        // pic_id 0 checks the first entry (pos 1) in advance, so Save without a tap sets picture
        // 1, reports 1, and on success removes the portrait for id 0.
        if(pic_id == 0 && mPortraits.size() > 0)
        {
            mPortraits.get(0).isCheck = true;
        }
    }
}
