/*
 * Binds the activity's visitor record list to rows that show a device name and ring time, plus a
 * delete button that reports the row position to an OnRemoveListener. For each record whose path
 * is "*", it downloads the picture with Picasso, writes it as a JPEG into the bid's guest cache
 * folder and records the file path through EquesHelper. Picasso keeps targets only weakly, so
 * pending targets are held in mTargets until they finish.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eques.common.EquesHelper;
import com.eques.entity.EquesGuestLogEntity;
import com.eques.utils.FileUtil;
import com.galmevo.airplug.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Class intro：访客记录列表适配器
 */

public class EquesGuestLogAdapter extends BaseAdapter {
    List<EquesGuestLogEntity> equesGuestLogList;
    Context context;
    /**
     * 删除事件监听器
     */
    private OnRemoveListener mRemoveListener;
    private LayoutInflater layoutInflr;
    boolean isCheckAll = false;
    private int itemtype = 1;
    /**
     * Each pending Target stays here until onBitmapLoaded or onBitmapFailed removes it, so it is
     * not collected mid-download.
     */
    private final Set<Target> mTargets = new HashSet<Target>();

    public EquesGuestLogAdapter(Context con) {
        this.context = con;
        this.layoutInflr = ((LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

    }


    public int getItemtype() {
        return itemtype;
    }

    public void setCheckAll(boolean isCheckAll) {
        this.isCheckAll = isCheckAll;
    }

    public void setItemtype(int itemtype) {
        this.itemtype = itemtype;
    }

    public void setRemoveListener(OnRemoveListener mRemoveListener) {
        this.mRemoveListener = mRemoveListener;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Keeps the caller's list itself, not a copy; the caller must still call notifyDataSetChanged.
     */
    public void setData(List<EquesGuestLogEntity> list) {
        equesGuestLogList = null;
        this.equesGuestLogList = list;
        Log.e("hao", "setData_size" + list.size());
    }

    @Override
    public int getCount() {
        // Before setData there is no list, so the count is 0.
        if (equesGuestLogList != null) {

            return equesGuestLogList.size();
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new holder is made on each call, but it is tagged only when a row is inflated; a
        // recycled row reuses the holder tagged at its first inflation.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.item_eques_guestlog, null);
            holder.devName = (TextView) convertView.findViewById(R.id.eques_guestlog_devname_tv);
            holder.ringTime = (TextView) convertView.findViewById(R.id.eques_guestlog_ringtime_tv);
            holder.mDelete = (TextView) convertView.findViewById(R.id.tvDelete);
            convertView.setTag(holder);
        }
        final ViewHolder fHolder = (ViewHolder) convertView.getTag();
        final EquesGuestLogEntity equesGuestLogEntity = equesGuestLogList.get(position);
        // Null or empty device names fall back to the generic doorbell string.
        if (equesGuestLogEntity.getDevName() != null && !equesGuestLogEntity.getDevName().equals("")) {
            fHolder.devName.setText(equesGuestLogEntity.getDevName());
        } else {
            fHolder.devName.setText(R.string.htl_eques_dooebell);
        }

        fHolder.ringTime.setText(equesGuestLogEntity.getRingTime());
        //设置侧滑删除按钮的点击监听器
        fHolder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRemoveListener != null) {
                    // The position captured when the row was bound is passed on as the index into
                    // the shared list.
                    mRemoveListener.onRemoveItem(position);
                }
            }
        });

        Target target = new Target() { //图片下载完成后保存到本地并记录路径
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                mTargets.remove(this);
                FileOutputStream fos = null;
                try {
                    String appCachePath = FileUtil.getPath("guest" + equesGuestLogEntity.getBid(), "all");
                    if (FileUtil.createDirectory(appCachePath)) {
                        // The parts are joined with no separator, so a folder string D and
                        // logMilliSec 5000 give the path D5000.jpg.
                        String path = StringUtils.join(new String[]{appCachePath, equesGuestLogEntity.getLogMilliSec(), ".jpg"});

                        File file = new File(path);
                        file.createNewFile();
                        fos = new FileOutputStream(file);

                        // Saved at JPEG quality 80.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                        fos.close();
                        if (fHolder.printScreenImageIv != null) {
                            fHolder.printScreenImageIv.setImageBitmap(bitmap);
                        }
                        // Stores the file path for this record, keyed by its ring time and bid.
                        if (EquesHelper.getHelper(context).saveGuestPicByLogmillisec(equesGuestLogEntity.getLogMilliSec() + "", path, equesGuestLogEntity.getLogMilliSec() + "", equesGuestLogEntity.getBid())){
                            Log.e("hao", "asasasasasyesyesyes");

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                mTargets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Only records still marked "*" have no cached picture, so only those are downloaded.
        if (equesGuestLogEntity.getPath().equals("*")) {

            mTargets.add(target);
            Picasso.with(context).load(equesGuestLogEntity.getPicUrl().toString()).into(target);
        }


        return convertView;
    }

    class ViewHolder {
        TextView devName;
        TextView ringTime;
        ImageView printScreenImageIv;
        TextView mDelete;
    }

    /**
     * Class intro：定义一个删除的监听
     */
    public interface OnRemoveListener {
        void onRemoveItem(int position);
    }
}
