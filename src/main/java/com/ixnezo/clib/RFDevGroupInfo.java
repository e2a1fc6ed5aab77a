/*
 * Group of RF devices identified by serial numbers, with a flag telling whether the members were
 * queried. Its predicates decide whether the member list must be fetched and whether it is empty.
 * The two build methods return copies whose member list is rebuilt against a DevInfo. One expands
 * advance lights into their sub-light serials, and the other drops serials no longer found.
 */
package com.ixnezo.clib;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class RFDevGroupInfo {
	public static final int RF_GPT_KNOWN = 0;
	public static final int RF_GPT_LAMP = 1;
	public static final int RF_GPT_DOOR = 2;
	public static final int RF_GPT_MAGNET = 3;
	public static final int RF_GPT_DHX_SWITCH = 4;


	public byte group_id;
	public byte group_type;
	public byte dev_cnt;
	public boolean query_dev;
	public byte reserved;
	public String name;
	public long[] dev_sn;

	public RFDevGroupInfo(){}

	/**
	 * Shallow copy: dev_sn is shared, so the build methods replace it with a new array instead of
	 * writing into it.
	 */
	public RFDevGroupInfo(RFDevGroupInfo src){
		this.group_id = src.group_id;
		this.group_type = src.group_type;
		this.dev_cnt = src.dev_cnt;
		this.query_dev = src.query_dev;
		this.reserved = src.reserved;
		this.name = src.name;
		this.dev_sn = src.dev_sn;
	}

	/**
	 * 处于需要向服务器查询组设备的状态
	 * @return true,需要向服务器查询组设备
	 * 		   false,不需要向服务器查询组设备
	 */
	public boolean needToQuery(){
		// A query is needed when query_dev is false. Otherwise, with no serials it is needed if
		// dev_cnt is nonzero, and with serials it is needed if the first one is 0. Example:
		// query_dev true, dev_sn null and dev_cnt 3 give true.
		boolean need = !this.query_dev || (this.dev_sn == null || this.dev_sn.length <= 0 ?
				this.dev_cnt != 0 : this.dev_sn[0] == 0);
		return need;
	}

	/**
	 * 此组没有底层设备
	 *
	 * @return true,此组没有底层设备
	 * 		   false,此组有底层设备
	 */
	public boolean isEmptyGroup(){
		return this.dev_sn == null || this.dev_sn.length == 0 || this.dev_cnt == 0;
	}

	/**
	 * 已经本地保存了组设备信息的同时处于logining状态
	 * @return true,已经本地保存了组设备信息的同时处于logining状态
	 * 		   false,没有本地保存了组设备信息
	 */
	public boolean isLogining(){
		return isEmptyGroup() ? false : this.dev_sn[0] == 0;
	}

	/**
	 * 构造一个实际的组信息。即考虑了advance灯的实现，得到的组信息包含子灯的sn
	 * @param objInfo 组成员所在的模块的设备信息，以方便查找子灯
	 * @return 经过处理后的实际组信息
	 */
	public RFDevGroupInfo buildRealGroupInfo(@NonNull DevInfo objInfo){
		RFDevGroupInfo groupInfo = new RFDevGroupInfo(this);

		if (groupInfo.dev_sn != null && groupInfo.dev_sn.length != 0){

			List<Long> devSns = new ArrayList<>();
			for(long sn : groupInfo.dev_sn){
				// Found objects are cast to Slave, and serials not found are dropped. Example:
				// members A and B, with A an advance light whose advanceSns are A1 and A2, give
				// A1, A2, B and a dev_cnt of 3.
				Slave dev = (Slave) objInfo.findObjBySn(sn);
				if(dev != null){
					RFLightState light = RFLightState.getRFLightStateBySlave(dev);
					if(light != null && light.isAdvLight()){
						devSns.addAll(light.advanceSns);
					}else{
						devSns.add(sn);
					}
				}
			}

			// If nothing was kept, the copy keeps the original list and count, unlike
			// buildDisplayGroupInfo, which clears them.
			if (devSns.size() > 0){
				long[] snArray = new long[devSns.size()];
				for(int i = 0; i < devSns.size(); i++) {
					snArray[i] = devSns.get(i);
				}
				groupInfo.dev_cnt = (byte) devSns.size();
				groupInfo.dev_sn = snArray;
			}

		}

		return groupInfo;
	}

	/**
	 * 构造一个用户实际显示的组信息。去除了objInfo已不存在的设备
	 * @param objInfo 显示组成员所在的模块的设备信息
	 * @return 经过处理后的实际组信息
	 */
	public RFDevGroupInfo buildDisplayGroupInfo(@NonNull DevInfo objInfo){
		RFDevGroupInfo groupInfo = new RFDevGroupInfo(this);

		// A list starting with serial 0 is returned exactly as copied.
		if (groupInfo.dev_sn != null && groupInfo.dev_sn.length != 0 && groupInfo.dev_sn[0] != 0){
			ArrayList<Long> devSns = new ArrayList<>();
			Obj obj;

			// 检查每个设备是否还在objInfo中，如果在才真正显示
			for(long sn : groupInfo.dev_sn){
				obj = objInfo.findObjBySn(sn);
				if (obj != null) {
					// 此设备可以正常显示
					devSns.add(sn);
				}
			}

			if (devSns.size() > 0){
				long[] snArray = new long[devSns.size()];
				for(int i = 0; i < devSns.size(); i++) {
					snArray[i] = devSns.get(i);
				}
				groupInfo.dev_cnt = (byte) devSns.size();
				groupInfo.dev_sn = snArray;
			} else {
				// With no member left, dev_cnt 0 and a null list make isEmptyGroup return true.
				groupInfo.dev_cnt = 0;
				groupInfo.dev_sn = null;
			}
		}

		return groupInfo;
	}

}
