/*
 * Static helpers for the lock screens: they pick user portraits from built-in drawables, an
 * external-storage bitmap cache or server URLs, decode, rotate and recompress photos, format
 * timestamps and temporary-password text, and decode 16-bit create ids whose top four bits are a
 * credential type and low twelve bits a number. mCacheProtrait maps absolute file paths to decoded
 * Bitmaps and is shared by getUserIcon, getUserPortrait, getLocalProtraitBitmap, the download
 * callback and clearBitmaps. mCacheProtraitMaps maps "sn_index.png" names to URLs and is filled
 * only in setUserProtrait's success callbacks, so setHistoryUserProtrait and getProtraitUrl can
 * find a server portrait only after the user list has fetched it. History and alarm records flow
 * through getCommHisItem, getHisCreateId or getAlarmCreateId, then isCreateIdValid, then
 * getNameByCreateId or getLockDesc.
 */
package com.galmevo.rf.hutlon.view.tools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.awei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.RfCommAlarmInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Holds only static members and static shared state; every method is called on the class itself.
 */
public final class HtlHelper {

    /* 预设不可更改密码取值范围的最小时间 */
    public static final int         MAX_TIME_TEMP_PWD           = 6060;
    /* 预设不可更改密码使用次数上限值 */
    public static final int         MAX_CNT_TEMP_PWD            = 246;
    /** 不限制密码使用次数(也表示密码是不可变密码) */
    public static final int         NO_LIMIT_CNT                = 255;
    /** 不限制密码使用时间(也表示密码是不可变密码) */
    public static final int         NO_LIMIT_TIME               = 65535;
    /** 历史记录(发生改变，用户操作，但不产生告警) */
    public static final int         TYPE_LOCK_ALL_HIS           = 0;
    /** 历史记录(不发生改变，用户操作，不产生告警) */
    public static final int         TYPE_LOCK_ALL_OPEN_HIS      = 18;
    /** 历史记录(告警) */
    public static final int         TYPE_LOCK_ALL_WARN_HIS      = 17;
    /** 历史记录(指纹) */
    public static final int         TYPE_LOCK_FINGER            = 1;
    /** 历史记录(密码) */
    public static final int         TYPE_LOCK_PASSWORD          = 2;
    /** 历史记录(门卡) */
    public static final int         TYPE_LOCK_CARD              = 3;
    /** 历史记录(临时密码) */
    public static final int         TYPE_LOCK_TEMP_PWD          = 4;
    /** 历史记录(远程锁门) */
    public static final int         TYPE_LOCK_REMOTE_LOCK       = 5;
    /** 小于此数表示已不使用自定义头像了 */
    public static final int         MAX_USER_ICON               = 50;
    /*用户管理分页显示每页显示条数*/
    public static final int EACH_PAGE_SIZE_USER = 6;
    public static boolean	is_need_force_refresh_user = false;
    public static final boolean is_support_service_history = true;
    /**
     * Keyed by absolute file path. A failed decode stores null, and because get then returns null,
     * the next lookup for that path tries the decode again.
     */
    private static final Map<String,Bitmap> mCacheProtrait = new HashMap<>();	//是否需要缓存？
    /**
     * A single formatter shared by getHutlonDate, which re-applies the pattern it needs on every
     * call before it formats.
     */
    private static SimpleDateFormat         dateFormat = new SimpleDateFormat("", Locale.getDefault());
    /** 头像下载失败时显示占位图片 */
    public static int[] icons = new int[] {R.drawable.hutlon_user_icon_0,
            R.drawable.hutlon_user_icon1, R.drawable.hutlon_user_icon2,
            R.drawable.hutlon_user_icon3, R.drawable.hutlon_user_icon4,
            R.drawable.hutlon_user_icon5, R.drawable.hutlon_user_icon6,
            R.drawable.hutlon_user_icon7, R.drawable.hutlon_user_icon8,
            R.drawable.hutlon_user_icon9, R.drawable.hutlon_user_icon10,
            R.drawable.hutlon_user_icon11,R.drawable.hutlon_user_icon12};
    public static final String PASSWORD_PREFIX = "10";
    /**
     * Filled lazily by getWeek in Calendar order, Sunday first, so Calendar.DAY_OF_WEEK minus one
     * indexes it.
     */
    private static String[] Weeks = null;
    /* Create id 升序比较器 */
    public static final Comparator<HtlUserManageStat> createIdCompator = new Comparator<HtlUserManageStat>() {
        @Override
        public int compare(HtlUserManageStat lhs, HtlUserManageStat rhs) {
            return lhs.create_id - rhs.create_id;
        }
    };

    /**
     * Passed as the last argument of portrait requests: this one for a custom portrait fetched by
     * its own headIndex, and the v2 one for uploads and for portraits borrowed from the pindex
     * record.
     */
    private static final String[] PROTRAIT_PATH_DEF = new String[] {"hutlon", "icon"};
    private static final String[] PROTRAIT_PATH_DEF_v2 = new String[] {"hutlon", "icon_v2"};
    public static final int PIC_CHANGE_FAIL = 0xFFFF;

    /**
     * Indexes below MAX_USER_ICON pick a built-in drawable, with icons[0] for negative values or
     * values from 13 to 49. Higher indexes load
     * "<external>/<app_name>/icon/<sn>_<pic_index-50>.png" scaled to about 300x300 through the
     * shared cache; for example sn 1234 and pic_index 52 read ".../icon/1234_2.png". When external
     * storage is not mounted the result is null.
     */
    public static Bitmap getUserIcon(Context context, String app_name, long sn, byte pic_index) {
        Bitmap retBitmap = null;
        if(pic_index<MAX_USER_ICON) {
            if(pic_index >= 0 && pic_index < icons.length) {
                retBitmap = BitmapFactory.decodeResource(context.getResources(), icons[pic_index]);
            } else {
                retBitmap = BitmapFactory.decodeResource(context.getResources(), icons[0]);
            }
        } else {
            if(isSDCardAviable()) {
                StringBuffer sb = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath());
                sb.append(File.separator).append(app_name)
                        .append(File.separator).append("icon")
                        .append(File.separator).append(sn).append("_")
                        .append(pic_index - HtlHelper.MAX_USER_ICON).append(".png");
                retBitmap = mCacheProtrait.get(sb.toString());
                if(retBitmap == null) {
                    retBitmap = convertToBitmap(sb.toString(), 300, 300);
                    mCacheProtrait.put(sb.toString(), retBitmap);
                }
            }
        }

        return (retBitmap);
    }

    /**
     * Recycles every cached bitmap that is not already recycled, then empties the map. Callers
     * must stop using bitmaps they got from the cache before calling this, because a recycled
     * bitmap cannot be drawn.
     */
    public static void clearBitmaps() {
        Iterator<Entry<String,Bitmap>> iter = mCacheProtrait.entrySet().iterator();

        while(iter.hasNext()) {
            Entry<String,Bitmap> entry = iter.next();
            Bitmap value = entry.getValue();
            if((value != null) && (!value.isRecycled())) {
                value.recycle();
            }
        }
        mCacheProtrait.clear();
    }

    /**
     * Returns either an Integer drawable id (for built-in indexes) or a Bitmap, which may be null,
     * so callers must check the runtime type. Custom portraits come from "<external>/<package
     * name>/icon_v2/<sn>_<pic_index-50>.png" and share the bitmap cache with getUserIcon.
     */
    public static Object getUserPortrait(Context context, long sn, byte pic_index) {

        if (pic_index < MAX_USER_ICON) {
            // 内置头像
            if (pic_index >= 0 && pic_index < icons.length) {
                return icons[pic_index];
            } else {
                return icons[0];
            }
        } else {
            // 自定义头像
            Bitmap bitmap = null;
            if(isSDCardAviable()) {
                StringBuffer sb = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath());
                sb.append(File.separator).append(CLibApplication.getInstance().getPackageName())
                        .append(File.separator).append("icon_v2")
                        .append(File.separator).append(sn).append("_")
                        .append(pic_index - HtlHelper.MAX_USER_ICON).append(".png");
                bitmap = mCacheProtrait.get(sb.toString());
                if(bitmap == null) {
                    bitmap = convertToBitmap(sb.toString(), 300, 300);
                    mCacheProtrait.put(sb.toString(), bitmap);
                }
            }
            return bitmap;
        }
    }

    /**
     * user must be non-null; an empty name falls back to the type-and-number label that
     * getLockDesc builds from create_id.
     */
    public static String getUserShowName(Context context, HtlUserManageStat user, int dev_type) {
        String show_name = "";
        if(TextUtils.isEmpty(user.name)){
            show_name = getLockDesc(context, user.create_id, dev_type);
        } else {
            show_name = user.name;
        }
        return show_name;
    }

    /**
     * Rebuilds a 16-bit create id with his.value as the high byte and ex_value as the low byte;
     * masking with 0xff00 and 0xff drops the sign extension of negative bytes. For device types
     * other than 49, the high byte is masked with 0xf3, which clears bits 10 and 11. For example,
     * value 0x2C and ex_value 0x05 give 0x2005 (type 2, number 5), or 0x2C05 for type 49. A null
     * record or a type rejected by isHutlonDtType gives 0, which isCreateIdValid rejects.
     */
    public static short getHisCreateId(int dev_type, RfCommHistoryItem his) {
        int ret = 0;
        if (his != null && RFDevStatu.isHutlonDtType(dev_type)) {
            if (dev_type == 49) {
                ret = his.value << 8 & 0xff00;
                ret |= his.ex_value & 0xff;
            } else {
                ret = (his.value & 0xf3) << 8 & 0xff00;
                ret |= his.ex_value & 0xff;
            }
        }
        return (short) ret;
    }

    /**
     * Same rule as getHisCreateId, applied to a 16-bit alarm value: it keeps all bits for type 49
     * and otherwise masks with 0xf3ff to clear bits 10 and 11. It returns 0 for a null alarm or an
     * unsupported type.
     */
    public static short getAlarmCreateId(int dev_type, RfCommAlarmInfo alarm) {
        int tUserId = 0;
        if (alarm != null && RFDevStatu.isHutlonDtType(dev_type)) {
            if (dev_type == 49) {
                tUserId = alarm.value & 0xffff;
            } else {
                tUserId = alarm.value & 0xf3ff;
            }
        }
        return (short) tUserId;
    }

    /**
     * Returns null when external storage is not mounted; callers test the result with
     * TextUtils.isEmpty before they build paths on it.
     */
    public static String getIconPath(String app_name) {
        String path = null;
        if(isSDCardAviable()) {
            StringBuffer sb = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath());
            sb.append(File.separator).append(app_name)
                    .append(File.separator).append("icon_v2");
            path = sb.toString();
        }

        return (path);
    }

    public static boolean isSDCardAviable() {
        return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
    }

    /**
     * 将指定的图片路径解码为位图
     * @param filePath 要解码的图片路径
     * @param width 图片期望的宽度
     * @param height 图片期望的高度
     * @return 解码后的位图，可能为null
     */
    public static final Bitmap convertToBitmap(String filePath, int width, int height) {
        // The first decode reads only the bounds, so the scale factor can be chosen before any
        // pixels are allocated. If the file cannot be read, outWidth stays negative, the factor
        // stays 1, the second decode returns null and the method returns null. Every exception is
        // caught and also gives null.
        try {
            // 将inJustDecodeBounds设置为true，这样就不会将分配内存为其像素。
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeFile(filePath, options);
            // 由尺寸的变化生成比例因子。
            int scaleFactor = 1;
            // Uses the larger ratio, truncated, so both sides fit the target. For example,
            // 1200x900 against 300x300 gives ratios 4.0 and 3.0 and a factor of 4. BitmapFactory
            // may round inSampleSize down to a power of two.
            if (options.outWidth > width || options.outHeight > height) {
                float scaleWidth = ((float) options.outWidth) / width;
                float scaleHeight = ((float) options.outHeight) / height;
                scaleFactor = (int) Math.max(scaleWidth, scaleHeight);
            }

            // 将inJustDecodeBounds设置回false以解码图片本身
            options.inJustDecodeBounds = false;
            options.inSampleSize = scaleFactor;
            Bitmap decodedBitmap = BitmapFactory.decodeFile(filePath, options);
            if (decodedBitmap != null) {
                Matrix matrix = new Matrix();
                // Pixels decoded from a file ignore its EXIF orientation, so the rotation is
                // applied here to make the picture appear upright.
                int picatureRotateDegreee = HtlHelper.getPicatureRotateDegreee(filePath);
                Log.Activity.i("The image's rotate is " + picatureRotateDegreee);
                if (picatureRotateDegreee > 0) {
                    matrix.postRotate(picatureRotateDegreee);
                }
                // Applies the matrix to the whole decoded image; with filter set to true the
                // rotated pixels are smoothed.
                Bitmap newBitMap = Bitmap.createBitmap(decodedBitmap, 0, 0,
                        decodedBitmap.getWidth(), decodedBitmap.getHeight(), matrix, true);
                if (newBitMap != null) {
                    return (newBitMap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (null);
    }

    /**
     * 将图片的角度值（旋转角度）转换成Matrix中的角度
     * @param filepath 图片文件路径
     * @return 经过转换的角度
     */
    public static int getPicatureRotateDegreee(String filepath) {
        // Only the three pure rotations map to a degree value; mirrored or transposed
        // orientations, a missing tag and an unreadable file all give 0, so no rotation is applied
        // for them.
        int rotate = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filepath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_UNDEFINED:
                case ExifInterface.ORIENTATION_NORMAL:
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                case ExifInterface.ORIENTATION_TRANSPOSE:
                case ExifInterface.ORIENTATION_TRANSVERSE:
                default:
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100, then passes the file to compressJPGFile, which
     * downsamples it and shrinks it below the size limit. Returns false for a null bitmap,
     * unmounted storage or a stream error; otherwise it returns the result of that compression.
     */
    public static boolean savePhotoToSDCardNew(Bitmap photoBitmap, String mPhotoTargetPath) {
        if (photoBitmap != null) {
            if (isSDCardAviable()) {
                try {
                    FileOutputStream fout = new FileOutputStream(mPhotoTargetPath);
                    if (photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout)) {
                        fout.flush();
                    }
                    fout.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                Log.Activity.i("write bitmap to file success. path = " + mPhotoTargetPath);
                return compressJPGFile(mPhotoTargetPath, 300, 300);
            }
        }
        return false;
    }

    /**
     * Chooses a power-of-two sample size from the longer side, using integer division. For
     * example, 1600x1200 against 300 gives 1600/300 = 5, log2 of 5 is about 2.32, rounded up to 3,
     * so the size is 8. A 400x300 image gives a ratio of 1 and a size of 1. The bitmap is then
     * re-encoded until it fits, and the file is replaced.
     */
    private static boolean compressJPGFile(String file, int desirefileWidth, int desirefileHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, opts);
        opts.inJustDecodeBounds = false;
        int originalWidth = opts.outWidth;
        int originalHeight = opts.outHeight;
        int sampleSize = 1;
        if (originalWidth > desirefileWidth || originalHeight > desirefileHeight) {
            double ratio = originalWidth >= originalHeight ? (originalWidth / desirefileWidth) : (originalHeight / desirefileHeight);
            sampleSize = (int) Math.pow(2.0, Math.ceil(Math.log(ratio) / Math.log(2.0)));
        }
        Log.Activity.i("calculate sample size = " + sampleSize);
        opts.inSampleSize = sampleSize;
        Bitmap newBitmap = BitmapFactory.decodeFile(file, opts);
        ByteArrayOutputStream compressStream = new ByteArrayOutputStream(4096);
        int quality = 100;
        newBitmap.compress(Bitmap.CompressFormat.JPEG, quality, compressStream);
        Log.Activity.i("orignal size = " + compressStream.toByteArray().length);
        // The limit is 180 * 1024 = 184320 bytes. Each pass encodes at the current quality and
        // then lowers it by 10, so the qualities tried run 100, 100, 90 and so on down to 0. If
        // the image is still too large after quality 0, the next pass sees -10 and returns false
        // without touching the file.
        while (compressStream.toByteArray().length > 180 * 1024) {
            compressStream.reset();
            if(quality < 0) {
                return false;
            }
            newBitmap.compress(Bitmap.CompressFormat.JPEG, quality, compressStream);
            quality -= 10;
            Log.Activity.i("compress size = " + compressStream.toByteArray().length + ",next quality = " + quality);
        }
        try {
            // The original is deleted and the file recreated with the compressed bytes; if that
            // write fails the method returns false.
            File out = new File(file);
            out.delete();
            FileOutputStream outStream = new FileOutputStream(out);
            try {
                compressStream.writeTo(outStream);
            } finally {
                outStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return (false);
        } finally {
            try {
                compressStream.flush();
                compressStream.close();
            }
            catch (IOException e) {
                e.printStackTrace();
                return (false);
            }
        }

        return (true);
    }

    /**
     * Encodes the image as PNG into memory, retrying at lower quality while the buffer exceeds
     * 200000 bytes and quality is above 0, then writes the bytes to filePath. Any exception
     * deletes the partly written file. Used by the download callback of doDownloadProtrait.
     */
    @Deprecated
    public static void savePhotoToSDCard(Bitmap image, String filePath) {
        if(!isSDCardAviable()) {
            return;
        }
        File fie = new File(filePath);
        java.io.FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(fie);
            if (image != null) {
                ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                int quality = 100;
                image.compress(Bitmap.CompressFormat.PNG, 100, outstr);
                while (outstr.size() > 200000 && quality > 0) {
                    outstr.reset();
                    quality = quality - 10;
                    image.compress(Bitmap.CompressFormat.PNG, quality, outstr);
                }
                fout.write(outstr.toByteArray());
                fout.flush();

            }
        } catch (Exception e) {
            fie.delete();
            e.printStackTrace();
        }
        finally {
            try {
                fout.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Two identical references, including both null, are equal; one null or a size difference is
     * unequal. Otherwise elements are compared in order with equals, so data1 must not hold null
     * elements.
     */
    public static <E> boolean isEquals(List<E> data1, List<E> data2) {
        if (data1 == data2) {
            return (true);
        }

        if ((data1 == null) || (data2 == null) || (data1.size() != data2.size())) {
            return (false);
        }

        for (int index = 0; index < data1.size(); index++) {
            if (!data1.get(index).equals(data2.get(index))) {
                return (false);
            }
        }

        return (true);
    }

    /**
     * 根据传入的时间戳返回用于显示的日期字符串（时间戳为大于1970年1月1日国际标准时间的秒数）
     */
    public static final String getHutlonDate(Context context, int unixTime) {
        if (unixTime < 0) {
            return context.getString(R.string.time_unsynchronized);
        }
        // Multiplies as a long so that timestamps beyond about 24 days do not overflow int.
        long timeMilli = unixTime * 1000L;
        Calendar currentCal = Calendar.getInstance(Locale.getDefault());
        currentCal.set(Calendar.HOUR_OF_DAY, 23);
        currentCal.set(Calendar.MINUTE, 59);
        currentCal.set(Calendar.SECOND, 59);
        currentCal.set(Calendar.MILLISECOND, 999);

        long currentLong = currentCal.getTimeInMillis();
        int days = (int) ((currentLong - timeMilli) / 86400000L);
        // Caps the weekday form by today's Calendar.DAY_OF_WEEK. For example, on a Wednesday
        // (value 4) offsets up to 4 keep a weekday label, while 5 or more fall to the full date.
        if (days > currentCal.get(Calendar.DAY_OF_WEEK)) {
            days = -1;
        }
        switch (days) {
            case 0:
                dateFormat.applyPattern("HH:mm:ss");
                return context.getString(R.string.v3_electric_today) + " " + dateFormat.format(new Date(timeMilli));
            case 1:
                dateFormat.applyPattern("HH:mm:ss");
                return context.getString(R.string.v3_electric_yesday) + " " + dateFormat.format(new Date(timeMilli));
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                dateFormat.applyPattern("HH:mm:ss");
                // Moves the end-of-today calendar back by the day offset so that its DAY_OF_WEEK
                // is the event's weekday.
                currentCal.add(Calendar.DAY_OF_MONTH, -days);
                return getWeek(context, currentCal.get(Calendar.DAY_OF_WEEK)) + " " + dateFormat.format(new Date(timeMilli));
            default:
                dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
                return dateFormat.format(new Date(timeMilli));
        }
    }

    /**
     * index is a Calendar.DAY_OF_WEEK value from 1 (Sunday) to 7. The names are resolved once with
     * the first context passed in and reused on every later call.
     */
    public static String getWeek(Context context, int index) {
        if (Weeks == null) {
            Weeks = new String[] {
                    context.getString(R.string.htl_week_sun),
                    context.getString(R.string.htl_week_mon),
                    context.getString(R.string.htl_week_tues),
                    context.getString(R.string.htl_week_wed),
                    context.getString(R.string.htl_week_thur),
                    context.getString(R.string.htl_week_fri),
                    context.getString(R.string.htl_week_sat)
            };
        }

        return (Weeks[index - 1]);
    }

    /**
     * 获取其具体历史记录条目对应的所(开)上门类型
     *
     * @param createStr 历史记录的ID值String
     */
    public static int getHistoryCatagory(String createStr) {
        if(String.valueOf(1).equals(createStr)) {
            return R.drawable.hutlon_opendoor_finger;
        } else if(String.valueOf(2).equals(createStr)) {
            return R.drawable.hutlon_opendoor_pwd;
        } else if(String.valueOf(3).equals(createStr)) {
            return R.drawable.hutlon_opendoor_card;
        } else if(String.valueOf(4).equals(createStr)) {
            return R.drawable.hutlon_opendoor_temp_pwd;
        } else if(String.valueOf(5).equals(createStr)) {
            return R.drawable.hutlon_opendoor_remote;
        } else {
            return R.drawable.hutlon_opendoor_card;
        }

    }

    /**
     * 根据id值返回用户描述
     * @param dt_type 设备子类型
     */
    public static String getLockDesc(Context context, short lock_id, int dt_type) {
        Config.getInstance().languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN);
        String desc = "";
        int number = lock_id & 0xFFF;
        int type = lock_id >> 12;

        switch (type) {
            case 1:
                desc = context.getString(R.string.opendoor_category_finger) + String.format("%02d", (short)number);
                break;
            case 2:
                desc = context.getString(R.string.opendoor_category_pwd) + String.format("%02d", (short)number);
                // On device type 49, password number 10 is labelled as a temporary password.
                if (dt_type == 49 && number == 10) {
                    desc = context.getString(R.string.opendoor_category_temp_pwd) + String.format("%02d", (short)number);
                }
                break;
            case 3:
                desc = context.getString(R.string.opendoor_category_card) + String.format("%02d", (short)number);
                break;
            case 4:
                desc = context.getString(R.string.opendoor_category_temp_pwd) + String.format("%02d", (short)number);
                break;
            case 5:
                desc = context.getString(R.string.opendoor_category_remote_lock);
                break;
            default:
                desc = context.getString(R.string.no_user_nickname);
                break;
        }

        return desc;
    }

    /**
     * 取View的高度
     */
    public static int getViewMeasuredHeight(final View view) {
        // Measures the view first, because getMeasuredHeight only returns a value after measure
        // has run.
        calcViewMeasure(view);
        return view.getMeasuredHeight();
    }

    /**
     * 测量View的尺寸：宽度不限，高度至多为(1 << 29) - 1
     */
    public static void calcViewMeasure(final View view) {
        int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec((1 << 29) - 1,
                View.MeasureSpec.AT_MOST);
        view.measure(width, height);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据发给中控发送的密码的创建Id返回密码名称.
     */
    public static String getNameByCreateId(Context context, HtlUserManageStat[] users, short create_id, int dev_type) {
        HtlUserManageStat manageStat = null;
        if(!isCreateIdValid(create_id)) {
            return (null);
        }
        if(users == null || users.length == 0) {
            return getLockDesc(context, create_id, dev_type);
        }

        for(HtlUserManageStat temp:users) {
            if(temp.create_id != 0 && temp.createEqual(create_id)) {
                manageStat = temp;
                break;
            }
        }

        if(manageStat == null) {
            return getLockDesc(context, create_id, dev_type);
        } else {
            if(manageStat.pindex == manageStat.index) {
                if(TextUtils.isEmpty(manageStat.name)) {
                    return getLockDesc(context, create_id, dev_type);
                }
                return manageStat.name;
            } else {
                HtlUserManageStat parent = null;
                for(HtlUserManageStat temp:users) {
                    if(temp.index == manageStat.pindex) {
                        parent = temp;
                        break;
                    }
                }
                if(parent==null||TextUtils.isEmpty(parent.name)) {
                    return getLockDesc(context, create_id, dev_type);
                }
                return parent.name;
            }
        }

    }

    /**
     * Builds names such as "1234_3_<timestamp>.png", so each sn and index pair can have files with
     * different timestamps.
     */
    @Deprecated
    private static String getLocalProtraitName(long sn, byte pic_index, long time_stamp){
        return String.valueOf(sn) + "_" + pic_index + "_" + time_stamp + ".png";
    }
    @Deprecated
    private static void removeAllOldProtrait(Context context, final long sn, final byte pic_index) {
        String path = HtlHelper.getIconPath(context.getPackageName());
        if(TextUtils.isEmpty(path)) {
            return;
        }
        File icon_root = new File(path);
        File[] files = icon_root.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                if (filename.startsWith(String.valueOf(sn) + "_" + pic_index + "_")) {
                    return (true);
                } else {
                    return (false);
                }
            }

        });

        if(files != null && files.length > 0) {
            Bitmap bitmap = null;
            for(File file:files) {
                bitmap = mCacheProtrait.remove(file.getAbsolutePath());
                if(bitmap!=null) {
                    bitmap.recycle();
                }
                file.delete();
            }
        }
    }

    /** 上传头像*/
    public static boolean postUserProtrait(final long sn, final int pic_index, final File icon_file) {
        HutlonHttpHelper.getInstance(sn).uploadProtrait(icon_file, new HutlonHttpHelper.Callback<ProtraitResponse>(){

            @Override
            public void onStart() {
                Log.Activity.e("hutlon start post protrait bitmap.");
            }

            @Override
            public void onError(int errno, String errmsg) {
                Log.Activity.e("hutlon post protrait errNo = " + errno + ",failMsg = " + errmsg);
            }

            @Override
            public void onSuccess(ProtraitResponse response) {
                if("true".equals(response.result) && response.timeStamp>0) {
                    icon_file.delete();	//发送成功后删除原始文件
                }
                Log.Activity.e("hutlon post protrait bitmap. response= " + response.toString());
            }

        },PROTRAIT_PATH_DEF_v2);
        return true;
    }
    @Deprecated
    public static boolean doDownloadProtrait(final Context context, String url, final long sn, final byte pic_index, final long timestamp, final ImageView imageView) {
        return HutlonHttpHelper.getInstance(sn).requestProtraitImage(url, new HutlonHttpHelper.Callback<Bitmap>(){
            @Override
            public void onStart() {
                Log.Activity.e("hutlon start request protrait bitmap.");
            }
            @Override
            public void onError(int errno, String errmsg) {
                Log.Activity.e("hutlon request protrait bitmap errNo = " + errno + ",failMsg = " + errmsg);
            }
            @Override
            public void onSuccess(Bitmap bitmap) {
                removeAllOldProtrait(context, sn, pic_index);
                String path = HtlHelper.getIconPath(context.getPackageName());
                path += File.separator + getLocalProtraitName(sn, pic_index, timestamp);
                savePhotoToSDCard(bitmap, path);
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    mCacheProtrait.put(path, bitmap);
                }
                Log.Activity.e("hutlon request protrait bitmap. response = " + (bitmap==null));
            }
        }) == 0;
    }

    /**
     * Maps "sn_index.png" names to portrait URLs; setUserProtrait fills it and removeProtraitUrl
     * deletes entries.
     */
    private static Map<String, String> mCacheProtraitMaps = new HashMap<>();

    /**获取对应图片的URL地址*/
    public static String getProtraitUrl(final long sn, final int pic_index) {
        String file_name = getProtraitFileName(sn, pic_index);
        return mCacheProtraitMaps.get(file_name);
    }

    /**清除headIndex的所对应的照片地址*/
    public static boolean removeProtraitUrl(final long sn, final byte pic_index) {
        String file_name = getProtraitFileName(sn, pic_index);
        return mCacheProtraitMaps.remove(file_name) != null;
    }

    /**设置历史记录的用户头像，成功返回true*/
    public static boolean setHistoryUserProtrait(final Context context, final long sn, final int headIndex, final int pIndex,final ImageView img) {

        if(headIndex <= icons.length) {		//内置头像
            if(headIndex < icons.length && headIndex >= 0) {
                img.setImageResource(icons[headIndex]);
                return true;
            }
        }else if(headIndex > icons.length && headIndex <50){	//未定义,用主用户头像代替
            String file_name = getProtraitFileName(sn, pIndex);
            if(mCacheProtraitMaps.containsKey(file_name)) {
                Drawable drawable = img.getDrawable();
                if(drawable==null) {
                    drawable = context.getResources().getDrawable(icons[0]);
                }
                // The current-time query makes every request URL different, so Picasso fetches a
                // fresh image. The current drawable stays visible as the placeholder until that
                // fetch completes.
                Picasso.with(context)
                        .load(mCacheProtraitMaps.get(file_name) + "?" + System.currentTimeMillis())
                        .placeholder(drawable)
                        .error(icons[0])
                        .into(img);
                return true;
            }
        }else{		//自定义头像
            String file_name = getProtraitFileName(sn, headIndex);
            if(mCacheProtraitMaps.containsKey(file_name)) {
                Drawable drawable = img.getDrawable();
                if(drawable==null) {
                    drawable = context.getResources().getDrawable(icons[0]);
                }
                Picasso.with(context)
                        .load(mCacheProtraitMaps.get(file_name) + "?" + System.currentTimeMillis())
                        .placeholder(drawable)
                        .error(icons[0])
                        .into(img);
                return true;
            }

        }
        img.setImageResource(icons[0]);

        return false;
    }

    /**
     * 设置用户列表的用户头像
     */
    public static boolean setUserProtrait(final Context context, final long sn, final int headIndex, final int pIndex, final ImageView imgProtrait) {

        if(headIndex <= icons.length) { // 内置头像
            if(headIndex < icons.length && headIndex >= 0) {
                imgProtrait.setImageResource(icons[headIndex]);
            } else {
                imgProtrait.setImageResource(icons[0]);
                return true;
            }
        } else if(headIndex > icons.length && headIndex < 50) { // 未定义,用主用户头像代替
            HutlonHttpHelper.getInstance(sn).requestProtraitSummary(getProtraitFileName(sn, pIndex), new HutlonHttpHelper.Callback<ProtraitResponse>() {

                @Override
                public void onStart() {
                    String url = getProtraitUrl(sn, pIndex);
                    if(TextUtils.isEmpty(url)){
                        imgProtrait.setImageResource(icons[0]);
                    } else {
                        // OFFLINE restricts Picasso to its local cache, so this gives an immediate
                        // image from the cache without a network fetch.
                        Picasso.with(context)
                                .load(url + "?" + System.currentTimeMillis())
                                .noPlaceholder()
                                .networkPolicy(NetworkPolicy.OFFLINE)
                                .into(imgProtrait);
                    }
                    Log.Activity.e("hutlon start request protrait summary. url = " + url);
                }

                @Override
                public void onSuccess(ProtraitResponse response) {
                    if("true".equals(response.result) && !TextUtils.isEmpty(response.url)) {
                        Drawable drawable = imgProtrait.getDrawable();
                        if(drawable==null) {
                            drawable = context.getResources().getDrawable(icons[0]);
                        }
                        Picasso.with(context)
                                .load(response.url + "?" + System.currentTimeMillis())
                                .placeholder(drawable)
                                .error(drawable)
                                .into(imgProtrait);
                        // Stores the URL under the pIndex name, since this branch shows the pIndex
                        // record's portrait.
                        mCacheProtraitMaps.put(getProtraitFileName(sn, pIndex), response.url);
                    }
                    Log.Activity.e("hutlon request protrait summary. response= " + response.toString());
                }

                @Override
                public void onError(int errno, String errmsg) {
                    Log.Activity.e("hutlon request protrait summary errNo = " + errno + ",failMsg = " + errmsg);
                }
            },PROTRAIT_PATH_DEF_v2);
        } else { // 自定义头像
            // A custom portrait is requested by its own headIndex with the first path array. Its
            // success load below uses the URL without the timestamp query, so Picasso may serve it
            // from cache.
            HutlonHttpHelper.getInstance(sn).requestProtraitSummary(getProtraitFileName(sn, headIndex), new HutlonHttpHelper.Callback<ProtraitResponse>(){

                @Override
                public void onStart() {
                    String url = getProtraitUrl(sn, headIndex);
                    if(TextUtils.isEmpty(url)){
                        imgProtrait.setImageResource(icons[0]);
                    } else {
                        Picasso.with(context)
                                .load(url + "?" + System.currentTimeMillis())
                                .noPlaceholder()
                                .networkPolicy(NetworkPolicy.OFFLINE)
                                .into(imgProtrait);
                    }
                    Log.Activity.e("hutlon start request protrait summary. url = " + url);
                }

                @Override
                public void onError(int errno, String errmsg) {
                    Log.Activity.e("hutlon request protrait summary errNo = " + errno + ",failMsg = " + errmsg);
                }

                @Override
                public void onSuccess(ProtraitResponse response) {
                    if("true".equals(response.result) && !TextUtils.isEmpty(response.url)) {
                        Drawable drawable = imgProtrait.getDrawable();
                        if(drawable==null) {
                            drawable = context.getResources().getDrawable(icons[0]);
                        }
                        Picasso.with(context)
                                .load(response.url)
                                .placeholder(drawable)
                                .error(drawable)
                                .into(imgProtrait);
                        mCacheProtraitMaps.put(getProtraitFileName(sn, headIndex), response.url);
                    }
                    Log.Activity.e("hutlon request protrait summary. response= " + response.toString());
                }

            }, PROTRAIT_PATH_DEF);
        }
        return true;
    }
    @Deprecated
    private static File getLocalProtraitFile(Context context, final long sn, final byte pic_index) {
        String path = HtlHelper.getIconPath(context.getPackageName());
        if(TextUtils.isEmpty(path)) {
            return (null);
        }
        File icon_root = new File(path);
        File[] files = icon_root.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                if (filename.startsWith(String.valueOf(sn) + "_" + pic_index + "_")) {
                    return (true);
                } else {
                    return (false);
                }
            }

        });
        if(files != null && files.length > 0) {
            return (files[0]);
        } else {
            return null;
        }
    }
    @Deprecated
    public static Bitmap getLocalProtraitBitmap(Context context, final long sn, final byte pic_index) {
        File file = getLocalProtraitFile(context, sn, pic_index);
        Bitmap bitmap = null;
        if(file!=null) {
            String path = file.getAbsolutePath();
            bitmap = mCacheProtrait.get(path);
            if(bitmap == null) {
                bitmap = convertToBitmap(path, 300, 300);
                mCacheProtrait.put(path, bitmap);
            }
            return bitmap;
        }

        return (null);
    }

    /**
     * For example, sn 1234 and index 3 give "1234_3.png", the key of mCacheProtraitMaps and the
     * name sent in summary requests.
     */
    public static String getProtraitFileName(final long sn, final int pic_index){
        return String.valueOf(sn) + "_" + pic_index + ".png";
    }



    /** 将中控轮询得到的告警转换成中控广播的历史记录 */
    public static List<RfCommHistoryItem> transferFormAlarms(List<HistoryItem> alarms) {
        if (alarms == null || alarms.size() == 0) {
            // 没有告警记录
            return null;
        }
        List<RfCommHistoryItem> values = new ArrayList<RfCommHistoryItem>(alarms.size());
        RfCommHistoryItem item = null;
        for (HistoryItem his : alarms) {
            item = getCommHisItem(his);
            if (item != null) {
                values.add(item);
            }
        }
        return (values);
    }

    /**
     * Timestamps below the fixed threshold become -1, which getHutlonDate shows as unsynchronized.
     * Types 20 and 21 both become type 5, with ex_type 1 or 0, and their 16-bit value is split
     * into high and low bytes. For example, 0x2005 becomes value 0x20 and ex_value 0x05, which
     * getHisCreateId joins back into 0x2005. Any type not listed returns null, so the caller drops
     * it.
     */
    private static RfCommHistoryItem getCommHisItem(HistoryItem his) {
        RfCommHistoryItem item = new RfCommHistoryItem();
        if (his.timeStamp < 946656000) {
            // 中控告警的时间可能有问题.
            item.timestamp = -1;
        } else {
            item.timestamp = his.timeStamp;
        }
        item.index = his.index;
        item.valid = true;

        switch (his.type) {
            case 9:
                item.type = 2;
                break;
            case 10:
                item.type = 3;
                break;
            case 20:
                item.type = 5;
                item.ex_type = 1;
                item.value = (byte) ((his.value >> 8 ) & 0xff);
                item.ex_value = (byte) (his.value & 0xff);
                break;
            case 21:
                item.type = 5;
                item.ex_type = 0;
                item.value = (byte) ((his.value >> 8 ) & 0xff);
                item.ex_value = (byte) (his.value & 0xff);
                break;
            case 22:
                item.type = 6;
                break;
            case 23:
                item.type = 7;
                break;
            case 24:
                item.type = 8;
                break;
            case 25:
                item.type = 9;
                break;
            case 26:
                item.type = 10;
                break;
            case 27:
                item.type = 11;
                break;
            default:
                // 服务器有更多的告警类型,但是本地暂时不支持的.
                item = null;
                break;
        }

        return (item);
    }

    /**
     * 生成临时密码列表中展示给用户的说明.
     *
     * @param ctx 上下文
     * @param time 剩余有效时间(分钟)
     * @param count 剩余次数
     * @param pwd 密码字符串
     * @return 密码说明
     */
    public static String generateTempPwdDesc(Context ctx, int time, int count, String pwd) {
        String timeFormat = ctx.getString(R.string.htl_temp_pwd_sms_format);
        String timePart = null;
        if (time >= HtlHelper.MAX_TIME_TEMP_PWD) {
            // 不限制密码所允许通过的时间
            timePart = ctx.getString(R.string.htl_pwd_time_no_limit);
            timeFormat = timeFormat.replaceFirst(ctx.getString(R.string.htl_sms_format_before), "");
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.getDefault());
            Calendar ca = Calendar.getInstance();
            int year = ca.get(Calendar.YEAR);
            int month = ca.get(Calendar.MONTH);
            int day = ca.get(Calendar.DAY_OF_MONTH);
            ca.add(Calendar.MINUTE, time);
            if (year == ca.get(Calendar.YEAR) - 1) {
                // 过期时间是明年
                dateFormat.applyPattern(ctx.getString(R.string.htl_temp_pwd_sms_year_format));
            } else if (month < ca.get(Calendar.MONTH) || day < ca.get(Calendar.DAY_OF_MONTH) - 1) {
                // 过期时间在本年之内，但是不是今天或者明天
                dateFormat.applyLocalizedPattern(ctx.getString(R.string.htl_temp_pwd_sms_month_format));
            } else if (day == ca.get(Calendar.DAY_OF_MONTH) - 1) {
                // 过期时间是明天，专门判断一下明天
                dateFormat.applyPattern(ctx.getString(R.string.htl_temp_pwd_sms_tomorrow));
            } else {
                // 过期时间是今天
                dateFormat.applyPattern(ctx.getString(R.string.htl_temp_pwd_sms_today));
            }
            timePart = dateFormat.format(ca.getTime());
        }

        String countPart = null;
        if (count >= HtlHelper.MAX_CNT_TEMP_PWD) {
            // 不限制密码的使用次数
            countPart = ctx.getString(R.string.htl_pwd_count_no_limit);
        } else {
            countPart = String.valueOf(count);
        }

        return String.format(Locale.getDefault(), timeFormat, countPart,
                timePart, pwd + "#");
    }

    @TargetApi(16)
    public static boolean isSupportFingerPrint(Activity activity, FingerprintIdentify fingerprintIdentify){
        FingerprintIdentify mFingerprintIdentify = new FingerprintIdentify(activity);
        KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);

        if (!mFingerprintIdentify.isHardwareEnable()) {
            return false;
        }
        if (!mFingerprintIdentify.isRegisteredFinger()) {
            return false;
        }
        if(!km.isKeyguardSecure()){
            return false;
        }
        return true;
    }

    /**
     * 判断是否为管理员账号
     */
    public static boolean isAdminUser(short lock_id) {
        final int type = lock_id >> 12;
        final int number = lock_id & 0xfff;

        if (type == 2 && number == 0) {
            return true;
        }

        return false;
    }

    /**
     * 判断lock_id类型是否为指纹、密码或门卡
     * @return true为是, false为其他类型或者不合法
     */
    public static boolean isCreateIdNotInclude(short lock_id) {
        if(lock_id == 0){
            return false;
        }
        short type = (short) (lock_id >> 12);

        if(type == 1 || type == 2 || type == 3 ){
            return true;
        }

        return false;
    }

    /**
     * 判断 createId 是否合法
     */
    public static boolean isCreateIdValid(short createId) {
        if(createId == 0){
            return false;
        }
        short type = (short) (createId >> 12);
        if(type == 1 || type == 2 || type == 3 || type == 4 || type == 5){
            return true;
        }
        return false;
    }
}
