/*
 * Device label built from the native label; its sns are boxed one by one into devMembers, which
 * stays empty rather than null when the native list is null.
 */
package com.galmevo.linkage.datas;

import com.ixnezo.clib.ClibLnkgLabel;

import java.util.ArrayList;

/**
 * 家庭中的设备标签
 */
public class LnkgLabel
{
	short id;
	String name;
	ArrayList<Long> devMembers = new ArrayList<>( );

	public LnkgLabel ( ClibLnkgLabel label )
	{
		id = label.id;
		name = label.name;
		if ( label.sn_list != null )
		{
			for ( long sn : label.sn_list )
			{
				devMembers.add( sn );
			}
		}
	}
}
