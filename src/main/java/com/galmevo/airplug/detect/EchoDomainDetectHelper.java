/*
 * Runs two kinds of network checks on background threads and reports results through
 * onEchoDomainCallback. The first resolves a domain to its distinct IP addresses. The second sends
 * UDP probes to a server's port ranges and counts the replies that contain its address. A static,
 * insertion-ordered map pairs each probe domain with a display name from string resources and is
 * filled when the singleton is first built. One resolver thread and one EchoThread are tracked at
 * a time; starting a new one, or calling release, signals the tracked one to stop.
 */
package com.galmevo.airplug.detect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class EchoDomainDetectHelper {

    /**
     * Keys are probe domains and values are their display names; LinkedHashMap keeps getDomainName
     * in the order refreshDomainName inserts them.
     */
    private static final Map<String, String> sDomainNameMap
            = new LinkedHashMap<String, String>();
    private static EchoDomainDetectHelper sInstance = null;
    /**
     * Pause after each probe packet, so one round over n ports takes at least n times 50 ms.
     */
    private static final int DELAY_SEND_DETECT_PKG_MS = 50;

    private EchoThread mCurEchoThread = null;
    private Thread mCurParseDomainThread = null;

    /**
     * Reads resources through the application context, so refreshDomainName needs no Context from
     * the caller.
     */
    private static String getString(int resId) {
        Context appContext = CLibApplication.getAppContext();
        return appContext.getString(resId);
    }


    public interface onEchoDomainCallback<T> {
        /**
         * 回调，不同线程
         * @param isParseDomain true：本次回调为解析domain；false:本次回调为发送echo数据
         * @param url 如果isParseDomain为true：urlStr为本回调解析的domain
         *              isParseDomain为false: urlStr为本回调发送的echo数据服务器
         * @param data 如果isParseDomain为true，result为本回调对应的ip地址
         *             isParseDomain为false:result为收到的echo数据或最终的收包率
         * @param reqCount 本次回调是第几条收到的echo数据
         */
        void onResult(boolean isParseDomain, String url, T data, int reqCount);
    }

    public static EchoDomainDetectHelper getInstance() {
        if (sInstance == null) {
            synchronized (EchoDomainDetectHelper.class) {
                if (sInstance == null) {
                    sInstance = new EchoDomainDetectHelper();
                }
            }
        }
        return sInstance;
    }

    private EchoDomainDetectHelper() {
        if (sDomainNameMap.isEmpty()) {
            refreshDomainName();
        }
    }

    public String getHostName(String domain) {
        // Returns null for a domain that is not in the map.
        return sDomainNameMap.get(domain);
    }

    public String[] getDomainName() {
        Set<String>  nameSet = sDomainNameMap.keySet();
        return nameSet.toArray(new String[nameSet.size()]);
    }

    public NetType getNetType(Context context) {
        ConnectivityManager conman = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conman.getActiveNetworkInfo();
        // Any other connection type, and the case of no active network, stays NONE.
        NetType netType = NetType.NONE;
        if (netInfo != null) {
            switch (netInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                    netType = NetType.MOBILE;
                    break;
                case ConnectivityManager.TYPE_WIMAX:
                case ConnectivityManager.TYPE_WIFI:
                    netType = NetType.WIFI;
                    break;
                default:
                    break;
            }
        }
        return netType;
    }

    /**
     * 解析指定domain对应的IP结果
     * @param domain 域名
     * @param callback 回调函数
     * @return 是否已开始解析
     */
    public boolean parseDomainName(final String domain,
                                final onEchoDomainCallback<String[]> callback) {
        if (TextUtils.isEmpty(domain) || callback == null) {
            return false;
        }

        // The previous thread is interrupted and the field is replaced. Its run body never checks
        // interruption, so its callback may still arrive later.
        if (mCurParseDomainThread != null) {
            mCurParseDomainThread.interrupt();
        }
        mCurParseDomainThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Blocking DNS lookup, which is why it runs off the caller's thread; an
                    // unknown host and an empty result both report null data.
                    InetAddress[] inetAddrs = InetAddress.getAllByName(domain);
                    if (inetAddrs == null || inetAddrs.length <= 0) {
                        callback.onResult(true, domain, null, 0);
                        return;
                    }

                    // The HashSet drops duplicate addresses but does not keep the resolver's
                    // order.
                    Set<String> ipSet = new HashSet<String>();
                    for (InetAddress inetAddress : inetAddrs) {
                        ipSet.add(inetAddress.getHostAddress());
                    }
                    // For domain results reqCount is always 0, and the callback runs on this
                    // worker thread.
                    callback.onResult(true, domain, ipSet.toArray(new String[ipSet.size()]), 0);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    callback.onResult(true, domain, null, 0);
                }
            }
        };
        mCurParseDomainThread.start();
        return true;
    }

    /**
     * 发送echo数据至指定的服务器
     * @param echoParam 数据
     * @param callback 回调函数
     * @return 是否已开始发送
     */
    public boolean handleEchoServer(final EchoParam echoParam,
                                         final onEchoDomainCallback<String> callback) {
        if (echoParam == null || TextUtils.isEmpty(echoParam.url) || callback == null) {
            return false;
        }

        // The previous EchoThread is only flagged to stop. It finishes its current round or
        // receive on its own and still delivers its final rate callback.
        if (mCurEchoThread != null) {
            mCurEchoThread.stopEcho();
        }
        mCurEchoThread = new EchoThread(echoParam, callback);
        mCurEchoThread.start();
        return true;
    }

    public void refreshDomainName() {
        // Clearing first makes a refresh replace the entries and re-read the display strings
        // rather than add to them.
        sDomainNameMap.clear();
        sDomainNameMap.put("cn.ice.vendor.example", EchoDomainDetectHelper.getString(R.string.ice_server_cn));
        sDomainNameMap.put("ie.ice.vendor.example", EchoDomainDetectHelper.getString(R.string.ice_server_ie));
        sDomainNameMap.put("de.ice.vendor.example", EchoDomainDetectHelper.getString(R.string.ice_server_de));
        sDomainNameMap.put("us.ice.vendor.example", EchoDomainDetectHelper.getString(R.string.ice_server_us));
        sDomainNameMap.put("jp.ice.vendor.example", EchoDomainDetectHelper.getString(R.string.ice_server_jp));
        sDomainNameMap.put("sg.ice.vendor.example", EchoDomainDetectHelper.getString(R.string.ice_server_sg));
        sDomainNameMap.put("br.ice.vendor.example", EchoDomainDetectHelper.getString(R.string.ice_server_br));
        sDomainNameMap.put("au.ice.vendor.example", EchoDomainDetectHelper.getString(R.string.ice_server_au));
    }

    public void release() {
        try {
            // The resolver is interrupted and the field cleared only if the thread is not already
            // flagged as interrupted.
            if (mCurParseDomainThread != null && !mCurParseDomainThread.isInterrupted()) {
                mCurParseDomainThread.interrupt();
                mCurParseDomainThread = null;
            }

            if (mCurEchoThread != null) {
                mCurEchoThread.stopEcho();
                mCurEchoThread = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public class EchoThread extends Thread {
        private onEchoDomainCallback<String> mSendRecvCallback  = null;
        private EchoParam mEchoParam = null;
        /**
         * Checked before each send round and each receive; stopEcho clears it from another thread.
         */
        private boolean mEchoRun = true;
        private DatagramSocket mUdpSocket = null;
        private InetAddress mInetAddress = null;
        private DatagramPacket mSendPacket = null;
        private DatagramPacket mRecvPacket = null;
        /**
         * Each reply is read into this 1024-byte buffer; a longer datagram is cut to that size.
         */
        private byte[] mRecvBuffer = new byte[1024];
        /**
         * Number of packets actually sent, used as the divisor of the final reply rate.
         */
        private int mTotalPktSize = 0;

        public EchoThread(EchoParam param, onEchoDomainCallback<String> callback) {
            if (param == null || TextUtils.isEmpty(param.url) || callback == null) {
                throw  new IllegalArgumentException("Echo param is empty");
            }
            // A socket or lookup failure is only printed, leaving mUdpSocket or mInetAddress null,
            // which run checks before sending.
            try {
                mEchoParam = param;
                mSendRecvCallback = callback;
                mUdpSocket = new DatagramSocket();
                // Each receive gives up after 3 seconds, and that timeout is what ends the receive
                // loop once replies stop.
                mUdpSocket.setSoTimeout(3000);
                mInetAddress = InetAddress.getByName(param.url);
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }

        private void sendEchoPacket() {
            try {
                byte[] sendByteArray = null;
                // Sends one packet to each port from lowPort up to, but not including, lowPort +
                // lowPortCount. The payload is the url text, a colon and that port number.
                for (int lowPort = mEchoParam.lowPort; lowPort < mEchoParam.lowPort
                        + mEchoParam.lowPortCount; lowPort ++) {
                    sendByteArray = (mEchoParam.url + ":" + lowPort).getBytes();
                    mSendPacket = new DatagramPacket(sendByteArray, sendByteArray.length,
                            mInetAddress, lowPort);
                    mUdpSocket.send(mSendPacket);
                    mTotalPktSize++;
                    SystemClock.sleep(DELAY_SEND_DETECT_PKG_MS);
                }

                // Same for the high range. For example, lowPortCount 3 and hightPortCount 2 give 5
                // packets per round, so an echoCount of 2 sends 10.
                for (int highPort = mEchoParam.hightPort; highPort < mEchoParam.hightPort
                        + mEchoParam.hightPortCount; highPort ++) {
                    sendByteArray = (mEchoParam.url + ":" + highPort).getBytes();
                    mSendPacket = new DatagramPacket(sendByteArray, sendByteArray.length,
                            mInetAddress, highPort);
                    mUdpSocket.send(mSendPacket);
                    mTotalPktSize++;
                    SystemClock.sleep(DELAY_SEND_DETECT_PKG_MS);
                }

            } catch (IOException e) {
                // A send failure skips the rest of this round's ports, but later rounds still try
                // again.
                e.printStackTrace();
            }
        }

        public void stopEcho() {
            mEchoRun = false;
            Thread.interrupted();
        }

        @Override
        public void run() {
            int reqCount = 0;
            // Without a socket or an address, nothing is sent or received, and control goes
            // straight to the final report.
            if (mUdpSocket == null || mInetAddress == null) {
                mEchoRun = false;
            }
            // 发送指定次数的数据
            for (int i = 0; i < mEchoParam.echoCount; i++) {
                if (!mEchoRun) {
                    break;
                }
                sendEchoPacket();
            }
            // 根据服务器的echo数据进行接收
            while (mEchoRun) {
                try {
                    // new String reads the whole buffer, not just the received length. Zeroing it
                    // first lets trim strip the unused tail; without this, bytes from a longer
                    // earlier reply would remain.
                    Arrays.fill(mRecvBuffer, (byte) 0);
                    mRecvPacket = new DatagramPacket(mRecvBuffer, mRecvBuffer.length);
                    mUdpSocket.receive(mRecvPacket);
                    String result = new String(mRecvPacket.getData()).trim();
                    Log.Activity.v("DetectNetwork Current Url :" + mEchoParam.url + ",Recv Data :" + result);
                    // Only replies containing this server's url are counted; others are logged and
                    // ignored.
                    if(!TextUtils.isEmpty(result) && result.contains(mEchoParam.url)) {
                        reqCount++;
                        mSendRecvCallback.onResult(false, mEchoParam.url, result, reqCount);
                    }
                } catch (IOException e){
                    e.printStackTrace();
                    // Any receive error, including the 3-second timeout, ends the loop.
                    mEchoRun = false;
                }
            }
            if (mUdpSocket != null) {
                mUdpSocket.close();
            }
            // Rounds to tenths of a percent. For example, 7 replies for 8 packets gives 7000/8 +
            // 0.5 = 875.5, cast to 875, reported as "87.5". With nothing sent and nothing
            // received, 0/0 is NaN, and the cast gives 0.
            int percent = (int) (((reqCount * 1000.0f)/ mTotalPktSize) + 0.5f);
            // Integer.MIN_VALUE as reqCount marks this final rate call apart from the per-reply
            // calls.
            mSendRecvCallback.onResult(false, mEchoParam.url,
                    String.valueOf(percent / 10.0f), Integer.MIN_VALUE);
        }
    }


    /** 网络类型 */
    public enum NetType {
        /**
         * Also returned for connection types that getNetType does not map.
         */
        NONE,
        MOBILE,
        WIFI
    }
}
