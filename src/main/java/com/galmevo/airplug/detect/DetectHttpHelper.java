/*
 * Uploads a file to a data-store HTTP endpoint as a multipart POST and parses the JSON reply into
 * a response object, reporting through a four-method callback. uploadProtrait() checks its
 * arguments and refuses a duplicate request that is still running, using a static map keyed by
 * method, folder path and file name. It then builds a signed URL and starts a DownloadTask. The
 * task calls onStart, runs doPost or doGet and the parsing in the background, then delivers
 * onSuccess or onError in onPostExecute and removes the key. Progress runs 0–90 while sending, 95
 * after the reply is read and 97 just before onSuccess.
 */
package com.galmevo.airplug.detect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.ixnezo.utils.Log;
import com.galmevo.rf.hutlon.view.tools.ProtraitResponse;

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
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 上传诊断文件
 */
public class DetectHttpHelper {

    /**
     * This query-string start is appended to the server base; the trailing ? lets getProtraitUrl
     * add its parameters directly.
     */
    private static final String mBaseProtraitUrl ="/InternalApi/App/DataStore?";
    private static DetectHttpHelper mHelper = null;
    /**
     * Keys of requests still running, added in uploadProtrait and removed in onPostExecute; the
     * map is static, so one set is shared by the whole process.
     */
    private static Map<String, Boolean> mCacheRequestMaps = new HashMap<String, Boolean>();
    // 计算固定密码
    private static final String SHARED_PWD = "YOUR_SHARED_PWD";
    /**
     * 上传或下载回调
     *
     * @param <T>
     */
    public interface Callback<T> {
        /**
         * Error codes passed to onError; uploadProtrait also passes -1 for a null or missing file
         * or an empty path list.
         */
        public static final int ERRNO_NETWORK = 1;
        public static final int ERRNO_DATA = 2;
        public static final int ERRNO_PARSE = 3;
        public static final int ERRNO_PARAMS = 4;
        public static final int ERRNO_RESULT = 5;
        // 文件正在上传
        public static final int ERRNO_IS_UPLOADING = 6;

        public void onStart();

        public void onSuccess(T response);

        public void onError(int errNo, String failMsg);

        public void onProgress(int percent);
    }

    /**
     * Clears the request map; this runs only when the singleton is first created.
     */
    private DetectHttpHelper() {
        mCacheRequestMaps.clear();
    }

    /**
     * 获取单例实例
     *
     * @return
     */
    public static DetectHttpHelper getInstance() {
        // Creates the instance on first use, checking for null a second time inside the lock.
        if (mHelper == null) {
            synchronized (DetectHttpHelper.class) {
                if (mHelper == null) {
                    mHelper = new DetectHttpHelper();
                }
            }
        }

        return mHelper;
    }

    /**
     * 获取上次上传消息发送请求UUID
     *
     * @param name 文件名称
     * @param path 上传目录
     * @return
     */
    private String getProtraitReqUUID(String name, boolean isPost, String... path) {
        // The key is the request method, a colon, each folder followed by a dash, then the name;
        // uploading x.zip to {iwuhome, log} gives "true:iwuhome-log-x.zip".
        StringBuilder mUUIDBuilder = new StringBuilder();
        // 加入请求方式
        mUUIDBuilder.append(isPost);
        mUUIDBuilder.append(":");
        // 加入上传文件路径
        for (String string : path) {
            mUUIDBuilder.append(string);
            mUUIDBuilder.append("-");
        }
        // 加入文件名称
        mUUIDBuilder.append(name);
        return mUUIDBuilder.toString();
    }

    /**
     * 得到字符串的MD5摘要，并将MD5摘要通过每个字节转换成16进制数并生成字符串
     *
     * @param str 源字符串
     * @return md5摘要字串
     */
    private String getMd5(String str) {
        // Stays empty if the digest algorithm is unavailable.
        String md5Str = "";
        try {
            // getBytes() encodes with the platform default charset.
            byte[] data = str.getBytes();
            MessageDigest md = null;
            md = MessageDigest.getInstance("Md5");
            md.update(data);
            byte[] bytes = md.digest();
            StringBuffer sb = new StringBuffer();
            int temp;
            for (int i = 0; i < bytes.length; i++) {
                // Bytes are signed, so 256 is added to negatives: -1 becomes 255, giving "ff".
                // Values below 16 get a leading 0, so 10 gives "0a" and every byte yields two hex
                // digits, 32 characters in all.
                temp = bytes[i];
                if (temp < 0) {
                    temp += 256;
                } else if (temp < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(temp));
            }
            md5Str = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5Str;
    }

    /**
     * 构造请求URL
     *
     * @param action 上传动作 post: 提交文件；get:获取文件
     * @param name   文件名
     * @param path   目录列表,可变参数, 顺序反应目录层次
     * @return
     */
    private String getProtraitUrl(String action, String name, String... path) {
        // The server base comes from the airplug.server system property and falls back to a
        // built-in default.
        StringBuilder mUrl = new StringBuilder(System.getProperty("airplug.server", "http://api.datastore.example") + mBaseProtraitUrl);
        long nonce = System.currentTimeMillis();
        // Seeding Random with the timestamp gives a six-digit number from 100000 to 999999,
        // because nextInt(900000) returns 0 to 899999.
        int scope = 100000 + new Random(nonce).nextInt(1000000 - 100000);
        // The signature is the MD5 hex of that number, the millisecond time and the shared
        // password joined as text; the number is sent as nonce and the time as timestamp.
        String message = String.valueOf(scope) + nonce + SHARED_PWD;
        String sign = getMd5(message);
        mUrl.append("nonce=").append(scope).append("&");
        mUrl.append("timestamp=").append(nonce).append("&");
        mUrl.append("sign=").append(sign).append("&");
        mUrl.append("dircount=").append(path.length).append("&");
        // Folders are numbered from 1 in the order given, e.g. dircount=2&dir1=iwuhome&dir2=log&,
        // followed by name and then action.
        for (int i = 1; i <= path.length; i++) {
            mUrl.append("dir").append(i).append("=").append(path[i - 1]).append("&");
        }
        mUrl.append("name=").append(name).append("&");
        mUrl.append("action=").append(action);
        return mUrl.toString();
    }

    /**
     * 上传文件
     *
     * @param file     需要上传的文件
     * @param callback 回调
     * @param paths    路径层次
     */
    public int uploadProtrait(File file, Callback<ProtraitResponse> callback, String... paths) {
        // 参数检查
        if (null == file || !file.exists()) {
            // Argument errors are reported synchronously through onError with code -1, before any
            // onStart, and the method returns -1.
            callback.onError(-1, "file is null or not exist.");
            return -1;
        }

        if (null == paths || paths.length < 1) {
            callback.onError(-1, "path is null or length is 0.");
            return -1;
        }

        // Uploads are always keyed as POST, with isPost set to true.
        String currUUID = getProtraitReqUUID(file.getName(), true, paths);
        // 是否正在进行上次同样的上传
        if (mCacheRequestMaps.containsKey(currUUID)) {
            // A request whose key is still running is refused with code 6 and return value -2;
            // nothing is sent.
            callback.onError(Callback.ERRNO_IS_UPLOADING, "is uploading");
            return -2;
        }
        // 加入缓存
        mCacheRequestMaps.put(currUUID, true);
        // An upload is a POST whose reply is parsed as text into a ProtraitResponse.
        RequestParams<ProtraitResponse> params = new RequestParams<ProtraitResponse>();
        // 数据类型
        params.dataType = RequestParams.TYPE_DATA_TEXT;
        // 请求类型
        params.reqType = RequestParams.TYPE_REQ_POST;
        // 请求地址
        params.url = getProtraitUrl("post", file.getName(), paths);
        // 待上传文件
        params.mUploadFile = file;
        // 请求实体类
        params.mClazz = ProtraitResponse.class;
        // 回调
        params.mCallback = callback;
        // 唯一标识
        params.uuid = currUUID;
        // AsyncTask.execute() must be called on the main thread; onStart then runs there before
        // the background work begins.
        DownloadTask<ProtraitResponse> task = new DownloadTask<ProtraitResponse>(params);
        // 启动异步任务
        task.execute();
        return 0;
    }

    /**
     * Holds one request's settings for DownloadTask; by default a request is a GET with text data.
     */
    private class RequestParams<T> {
        public static final byte TYPE_REQ_GET = 1;
        public static final byte TYPE_REQ_POST = 2;
        public static final byte TYPE_DATA_TEXT = 1;
        public static final byte TYPE_DATA_IMAGE = 2;
        // REQ_POST to upload file
        public byte reqType = TYPE_REQ_GET;
        // TEXT or IMAGE
        public byte dataType = TYPE_DATA_TEXT;
        // 请求URL
        public String url = null;
        // 解析成功回调
        public Callback<T> mCallback = null;
        // 解析为实体类
        public Class<T> mClazz = null;
        // 待上传文件
        public File mUploadFile = null;
        // 请求唯一标识
        public String uuid = null;
    }


    /**
     * 执行GET请求
     *
     * @param url
     */
    private InputStream doGet(String url) throws IOException {

        Log.Activity.i("hutlon do get url = " + url);

        // Opens a GET request with a 5-second connect timeout and returns the response body
        // stream.
        URL u = new URL(url);
        URLConnection conn = u.openConnection();
        conn.setConnectTimeout(5000);           //设置超时
        conn.setDoOutput(false);
        conn.setDoInput(true);
        conn.setUseCaches(false);               //不使用缓存
        conn.setRequestProperty("accept", "*/*");
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
        conn.connect();
        return conn.getInputStream();
    }


    private <T> InputStream doPost(RequestParams<T> params) throws IOException {

        Log.Activity.i("hutlon do post url = " + params.url + ",file = " + params.mUploadFile.getAbsolutePath());

        // Sends the file as a single multipart/form-data part named upfile and returns the
        // response body stream.
        URL u = new URL(params.url);
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        conn.setConnectTimeout(5000);           //设置超时
        conn.setDoInput(true);                  //允许输入
        conn.setDoOutput(true);                 //允许输出
        conn.setUseCaches(false);                //不使用缓存
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Connection", "close");
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Accept", "*/*");
        // The boundary in this header must match the delimiter lines written into the body, which
        // add a leading -- and, on the last line, a trailing --.
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "----------------WujiaAppFromAndroid");

        DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
        outStream.writeBytes("--" + "----------------WujiaAppFromAndroid" + "\r\n");
        outStream.writeBytes("Content-Disposition: form-data; name=\"upfile\"; " + "filename=" + "\"" + params.mUploadFile.getName() + "\"" + "\r\n");
        outStream.writeBytes("Content-Type: " + "application/octet-stream" + "\r\n" + "\r\n");

        System.out.println("headers are writed.");

        FileInputStream fStream = new FileInputStream(params.mUploadFile);
        // 一次读取文件最大限制
        int readCount = 1024;
        // available() supplies the file size that serves as the progress total.
        int avail = fStream.available();
        int total = 0;
        int read = 0;
        byte[] buffer = new byte[readCount];
        while ((read = fStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, read);
            // 回调给UI
            total += read;
            // Progress is scaled to 0–90, leaving room for the 95 and 97 steps after the reply; a
            // 3000-byte file reports 30, 61 and 90 after its three reads.
            params.mCallback.onProgress((int) (((float) total / avail) * 90));
        }
        // The closing boundary ends with -- to mark the last part.
        outStream.writeBytes("\r\n" + "--" + "----------------WujiaAppFromAndroid"
                + "--" + "\r\n");
        outStream.flush();
        fStream.close();
        outStream.close();
        // Reading the response completes the request; for an HTTP error status HttpURLConnection
        // throws an IOException here, which DownloadTask reports as ERRNO_NETWORK.
        return conn.getInputStream();
    }

    /**
     * Runs one request: onPreExecute and onPostExecute run on the main thread, the network work
     * and parsing in doInBackground. Errors are stored in mErrNo and mErrMsg until onPostExecute
     * reads them.
     */
    private class DownloadTask<T> extends AsyncTask<Void, Integer, T> {

        private RequestParams<T> mRequestParams = null;
        /**
         * Zero means no error has been recorded.
         */
        private int mErrNo = 0;
        private String mErrMsg = null;

        public DownloadTask(RequestParams<T> params) {
            mRequestParams = params;
        }

        private void setError(int errNo, String errMsg) {
            mErrNo = errNo;
            mErrMsg = errMsg;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (null != mRequestParams && null != mRequestParams.mCallback) {
                // 回调开始下载
                mRequestParams.mCallback.onStart();
            }
        }

        @Override
        protected T doInBackground(Void... params) {
            // 维护服务端返回输入流
            InputStream mResourseStream = null;
            try {
                // 请求下载
                if (mRequestParams.reqType == RequestParams.TYPE_REQ_GET) {
                    mResourseStream = doGet(mRequestParams.url);
                } else if (mRequestParams.reqType == RequestParams.TYPE_REQ_POST) {
                    mResourseStream = doPost(mRequestParams);
                }

            } catch (IOException e) {
                // Any I/O failure while connecting, sending or opening the reply becomes
                // ERRNO_NETWORK, carrying the exception message.
                e.printStackTrace();
                // 网络通信异常
                setError(Callback.ERRNO_NETWORK, e.getMessage());
                return null;
            }

            // 无数据返回
            if (null == mResourseStream) {
                // 返回字符结为空
                setError(Callback.ERRNO_DATA, "数据返回为空.");
                return null;
            }

            try {
                // 解析为字符串
                if (mRequestParams.dataType == RequestParams.TYPE_DATA_TEXT) {
                    // 字符数据直接封装为字符串返回, 异常由外层处理
                    StringBuilder sb = new StringBuilder();
                    // The whole reply is read into a string before parsing starts.
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            mResourseStream));
                    char[] chars = new char[2048];
                    int read;
                    while ((read = br.read(chars)) != -1) {
                        sb.append(chars, 0, read);
                    }

                    // The class is checked only after the reply has been read, so a missing class
                    // is found only after the full request has run.
                    if (null == mRequestParams.mClazz) {
                        setError(Callback.ERRNO_PARAMS, "参数错误,Class对象为空.");
                        return null;
                    }

                    // 回调完成
                    mRequestParams.mCallback.onProgress(95);
                    // 尝试解析实体类
                    System.out.println("response = " + sb.toString());
                    // fastjson maps the JSON fields onto mClazz. A parse exception is caught below
                    // as ERRNO_PARSE, while a null result falls through to ERRNO_RESULT in
                    // onPostExecute.
                    return JSON.parseObject(sb.toString(),
                            mRequestParams.mClazz);
                } else if (mRequestParams.dataType == RequestParams.TYPE_DATA_IMAGE) {
                    // 图片数据读入内存后解码为Bitmap, 异常由外层处理
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int readCount = 4096;
                    byte[] buffer = new byte[readCount];
                    int len;
                    while ((len = mResourseStream.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }

                    int imageLegth = baos.size();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // RGB_565 stores 2 bytes per pixel instead of 4.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    // 解码完整Bitmap
                    options.inJustDecodeBounds = false;
                    // 超过200K以上压缩为原来的二分之1
                    if (imageLegth > 200 * 1024) {
                        // Above 204800 bytes of encoded data, a sample size of 2 halves the width
                        // and height, leaving about a quarter of the pixels.
                        options.inSampleSize = 2;
                    }

                    // 返回bitmap
                    return (T) BitmapFactory.decodeByteArray(baos.toByteArray(),
                            0, imageLegth, options);
                } else {
                    // 类型错误
                    setError(Callback.ERRNO_PARAMS, "数据类型错误，无法解析数据源");
                    return null;
                }

            } catch (Exception e) {
                // 解析异常
                setError(Callback.ERRNO_PARSE, e.getMessage());
                return null;
            }
        }

        /**
         * Runs on the main thread for both success and failure, and removes the request key after
         * the callback in every branch, so the same file can be uploaded again.
         */
        @Override
        protected void onPostExecute(T t) {
            // 数据下载完成
            if (null != t) {
                // 97 is reported just before onSuccess; DetectHelper on Wi-Fi shows it as 98.
                mRequestParams.mCallback.onProgress(97);
                mRequestParams.mCallback.onSuccess(t);
            } else if (mErrNo != 0) {
                mRequestParams.mCallback.onError(mErrNo, mErrMsg);
            } else {
                // A null result with no recorded error ends as ERRNO_RESULT.
                mRequestParams.mCallback.onError(Callback.ERRNO_RESULT, "处理返回结果为空");
            }

            // 从hash map中移除
            mCacheRequestMaps.remove(mRequestParams.uuid);

        }
    }
}
