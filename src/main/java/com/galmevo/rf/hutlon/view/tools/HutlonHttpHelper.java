/*
 * Sends HTTP requests in the background for alarm history and portrait data, turns each reply into
 * a JSON-mapped object or a bitmap, and reports back through a Callback. Each public request
 * method checks its input, builds a request key, refuses a second request while the same key is
 * still running, fills a RequestParams and starts a DownloadTask. The task runs doGet or doPost
 * off the UI thread and parses the stream, then on the UI thread calls onSuccess or onError and
 * releases the key. History requests need setHistoryServerAddr first, and portrait URLs carry a
 * nonce, a timestamp and an MD5 signature. One shared instance serves all callers and holds the
 * serial number from the latest getInstance call.
 */
package com.galmevo.rf.hutlon.view.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixnezo.utils.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class HutlonHttpHelper {

    // 服务器密钥
    private static final String SHARED_PWD = "SHARED_SECRET_PLACEHOLDER";

    /**
     * Path and query start appended after the portrait server base in getProtraitUrl, so the
     * parameters follow the trailing "?" directly.
     */
    private static final String mBaseProtraitUrl = "/InternalApi/App/DataStore?";
    /**
     * The literal "addr" is the placeholder that setHistoryServerAddr replaces with the configured
     * host.
     */
    private static final String HISTORY_URL_TEMPLATE = "http://addr/cgi-bin/alarm_history?";
    private static String mBaseHistoryUrl = HISTORY_URL_TEMPLATE;
    /**
     * Keys of requests still running; an entry is added before a task starts and removed in
     * onPostExecute, so a key blocks repeats only while its request is running. The map is static,
     * so the blocking applies across every use of the helper.
     */
    private static Map<String, Boolean> mCacheRequestMaps = new HashMap<String, Boolean>();

    private static HutlonHttpHelper mHelper = null;
    private long mSn = 0;
    private boolean mServerAddrConfig = false;

    /**
     * 获取实例
     * @param sn    SN
     * @return  返回实例对象
     */
    public static HutlonHttpHelper getInstance(final long sn) {
        // Double-checked creation: only the first caller builds the instance, and later callers
        // skip the lock.
        if (mHelper == null) {
            synchronized (HutlonHttpHelper.class) {
                if (mHelper == null) {
                    mHelper = new HutlonHttpHelper();
                }
            }
        }
        // Runs on every call, so the single instance always uses the serial number from the most
        // recent caller for history keys and URLs.
        mHelper.setSn(sn);
        return mHelper;
    }

    /**
     * Error codes passed to onError: network failure, empty stream, unparsable body, missing
     * result class or unknown data type, and a null result with no recorded error.
     */
    public interface Callback<T> {
        public static final int ERRNO_NETWORK = 1;
        public static final int ERRNO_DATA = 2;
        public static final int ERRNO_PARSE = 3;
        public static final int ERRNO_PARAMS = 4;
        public static final int ERRNO_RESULT = 5;

        public void onStart();
        public void onSuccess(T object);
        public void onError(int errNo, String errMsg);
    }


    private HutlonHttpHelper() {
        // Runs only once, when the singleton is first built, and starts it with no requests marked
        // as running.
        mCacheRequestMaps.clear();
    }

    /**
     * One request's settings, handed to a DownloadTask; reqType picks doGet or doPost, dataType
     * picks text-to-JSON or image decoding, and uuid is the key to release once the request
     * finishes.
     */
    private class RequestParams<T> {
        public static final byte TYPE_REQ_GET = 1;
        public static final byte TYPE_REQ_POST = 2;
        public static final byte TYPE_DATA_TEXT = 1;
        public static final byte TYPE_DATA_IMAGE = 2;

        public byte reqType = TYPE_REQ_GET;
        public byte dataType = TYPE_DATA_TEXT;
        public String url = null;
        public Callback<T> mCallback = null;
        public Class<T> mClazz = null;
        public File mUploadFile = null;
        public String uuid = null;
    }

    /**
     * Returns -1 for a null callback, a reversed range or an unset server address, -2 if the same
     * range for this serial number is already running, and 0 once the task is started.
     */
    public int requestHisSummary(final int from, final int to, final Callback<HistorySummResponse> mCallback) {
        // 参数错误
        if (mCallback == null || from > to || !mServerAddrConfig) return -1;

        String reqUUID = getHistoryReqUUID(from, to);
        // 请求已经缓存了,无需操作
        if (mCacheRequestMaps.containsKey(reqUUID)) return -2;

        mCacheRequestMaps.put(reqUUID, true);
        RequestParams<HistorySummResponse> mParams = new RequestParams<HistorySummResponse>();
        mParams.uuid = reqUUID;
        mParams.dataType = RequestParams.TYPE_DATA_TEXT;
        mParams.reqType = RequestParams.TYPE_REQ_GET;
        mParams.url = getHisReqUrl(from, to, true);
        mParams.mCallback = mCallback;
        mParams.mClazz = HistorySummResponse.class;

        (new DownloadTask<HistorySummResponse>(mParams)).execute();
        return 0;
    }

    public int requestHisItem(final int from, final int to, final Callback<HistoryItemResponse> mCallback) {
        // 参数错误
        if (mCallback == null || from > to || !mServerAddrConfig) return -1;

        // The ":item" suffix keeps an item request apart from a summary request for the same
        // range; for example serial 42, range 100 to 200 gives "42:100--200:item".
        String reqUUID = getHistoryReqUUID(from, to) + ":item";
        // 请求已经缓存了,无需操作
        if (mCacheRequestMaps.containsKey(reqUUID)) return -2;

        mCacheRequestMaps.put(reqUUID, true);
        RequestParams<HistoryItemResponse> mParams = new RequestParams<HistoryItemResponse>();
        mParams.dataType = RequestParams.TYPE_DATA_TEXT;
        mParams.reqType = RequestParams.TYPE_REQ_GET;
        mParams.url = getHisReqUrl(from, to, false);
        mParams.mCallback = mCallback;
        mParams.mClazz = HistoryItemResponse.class;
        mParams.uuid = reqUUID;

        (new DownloadTask<HistoryItemResponse>(mParams)).execute();
        return 0;
    }

    /**
     * 配置历史记录服务器地址
     * @param addr  地址
     */
    public void setHistoryServerAddr(String addr) {
        if (TextUtils.isEmpty(addr)) return;
        mBaseHistoryUrl = HISTORY_URL_TEMPLATE.replaceFirst("addr", addr);
        // Enables both history request methods; an empty address returns early and leaves this
        // flag as it was.
        mServerAddrConfig = true;
    }

    /**
     * Builds "sn:from--to", for example serial 42 with range 100 to 200 gives "42:100--200".
     */
    private String getHistoryReqUUID(long from, long to) {
        StringBuilder mBuilder = new StringBuilder();
        mBuilder.append(String.valueOf(mSn));
        mBuilder.append(":");
        mBuilder.append(String.valueOf(from));
        mBuilder.append("--");
        mBuilder.append(String.valueOf(to));
        return mBuilder.toString();
    }

    /**
     * The isPost prefix keeps a download and an upload of the same file apart; the file "p.jpg"
     * under dirs "a" and "b" gives "false:a-b-p.jpg" for a get.
     */
    private String getProtraitReqUUID(String fileName, boolean isPost, String... dirs) {
        StringBuilder mBuilder = new StringBuilder();
        mBuilder.append(isPost);
        mBuilder.append(":");
        for (String dir : dirs) {
            mBuilder.append(dir);
            mBuilder.append("-");
        }
        mBuilder.append(fileName);
        return mBuilder.toString();
    }

    /**
     * An empty dirs list is accepted here and produces dircount=0 in the URL.
     */
    public synchronized int requestProtraitSummary(String fileName, final Callback<ProtraitResponse> mCallback, String... dirs) {
        // 参数错误
        if (TextUtils.isEmpty(fileName) || mCallback == null) return -1;

        String reqUUID = getProtraitReqUUID(fileName, false, dirs);
        // 请求已经缓存了,无需操作
        if (mCacheRequestMaps.containsKey(reqUUID)) return -2;

        mCacheRequestMaps.put(reqUUID, true);
        RequestParams<ProtraitResponse> mParams = new RequestParams<ProtraitResponse>();
        mParams.uuid = reqUUID;
        mParams.dataType = RequestParams.TYPE_DATA_TEXT;
        mParams.reqType = RequestParams.TYPE_REQ_GET;
        mParams.url = getProtraitUrl("get", fileName, dirs);
        mParams.mCallback = mCallback;
        mParams.mClazz = ProtraitResponse.class;

        (new DownloadTask<ProtraitResponse>(mParams)).execute();
        return 0;
    }

    /**
     * The image URL itself serves as the request key, and no result class is set because image
     * data goes to BitmapFactory and not to JSON.
     */
    public int requestProtraitImage(String url, final Callback<Bitmap> mCallback) {
        // 输入参数错误
        if (TextUtils.isEmpty(url) || mCallback == null) return -1;
        // 已经请求过,无需请求
        if (mCacheRequestMaps.containsKey(url)) return -2;

        mCacheRequestMaps.put(url, true);
        RequestParams<Bitmap> mParams = new RequestParams<Bitmap>();
        mParams.dataType = RequestParams.TYPE_DATA_IMAGE;
        mParams.reqType = RequestParams.TYPE_REQ_GET;
        mParams.url = url;
        mParams.uuid = url;
        mParams.mCallback = mCallback;

        (new DownloadTask<Bitmap>(mParams)).execute();
        return 0;
    }

    /**
     * Needs an existing file and at least one directory level, and returns -1 otherwise.
     */
    public int uploadProtrait(File mUploadFile, final Callback<ProtraitResponse> mCallback, String... dirs) {
        // 入参无效
        if (mUploadFile == null || !mUploadFile.exists() || dirs == null || dirs.length < 1) return -1;

        String reqUUID = getProtraitReqUUID(mUploadFile.getName(), true, dirs);
        // 缓存中已经包含了
        if (mCacheRequestMaps.containsKey(reqUUID)) return -2;

        mCacheRequestMaps.put(reqUUID, true);
        RequestParams<ProtraitResponse> mParams = new RequestParams<ProtraitResponse>();
        mParams.dataType = RequestParams.TYPE_DATA_TEXT;
        mParams.reqType = RequestParams.TYPE_REQ_POST;

        mParams.url = getProtraitUrl("post", mUploadFile.getName(), dirs);
        mParams.mUploadFile = mUploadFile;
        mParams.mCallback = mCallback;
        mParams.uuid = reqUUID;
        mParams.mClazz = ProtraitResponse.class;
        (new DownloadTask<ProtraitResponse>(mParams)).execute();
        return 0;
    }

    /**
     * Hex-encodes the MD5 digest of the string's default-charset bytes, two digits per byte,
     * giving 32 characters; returns an empty string if the digest cannot be created.
     */
    private String getMd5(String content) {
        try {
            byte[] hash = content.getBytes();
            MessageDigest md = MessageDigest.getInstance("Md5");
            md.update(hash);
            byte[] mdByte = md.digest();
            StringBuffer mBuffer = new StringBuffer();
            for (int i = 0; i < mdByte.length; ++i) {
                int mdBit = mdByte[i];
                // Negative bytes are shifted into 128 to 255, which always give two hex digits,
                // while 0 to 15 get a leading zero; for example -1 gives "ff" and 10 gives "0a".
                if (mdBit < 0) {
                    mdBit += 256;
                } else if (mdBit < 16) {
                    mBuffer.append("0");
                }
                mBuffer.append(Integer.toHexString(mdBit));
            }
            return mBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * AsyncTask lifecycle: onPreExecute and onPostExecute run on the UI thread and doInBackground
     * runs on a worker. The background step records any failure in mErrNo and mErrMsg for
     * onPostExecute to report.
     */
    private class DownloadTask<T> extends AsyncTask<Void, Integer, T> {
        private RequestParams<T> mRequestParams = null;
        private int mErrNo = 0;
        private String mErrMsg = null;

        public DownloadTask(RequestParams<T> mParams) {
            mRequestParams = mParams;
        }

        private void setError(int errNo, String errMsg) {
            mErrNo = errNo;
            mErrMsg = errMsg;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mRequestParams != null && mRequestParams.mCallback != null) {
                mRequestParams.mCallback.onStart();
            }
        }

        @SuppressWarnings({"resource", "unchecked"})
		@Override
        protected T doInBackground(Void... params) {
            InputStream mIput = null;
            try {
                if (mRequestParams.reqType == RequestParams.TYPE_REQ_GET) {
                    // An IOException here, including one from getInputStream on an HTTP error
                    // status, ends the task with ERRNO_NETWORK.
                    mIput = doGet(mRequestParams.url);
                } else if (mRequestParams.reqType == RequestParams.TYPE_REQ_POST) {
                    mIput = doPost(mRequestParams.url, mRequestParams.mUploadFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
                setError(Callback.ERRNO_NETWORK, e.getMessage());
                return null;
            }
            if (mIput == null) {
                setError(Callback.ERRNO_DATA, "数据返回为空.");
                return null;
            }
            T t = null;
            try {
                if (mRequestParams.dataType == RequestParams.TYPE_DATA_TEXT) {
                    StringBuilder mBuilder = new StringBuilder();
                    // Reads the whole reply as text with the platform default charset before
                    // fastjson maps it onto the requested class.
                    BufferedReader mReader = new BufferedReader(new InputStreamReader(mIput));
                    char[] cs = new char[1024*2];
                    int len = -1;
                    while ((len = mReader.read(cs)) != -1) {
                        mBuilder.append(cs, 0, len);
                    }
                    if (mRequestParams.mClazz != null) {
                        try {
                            System.out.println("response = " +mBuilder.toString());
                            t = JSON.parseObject(mBuilder.toString(), mRequestParams.mClazz);
                        } catch (Exception e) {
                            setError(Callback.ERRNO_PARSE, e.getMessage());
                            return null;
                        }
                    } else {
                        setError(Callback.ERRNO_PARAMS, "参数错误,Class对象为空.");
                        return null;
                    }
                } else if (mRequestParams.dataType == RequestParams.TYPE_DATA_IMAGE) {
                    ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    byte[] buff = new byte[4096];
                    int len = -1;
                    while ((len = mIput.read(buff)) != -1) {
                        bo.write(buff, 0, len);
                    }
                    int length = bo.size();

                    BitmapFactory.Options op = new BitmapFactory.Options();
                    op.inPreferredConfig = Bitmap.Config.RGB_565;
                    op.inPurgeable = true;
                    op.inInputShareable = true;
                    op.inJustDecodeBounds = false;
                    // Replies over 204800 bytes are decoded at half width and half height; a
                    // 300000-byte image takes sample size 2, and RGB_565 uses two bytes per pixel.
                    if (length > 1024*200) op.inSampleSize = 2;
                    // decodeByteArray returns null for bytes it cannot decode, and onPostExecute
                    // then reports ERRNO_RESULT.
                    t = (T) BitmapFactory.decodeByteArray(bo.toByteArray(), 0, length, op);

                } else {
                    // t stays null here, so this error reaches onError through mErrNo.
                    setError(Callback.ERRNO_PARAMS, "数据类型错误，无法解析数据源");
                }
            } catch (Exception e) {
                setError(Callback.ERRNO_PARSE, e.getMessage());
                return null;
            } finally {
                try {
                    // The finally block also runs for the early returns above, so the reply stream
                    // is closed on parse failures too.
                    mIput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return t;
        }

        @Override
        protected void onPostExecute(T object) {
            // A non-null result always counts as success; otherwise a recorded error wins, and
            // with no recorded error a null JSON result or bitmap gives ERRNO_RESULT.
            if (object != null) {
                mRequestParams.mCallback.onSuccess(object);
            } else if (mErrNo != 0) {
                mRequestParams.mCallback.onError(mErrNo, mErrMsg);
            } else {
                mRequestParams.mCallback.onError(Callback.ERRNO_RESULT, "处理返回结果为空");
            }
            // Released after the callback returns, so a callback that reissues the same request at
            // once gets -2.
            mCacheRequestMaps.remove(mRequestParams.uuid);
        }
    }

    private InputStream doGet(String url) throws IOException {
        Log.Activity.i("hutlon do get url = " + url);

        URL mUrl = new URL(url);
        URLConnection mConnection = mUrl.openConnection();
        // Only the connect wait is limited, to 5 seconds; no read timeout is set.
        mConnection.setConnectTimeout(5000);
        mConnection.setDoOutput(false);
        mConnection.setDoInput(true);
        mConnection.setUseCaches(false);

        // 设置请求头
        mConnection.setRequestProperty("accept", "*/*");
        mConnection.setRequestProperty("Charset", "UTF-8");
        mConnection.setRequestProperty("Connection", "Keep-Alive");
        mConnection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
        // 开始连接
        mConnection.connect();
        // The caller owns this stream and must close it, which doInBackground does in its finally
        // block.
        return mConnection.getInputStream();
    }

    /**
     * Multipart boundary; each part opens with "--" plus this value, and the body ends with "--"
     * plus this value plus "--".
     */
    private final static String CONTENT_SUFFIX = "----------------WujiaAppFromAndroid"; // 分隔字符串
    private final static String HTTP_CONTENT_SPLIT = "\r\n"; //换行字符串

    @SuppressWarnings("resource")
    private InputStream doPost(String url, File uploadFile) throws IOException {
        Log.Activity.i("hutlon do post url = " + url + ",file = " + uploadFile.getAbsolutePath());
        URL mUrl = new URL(url);

        HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
        conn.setDoInput(true);//允许输入流
        conn.setDoOutput(true); //允许输出流
        conn.setUseCaches(false);//不使用缓存
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Connection", "close"); //不保持连接
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Accept", "*/*");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + CONTENT_SUFFIX);

        // Content的内容
        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
        dos.writeBytes("--" + CONTENT_SUFFIX + HTTP_CONTENT_SPLIT);
        dos.writeBytes("Content-Disposition: form-data; name=\"upfile\"; filename=\""+uploadFile.getName() + "\"" + HTTP_CONTENT_SPLIT);
        dos.writeBytes("Content-Type: application/octet-stream" + HTTP_CONTENT_SPLIT + HTTP_CONTENT_SPLIT);
        System.out.println("headers are writed.");

        // 写入文件内容
        FileInputStream fis = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[1024];
            int count = -1;
            // Copies the file into the request body 1024 bytes at a time.
            while ((count = fis.read(buffer)) != -1)
                dos.write(buffer, 0, count);
            // 文件内容和Content内容分割符
            dos.writeBytes(HTTP_CONTENT_SPLIT);

            // 结束分割符
            dos.writeBytes("--" + CONTENT_SUFFIX + "--" + HTTP_CONTENT_SPLIT);
            dos.flush();
        } finally {
            fis.close();
            // Closing the output finishes the request body, which must happen before
            // getInputStream reads the server's answer.
            dos.close();
        }

        // 获取POST返回的内容
        return conn.getInputStream();
    }

    /**
     * @param opaction      get/post
     * @param mFileName     文件名称
     * @param mDirsArray    路径分层信息
     * @return              返回完整的URL链接
     */
    private String getProtraitUrl(String opaction, String mFileName, String... mDirsArray) {
        StringBuilder mBuilder = new StringBuilder();
        // The server base comes from a system property when it is set, otherwise from the default
        // host.
        mBuilder.append(System.getProperty("airplug.server", "http://api.cloud.example") + mBaseProtraitUrl);

        long timestamps = System.currentTimeMillis();
        SecureRandom mRandom = new SecureRandom();
        // A six-digit nonce from 100000 to 999999.
        int nonce = 100000 + mRandom.nextInt(900000);
        // The signature is the MD5 of nonce, millisecond timestamp and shared secret joined as
        // decimal text; for example nonce 123456 and timestamp 1000 hash "1234561000" followed by
        // the secret.
        String sign = getMd5(String.valueOf(nonce) + timestamps + SHARED_PWD);

        mBuilder.append("nonce=");
        mBuilder.append(nonce);
        mBuilder.append("&");

        mBuilder.append("timestamp=");
        mBuilder.append(timestamps);
        mBuilder.append("&");

        mBuilder.append("sign=");
        mBuilder.append(sign);
        mBuilder.append("&");

        mBuilder.append("dircount=");
        mBuilder.append(mDirsArray.length);
        mBuilder.append("&");

        // Directory levels are numbered from 1, so dirs "a" and "b" give
        // "dircount=2&dir1=a&dir2=b&". Values are appended without URL encoding.
        for (int i = 1 ; i <= mDirsArray.length ; i++) {
            mBuilder.append("dir");
            mBuilder.append(i);
            mBuilder.append("=");
            mBuilder.append(mDirsArray[i - 1]);
            mBuilder.append("&");
        }

        mBuilder.append("name=");
        mBuilder.append(mFileName);
        mBuilder.append("&");

        mBuilder.append("action=");
        mBuilder.append(opaction);
        return mBuilder.toString();
    }

    /**
     * act=1 asks for a summary and act=2 for items; serial 42 with range 100 to 200 gives
     * "...alarm_history?sn=42&from=100&to=200&act=1".
     */
    private String getHisReqUrl(int from, int to, boolean isSummary) {
        StringBuilder mBuilder = new StringBuilder();
        mBuilder.append(mBaseHistoryUrl);

        mBuilder.append("sn=");
        mBuilder.append(mSn);
        mBuilder.append("&");

        mBuilder.append("from=");
        mBuilder.append(from);
        mBuilder.append("&");

        mBuilder.append("to=");
        mBuilder.append(to);
        mBuilder.append("&");

        if (isSummary) {
            mBuilder.append("act=1");
        } else {
            mBuilder.append("act=2");
        }
        return mBuilder.toString();
    }

    private void setSn(long sn) {
        mSn = sn;
    }

}
