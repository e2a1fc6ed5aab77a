/*
 * Holds one user-management stat entry (index, parent index, create id, picture id, name, reminder
 * flag) and gives it a display order, a create-id match and value equality. compareTo puts unnamed
 * entries first and orders named ones by their getSelling text, letter by letter. equals and
 * hashCode use the same six fields, so id_type never affects either.
 */
package com.ixnezo.clib;

import android.text.TextUtils;

import com.ixnezo.utils.CharacterParser;

public class HtlUserManageStat implements Comparable<HtlUserManageStat> {
	public boolean is_close_stat_reminder;
	public short index;// 项目编号
	public short pindex;// 父项目编号,该用户的推荐人
	public byte id_type; // 读写编码对应的码表： 0：ASCII 1: GBK 2~25：保留2:utf-8
	public short create_id;
	public byte pic_id;
	public String name;

	/**
	 * Reads the signed byte as unsigned, 0 to 255: a stored -1 becomes 255 and -128 becomes 128.
	 */
	public int pic_id_byte2Int() {
		int value = pic_id;
		if (value < 0) {
			value += 256;
		}
		return value;
	}
	/**
	 * 传入stat的创建id, 开关id
	 * @param create_id
	 * @return 是否匹配
	 */
	public boolean createEqual(short create_id) {
		// A zero on either side never matches. Otherwise the ids match when they are equal, or
		// when this id with bits 10 and 11 cleared (the mask 0xf3ff removes 0x0c00) equals the
		// argument; a stored 0x0c05 matches 5.
		if(this.create_id!= 0 && create_id!=0)
		{
			if(this.create_id==create_id)
				return true;
			int and_id = this.create_id&0xf3ff;
			if(and_id == create_id)
				return true;
		}
		return false;
	}
	@Override
	public String toString() {
		return "HtlUserManageStat [is_close_stat_reminder="
				+ is_close_stat_reminder + ", index=" + index + ", pindex="
				+ pindex + ", create_id=" + create_id + ", pic_id=" + pic_id
				+ ", name=" + name +"]";
	}



	@Override
	public int compareTo(HtlUserManageStat another) {
		// Any entry with an empty or null name sorts before every named entry.
		if(!TextUtils.isEmpty(another.name) && TextUtils.isEmpty(this.name))
		{
			return -1;
		}else if(TextUtils.isEmpty(another.name) && !TextUtils.isEmpty(this.name))
			{
				return 1;
			}else if(TextUtils.isEmpty(another.name) && TextUtils.isEmpty(this.name))
			{
			// Two unnamed entries sort by index in descending order: this.index 3 against 5 gives
			// -2, which is negated to 2, so index 5 comes first.
			int ret = this.index-another.index;
			ret = -ret;
			return ret;
		}else if(!TextUtils.isEmpty(another.name) && !TextUtils.isEmpty(this.name)){
			CharacterParser characterParser = CharacterParser.getInstance();
			String pinyin1 = characterParser.getSelling(this.name);
			String pinyin2 = characterParser.getSelling(another.name);
			int flag = 0, len1 = pinyin1.length(), len2 = pinyin2.length();
			int max = len1 > len2 ? len2 : len1;			
			
			for (int i = 0; i < max; ++i) {
				String str1,str2;

				if(i+1==max)
				{
					str1 = pinyin1.substring(i, i + 1).toUpperCase();
					str2 = pinyin2.substring(i, i + 1).toUpperCase();
				}else
					{
						str1 = pinyin1.substring(i, i + 1).toUpperCase();
						str2 = pinyin2.substring(i, i + 1).toUpperCase();
					}
				
				String s1 = "#",s2 = "#";
				// Only a single ASCII letter A-Z keeps its value; digits, punctuation and all
				// other characters become "#".
				if(str1.matches("[A-Z]"))
				{
					s1 = str1.toUpperCase();
				}
				
				if(str2.matches("[A-Z]"))
				{
					s2 = str2.toUpperCase();
				}			
				
				// A letter sorts before a "#" position, and two "#" positions count as equal.
				// Comparing "a1" with "ab" ties at A, then "#" meets B and this entry sorts after.
				if(s1.equals("#") && !s2.equals("#")){					
					flag = 1;
					break;
				}else if(!s1.equals("#") && s2.equals("#")){
					flag = -1;
					break;
				}else if((flag = s1.compareTo(s2)) != 0){
					break;
				}
			}
			// When the compared prefix is equal, the longer pinyin sorts last. Equal lengths
			// return 0.
			if(flag != 0){
				return flag;
			}else{
				// 如果对比到了字符串较短的那个字符串的最后一个字了，则字符串长的排在后面
				if (len1 > len2) {
					return 1;
				} else if (len1 < len2) {
					return -1;
				} else {
					return 0;
				}
			}
		}else
			{
			return this.index-another.index;
			}

	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.create_id;
		result = prime * result + index;
		result = prime * result + (this.is_close_stat_reminder ? 1231 : 1237);
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + pic_id;
		result = prime * result + pindex;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		HtlUserManageStat other = (HtlUserManageStat) obj;
		if (this.create_id != other.create_id)
			return false;
		if (index != other.index)
			return false;
		if (this.is_close_stat_reminder != other.is_close_stat_reminder)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (pic_id != other.pic_id)
			return false;
		if (pindex != other.pindex)
			return false;
		return true;
	}
	
}
