/*
 * Describes one device entry of the manifest, with the same lowercase enum key checks as
 * LnkgManifest. checkJson rejects entries that have unknown keys and prunes their support_config.
 * setSubtype and setExttype turn loosely typed JSON values into integer lists. isRealDevice then
 * tests the first parsed values.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.Log;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class LnkgManifestDevice
{
	enum JsonKey
	{
		DEVICE,
		SHOW_NAME,
		SUBTYPE,
		EXTTYPE,
		SUPPORT_CONFIG,
	}
	/**
	 * Lowercase enum names in ordinal order, so getKeyString indexes by ordinal; for example
	 * SUPPORT_CONFIG maps to "support_config".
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
	static boolean checkJson(JSONObject jo)
	{
		if(containUnknownKey(jo))
			return false;
		
		discardUnkownMember(jo);
		return true;
	}
	public static boolean containUnknownKey(JSONObject jo)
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
	
	/**
	 * jo must be non-null. Only support_config is pruned; entries with any unknown key are removed
	 * in place, and i is stepped back so the shifted element is re-checked.
	 */
	public static void discardUnkownMember(JSONObject jo)
	{
		JSONArray ja=jo.getJSONArray(getKeyString(LnkgManifestDevice.JsonKey.SUPPORT_CONFIG));
		if(ja!=null)
		{
			for(int i=0; i<ja.size(); ++i)
				if(LnkgConfigItem.containUnknownKey(ja.getJSONObject(i)))
				{
					ja.remove(i);
					--i;
				}
		}
	}
	
	public void print()
	{
		Log.CLibService.d("lnkg manifest device :"+this.device);
		if(subtype!=null)
		{
			Log.CLibService.d("lnkg manifest device subtype");
			for(Integer each:subtype)
				Log.CLibService.d(each+" ");
		}
		if(exttype!=null)
		{
			Log.CLibService.d("lnkg manifest device exttype");
			for(ArrayList<Integer> each:exttype)
			{
				Log.CLibService.d("lnkg manifest device group");
				for(Integer integer:each)
					Log.CLibService.d(integer+" ");
			}
		}
	}
	
	public String device;
	public String show_name;
	ArrayList<Integer> subtype;
	ArrayList<ArrayList<Integer>> exttype;
	public ArrayList<LnkgConfigItem> support_config;
	
	String primeKey()
	{
		return device;
	}
	boolean isRealDevice()
	{
		// True only when the first subtype is non-zero and the first value of the first exttype
		// group is non-zero. Any missing or empty list gives false.
		if(subtype==null || subtype.size()==0 || subtype.get(0)==0)
			return false;
		if(exttype==null || exttype.size()==0 || exttype.get(0)==null 
				|| exttype.get(0).size()==0 || exttype.get(0).get(0)==0)
			return false;
		return true;
	}
	public void setSubtype(Object obj)
	{
		if(obj==null)//解析错误
			return;
		// subtype is replaced before the type test, so an input that is neither an Integer nor a
		// JSONArray leaves it empty. The input 5 gives [5], and [1,2] gives [1,2].
		subtype=new ArrayList<Integer>();
		if(obj instanceof Integer)
		{
			subtype.add((Integer)obj);
		}
		else if(obj instanceof JSONArray)
		{
			JSONArray temp=(JSONArray)obj;
			for(int i=0; i<temp.size(); ++i)
				subtype.add(temp.getInteger(i));
		}
	}
	public void setExttype(Object obj)
	{
		// A non-array input leaves exttype as it was, possibly null.
		if(obj==null || !(obj instanceof JSONArray))//解析错误
		{
			Log.CLibService.d("lnkg manifest parse ext return 1");
			return;
		}
		JSONArray oArray=(JSONArray)obj;
		exttype=new ArrayList<ArrayList<Integer>>();
		for(int i=0; i<oArray.size(); ++i)
		{
			// If an element is not an array, the whole outer array is parsed as one group and the
			// loop ends. ["2","4-6"] gives [[2,4,5,6]], and [["1"],["2-3"]] gives [[1],[2,3]].
			if(!(oArray.get(i) instanceof JSONArray))
			{
				exttype.add(parseExttype(oArray));
				break;
			}
			ArrayList<Integer> ext=parseExttype(oArray.getJSONArray(i));
			exttype.add(ext);
		}
	}
	
	boolean isCorrespondDeviceConfig(String key)
	{
		return this.primeKey().equals(key);
	}
	LnkgConfigItem findConfig(String key)
	{
		if(this.support_config==null)
			return null;
		for(LnkgConfigItem config:support_config)
			if(config.sameConfig(key))
				return config;
		return null;
	}
	
	void downloadImage()
	{
		if(support_config!=null)
			for(LnkgConfigItem config:support_config)
				config.downloadImage();
	}
	
	private ArrayList<Integer> parseExttype(JSONArray oArray)
	{
		ArrayList<Integer> ext=new ArrayList<Integer>();
		for(int j=0; j<oArray.size(); ++j)
		{
			String temp=oArray.getString(j);
			// "A-B" expands to the inclusive range A..B, so "4-6" adds 4, 5 and 6. If min exceeds
			// max, nothing is added. A string without a dash is parsed as one integer.
			String[] nums=temp.split("-");
			if(nums==null || nums.length<2)
			{
				ext.add(Integer.valueOf(temp));
			}
			else
			{
				int min=Integer.valueOf(nums[0]);
				int max=Integer.valueOf(nums[1]);
				for(int m=min; m<=max; ++m)
				{
					ext.add(Integer.valueOf(m));
				}
			}
		}
		return ext;
	}
}
