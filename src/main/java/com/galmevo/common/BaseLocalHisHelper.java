/*
 * Keeps a record list and a last-time value for each device serial number in one JSON file. The
 * constructor resolves the record class, creates the parent folder and loads the file into an
 * in-memory model, or starts an empty model when there is no file. Reads and updates work on that
 * model. saveHistory and saveLastTime then rewrite the whole file from it, while setLastTime
 * changes memory only. getSaveFile and getHisClass are called from the base constructor, so they
 * must not rely on subclass fields that have not been set yet.
 */
package com.galmevo.common;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * @note 本地保存记录的公共类，按设备sn以JSON形式保存各种记录<br>
 * 调用方法：继承BaseLocalHisHelper，并实现抽象方法：
 * <li>getSaveFile 要保存的文件</li>
 * <li>getHisClass 记录对应的类</li>
 * <li>isHisValid  是否是合法的记录，可以在这里面进行过滤</li>
 * saveHistory 保存历史，getHistory 获取历史，<br>
 * saveLastTime 保存最后一次查看的时间，getLastTime 获取最后一次查看的时间。<br>
 * 每个设备默认最多保存200条记录
 *
 * @param <T>要记录的实体类
 * 
 */
@Deprecated
public abstract class BaseLocalHisHelper<T extends Serializable> {
	/**
	 * These are read by parseJsonToModel, so they must match the names the model's fields are
	 * written under by saveLocalHis.
	 */
	private static final String KEY_HIS_SET = "historySet";
	private static final String KEY_HIS_DEV = "historys";
	private static final String KEY_LAST_TIME = "lastTime";
	private static final String KEY_DEV_SN = "sn";
	private static final int DEF_SAVE_COUNT = 200;
	
	protected Context mContext = null;
	private File mFile = null;
	private HistoryModel<T> mHistoryModel = null;
	private Class<T> mClass = null;
	// 每个设备本地保存记录的最大条数
	private int mMaxSaveCount = DEF_SAVE_COUNT;
	
	
	/**
	 * Reads the whole file in 1024-byte chunks and decodes it with the platform charset, the same
	 * one getBytes uses when saving. A read error leaves the text empty or partial, and the parse
	 * step then handles it.
	 */
	private void initLocalHis() {
		FileInputStream fis = null;
		StringBuffer sb = new StringBuffer();
		try {
			fis = new FileInputStream(mFile);
			byte[] buffer = new byte[1024];
			int len = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((len = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			sb.append(new String(bos.toByteArray()));
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
			if (null != fis) {
				try {
					fis.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

		String desc = sb.toString();

		try {
			parseJsonToModel(desc);
		} catch (Exception e) {
			e.printStackTrace();
			// parseJsonToModel replaces the model before it reads any entry, so this reset also
			// drops entries read before the failure.
			mHistoryModel = new HistoryModel<T>();
		}
	}
	
	/**
	 * Builds a new model with one entry per element of the set array. A missing record list
	 * becomes an empty list, so later code can add to it without checking.
	 */
	private void parseJsonToModel(final String desc) {
		JSONObject main = JSON.parseObject(desc);
		mHistoryModel = new HistoryModel<T>();
		JSONArray array = main.getJSONArray(KEY_HIS_SET);
		for (int i = 0; i < array.size(); i++) {
			JSONObject object = array.getJSONObject(i);
			ItemHistory<T> item = new ItemHistory<T>();
			item.lastTime = object.getIntValue(KEY_LAST_TIME);
			item.sn = object.getLongValue(KEY_DEV_SN);
			item.historys = (ArrayList<T>) JSON.parseArray(object.getString(KEY_HIS_DEV), mClass);
			if(item.historys == null) {
				item.historys = new ArrayList<T>();
			}
			mHistoryModel.historySet.add(item);
		}
	}
	
	/**
	 * Rewrites the whole file from the model. Write errors are only logged, so the boolean results
	 * of the save methods do not reflect them.
	 */
	private void saveLocalHis() {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(mFile);
			String out = JSON.toJSONString(mHistoryModel);
			Log.Activity.w("save local history size : " + mHistoryModel.historySet.size());
			fos.write(out.getBytes());
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != fos) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * @return 要保存的文件
	 */
	protected abstract File getSaveFile();

	/**
	 * 
	 * @return 记录的类
	 */
	protected abstract Class<T> getHisClass();
	
	/**
	 * @param his 单条记录
	 * @return true 合法的，false 不合法的 默认全都合法
	 */
	protected boolean isHisValid(T his) {
		return true;
	}
	
	public BaseLocalHisHelper(Context context) {
		mContext = context;
		mFile = getSaveFile();
		Type superType = getClass().getGenericSuperclass();
		// A class is found only when the direct superclass is given a concrete type, as in extends
		// BaseLocalHisHelper<Msg>. A type variable or a deeper hierarchy falls back to
		// getHisClass.
		ParameterizedType type = superType instanceof ParameterizedType ? (ParameterizedType) superType : null;
		if (type != null) {
			Type [] superArgs = type.getActualTypeArguments();
			if(superArgs != null && superArgs.length > 0 && superArgs[0] instanceof Class) {
				this.mClass = (Class<T>) superArgs[0];
			}
		}
		if(mClass == null) {
			mClass = getHisClass();
		}
		Log.Activity.d("current class type is " + mClass);
		// By this point getHisClass may already have run.
		if (null == mFile) {
            throw new IllegalArgumentException(
            		"save local history,but the file is null or directory");
        }
		File pfolder = mFile.getParentFile();
		  if ((null != pfolder ) && (!pfolder.exists())) {
			  pfolder.mkdirs();
	        }
		if (mFile.exists()) {
			initLocalHis();
		} else { // 没有找到记录，是第一次使用
			mHistoryModel = new HistoryModel<T>();
		}
	}
	
	/**
	 * 
	 * @param count  总共可以保存的最大条数
	 */
	public void setMaxCount(int count) {
		// Zero and negative counts are ignored, so the limit stays at least 1.
		if(count > 0) {
			mMaxSaveCount = count;
		}
	}
	
	/**
	 * 获取对应sn 下的最后一条信息的创建时间
	 * @param sn 设备sn
	 * 
	 * @return 失败或者第一次则返回0
	 */
	public int getLastTime(long sn) {
		// Returns the first entry with this serial number; an unknown serial gives 0.
		if(mHistoryModel != null && mHistoryModel.historySet != null){
			for(ItemHistory<T> modal : mHistoryModel.historySet) {
				if(modal.sn == sn) {
					return modal.lastTime;
				}
			}
		}
		return 0;
	}
	
	/**
	 * 获取对应sn下的 所有的保存的记录
	 * @param sn
	 * @return 失败返回空的列表
	 */
	public List<T> getHistory(long sn) {
		if(mHistoryModel != null && mHistoryModel.historySet != null){
			for(ItemHistory<T> modal : mHistoryModel.historySet) {
				if(modal.sn == sn) {
					if(modal.historys == null) {
						modal.historys = new ArrayList<T>();
					}
					// This is the model's own list, so changes to it are written at the next save.
					// For an unknown serial the new list returned is not attached to the model.
					return modal.historys;
				}
			}
		}
		return new ArrayList<T>();
	}
	
	/**
	 * 设置设备最后一条信息的创建时间并保存到文件
	 * @param sn  设备sn
	 * @param lastTime 最后一条信息的创建时间
	 */
	public boolean saveLastTime(long sn, int lastTime) {
	    boolean ret = setLastTime(sn, lastTime);
	    // The file is written even when setting the time fails.
	    saveLocalHis();
	    return ret;
	}
	
	/**
	 * 设置设备的最后更新时间
	 * @param sn
	 * @param lastTime 时间
	 * @return 设置成功返回true
	 */
	public boolean setLastTime(long sn, int lastTime) {
		// An unknown serial gets a new entry with no record list. The result is true whenever the
		// model exists.
		try {
		if(mHistoryModel != null && mHistoryModel.historySet != null){
			boolean findSet = false;
			for(ItemHistory<T> modal : mHistoryModel.historySet) {
				if(modal.sn == sn) {
					findSet = true;
					modal.lastTime = lastTime;
					break;
				}
			}
			if(!findSet) {
				ItemHistory<T> itemHistory = new ItemHistory<T>();
				itemHistory.sn = sn;
				itemHistory.lastTime = lastTime;
				mHistoryModel.historySet.add(itemHistory);
				return true;
			} else {
				return findSet;
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * @note 保存新增的记录，不过这里记录个数不能超过mMaxSaveCount 这里会自动按照先后顺序进行截取
	 * @param sn 设备sn
	 * @param list 记录列表，如果有消息一定要保证非空，可以保证时间的顺序，这里自动将前面的内容截取出来并保存
	 * @return 是否保存成功
	 */
	public boolean saveHistory(long sn, List<T> list) {
		try {
		if(mHistoryModel != null && mHistoryModel.historySet != null 
				&& list != null){
			// Filters the caller's list in place, so the caller sees the removals and the
			// trimming.
			filterHistories(list);
			boolean ret = addHistoryToModel(sn, list, false);
			saveLocalHis();
			return ret;
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Replaces the stored records for the serial number rather than appending. Both branches set
	 * set to true, so the result is always true.
	 */
	private boolean addHistoryToModel(long sn, List<T> list, boolean set) {
		boolean findSet = false;
		for(ItemHistory<T> modal : mHistoryModel.historySet) {
			if(modal.sn == sn) {
				findSet = true;
				if(modal.historys == null) {
					modal.historys = new ArrayList<T>();
				} else {
					modal.historys.clear();
				}
				modal.historys.addAll(list);
				set = true;
				break;
			}
		}
		if(!findSet) {
			ItemHistory<T> itemHistory = new ItemHistory<T>();
			itemHistory.sn = sn;
			itemHistory.historys = new ArrayList<T>();
			itemHistory.historys.addAll(list);
			mHistoryModel.historySet.add(itemHistory);
			set = true;
		}
		return set;
	}
	
	private void filterHistories(List<T> list) {
		Log.Comm.d("save history ,before size = " + list.size());
		// Stepping i back after a removal revisits the index that the next element shifted into.
		for(int i = 0; i < list.size(); i++) {
			if(!isHisValid(list.get(i))) {
				list.remove(list.get(i));
				i -= 1;
			}
		}
		// Keeps the first mMaxSaveCount records. With the default of 200, a list of 250 keeps
		// indices 0–199 and drops the last 50, so callers must order the list so that the records
		// to keep come first.
		if(list.size() > mMaxSaveCount) {
			List<T> subList = new ArrayList<T>();
			subList.addAll(list.subList(0, mMaxSaveCount));
			list.clear();
			list.addAll(subList);
		}
		Log.Comm.d("save history , filter after size = " + list.size());
	}
}
