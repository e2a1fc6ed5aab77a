/*
 * Keeps one device's list of strings in a private app file, named from the device serial number
 * and stored as JSON array text. The constructor loads the list once. getData re-reads the file on
 * every call and refills the cached list in place. getArrayList returns the cached list without
 * any file access. saveJsonToFile makes the caller's list the cached list and overwrites the file,
 * so a later getData clears and refills that same caller-owned list.
 */
package com.galmevo.rf.chengpu;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixnezo.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 *	该类用来将某个设备的图标列表数据数据保存为本地文件 和 获取数据
 * */
public class LocKeyicHelper {
	/**
	 * Subdirectory under the app's internal files directory; one file per device serial lives
	 * inside it.
	 */
	private final static String DEF_DIR_NAME = "keys_icon";

	private long devSn;
	private ArrayList<String> mArrList;
	private File mFile = null;
	
	/**
	 * @param devSn 设备的Sn号
	 * */
	public LocKeyicHelper(Context context,long devSn) {
		
		//获取文件夹目录
		File parentFile = new File(context.getFilesDir().getAbsoluteFile(), DEF_DIR_NAME);
		
		// The directory must exist before saveJsonToFile opens the file for writing; the result of
		// mkdirs is not checked.
		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}
		
		this.devSn = devSn;
		
		//文件目录下以当前设备Sn号命名本地文件
		mFile = new File(parentFile, "icon_" + String.valueOf(this.devSn));

		mArrList = new ArrayList<String>();


		String jsonData = null;
		// With no file yet, jsonData stays null and parserJson leaves the list empty.
		if (mFile.exists()) {
			
			//读取本地目录文件中的数据
			jsonData = getJsonFromFile(mFile);

			//调试打印
			Log.Activity.d("DEBUG jsondata = "+jsonData);
		}
		
		//解析读取到的文件数据
		parserJson(jsonData);
	}
	
	//解析文件中的数据
	private boolean parserJson(String jsondata){
		
		//清空原有数据列表
		mArrList.clear();
		try {
			
			// The list is cleared before this check, so null or empty input leaves an empty list
			// and returns false.
			if (TextUtils.isEmpty(jsondata))
				return false;

			JSONArray jb = new JSONArray(jsondata);

			// A bad element is caught below, and the strings added before it stay in the list; for
			// ["a",1] the list ends as ["a"].
			for (int index = 0; index < jb.length(); index ++) {
				mArrList.add((String) jb.get(index));
			}

			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	//读取文件中的所有数据
	private String getJsonFromFile(File file){
		StringBuilder stringBuilder = new StringBuilder();
        FileInputStream fis = null;
        try {
			fis = new FileInputStream(file);
			byte[] b = new byte[4096];
			int len ;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((len=fis.read(b))!= -1) {
				bos.write(b, 0, len);
			}
			// Decoded with the platform default charset, the same one saveJsonToFile uses with
			// getBytes. A read error skips this append, so the method returns an empty string.
			stringBuilder.append(new String(bos.toByteArray()));
			
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }finally{
        	if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        }

        return stringBuilder.toString();
	}
	
	//实时将devSn的最新状态返回
	public ArrayList<String> getData(){
		
		String jsonData = null;
		if (mFile.exists()) {
			
			//读取本地目录文件中的数据
			jsonData = getJsonFromFile(mFile);

			//调试打印
			Log.Activity.d("DEBUG jsondata = "+jsonData);
		}
		
		//解析读取到的文件数据
		parserJson(jsonData);
		
		// The same list object is returned each time; a later getData changes it in place, so
		// every earlier returned reference sees the new contents.
		return mArrList;
	}


	public ArrayList<String> getArrayList() {
		return mArrList;
	}
	
	//将最新的对象序列化保存到文件内
	public boolean saveJsonToFile(ArrayList<String> data){

		// Set before the write, so getArrayList reflects the new data even if the write fails.
		mArrList = data;

		FileOutputStream fos = null;

		boolean isSuccess = false;
		
		try {
			// fastjson writes a JSON array of strings, which the org.json parser in parserJson
			// reads back.
			String jsonData = JSON.toJSONString(data);
			// FileOutputStream truncates any existing file, so the file holds only this list.
			fos = new FileOutputStream(mFile);
			fos.write(jsonData.getBytes());
			fos.flush();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return isSuccess;
	}

}
