/*
 * Holds one master serial and its list of slave serials, with lookups that scan the list in order.
 */
package com.galmevo.linkage.datas;

import java.util.ArrayList;

public class RfSn {
	public long master_sn;
	public ArrayList<Long> slave_sn;
	
	
	public RfSn()
	{
		
	}
	/**
	 * Builds a new list of new Long objects, so edits to this list leave rhs untouched; a null
	 * list in rhs stays null here.
	 */
	public RfSn(RfSn rhs)
	{
		master_sn = rhs.master_sn;
		if(rhs.slave_sn !=null){
			slave_sn = new ArrayList<Long>(rhs.slave_sn.size());
			for(Long sn : rhs.slave_sn){
				slave_sn.add(Long.valueOf(sn.longValue()));
			}
		}
	}
	
	
	public RfSn(long master, long slave)
	{
		master_sn = master;
		slave_sn = new ArrayList<Long>();
		slave_sn.add(Long.valueOf(slave));
	}
	
	/**
	 * Starts with an empty, non-null slave list, which addSlave needs; the no-argument constructor
	 * leaves slave_sn null.
	 */
	public RfSn(long master)
	{
		master_sn = master;
		slave_sn = new ArrayList<Long>();
	}
	
	void addSlave(long slave)
	{
		// findRfSn gets this object's own master, so the check reduces to a duplicate test: adding
		// 5 twice keeps a single 5.
		if(!findRfSn(master_sn,slave))
			slave_sn.add(slave);
	}
	
	boolean containSlaveSn(long slave)
	{
		if(slave_sn ==null)
			return false;
		else{
			for(Long sn : slave_sn){
				if(sn.longValue()==slave)
					return true;
			}
		}
		return false;
	}
	
	boolean findRfSn(long master, long slave)
	{
		// Unlike containSlaveSn, a match here also needs the master serial to equal master_sn.
		if(master !=master_sn)
			return false;
		
		if(slave_sn==null)
			return false;
		
		for(Long sn: slave_sn){
			if(sn.longValue()==slave)
				return true;
		}
		return false;
	}
}
