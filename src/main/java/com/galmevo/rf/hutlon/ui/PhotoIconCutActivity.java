/*
 * Lets the user crop a photo for a lock user's portrait, save the crop as a file and register it
 * on the device. The photo path, the device handle, sn and index come from the intent. A missing
 * file or an unreadable image ends with a toast and no Save button. Save clips the image, writes
 * it under the app's icon directory, then sets the custom picture id for this index on the device.
 * The caller gets RESULT_OK with the file path in the "path" extra, RESULT_CANCELED on back, or
 * 0xFFFF on any failure.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlUserManagePicParam;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.ImageCut;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.io.File;

public class PhotoIconCutActivity  extends BaseActivity
{
	private ImageCut imageCut;
	private String path;
	private long sn;
	private short index;
	private int handle;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.page_photo_icon_choose);
        this.setTitle(getResources().getString(R.string.icon_choose));

        
        imageCut = (ImageCut)this.findViewById(R.id.img_cut);
        // When there are no extras, getExtra calls finish, but onCreate keeps running; path is
        // then null, so the check below shows the load-failure toast and returns.
        getExtra();
        boolean is_path_no_null = !TextUtils.isEmpty(path);
        boolean is_file_no_null = is_path_no_null && (new File(path).exists());
        if(!is_file_no_null)
		{
			Toast.makeText(this,  this.getString(R.string.htl_cut_photo_load_fail), Toast.LENGTH_SHORT).show();
			return;
		}
		// load the photo scaled down to at most 600x600
		Bitmap sourceBmp  = HtlHelper.convertToBitmap(path, 600, 600);
		if(sourceBmp != null)
		{
			imageCut.setImageBitmap(sourceBmp);
			this.addTitleButton(getResources().getString(R.string.common_save), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bitmap bitmap = imageCut.onClip();
					String iconPath = HtlHelper.getIconPath(getPackageName());
					if(TextUtils.isEmpty(iconPath))
					{
						// Without an icon directory nothing is saved, and the caller receives the
						// failure code.
						PhotoIconCutActivity.this.setResult(0xFFFF);
						PhotoIconCutActivity.this.finish();
						return;
					}
					File iconDir = new File(iconPath);
                    if(!iconDir.exists())iconDir.mkdirs();
                    String iconName = HtlHelper.getProtraitFileName(sn, index);
					File iconFile = new File(iconDir,iconName);
					String cutFileUrl = iconFile.getAbsolutePath();
					if(HtlHelper.savePhotoToSDCardNew(bitmap, cutFileUrl))
					{
						HtlUserManagePicParam pic_param = new HtlUserManagePicParam();
						pic_param.index = index;
						// custom portrait picture id
						pic_param.pic_id = 49;
						// The device is updated only after the file is written; a non-zero return
						// counts as failure and the caller gets 0xFFFF, while the saved file stays
						// in place.
						if(0 != CLib.ClHtlUserManageSetPic(handle, pic_param))
						{
							setResult(0xFFFF);
							AlertToast.showAlert(PhotoIconCutActivity.this, getResources().getString(R.string.htl_cut_photo_fail));
							PhotoIconCutActivity.this.finish();
							return;
						}
						Intent intent = new Intent();
						intent.putExtra("path", iconFile.getAbsolutePath());
						PhotoIconCutActivity.this.setResult(RESULT_OK,intent);
						PhotoIconCutActivity.this.finish();
					}
					else
					{
						//  裁剪图片不成功，写入失败
						setResult(0xFFFF);
						AlertToast.showAlert(PhotoIconCutActivity.this, getResources().getString(R.string.htl_cut_photo_fail));
						PhotoIconCutActivity.this.finish();
					}
				}
			});
		}
		else
		{
			Toast.makeText(this,  this.getString(R.string.htl_cut_photo_load_fail), Toast.LENGTH_SHORT).show();
		}
	}

	
	
	@Override

    protected void onBackBtnClick() {
        // Back reports RESULT_CANCELED, so the caller can tell it apart from both success and the
        // 0xFFFF failure code.
        setResult(RESULT_CANCELED);
        finish();
    }
	private void getExtra()
	{
		Bundle bundle = getIntent().getExtras();
		if(null != bundle)
		{
			sn = bundle.getLong("sn");
			index = bundle.getShort("index");
			path = bundle.getString("path");
			handle = bundle.getInt("handle");
		}
		else
		{
			PhotoIconCutActivity.this.finish();
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back press is handled here; repeats from a held key go to super.
        if(keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0)
        {
        	onBackBtnClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
