/*
 * Holds one label for export: its id, name, application type and the handles of its member
 * devices. It can be built empty, from a type and name, from an LnkgLabel, or as a copy of another
 * export. The copy constructor gives the new object its own member list.
 */
package com.galmevo.linkage.datas;

import java.util.ArrayList;

public class LnkgLabelExport
{
	// 标签id
	public short id;
	// 标签名称
	public String name;
	// 标签类型
	public int appliType;
	// 标签下包含设备
	public ArrayList<Long> devMembers = new ArrayList<>( );
	
	public LnkgLabelExport ( )
	{
		;
	}
	
	public LnkgLabelExport ( int type, String name )
	{
		// A label built from a type gets the negated type as its id, so type 3 yields id -3.
		id = ( short ) -type;
		appliType = type;
		this.name = name;
	}
	
	public LnkgLabelExport ( LnkgLabel label )
	{
		id = label.id;
		name = label.name;
		devMembers.addAll( label.devMembers );
	}
	
	public LnkgLabelExport ( LnkgLabelExport exp )
	{
		id = exp.id;
		name = exp.name;
		devMembers = new ArrayList<>( );
		devMembers.addAll( exp.devMembers );
		appliType = exp.appliType;
	}
	
	public boolean isDefaultLabel ( )
	{
		return ( appliType == 2 || appliType == 1 )
				|| appliType == 3
				|| appliType == 4;
	}
	
	// 是否属于一压类型的标签
	boolean isSameAppliType ( int appliType )
	{
		return this.appliType == appliType;
	}
	
	void addDev ( long handle )
	{
		devMembers.add( handle );
	}
	
	void clearDev ( )
	{
		devMembers.clear( );
	}
}
