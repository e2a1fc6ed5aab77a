/*
 * Singleton that lists notification sounds for a picker, plays one at a time, adjusts stream
 * volume and stores per-serial ring choices through SQLiteHelper. Creating an instance starts a
 * background thread that fills two lists. It first loads bundled raw sounds, probing each one's
 * duration, and then loads MediaStore internal audio whose path contains notifications. Each added
 * item sends the handler from setHandle an empty message whose what is TYPE_DEFAULT_RINGS or
 * TYPE_LOCAL_RINGS. A UI can therefore refresh while loading continues. All playback shares one
 * MediaPlayer, so starting a sound resets whatever was playing.
 */
package com.galmevo.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ixnezo.utils.SQLiteHelper;
import com.galmevo.airplug.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommRingHelper
{
    /**
     * Message what values sent by notifyDataChanged to say which list just grew.
     */
    public final static int TYPE_DEFAULT_RINGS = 1;
    public final static int TYPE_LOCAL_RINGS = 2;

    /**
     * Handed out directly by getDefaultRings and getSystemRings while the loader thread appends to
     * them. A handler message follows each append.
     */
    private List<RingItem> mDefaultRingsList = new ArrayList<RingItem>();
    private List<RingItem> mLocalRingsList = new ArrayList<RingItem>();
    private MediaPlayer mMediaPlayer = null;
    private AudioManager mAudioManager = null;
    private Context mContext = null;

    private Thread mInitRingThread = null;
    private Handler mHandler = null;

    private static CommRingHelper INSTANCE = null;

    /**
     * Loading starts immediately, but items arrive later, so both lists may still be empty right
     * after construction.
     */
    private CommRingHelper(Context context)
    {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mMediaPlayer = new MediaPlayer();

        mInitRingThread = new Thread()
        {
            @Override
            public void run()
            {
                initDefaultRings();
                initLocalRings();
            }
        };

        mInitRingThread.start();

    }

    /**
     * Every call, including the first, replaces the stored context with the caller's. Playback and
     * each later loader step use that context.
     */
    public static CommRingHelper getHelper(Context context)
    {
        if(INSTANCE == null)
        {
            synchronized (CommRingHelper.class)
            {
                if(INSTANCE == null)
                {
                    INSTANCE = new CommRingHelper(context);
                }
            }
        }

        INSTANCE.setContenxt(context);
        return INSTANCE;
    }

    /**
     * Always builds a new instance and a new loading thread. Only the previous instance's player is
     * released here.
     */
    public static void initInstance(Context context)
    {
        if(INSTANCE != null && INSTANCE.mMediaPlayer != null)
        {
            INSTANCE.mMediaPlayer.release();
            INSTANCE.mMediaPlayer = null;
        }

        INSTANCE = new CommRingHelper(context);
    }

    public List<RingItem> getDefaultRings()
    {
        return mDefaultRingsList;
    }

    public List<RingItem> getSystemRings()
    {
        return mLocalRingsList;
    }

    public void setHandle(Handler handler)
    {
        mHandler = handler;
    }

    /**
     * Falls back to the bundled one_311 raw resource when the system notification sound is unset
     * or cannot be read, so the result is never null.
     */
    public Uri getDefaultUri()
    {
        Uri uri = null;
        try
        {
            uri = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            uri = null;
        }
        if(uri == null)
        {
            uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.one_311);
        }

        return uri;
    }

    /**
     * Per-serial ring choices are read and written through SQLiteHelper using the current context.
     */
    public RingItem getRingItemBySn(long sn)
    {
        return SQLiteHelper.getInstance().getRingItem(mContext, sn);
    }

    public boolean saveRingItem(long sn, RingItem ringItem)
    {
        return SQLiteHelper.getInstance().saveRingItem(mContext, sn, ringItem);
    }

    public boolean removeRingItem(long sn)
    {
        return SQLiteHelper.getInstance().removeRingItem(mContext, sn);
    }

    /**
     * 获取手机的最大音量
     *
     * 操作最大音量，ringtone 代表来电铃声；alarm 代表闹钟铃声；music 代表音乐播放时的音量；notification 代表通知铃声
     */
    public int getMaxVolume(int streamType)
    {
        return mAudioManager.getStreamMaxVolume(streamType);
    }

    /**
     * 获取当前的音量
     */
    public int getVolume(int streamType)
    {
        return mAudioManager.getStreamVolume(streamType);
    }

    /**
     * 增加音量
     */
    public void addVolume(int streamType, int step)
    {
        // Clamps at the stream maximum; for example, current 13 with step 3 and maximum 15 sets
        // 15.
        int value = getVolume(streamType);
        int maxValue = getMaxVolume(streamType);
        value += step;
        value = value <= maxValue ? value : maxValue;
        setVolume(streamType, value);
    }

    /**
     * 减少音量
     */
    public void subVolume(int streamType, int step)
    {
        // Clamps at 0; for example, current 2 with step 5 sets 0.
        int value = getVolume(streamType);
        value -= step;
        value = value >= 0 ? value : 0;
        setVolume(streamType, value);
    }

    /**
     * 设置音量
     */
    public void setVolume(int streamType, int value)
    {
        // Flags 0 means the system shows no volume panel and plays no feedback sound for the
        // change.
        mAudioManager.setStreamVolume(streamType, value, 0);
    }

    public void releaseMediaPlay()
    {
        // Stops playback by resetting, and only while playing. The player object stays reusable
        // for the next play call, unlike after releaseAll.
        if(mMediaPlayer != null && mMediaPlayer.isPlaying())
        {
            mMediaPlayer.reset();
        }
    }

    public void releaseAll()
    {
        // The interrupt flag is checked only between items of the default-ring loop;
        // initLocalRings still runs afterwards.
        if(mInitRingThread != null && mInitRingThread.isAlive())
        {
            mInitRingThread.interrupt();
            mInitRingThread = null;
        }

        releaseMediaPlay();
        if(mMediaPlayer != null)
        {
            mMediaPlayer.release();
        }
        mMediaPlayer = null;
        mContext = null;
        mHandler = null;
        // Clearing the singleton makes the next getHelper build a new instance with a new loader
        // thread.
        INSTANCE = null;
    }

    /**
     * Plays uriStr itself, unlike playDefaultRings. Without a listener, the player resets itself
     * on completion so it is ready for the next sound.
     */
    public void playNormalRings(String uriStr, MediaPlayer.OnCompletionListener listener)
    {
        try
        {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(mContext, Uri.parse(uriStr));
            mMediaPlayer.prepareAsync();

            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    mp.start();
                }
            });

            if(listener == null)
            {
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        mMediaPlayer.reset();
                    }
                });
            }
            else
            {
                mMediaPlayer.setOnCompletionListener(listener);
            }
        }
        catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e)
        {
            // Failures are only printed: nothing plays and no completion callback fires.
            e.printStackTrace();
        }
    }



    /**
     * The uri argument is used only when the system notification sound is unavailable; otherwise
     * the system sound plays whatever uri is given.
     */
    public void playDefaultRings(Uri uri, MediaPlayer.OnCompletionListener listener)
    {
        try
        {
            mMediaPlayer.reset();
            Uri defRingtoneUri = null;
            try
            {
                defRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                defRingtoneUri = null;
            }
            if(defRingtoneUri == null)
            {
                mMediaPlayer.setDataSource(mContext, uri);
            }
            else
            {
                mMediaPlayer.setDataSource(mContext, defRingtoneUri);
            }

            mMediaPlayer.prepareAsync();

            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    mp.start();
                }
            });

            if(listener == null)
            {
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        mMediaPlayer.reset();
                    }
                });
            }
            else
            {
                mMediaPlayer.setOnCompletionListener(listener);
            }
        }
        catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e)
        {
            e.printStackTrace();
        }
    }

    public void playDefaultRings(String uriStr, MediaPlayer.OnCompletionListener listener)
    {
        playDefaultRings(Uri.parse(uriStr), listener);
    }

    /**
     * Without ownerAct, the chooser is started from mContext and no result comes back. With
     * ownerAct, the choice is returned to it under requestCode.
     */
    public void gotoRingChooseAct(Activity ownerAct, int type, String ringName, long sn, int requestCode)
    {
        Intent it = new Intent(mContext, RingChooseActivity.class);
        it.putExtra("type", type);
        it.putExtra("sn", sn);
        it.putExtra("ringName", ringName);

        if(ownerAct == null)
        {
            mContext.startActivity(it);
        }
        else
        {
            ownerAct.startActivityForResult(it, requestCode);
        }
    }


    private void setContenxt(Context context)
    {
        mContext = context;
    }


    /**
     * rings and the warn_rings string array are matched by index, so warn_rings must not have more
     * entries than rings. Each sound is prepared synchronously on a separate player to read its
     * length. Sounds that fail or report a negative duration are skipped.
     */
    private void initDefaultRings()
    {
        mDefaultRingsList.clear();
        // mContext is read once; if it is already null, nothing is loaded and the list stays
        // cleared.
        Context context = mContext;
        if(context == null)
        {
            return;
        }
        MediaPlayer player = new MediaPlayer();

        int[] rings = new int[]{
                R.raw.beep,
                R.raw.one_311,
                R.raw.bbji,
                R.raw.dinlinlin,
                R.raw.a_o,
                R.raw.ring_5s,
                R.raw.car_ring,
                R.raw.bike_ring,
                R.raw.ring_2s,
                R.raw.dog_ring,
                R.raw.warming,
                R.raw.alarm,
                R.raw.oh_no,
                R.raw.submarine_warming,
                R.raw.submarine_muster,
        };

        String[] ringsArray = context.getResources().getStringArray(R.array.warn_rings);
        for(int i = 0; i < ringsArray.length; ++i)
        {
            // Stops early when releaseAll interrupts the loader; items added so far stay in the
            // list.
            if(Thread.currentThread().isInterrupted())
            {
                break;
            }
            try {
                RingItem item = new RingItem();
                item.name = ringsArray[i];
                // The android.resource URI is built from the package name and the raw resource id
                // at the same index as the name.
                item.uri = "android.resource://" + context.getPackageName() + "/" + rings[i];
                player.reset();
                player.setDataSource(context, Uri.parse(item.uri));
                player.prepare();
                int len = player.getDuration();
                // getDuration gives -1 when the length is unavailable, and such sounds are left
                // out.
                if(len >= 0)
                {
                    item.lenDesc = getRingLengthDesc(len);
                    mDefaultRingsList.add(item);
                    notifyDataChanged(TYPE_DEFAULT_RINGS);
                }
            }
            catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e)
            {
                e.printStackTrace();
                // Resetting after a failure returns the probe player to idle so the next item can
                // be loaded.
                player.reset();
            }
        }

        // Releases the probing player; playback uses its own player.
        player.release();
    }

    private void initLocalRings()
    {
        String[] columns = new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA };

        // Only internal-storage audio is queried, sorted by title, so sounds on external storage
        // are not listed.
        Uri baseUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;

        Context context = mContext;
        if(context == null)
        {
            return;
        }
        Cursor cursor = context.getContentResolver().query(baseUri, columns, null, null, MediaStore.Audio.Media.TITLE);
        if (cursor == null)
        {
            return;
        }
        // The list is cleared only after a cursor is obtained, so a null cursor leaves any earlier
        // entries in place.
        mLocalRingsList.clear();

        while (cursor.moveToNext())
        {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            // Rows with no path, or a path without notifications in it, are skipped.
            if(TextUtils.isEmpty(path) || !path.contains("notifications")) {
                continue;
            }


            RingItem item = new RingItem();
            item.name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            item.uri = path;

            int len = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));

            item.lenDesc = getRingLengthDesc(len);

            // Skips an item equal to one already listed, as decided by RingItem.equals.
            if (!mLocalRingsList.contains(item))
            {
                mLocalRingsList.add(item);
                notifyDataChanged(TYPE_LOCAL_RINGS);
            }

        }

        cursor.close();
    }

    private void notifyDataChanged(int type)
    {
        // mHandler is read once. Without a handler no change is signalled, but the lists still
        // fill.
        Handler handler = mHandler;
        if(handler != null)
        {
            handler.sendEmptyMessage(type);
        }
    }

    /**
     * Formats milliseconds as mm:ss, truncating fractions; for example, 75500 gives 01:15, and 400
     * gives 00:01 through the rule below. Minutes are not capped, so very long sounds print more
     * than two digits.
     */
    private String getRingLengthDesc(int len)
    {
        int minute = (len / 1000) / 60;
        int second = (len / 1000) % 60;

        // 不足一秒的铃声按一秒显示
        second = minute == 0 && second == 0 ? 1 : second;

        return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
    }

}
