/*
 * Validates parsed manifest JSON and then holds the parsed manifest fields. checkJson rejects an
 * object whose top-level keys are not all in the key list. Otherwise it prunes the entries of the
 * three config lists in place and accepts the object. The find methods look up items in the three
 * lists by key. setDefValues walks a module's if and then device configs and fills digests that
 * have no set_value from matching manifest items.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.ixnezo.utils.Log;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class LnkgManifest
{
	enum JsonKey
	{
		FILE_VERSION,
		MIN_ANDROID_VERSION,
		MIN_IPHONE_VERSION,
		GLOBAL_CONFIG,
		DEV_COMM_CTRL_LIST,
		DEV_CTRL_LIST,
	}
	/**
	 * Holds the lowercase enum names in ordinal order, so getKeyString can index by ordinal; for
	 * example DEV_CTRL_LIST maps to "dev_ctrl_list".
	 */
	private static ArrayList<String> jsonkeys=initKeys();
	private static ArrayList<String> initKeys()
	{
		ArrayList<String> keys=new ArrayList<String>();
		JsonKey[] keyEnums=JsonKey.values();
		for(JsonKey key:keyEnums)
			keys.add(key.toString().toLowerCase(Locale.ENGLISH));
		return keys;
	}
	public static String getKeyString(JsonKey key)
	{
		return jsonkeys.get(key.ordinal());
	}
	public static boolean isUnknownKey(String temp)
	{
		return !jsonkeys.contains(temp);
	}
	/**
	 * Returns false and leaves jo untouched if any top-level key is unknown. Otherwise it prunes
	 * jo in place and returns true. jo must not be null: containUnknownKey accepts null, but
	 * discardUnkownMember calls methods on it.
	 */
	public static boolean checkJson(JSONObject jo)
	{
		if(containUnknownKey(jo))
			return false;
		
		discardUnkownMember(jo);
		return true;
	}
	/**
	 * A null object or a null key set counts as having no unknown keys.
	 */
	private static boolean containUnknownKey(JSONObject jo)
	{
		if(jo==null)
			return false;
		Set<String> set=jo.keySet();
		if(set==null)
			return false;
		for(String key:set)
			if(isUnknownKey(key))
				return true;
		return false;
	}
	
	private static void discardUnkownMember(JSONObject jo)
	{
		JSONArray ja=jo.getJSONArray(getKeyString(LnkgManifest.JsonKey.GLOBAL_CONFIG));
		if(ja!=null)
		{
			for(int i=0; i<ja.size(); ++i)
				if(LnkgConfigItem.containUnknownKey(ja.getJSONObject(i)))
				{
					ja.remove(i);
					// Stepping i back after a removal re-checks the slot that the next element
					// shifted into; removing index 1 of [a,b,c] moves c to index 1.
					--i;
				}
		}
		ja=jo.getJSONArray(getKeyString(LnkgManifest.JsonKey.DEV_COMM_CTRL_LIST));
		if(ja!=null)
		{
			for(int i=0; i<ja.size(); ++i)
				if(LnkgConfigItem.containUnknownKey(ja.getJSONObject(i)))
				{
					ja.remove(i);
					--i;
				}
		}
		ja=jo.getJSONArray(getKeyString(LnkgManifest.JsonKey.DEV_CTRL_LIST));
		if(ja!=null)
		{
			for(int i=0; i<ja.size(); ++i)
				if(!LnkgManifestDevice.checkJson(ja.getJSONObject(i)))
				{
					ja.remove(i);
					--i;
				}
		}
	}
	
	public String file_version;
	public String min_android_version;
	public String min_iphone_version;
	public ArrayList<LnkgConfigItem> global_config;
	public ArrayList<LnkgConfigItem> dev_comm_ctrl_list;
	public ArrayList<LnkgManifestDevice> dev_ctrl_list;
	
	// 是否支持
	private boolean isSupport = true;
	/**
	 * Both accessors are excluded from JSON output, and the flag starts as true.
	 */
	@JSONField( serialize = false )
	void setAppSupport ( boolean isSupport )
	{
		this.isSupport = isSupport;
	}
	@JSONField( serialize = false )
	boolean isAppSupport ( )
	{
		return isSupport;
	}
	
	public void printDevice()
	{
		Log.CLibService.d("lnkg manifest devices");
		if(dev_ctrl_list==null)
		{
			Log.CLibService.d("lnkg manifest device empty");
			return;
		}
		for(LnkgManifestDevice mdevice:dev_ctrl_list)
			mdevice.print();
	}
	
	/**
	 * Returns the first item whose sameConfig matches, or null when the list is null or has no
	 * match.
	 */
	LnkgConfigItem findGlobalConfig(String key)
	{
		if(global_config==null)
			return null;
		for(LnkgConfigItem config:global_config)
			if(config.sameConfig(key))
				return config;
		return null;
	}
	LnkgConfigItem findCommConfig(String key)
	{
		if(dev_comm_ctrl_list==null)
			return null;
		for(LnkgConfigItem config:dev_comm_ctrl_list)
			if(config.sameConfig(key))
				return config;
		return null;
	}
	LnkgManifestDevice findDeviceConfig(String key)
	{
		if(dev_ctrl_list==null)
			return null;
		for(LnkgManifestDevice deviceCfg:dev_ctrl_list)
			if(deviceCfg.isCorrespondDeviceConfig(key))
				return deviceCfg;
		return null;
	}
	
	void downloadImage()
	{
		if(global_config!=null)
			for(LnkgConfigItem config:global_config)
				config.downloadImage();
		if(dev_comm_ctrl_list!=null)
			for(LnkgConfigItem config:dev_comm_ctrl_list)
				config.downloadImage();
		if(dev_ctrl_list!=null)
			for(LnkgManifestDevice config:dev_ctrl_list)
				config.downloadImage();
	}
	
	void setDefValues(LnkgModule module)
	{
		if(module.if_config!=null)
			for(LnkgModuleDeviceConfig config:module.if_config)
				setDefValues(config);
		if(module.then!=null)
			for(LnkgModuleDeviceConfig config:module.then)
				setDefValues(config);
	}
	
	private void setDefValues(LnkgModuleDeviceConfig deviceConfig)
	{
		// Digests of a global device config take their defaults from global_config. Others use the
		// matching manifest device, and are skipped if that device is not found.
		if(deviceConfig.isGlobalConfig())
		{
			setDefValues(global_config, deviceConfig.fixed_config);
			setDefValues(global_config, deviceConfig.for_user_config);
		}
		else
		{
			LnkgManifestDevice dcfg=this.findDeviceConfig(deviceConfig.primeKey());
			if(dcfg!=null)
			{
				// The device's own items are added before the common ones, so for a key present in
				// both lists the device item supplies the default.
				ArrayList<LnkgConfigItem> configs=new ArrayList<>();
				if(dcfg.support_config!=null)
					configs.addAll(dcfg.support_config);
				if(dev_comm_ctrl_list!=null)
					configs.addAll(dev_comm_ctrl_list);
				setDefValues(configs, deviceConfig.fixed_config);
				setDefValues(configs, deviceConfig.for_user_config);
			}
		}
	}
	private void setDefValues(ArrayList<LnkgConfigItem> src, ArrayList<LnkgConfigItemDigest> dest)
	{
		if(dest==null || src==null)
			return;
		// Each digest still lacking set_value copies from the first source item with an equal
		// primeKey. Digests that already have a value are skipped, and digests with no match keep
		// set_value null.
		for(LnkgConfigItemDigest itemDst:dest)
			for(LnkgConfigItem itemSrc:src)
				if(itemDst.set_value==null)
				{
					if(itemDst.primeKey().equals(itemSrc.primeKey()))
					{
						itemDst.copySetValue(itemSrc);
						break;
					}
				}
	}
}
