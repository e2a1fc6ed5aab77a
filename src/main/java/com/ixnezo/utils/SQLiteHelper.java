/*
 * Stores the app's data in two SQLite files opened through the given Context. ihome.db holds
 * logged-in users, locally saved users, a phone uuid string, per-device ringtone choices, per-user
 * notice tables, and capture, visitor and alarm records keyed by a device id string. log.db holds
 * one alarm-log table per device serial. Most public methods open the database they need into a
 * shared field, run their statements and close it again, so the private helpers that touch
 * db_ihome only work inside such a call. Passwords pass through MyCrypt with a key taken from the
 * username, the device serial or MD5_PWD_KEY, and each read path must pick the same key its write
 * path used. create_main_db must run before the fixed ihome tables are used, initLog before a
 * device's log table is used, and create_msg_table before the notice methods that read the
 * username field.
 */
package com.ixnezo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.eques.entity.EquesAlarmInfo;
import com.eques.entity.EquesCapture;
import com.eques.entity.EquesGuestLogEntity;
import com.ixnezo.clib.AlarmMsg;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.galmevo.common.RingItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SQLiteHelper {
	/**
	 * Created lazily by getInstance. The constructor is public, so other instances can also exist,
	 * and each one has its own connection fields and its own username.
	 */
	private static SQLiteHelper _instance;
	
	public final static String db_name_ihome = "ihome.db";
	private final static String db_name_log = "log.db";
	/**
	 * Both handles are null except while a method holds the file open. close_db_log and
	 * close_db_ihome set them back to null after closing.
	 */
	private SQLiteDatabase db_log = null;
	private SQLiteDatabase db_ihome = null;
	/**
	 * The user table holds accounts saved by update_or_insert_user, one row per phone number or
	 * device serial in sn_or_phone. The current column marks the account in use, and readers turn
	 * it into is_login.
	 */
	public final static String table_user = "user";
	private final static String table_user_username = "username";
	private final static String table_user_password = "password";
	private final static String table_user_sn_or_phone = "sn_or_phone";
	private final static String table_user_current = "current";
	private final static String table_is_phone_user = "is_phone_user";
	private final static String table_user_dev_type = "dev_type";
	
	/**
	 * These are the columns of each per-device log table that initLog creates in log.db. get_logs
	 * reads them by position in creation order, from uuid at index 1 through msg at index 8, so
	 * the order must not change.
	 */
	private final static String table_log_alarm_time = "time";
    private final static String table_log_alarm_duration = "duration";
    private final static String table_log_alarm_type = "type";
    private final static String table_log_alarm_uuid = "uuid";
    private final static String table_log_alarm_alarmid = "alarmid";
    private final static String table_log_alarm_isread = "isread";  
    private final static String table_log_arlam_name = "name";
    private final static String table_log_alarm_msg = "msg"; 
    
    /**
     * The phone_uuid table has one string column after id, which get_old_uuid reads back.
     */
    private final static String table_phone_uuid = "phone_uuid";
    private final static String table_phone_uuid_str = "phone_uuid_str";

    /**
     * Readers take local_user columns by position: username 1, nickname 2, password 3, sn 4,
     * venderid 5, dev_type 6 and pad 7. The pad column holds the device extension type as text.
     */
    public final static String table_localuser = "local_user";
    private final static String table_localuser_username = "username";
    private final static String table_localuser_nickname = "nickname";
    private final static String table_localuser_password = "password";
    private final static String table_localuser_devsn = "sn";
    private final static String table_localuser_venderid = "venderid";
    private final static String table_localuser_dev_type = "dev_type";
    private final static String table_localuser_pad = "pad";
    /**
     * This is the encryption key for passwords whose username is neither a serial nor a phone
     * number. Changing it means passwords already stored for such users decrypt with the wrong
     * key.
     */
    public final static long MD5_PWD_KEY = 123456789123L;
    /**
     * The store_notify_info table holds one ringtone choice per device serial. saveRingItem writes
     * it and getRingItem reads it, matching on dev_sn.
     */
    public final static String store_notify_info = "store_notify_info";
    private final static String dev_sn = "dev_sn";
    private final static String ring_name = "ring_name";
    private final static String sys_index = "sys_index";
    private final static String app_index = "app_index";
    private final static String uri = "uri";

	public SQLiteHelper()
	{
		
	}
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static SQLiteHelper getInstance()
	{
		if(_instance == null)
		{
			_instance = new SQLiteHelper();
		}
		return _instance;
	}
	
	/**
	 * Opens or creates ihome.db in app-private storage and keeps the handle in the shared db_ihome
	 * field, for the calling method to use and then close.
	 */
	private void open_db_ihome(Context c)
	{
		db_ihome = c.openOrCreateDatabase(db_name_ihome, Context.MODE_PRIVATE, null);
	}
	
	/**
	 * Opens or creates log.db in app-private storage and keeps the handle in db_log, for the
	 * calling log method to use and then close.
	 */
	private void open_db_log(Context c)
	{
		db_log = c.openOrCreateDatabase(db_name_log, Context.MODE_PRIVATE, null);
	}


	/**
	 * Creates every fixed table of ihome.db. CREATE TABLE IF NOT EXISTS leaves existing tables as
	 * they are, so calling it again changes nothing and never adds a column to an existing table.
	 * The eques column names are static constants declared further down, which Java allows here.
	 */
	public void create_main_db(Context c)
	{
		open_db_ihome(c);
		// Column order matters because the user-table readers fetch by index: username 1, password
		// 2, is_phone_user 3, sn_or_phone 4, current 5, dev_type 6.
		db_ihome.execSQL("CREATE TABLE IF NOT EXISTS "
				+ table_user + "(" +
				"id integer primary KEY," + 
				table_user_username + " varchar(16)," +
				table_user_password + " char(128)," +
				table_is_phone_user + " char(1)," +
				table_user_sn_or_phone + " char(12)," +
                table_user_current + " char(1)," +
                table_user_dev_type + " integer);");
        db_ihome.execSQL("CREATE TABLE IF NOT EXISTS "
                + table_phone_uuid + "(" +
                "id integer primary KEY," +
                table_phone_uuid_str + " varchar);");
        
		db_ihome.execSQL("CREATE TABLE IF NOT EXISTS "
                + table_localuser + "(" +
                "id integer primary KEY," + 
                table_localuser_username + " varchar(16)," +
                table_localuser_nickname + " varchar(16)," +
                table_localuser_password + " char(128)," +
                table_localuser_devsn + " char(12)," +
                table_localuser_venderid + " char(128)," + 
                table_localuser_dev_type + " integer,"+
                table_localuser_pad + " char(128));");
        // Rows are looked up by dev_sn. ring_name and uri are read back by column name, so their
        // position does not matter.
        db_ihome.execSQL("CREATE TABLE IF NOT EXISTS "
                + store_notify_info + "(" +
                "id integer primary KEY," +
                dev_sn + " char(12)," +
                ring_name + " varchar(16)," +
                sys_index+" integer,"+
                app_index+" integer,"+
                uri + " char(128));");

		//for ecques
		db_ihome.execSQL("CREATE TABLE IF NOT EXISTS "
                + table_equescapture + "(" +
                "id integer primary KEY," +
				table_equescapture_path + " text,"+
				table_equescapture_name + " varchar(255)," +
				table_equescapture_bid + " varchar(255)," +
				table_equescapture_date + " varchar(128));");

		// Visitor rows are addressed by the pair of logmillisec and bid, both stored as text, and
		// are read back by column name.
		db_ihome.execSQL("CREATE TABLE IF NOT EXISTS "
                + table_equesguest + "(" +
                "id integer primary KEY," +
				table_equesguest_ringtime + " varchar(128)," +
				table_equesguest_bid + " varchar(128)," +
				table_equesguest_devname + " varchar(128)," +
				table_equesguest_picname + " varchar(128)," +
				table_equesguest_path + " text,"+
				table_equesguest_url + " text,"+
				table_equesguest_fid + " text ,"+
				table_equesguest_logmillisec + " varchar(128));");


		// Alarm rows are addressed by the pair of time and bid, both stored as text. is_scan holds
		// a string flag that the query methods compare against "1".
		db_ihome.execSQL("CREATE TABLE IF NOT EXISTS "
				+ table_equesalarminfo + "(" +
				"id integer primary KEY," +
				table_equesalarminfo_time + " varchar(128)," +
				table_equesalarminfo_aid + " varchar(128)," +
				table_equesalarminfo_bid + " varchar(128)," +
				table_equesalarminfo_fid + " varchar(128)," +
				table_equesalarminfo_pvid + " varchar(128)," +
				table_equesalarminfo_type + " varchar(128)," +
				table_equesalarminfo_devname + " varchar(128)," +
				table_equesalarminfo_is_scan + " varchar(10)," +
				table_equesalarminfo_thumbnail_path + " text,"+
				table_equesalarminfo_thumbnail_url + " text,"+
				table_equesalarminfo_path + " text,"+
				table_equesalarminfo_url + " text,"+
				table_equesalarminfo_name + " text,"+
				table_equesalarminfo_date + " varchar(128));");

		// Closes right after the DDL, like every other method here, so no handle stays open
		// between calls.
		close_db_ihome();
	}
	
	/**
	 * Closes the handle if one is open and always resets the field to null. With nothing open it
	 * only writes null.
	 */
	private void close_db_ihome()
	{
		if(db_ihome != null)
		{
			db_ihome.close();
		}
		db_ihome = null;
	}
	
	/**
	 * Same pattern as close_db_ihome, applied to the log database handle.
	 */
	private void close_db_log()
	{
		if(db_log != null)
		{
			db_log.close();
		}
		db_log = null;
	}

	/**
	 * Prefix for the per-user report-id tables created by createCmtReprtIdTable. The following
	 * column names are shared by the notice tables and the cmt tables.
	 */
	private final static String table_report_name = "report_";
	private final static String table_report_id = "report_id";
	private final static String table_dev_sn = "dev_sn";
	private final static String table_cmt_sn = "cmt_sn";
	private final static String table_notice = "notice";
	private final static String table_details = "details_url";
	private final static String table_msg_type = "type";
	private final static String table_msg_format = "format";
	private final static String table_read = "read";
	private final static String table_receipt_time = "receipt_time";

	/**
	 * Reads every local_user row into a new UserInfo that carries only the device serial, device
	 * type, decrypted password and extension type. Unlike add_all_local_users, it does not
	 * register anything with UserManager.
	 */
	public ArrayList<UserInfo> getLocalDevType(Context c)
    {
        ArrayList<UserInfo> users = new ArrayList<UserInfo>();
        // Locks on this instance. Only methods that synchronize on it are serialized against each
        // other, yet every method shares the same db_ihome field.
        synchronized (this) {
            open_db_ihome(c);

            String sql = "SELECT * FROM " + table_localuser + ";";
            Cursor cursor = db_ihome.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                UserInfo u = new UserInfo();
                // Password decryption uses the same key as putLoacalUserContentValues: the
                // username from column 1 for serial and phone usernames, MD5_PWD_KEY otherwise.
                u.local_devsn = cursor.getLong(4);
                u.local_devtype = cursor.getInt(6);
                String name = cursor.getString(1);
                long key = (MyUtils.isSn(name) || MyUtils.isPhoneNumber(name)) ? Long.parseLong(name) : MD5_PWD_KEY;
                u.password = MyCrypt.decrypt_passwd(key,
                        cursor.getString(3));
                String pad = cursor.getString(7);
                // An empty pad string maps the extension type to 255. Any other value must parse
                // as an integer, or Integer.parseInt throws.
                if (pad.length() == 0)
                    u.local_devExtType = 255;
                else
                    u.local_devExtType = Integer.parseInt(pad);
                users.add(u);
            }
            if (!cursor.isClosed())
                cursor.close();

            close_db_ihome();

            return users;
        }
    }

	/**
	 * For each local_user row, decrypts the password and registers the name and password with
	 * UserManager. It then copies nickname, serial, vendor id, device type and extension type onto
	 * the UserInfo that UserManager returns for that name. The method takes no lock.
	 */
	public void add_all_local_users(Context c) {
		open_db_ihome(c);
		String sql = "SELECT * FROM " + table_localuser + ";";
		Cursor cursor = db_ihome.rawQuery(sql, null);

		while (cursor.moveToNext()) {
			String name = cursor.getString(1);
			String pwd;
		    // Serial and phone usernames decrypt with the username as key; all other names use MD5_PWD_KEY.
		    if(MyUtils.isSn(name) || MyUtils.isPhoneNumber(name))
		    	pwd = MyCrypt.decrypt_passwd(Long.parseLong(name),
		              cursor.getString(3));
		    else
		      pwd = MyCrypt.decrypt_passwd(MD5_PWD_KEY, cursor.getString(3));
		    
		    int dev_type = cursor.getInt(6);
		    
		    UserManager.sharedUserManager().addUser(name, pwd);
		    
		    // Looks the user up again after addUser. If UserManager returns null for the name, the
		    // row contributes only its name and password.
		    UserInfo _u = UserManager.sharedUserManager().findUserByName(name);
		    if(_u != null)
		    {
		        _u.local_nickname = cursor.getString(2);
		        _u.local_devsn = cursor.getLong(4);
		        _u.local_vendorid = cursor.getString(5);
                _u.local_devtype = cursor.getInt(6);
                String pad = cursor.getString(7);
                // Same extension-type rule as getLocalDevType: an empty pad gives 255, otherwise
                // the text is parsed as an integer.
                if(pad.length() == 0)
                    _u.local_devExtType = 255;
                else
                    _u.local_devExtType = Integer.parseInt(pad);
                
		    }
		}
		
		if(!cursor.isClosed())
			cursor.close();

		close_db_ihome();
	}
	

	/**
	 * Counts sqlite_master entries of type table that have the trimmed name. A null or empty name
	 * returns false without a query, and any exception is printed and also yields false. It uses
	 * the handle passed in, so the caller must already have it open.
	 */
	public boolean tabIsExist(String tableName, SQLiteDatabase db){
		boolean result = false;
		if(TextUtils.isEmpty(tableName)){
			return false;
		}

		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
			cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			// A count(*) query always returns one row, so this branch only fails to run if the
			// query itself threw.
			if(cursor.moveToNext()){
				int count = cursor.getInt(0);
				if(count>0){
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Checks for the table first so that DELETE does not fail when local_user has not been
	 * created, for example before create_main_db has run.
	 */
	public void del_all_localuser(Context c) {
		open_db_ihome(c);
		if(tabIsExist(table_localuser, db_ihome))
		{
			String sql = "DELETE FROM "+ table_localuser ;
			db_ihome.execSQL(sql);
		}
		close_db_ihome();
	}

	/**
	 * Appends one local_user row per list entry without looking for an existing row with the same
	 * username. Calling it twice duplicates the rows unless del_all_localuser clears the table
	 * first.
	 */
	public void insert_localuser(Context c, List<UserInfo> users) {
		open_db_ihome(c);
		for(int i=0;i<users.size();i++)
		{
			UserInfo u = users.get(i);
			// Prints each index and username to standard output as the rows are written.
			System.out.println("idx="+i+",username="+u.username);
			ContentValues v = new ContentValues();
			putLoacalUserContentValues(u, v);
			db_ihome.insert(table_localuser, null, v);
		}		
		close_db_ihome();
	}
	
	/**
	 * Inserts one local_user row built by putLoacalUserContentValues. It returns false only for a
	 * null user, because the result of insert is not checked.
	 */
	public boolean insert_localuser(Context c, UserInfo u, String newpwd) {
		if(u == null) return false;
		
		open_db_ihome(c);
		ContentValues v = new ContentValues();
		putLoacalUserContentValues(u, v);
		db_ihome.insert(table_localuser, null, v);
		close_db_ihome();
		
		return true;
	}
	
	/**
	 * Rewrites every column of the local_user rows whose username equals u.username. When no such
	 * row exists it returns false and inserts nothing.
	 */
	public boolean update_localuser(Context c, UserInfo u)
	{
	    if(u == null) return false;
	    
	    boolean res = false;
	    open_db_ihome(c);
	    
	    // existTabbleRow reads db_ihome directly, so it must come after the open on the previous
	    // line.
	    if(existTabbleRow(table_localuser, table_localuser_username, u.username))
	    {
	        ContentValues v = new ContentValues();
	        putLoacalUserContentValues(u, v);
            db_ihome.update(table_localuser, v, table_localuser_username + " = ?",
                    new String[] { String.valueOf(u.username) });
            res = true;
	    }
	    close_db_ihome();
	    return res;
	}
	
	/**
	 * Returns true when at least one row of tableName has field equal to value. The table and
	 * field names are built into the SQL text and only the value is bound. It uses db_ihome
	 * directly, so it only works while a caller holds the database open.
	 */
	private boolean existTabbleRow(String tableName, String field,
            String value)
    {
        StringBuffer sql = new StringBuffer();
        sql.append("select ").append(field).append(" from ").append(tableName)
                .append(" where ").append(field).append("=?;");
        Cursor cr = db_ihome.rawQuery(sql.toString(), new String[] { String.valueOf(value) });
        // getCount runs the query. Any count of one or more means the value is present, and
        // duplicate rows still count as a single yes.
        boolean res = cr.getCount() >= 1 ? true : false;
        cr.close();
        return res;
    }
	
	/**
	 * Fills a local_user row from u. The password key follows the same rule the readers use: the
	 * numeric username for serial or phone-number usernames, MD5_PWD_KEY otherwise, so a username
	 * "abc" is encrypted with MD5_PWD_KEY. Serial, type and extension type come from the master
	 * device when u has one. Otherwise they come from the local_ fields cached on u, which is how
	 * a user loaded by add_all_local_users keeps them on the next save.
	 */
	private void putLoacalUserContentValues(UserInfo u, ContentValues v) {
		v.put(table_localuser_username, u.username);
		if(MyUtils.isSn(u.username) || MyUtils.isPhoneNumber(u.username)) 
	      v.put(table_localuser_password, MyCrypt.encrypt_passwd(Long.parseLong(u.username),
	              u.password));
		else
		  v.put(table_localuser_password, MyCrypt.encrypt_passwd(MD5_PWD_KEY, u.password));
		v.put(table_localuser_venderid, u.vendor_id);
		
		DevInfo dev = u.getMasterDeviceInfo();
		if(dev != null)
		{
			v.put(table_localuser_nickname, u.local_nickname);
			v.put(table_localuser_devsn, dev.sn);
			v.put(table_localuser_dev_type, dev.sub_type);
			// The device's ext_type is stored in the pad column, where readers turn an empty value
			// into 255.
			v.put(table_localuser_pad, dev.ext_type);
		}
		else
		{
			v.put(table_localuser_nickname, u.local_nickname);
			v.put(table_localuser_devsn, u.local_devsn);
			v.put(table_localuser_dev_type, u.local_devtype);
            v.put(table_localuser_pad, u.local_devExtType);
		}
	}	

	/**
	 * Reads every user row into UserInfo objects flagged as logged in, with the row's login flag
	 * stored in last_err. Columns are taken as username 1, encrypted password 2, sn_or_phone 3 and
	 * login 4.
	 */
	public ArrayList<UserInfo> get_all_old_user(Context c)
	{
		open_db_ihome(c);
		ArrayList<UserInfo> users = new ArrayList<UserInfo>();
		
		String sql = "SELECT * FROM " + table_user + ";";
		Cursor cursor = db_ihome.rawQuery(sql, null);		
		
		while(cursor.moveToNext())
		{
			UserInfo u = new UserInfo();		
			String name = cursor.getString(1);
			String tmppath = cursor.getString(2);
			String sn_or_phone = cursor.getString(3);
			cursor.getInt(5);
			int login = 0;
			// Any non-zero value in column 4 counts as logged in, and only then is a password
			// decrypted in the phone branch. Otherwise that password stays empty.
			if(cursor.getInt(4) == 0)
			{
				login = 0;
			}
			else
			{
				login = 1;
			}
			
			u.username = name;
			u.last_err = login;
			u.is_login = true;
		
			// A row whose column 3 equals the formatted serial of 0 is treated as a phone user.
			// Every other row is treated as a single-device user.
			String complete_sn = MyUtils.FormatSn(0);

			if(sn_or_phone.equals(complete_sn))
			{
				String password = "";
				if(login != 0)
				{
					// Phone users decrypt with the username followed by a 0 digit, read as a long.
					// For example, username "123" gives the key 1230.
					password = MyCrypt.decrypt_passwd(Long.parseLong(u.username + "0"), tmppath);
				}
				u.password = password;
				u.is_phone_user = true;
			}
			else
			{	
				String password = "";
				if(login != 0)
				{
					String tmpsn = sn_or_phone ;
					// For device users, column 3 is parsed as the serial and used as the key for
					// the first decryption, which only runs when logged in.
					password = MyCrypt.decrypt_passwd(Long.parseLong(tmpsn),
		                  cursor.getString(2));
				}
				
				u.password = password;
				u.is_phone_user = false;
				u.num_dev = 1;
				u.dev = new DevInfo[u.num_dev];
				DevInfo dev = new DevInfo();
				dev.name = u.username;
				dev.sn = Long.parseLong(sn_or_phone);
			    // This second decryption runs whatever the login flag is and replaces the password
			    // set above. It uses the serial as key when the username passes isSn and
			    // MD5_PWD_KEY otherwise, and that final value is copied into the DevInfo.
			    if (MyUtils.isSn(u.username))
			        u.password = MyCrypt.decrypt_passwd(dev.sn, cursor.getString(2));
			    else
			        u.password = MyCrypt.decrypt_passwd(MD5_PWD_KEY, cursor.getString(2));
				dev.password = u.password;
				u.dev[0] = dev;
			}
			
			users.add(u);
		}
		
		if(!cursor.isClosed())
			cursor.close();

		close_db_ihome();		

		return users;
	}
	
	/**
	 * Builds and inserts one user row. It must run while db_ihome is open, which
	 * update_or_insert_user arranges. It returns false without inserting when a phone user's name
	 * fails isPhoneNumber or a device user has no device.
	 */
	private boolean insert_user(UserInfo u, boolean is_cur, int dev_type)
	{
		ContentValues v;
		
		v = new ContentValues();
		v.put(table_user_username, u.username);
		// Marking this row current first clears the flag on every other row, which keeps at most
		// one current row. The reset runs before the checks below, so a false return can still
		// leave no row marked current.
		if(is_cur){
			v.put(table_user_current, 1);
			String sql = "UPDATE " + table_user + " SET " 
				+ table_user_current  + " = 0"
				+ " WHERE " + table_user_current + " = 1";

			db_ihome.execSQL(sql);
		}
		else
			v.put(table_user_current, 0);

		v.put(table_user_dev_type, dev_type);
		
		// Phone users store their username in sn_or_phone, and their password is encrypted with
		// the username read as a long.
		if(u.is_phone_user)
		{
			if(!MyUtils.isPhoneNumber(u.username))
				return false;
			v.put(table_is_phone_user, 1);
			v.put(table_user_sn_or_phone, u.username);
			v.put(table_user_password, MyCrypt.encrypt_passwd(
					Long.parseLong(u.username), u.password));
		}
		else
		{
			v.put(table_is_phone_user, 0);
			
			// Device users need at least one DevInfo. The first device's serial is both the stored
			// sn_or_phone value and the password key.
			if(u.dev == null || u.num_dev <= 0)
			{
				return false;
			}
			v.put(table_user_sn_or_phone, u.dev[0].sn);
			v.put(table_user_password, MyCrypt.encrypt_passwd(u.dev[0].sn, u.password));
		}	

		db_ihome.insert(table_user, null, v);
		return true;
	}
	
	/**
	 * Uses the same validation and current-flag handling as insert_user, but updates the existing
	 * row instead. It matches sn_or_phone against the username for phone users, or against
	 * MyUtils.FormatSn of the first device serial for device users, and writes that same value
	 * back.
	 */
	private boolean update_user(UserInfo u, boolean is_cur, int dev_type)
	{
		ContentValues v;
		
		v = new ContentValues();
		v.put(table_user_username, u.username);
		// The flag is cleared on all rows before the update sets it on this one, so the updated
		// row ends up as the only current row.
		if(is_cur){
			v.put(table_user_current, 1);
			String sql = "UPDATE " + table_user + " SET " 
				+ table_user_current  + " = 0"
				+ " WHERE " + table_user_current + " = 1";
			db_ihome.execSQL(sql);
		}
		else
			v.put(table_user_current, 0);

		v.put(table_user_dev_type, dev_type);

		if(u.is_phone_user)
		{
		    if(!MyUtils.isPhoneNumber(u.username))
		        return false;
			v.put(table_is_phone_user, 1);
			v.put(table_user_sn_or_phone, u.username);
			v.put(table_user_password, MyCrypt.encrypt_passwd(
					Long.parseLong(u.username), u.password));
			db_ihome.update(table_user, v, table_user_sn_or_phone
					+ " = '" + u.username + "'", null);
		}
		else
		{
			v.put(table_is_phone_user, 0);
			if(u.dev == null || u.num_dev <= 0)
			{
				return false;
			}
			String tmp = MyUtils.FormatSn(u.dev[0].sn);
			v.put(table_user_password, MyCrypt.encrypt_passwd(u.dev[0].sn, u.password));
			v.put(table_user_sn_or_phone, tmp);
			db_ihome.update(table_user, v, table_user_sn_or_phone
					+ " = '" + tmp + "'", null);
		}		

		return true;
	}
	
	/**
	 * Saves a logged-in user. A null user or one with is_login false is rejected before the
	 * database opens. The lookup id is the username for phone users or the formatted first device
	 * serial. If any row matches, update_user rewrites it; otherwise insert_user adds a new row.
	 * Both helpers run while this method holds db_ihome open.
	 */
	public boolean update_or_insert_user(Context c, UserInfo u, boolean is_cur, int dev_type)
    {
        if(u == null || u.is_login == false)
            return false;
        
        boolean res = false;
        open_db_ihome(c);
        
        String user_id = null;
        
        if(u.is_phone_user)
        {
            user_id = u.username;
        }
        else
        {
            if(u.dev == null || u.num_dev <= 0)
            {
                // Closes before the early return so the handle opened above does not stay in the
                // shared field.
                close_db_ihome();
                return false;
            }
            
            user_id = MyUtils.FormatSn(u.dev[0].sn);
        }
        
        
        String sql = "SELECT * FROM " + table_user + " WHERE "
                + table_user_sn_or_phone + " = ?;";
        Cursor cursor = db_ihome.rawQuery(sql, new String[] { String.valueOf(user_id) });
        // Any non-zero count chooses the update path. The count is taken before the cursor is
        // closed, and the helpers run while the cursor is still open.
        if(cursor.getCount() > 0)
        {
            res = update_user(u, is_cur, dev_type);
        }
        else
        {
            res = insert_user(u, is_cur, dev_type);
        }
        
        if(!cursor.isClosed())
            cursor.close();

        close_db_ihome();
        
        return res;
    }
	
	/**
	 * Maps every user row back to a UserInfo. When is_phone_user is 0, it builds a device user
	 * with one DevInfo whose serial, sub type and password come from the row, decrypting the
	 * password with the serial as key. Otherwise it builds a phone user whose password key is the
	 * numeric username. The current column becomes is_login.
	 */
	public ArrayList<UserInfo> get_alluser(Context c)
	{
		open_db_ihome(c);
		ArrayList<UserInfo> users = new ArrayList<UserInfo>();
		
		String sql = "SELECT * FROM " + table_user + ";";
		Cursor cursor = db_ihome.rawQuery(sql, null);		
		
		while(cursor.moveToNext())
		{
			UserInfo u = new UserInfo();		
			u.username = cursor.getString(1);
			
			if(cursor.getInt(3) == 0)
			{
				u.is_phone_user = false;
				u.num_dev = 1;
				u.dev = new DevInfo[u.num_dev];
				DevInfo dev = new DevInfo();
				dev.name = u.username;
				dev.sn = cursor.getLong(4);
				u.password = MyCrypt.decrypt_passwd(dev.sn, cursor.getString(2));
				dev.password = u.password;
				dev.sub_type = cursor.getInt(6);
				u.dev[0] = dev;
			}
			else //is phone
			{
				// Phone rows whose username fails isPhoneNumber are left out of the result before
				// any password is decrypted.
				if(!MyUtils.isPhoneNumber(u.username))
					continue;
				u.password = MyCrypt.decrypt_passwd(Long.parseLong(u.username),
						cursor.getString(2));
				u.is_phone_user = true;
			}
			
			if(cursor.getInt(5) == 0)
			{
				u.is_login = false;
			}
			else
			{
				u.is_login = true;
			}
			
			users.add(u);
		}
		
		if(!cursor.isClosed())
			cursor.close();

		close_db_ihome();		
		return users;
	}

	/**
	 * Returns the ring name and uri stored for this serial from the first matching row. When there
	 * is none, it returns a fresh RingItem that the database did not fill. saveRingItem relies on
	 * this to choose between insert and update.
	 */
	public RingItem getRingItem(Context c,long sn){
		open_db_ihome(c);
		Cursor cursor = db_ihome.rawQuery("SELECT * FROM " + store_notify_info + " WHERE " + " "+dev_sn+" = ? ;", new String[]{String.valueOf(sn)});
		RingItem item = new RingItem();
		if(cursor.moveToNext()){
			item.name = cursor.getString(cursor.getColumnIndex(ring_name));
			item.uri = cursor.getString(cursor.getColumnIndex(uri));
		}
		cursor.close();
		close_db_ihome();
		return item;
	}

	/**
	 * Inserts when the stored uri for the serial is null or empty, otherwise updates that serial's
	 * rows. A row saved with an empty uri therefore leads to another insert on the next save.
	 * sys_index and app_index are always written as -1, and the method returns true in every path
	 * that does not throw.
	 */
	public boolean saveRingItem(Context c,long sn,RingItem item){
		boolean insert = true;
		// getRingItem opens and closes db_ihome on its own, so it has to finish before this method
		// opens the database again.
		RingItem item_base = getRingItem(c,sn);
		insert = TextUtils.isEmpty(item_base.uri);
		open_db_ihome(c);
		ContentValues v = new ContentValues();
		v.put(ring_name,item.name);
		v.put(sys_index,-1);
		v.put(app_index,-1);
		v.put(uri,item.uri);
		if(insert){
			v.put(dev_sn, sn);
			db_ihome.insert(store_notify_info, null, v);
		}else{
			db_ihome.update(store_notify_info,v,dev_sn + " = ? ",new String[]{String.valueOf(sn)});
		}
		close_db_ihome();
		return true;
	}

	/**
	 * Deletes every ringtone row for the serial and returns true when at least one row was
	 * removed.
	 */
	public boolean removeRingItem(Context c,long sn){
		open_db_ihome(c);
		int num = db_ihome.delete(store_notify_info,dev_sn + " = ? ",new String[]{String.valueOf(sn)});
		close_db_ihome();
		return num>0?true:false;
	}

	/**
	 * Deletes user rows by sn_or_phone, using the same id rule as update_or_insert_user. It
	 * returns false only when a device user has no device, and returns true even when no row
	 * matched.
	 */
	public boolean remove_user(Context c, UserInfo u)
	{
		open_db_ihome(c);
		
		String id = null;
		if(u.is_phone_user)
		{
			id = u.username;
		}
		else
		{
			if(u.dev == null || u.num_dev <= 0)
			{
				close_db_ihome();
				return false;
			}
			id = MyUtils.FormatSn(u.dev[0].sn);
		}
		
		db_ihome.delete(table_user, table_user_sn_or_phone
				+ " = ?", new String[] { id });
		close_db_ihome();		
		return true;
	}

	
	/**
	 * Same row mapping as get_alluser, restricted by the query to rows whose is_phone_user column
	 * is 1.
	 */
	public ArrayList<UserInfo> get_phone_user(Context c)
	{
		open_db_ihome(c);
		ArrayList<UserInfo> users = new ArrayList<UserInfo>();
		
		String sql = "SELECT * FROM " + table_user + " WHERE " + table_is_phone_user + " = 1;";
		Cursor cursor = db_ihome.rawQuery(sql, null);		
		
		while(cursor.moveToNext())
		{
			UserInfo u = new UserInfo();		
			u.username = cursor.getString(1);
			
			if(cursor.getInt(3) == 0)
			{
				u.is_phone_user = false;
				u.num_dev = 1;
				u.dev = new DevInfo[u.num_dev];
				DevInfo dev = new DevInfo();
				dev.name = u.username;
				dev.sn = cursor.getLong(4);
				u.password = MyCrypt.decrypt_passwd(dev.sn, cursor.getString(2));
				dev.password = u.password;
				dev.sub_type = cursor.getInt(6);
				u.dev[0] = dev;
			}
			else //is phone
			{
				if(!MyUtils.isPhoneNumber(u.username))
					continue;
				u.password = MyCrypt.decrypt_passwd(Long.parseLong(u.username),
						cursor.getString(2));
				u.is_phone_user = true;
			}
			
			if(cursor.getInt(5) == 0)
			{
				u.is_login = false;
			}
			else
			{
				u.is_login = true;
			}
			
			users.add(u);
		}

		if(!cursor.isClosed())
			cursor.close();
		close_db_ihome();		
		return users;
	}
	
	/**
	 * Same row mapping as get_alluser, restricted by the query to rows whose is_phone_user column
	 * is 0, so normally the device branch builds each entry.
	 */
	public ArrayList<UserInfo> get_device_user(Context c)
	{
		open_db_ihome(c);
		ArrayList<UserInfo> users = new ArrayList<UserInfo>();
		
		String sql = "SELECT * FROM " + table_user + " WHERE " + table_is_phone_user + " = 0;";
		Cursor cursor = db_ihome.rawQuery(sql, null);		
		
		while(cursor.moveToNext())
		{
			UserInfo u = new UserInfo();		
			u.username = cursor.getString(1);
			
			if(cursor.getInt(3) == 0)
			{
				u.is_phone_user = false;
				u.num_dev = 1;
				u.dev = new DevInfo[u.num_dev];
				DevInfo dev = new DevInfo();
				dev.name = u.username;
				dev.sn = cursor.getLong(4);
				u.password = MyCrypt.decrypt_passwd(dev.sn, cursor.getString(2));
				dev.password = u.password;
				dev.sub_type = cursor.getInt(6);
				u.dev[0] = dev;
			}
			else //is phone
			{
				if(!MyUtils.isPhoneNumber(u.username))
					continue;
				u.password = MyCrypt.decrypt_passwd(Long.parseLong(u.username),
						cursor.getString(2));
				u.is_phone_user = true;
			}
			
			if(cursor.getInt(5) == 0)
			{
				u.is_login = false;
			}
			else
			{
				u.is_login = true;
			}
			
			users.add(u);
		}
		
		if(!cursor.isClosed())
			cursor.close();

		close_db_ihome();		

		return users;
	}
	
	/**
	 * Returns the user built from the row with current = 1, or null when no row has the flag. If
	 * several rows carry it, the last row the cursor yields wins. Unlike get_alluser, the device
	 * user's DevInfo gets no sub_type here.
	 */
	public UserInfo get_current_user(Context c)
	{
		open_db_ihome(c);
		UserInfo u = null;
		
		String sql = "SELECT * FROM " + table_user + " WHERE " + table_user_current 
				+ " = 1;";
		Cursor cursor = db_ihome.rawQuery(sql, null);		
		
		while(cursor.moveToNext())
		{
			u = new UserInfo();		
			u.username = cursor.getString(1);
			
			if(cursor.getInt(3) == 0)
			{
				u.is_phone_user = false;
				u.num_dev = 1;
				u.dev = new DevInfo[u.num_dev];
				DevInfo dev = new DevInfo();
				dev.name = u.username;
				dev.sn = cursor.getLong(4);
				u.password = MyCrypt.decrypt_passwd(dev.sn, cursor.getString(2));
				dev.password = u.password;
				u.dev[0] = dev;
			}
			else //is phone
			{
				if(!MyUtils.isPhoneNumber(u.username))
					continue;
				u.password = MyCrypt.decrypt_passwd(Long.parseLong(u.username),
						cursor.getString(2));
				u.is_phone_user = true;
			}
			
			if(cursor.getInt(5) == 0)
			{
				u.is_login = false;
			}
			else
			{
				u.is_login = true;
			}
		}

		if(!cursor.isClosed())
			cursor.close();
		close_db_ihome();		
		return u;
	}	
	
	
	
	
	/**
	 * Creates the log table for one device in log.db, named sn_ followed by MyUtils.FormatSn(sn).
	 * insertLogs, get_logs and the other log methods use the same name without creating the table,
	 * so this must run first for each serial.
	 */
	public void initLog(Context c, long sn)
	{
		String device_sn = MyUtils.FormatSn(sn);
		open_db_log(c);
		
        db_log.execSQL("CREATE TABLE IF NOT EXISTS sn_" + device_sn + "(" +
                "id integer primary KEY," + 
                table_log_alarm_uuid + " integer," +
                table_log_alarm_isread + " integer," + 
                table_log_alarm_type + " integer," +
                table_log_alarm_alarmid + " integer," +
                table_log_alarm_time + " integer," +
                table_log_alarm_duration + " integer," +
                table_log_arlam_name + " varchar," +
                table_log_alarm_msg + " varchar);");		
		
		close_db_log();
	}	
	
    /**
     * Inserts one row per alarm into the device's log table, without a transaction and without
     * checking for existing uuids. A null array returns before the database is opened.
     */
    public void insertLogs(Context c, long sn,  AlarmMsg alarms[])
    {
        String device_sn = MyUtils.FormatSn(sn);
        if(alarms == null)
            return;
        
        open_db_log(c);
        for(int i = 0; i < alarms.length; i++)
        {
            AlarmMsg am = alarms[i];
            ContentValues v = new ContentValues();
            
            v.put(table_log_alarm_uuid, am.alarm_uuid);
            // The boolean is_read is stored as 1 or 0, and get_logs maps any non-zero value back
            // to true.
            v.put(table_log_alarm_isread, am.is_read ? 1 : 0);
            v.put(table_log_alarm_type, am.alarm_type);
            v.put(table_log_alarm_alarmid, am.alarm_id);
            v.put(table_log_alarm_time, am.alarm_time);
            v.put(table_log_alarm_duration, am.alarm_duration);
            v.put(table_log_arlam_name, am.alarm_name);
            v.put(table_log_alarm_msg, am.alarm_msg);
            
            db_log.insert("sn_" + device_sn, null, v);
        }
        close_db_log();     
    }
    
    /**
     * Returns every row of the device's log table, newest alarm_time first. Columns are mapped by
     * position in the order initLog created them.
     */
    public ArrayList<AlarmMsg> get_logs(Context c, long sn)
    {
        open_db_log(c);
        
        String device_sn = MyUtils.FormatSn(sn);
        
        String sql = "SELECT * FROM sn_" + device_sn
                + " ORDER BY " + table_log_alarm_time + " DESC;";
        Cursor cursor = db_log.rawQuery(sql, null);

        ArrayList<AlarmMsg> users = new ArrayList<AlarmMsg>();
        while (cursor.moveToNext()) {
            AlarmMsg u = new AlarmMsg();
            u.alarm_uuid= cursor.getInt(1);
            u.is_read = (cursor.getInt(2) != 0);
            u.alarm_type = cursor.getInt(3);
            u.alarm_id = cursor.getInt(4);
            u.alarm_time = cursor.getInt(5);
            u.alarm_duration = cursor.getInt(6);
            u.alarm_name = cursor.getString(7);
            u.alarm_msg = cursor.getString(8);
            
            users.add(u);
        }
        
        if (!cursor.isClosed())
            cursor.close();
        close_db_log();
        return users;
    }
    
    /**
     * Counts the device's rows whose isread column is 0, using the cursor's row count.
     */
    public int get_unread_logs(Context c, long sn)
    {
        open_db_log(c);
        
        String device_sn = MyUtils.FormatSn(sn);
        
        String sql = "SELECT * FROM sn_" + device_sn
                + " WHERE " + table_log_alarm_isread + " = 0;";
        Cursor cursor = db_log.rawQuery(sql, null);
        int cnt = cursor.getCount();
        if (!cursor.isClosed())
            cursor.close();
        close_db_log();
        return cnt;
    }
    
    /**
     * Counts unread rows that also match the given alarm id and alarm type. Both values are
     * integers written directly into the SQL.
     */
    public int get_unread_logs(Context c, long sn, int alarm_id, int alarm_type)
    {
        open_db_log(c);
        
        String device_sn = MyUtils.FormatSn(sn);
        
        String sql = "SELECT * FROM sn_" + device_sn
                + " WHERE " + table_log_alarm_isread + " = 0 AND "
                + table_log_alarm_alarmid + " = " + alarm_id + " AND "
                + table_log_alarm_type + " = " + alarm_type + ";";
        Cursor cursor = db_log.rawQuery(sql, null);
        int cnt = cursor.getCount();
        if (!cursor.isClosed())
            cursor.close();
        close_db_log();
        return cnt;
    }
    
    
    /**
     * Removes the device's log rows whose uuid column equals the given value. If no row matches,
     * nothing changes.
     */
    public void delete_log(Context c, long sn, int uuid)
    {
        open_db_log(c);
        
        String device_sn = MyUtils.FormatSn(sn);
        
        db_log.delete("sn_" + device_sn, table_log_alarm_uuid
                + " = ?", new String[] { "" + uuid });
        
        close_db_log();        
    }
    
    /**
     * Unlike delete_log, this matches the alarmid column, removing every row with that id.
     */
    public void delete_log_by_local_id(Context c, long sn, int local_id)
    {
        open_db_log(c);
        
        String device_sn = MyUtils.FormatSn(sn);
        
        db_log.delete("sn_" + device_sn, table_log_alarm_alarmid
                + " = ?", new String[] { "" + local_id });
        
        close_db_log();        
    }
    
    
    /**
     * The uuid argument is compared with the alarmid column. The method counts unread rows first,
     * then marks every row with that alarmid as read, so the result is the number of rows that
     * changed from unread. With two unread rows and one read row for alarmid 5, it returns 2 and
     * all three end up read.
     */
    public int set_log_read(Context c, long sn, int uuid)
    {
        String device_sn = MyUtils.FormatSn(sn);
        
        open_db_log(c);
        
        String sql = "SELECT * FROM sn_" + device_sn
                + " WHERE " + table_log_alarm_isread + " = 0 AND "
                + table_log_alarm_alarmid + " = " + uuid + ";";
        Cursor cursor = db_log.rawQuery(sql, null);
        
        // getCount has to run before the UPDATE below, because the cursor is only filled when
        // first read. Reading it afterwards would see the rows already marked.
        int cnt = cursor.getCount();
        
        sql = "UPDATE sn_" + device_sn + " SET " 
                + table_log_alarm_isread  + " = 1"
                + " WHERE " + table_log_alarm_alarmid + " = " + uuid;
        
        db_log.execSQL(sql);
        
        if (!cursor.isClosed())
            cursor.close();
        
        close_db_log();
        return cnt;
    }
    
    /**
     * Marks every unread row in the device's log table as read in a single UPDATE.
     */
    public void set_all_log_read(Context c, long sn)
    {
        String device_sn = MyUtils.FormatSn(sn);
        
        open_db_log(c);
        
        String sql = "UPDATE sn_" + device_sn + " SET " 
                + table_log_alarm_isread  + " = 1"
                + " WHERE " + table_log_alarm_isread + " = 0";
        
        db_log.execSQL(sql);
        
        close_db_log();        
    }

	/**
	 * Creates the notice table user_ followed by userName and stores userName in the username
	 * field. get_all_notice, insert, update, getMaxReportId, getSize and delete use that field to
	 * find their table, so this must run before them, and calling it with another name redirects
	 * all of them.
	 */
	public void create_msg_table(Context c,String userName) {
		open_db_ihome(c);
		username = userName;
		String sql = "CREATE TABLE IF NOT EXISTS " + table_name + userName + "(" +
				"id integer primary KEY," +
				table_report_id + " char(8)," +
				table_dev_sn + " char(8)," +
				table_notice + " char(128)," +
				table_details + " char(1024)," +
				table_msg_type + " char(4)," +
				table_msg_format + " char(4)," +
				table_read + " char(1)," +
				table_receipt_time + " char(32));";
		db_ihome.execSQL(sql);
		close_db_ihome();
	}
	/**
	 * Null until create_msg_table runs. In that state, Java string concatenation makes the notice
	 * methods address a table literally named user_null.
	 */
	private String username;
	/**
	 * Prefix shared by the notice tables and the cmt tables. For the same name, create_msg_table
	 * and createCmtTable therefore address one table.
	 */
	private final   static  String table_name ="user_";

	/**
	 * Reads all rows of the current user's notice table by column position into NoticeNode
	 * objects, under the instance lock.
	 */
	public ArrayList<NoticeNode> get_all_notice(Context c) {
		ArrayList<NoticeNode> notices = new ArrayList<>();
		synchronized (this) {
			open_db_ihome(c);
			String sql = "SELECT * FROM " + table_name + username + ";";
			Cursor cursor = db_ihome.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				NoticeNode n = new NoticeNode();
				n.id = cursor.getInt(0);
				n.username = username;
				n.reportId = cursor.getLong(1);
				n.sn = cursor.getLong(2);
				n.notice = cursor.getString(3);
				n.detailsUrl = cursor.getString(4);
				n.noticeType = cursor.getInt(5);
				n.noticeFormat = cursor.getInt(6);
				n.read = cursor.getInt(7);
				n.receiptTime = cursor.getString(8);
				notices.add(n);
			}
			cursor.close();
			close_db_ihome();
		}
		// The query has no ORDER BY, so this reversal hands the caller the cursor's row order back
		// to front.
		Collections.reverse(notices);
		return notices;
	}

	/**
	 * Appends one notice row to the current user's table. It does not check whether the report_id
	 * already exists.
	 */
	public void insert(Context c,NoticeNode notice ){
		synchronized (this)
		{
		    open_db_ihome(c);
			ContentValues v = new ContentValues();
			v.put(table_report_id,notice.reportId);
			v.put(table_dev_sn,notice.sn);
			v.put(table_notice,notice.notice);
			v.put(table_details,notice.detailsUrl);
			v.put(table_msg_type,notice.noticeType);
			v.put(table_msg_format,notice.noticeFormat);
			v.put(table_read,notice.read);
			v.put(table_receipt_time,notice.receiptTime);
			db_ihome.insert(table_name +username, null, v);
			close_db_ihome();
		}
	}

	/**
	 * 更新消息
	 * 已读
	 */
	public void update(Context c,int reportId,int read){
		// Sets the read value on every row of the current user's notice table whose report_id
		// matches. When no row matches, nothing changes.
		synchronized (this)
		{
			open_db_ihome(c);
			ContentValues v = new ContentValues();
			v.put(table_read, read);
			//更新某一行数据
			String whereClause = "report_id=?";//修改条件
			String[] whereArgs = {reportId+""};//修改条件的参数
			db_ihome.update(table_name +username,  v, whereClause, whereArgs);
			close_db_ihome();
		}
	}

	/**
	 * 查询最大reportId
	 * return maxreportId
	 */
	public int getMaxReportId(Context c)
	{
		// Reads every report_id as an int and returns the largest, or 0 for an empty table. For
		// example, ids 3, 7 and 5 give 7. The maximum is taken after the lock is released, because
		// the list is local to this call.
		List<Integer> tempList;
		synchronized (this)
		{
			open_db_ihome(c);
			Cursor cursor = db_ihome.rawQuery("SELECT " + table_report_id + " FROM " + table_name+username + ";", null);
			tempList = new ArrayList<>();
			while (cursor.moveToNext()) {
				tempList.add(cursor.getInt(0));
			}
			cursor.close();
			close_db_ihome();
		}
		if(tempList.size()==0)
			return 0;
		else{
			return Collections.max(tempList);
		}
	}

	/**
	 *  get table size
	 */
	public int getSize(Context c){
		// Counts the rows of the current user's notice table by selecting only the id column.
		int temp =0;
		synchronized (this)
		{
			open_db_ihome(c);
			Cursor cursor = db_ihome.rawQuery("SELECT " + " id " + " FROM " + table_name+username + ";", null);
			temp = cursor.getCount();
			cursor.close();
			close_db_ihome();
		}
		return temp;
	}

	/**
	 * Deletes the rows of the current user's notice table whose report_id matches.
	 */
	public void delete(Context c,int reportId){
		synchronized (this)
		{
			open_db_ihome(c);
			//删除条件
			String whereClause = "report_id=?";
			//删除条件参数
			String[] whereArgs = {reportId+""};
			db_ihome.delete(table_name+username, whereClause, whereArgs);
			close_db_ihome();
	}
	}

	/**
	 * Uses DROP TABLE without IF EXISTS, so SQLite raises an error when the table is missing. The
	 * username parameter hides the field of the same name, so it is the argument that picks the
	 * table.
	 */
	public void deleteTable(Context c,String username){
		synchronized (this) {
			open_db_ihome(c);
			String sql = "DROP TABLE " + table_name+username;
			db_ihome.execSQL(sql);
			close_db_ihome();
		}
	}

	/**
	 * Drops whichever table is named. As with deleteTable, a missing table makes execSQL throw.
	 */
	public void DelTable(Context c,String tableName ){
		synchronized (this) {
		open_db_ihome(c);
		String sql = "DROP TABLE "+tableName;
		db_ihome.execSQL(sql);
		close_db_ihome();
		}
	}
	
	/**
	 * Creates user_ followed by userName with an integer report_id and a cmt_sn column in position
	 * 2. Because of the shared prefix, whichever of this method and create_msg_table runs first
	 * fixes the columns. This method leaves the username field alone; the Cmt methods take the
	 * name as an argument.
	 */
	public void createCmtTable(Context c,String userName) {
		open_db_ihome(c);
		String sql = "CREATE TABLE IF NOT EXISTS " + table_name + userName + "(" +
				"id integer primary KEY," +
				table_report_id + " integer," +
				table_cmt_sn + " char(16)," +
				table_notice + " char(128)," +
				table_details + " char(1024)," +
				table_msg_type + " char(4)," +
				table_msg_format + " char(4)," +
				table_read + " char(1)," +
				table_receipt_time + " char(32));";
		db_ihome.execSQL(sql);
		close_db_ihome();
	}
	
	/**
	 * Same positional mapping and reversal as get_all_notice, but on the table named by user_name.
	 * Column 2, cmt_sn here, is read into sn as a long.
	 */
	public ArrayList<NoticeNode> getAllCmtMsg(Context c,String user_name) {
		ArrayList<NoticeNode> notices = new ArrayList<NoticeNode>();
		synchronized (this) {
			open_db_ihome(c);
			String sql = "SELECT * FROM " + table_name + user_name + ";";
			Cursor cursor = db_ihome.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				NoticeNode n = new NoticeNode();
				n.id = cursor.getInt(0);
				n.username = user_name;
				n.reportId = cursor.getLong(1);
				n.sn = cursor.getLong(2);
				n.notice = cursor.getString(3);
				n.detailsUrl = cursor.getString(4);
				n.noticeType = cursor.getInt(5);
				n.noticeFormat = cursor.getInt(6);
				n.read = cursor.getInt(7);
				n.receiptTime = cursor.getString(8);
				notices.add(n);
			}
			cursor.close();
			close_db_ihome();
		}
		Collections.reverse(notices);
		return notices;
	}
	
	/**
	 * Returns the string column of the last row the cursor yields from phone_uuid, or null when
	 * the table is empty.
	 */
	public String get_old_uuid(Context c) {
        
        String url = null;
        
        open_db_ihome(c);
        
        String sql = "SELECT * FROM " + table_phone_uuid + ";";
        Cursor cursor = db_ihome.rawQuery(sql, null);
        
        if(cursor.getCount() > 0)
        {
            while(cursor.moveToNext())
            {
                url = cursor.getString(1);
            }
        }
        
        if(!cursor.isClosed())
            cursor.close();

        close_db_ihome();
        
        return url;
    }
	/**
	 * Same mapping as getAllCmtMsg, limited to rows whose read column is 0, then reversed.
	 */
	public ArrayList<NoticeNode> getunReadCmtMsg(Context c,String user_name) {
		ArrayList<NoticeNode> notices = new ArrayList<>();
		synchronized (this) {
			open_db_ihome(c);
			String sql = "SELECT * FROM " + table_name + user_name + " WHERE " + table_read +"=0"+ ";";
			Cursor cursor = db_ihome.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				NoticeNode n = new NoticeNode();
				n.id = cursor.getInt(0);
				n.username = user_name;
				n.reportId = cursor.getLong(1);
				n.sn = cursor.getLong(2);
				n.notice = cursor.getString(3);
				n.detailsUrl = cursor.getString(4);
				n.noticeType = cursor.getInt(5);
				n.noticeFormat = cursor.getInt(6);
				n.read = cursor.getInt(7);
				n.receiptTime = cursor.getString(8);
				notices.add(n);
			}
			cursor.close();
			close_db_ihome();
		}
		Collections.reverse(notices);
		return notices;
	}

	/**
	 * Appends one row to user_name's table, storing the notice's sn in the cmt_sn column. No
	 * duplicate check is made.
	 */
	public void insertCmtMsg(Context c,NoticeNode notice,String user_name ){
		synchronized (this)
		{
		    open_db_ihome(c);
			ContentValues v = new ContentValues();
			v.put(table_report_id,notice.reportId);
			v.put(table_cmt_sn,notice.sn);
			v.put(table_notice,notice.notice);
			v.put(table_details,notice.detailsUrl);
			v.put(table_msg_type,notice.noticeType);
			v.put(table_msg_format,notice.noticeFormat);
			v.put(table_read,notice.read);
			v.put(table_receipt_time,notice.receiptTime);
			db_ihome.insert(table_name +user_name, null, v);
			close_db_ihome();
		}
	}
	
	/**
	 * Marks read as 1 on every row of user_name's table whose report_id matches.
	 */
	public void updateCmtRead(Context c,int reportId,String user_name){
		synchronized (this)
		{
			open_db_ihome(c);
			ContentValues v = new ContentValues();
			v.put(table_read, 1);
			//更新某一行数据
			String whereClause = "report_id=?";//修改条件
			String[] whereArgs = {reportId+""};//修改条件的参数
			db_ihome.update(table_name +user_name,  v, whereClause, whereArgs);
			close_db_ihome();
		}
	}
	
	/**
	 * Takes the MAX report id for one cmt_sn. The aggregate always yields one row, and with no
	 * matches its value is NULL, which the Android cursor reads back as 0L, so the result is then
	 * 0.
	 */
	public long getMaxCmtReportId(Context c,String user_name,String cmt_sn)
	{
		long maxreportId  = 0;
		synchronized (this) {
			open_db_ihome(c);
			Cursor cursor = db_ihome.rawQuery("SELECT MAX("+table_report_id+")" + " FROM " + table_name+user_name +" WHERE "+table_cmt_sn+"=?;", new String[] { String.valueOf(cmt_sn) });
			while (cursor.moveToNext()) {
				maxreportId=cursor.getLong(0);
			}
			cursor.close();
			close_db_ihome();
		}
		return maxreportId;
	}
	
	/**
	 * Counts the unread rows (read = 0) in user_name's table. The count is returned from inside
	 * the lock after the handle is closed.
	 */
	public int getMsgNumOfNotRead(Context c,String user_name)
	{		
		synchronized (this) {
			int count = 0;
			open_db_ihome(c);
			Cursor cursor = db_ihome.rawQuery("SELECT "+ table_report_id +" FROM " + table_name+user_name +" where "+table_read+"=0"+ ";", null);
			count = cursor.getCount();
			cursor.close();
			close_db_ihome();
			return count;
		}
	}
	
	/**
	 * Counts every row in user_name's table by selecting only ids.
	 */
	public int getCmtMsgSize(Context c,String user_name) {

		synchronized (this) {
			int temp = 0;
			open_db_ihome(c);
			Cursor cursor = db_ihome.rawQuery("SELECT " + " id " + " FROM " + table_name+user_name + ";", null);
			temp = cursor.getCount();
			cursor.close();
			close_db_ihome();
			return temp;
		}
	}
	
	/**
	 * Deletes the rows of user_name's table whose report_id matches.
	 */
	public void deleteCmtMsg(Context c,int reportId,String user_name){
		synchronized (this)
		{
			open_db_ihome(c);
			//删除条件
			String whereClause = "report_id=?";
			//删除条件参数
			String[] whereArgs = {reportId+""};
			db_ihome.delete(table_name+user_name, whereClause, whereArgs);
			close_db_ihome();
		}
	}
	
	
	/**
	 * Drops user_ followed by userName; this raises an error if that table does not exist.
	 */
	public void deleteCmtTable(Context c,String userName){
		synchronized (this) {
			open_db_ihome(c);
			String sql = "DROP TABLE " + table_name+userName;
			db_ihome.execSQL(sql);
			close_db_ihome();
		}
	}
	
	/**
	 * Creates report_ followed by user_name, a small table that pairs each cmt_sn with a report
	 * id.
	 */
	public void createCmtReprtIdTable(Context c,String user_name) {
		open_db_ihome(c);
		String sql = "CREATE TABLE IF NOT EXISTS " + table_report_name + user_name + "(" +
				"id integer primary KEY," +
				table_report_id + " integer," +
				table_cmt_sn + " char(16));";
		db_ihome.execSQL(sql);
		close_db_ihome();
	}
	
	/**
	 * Adds a new row even if cmt_sn already has one. existCmtReportId tells whether a row is
	 * already there.
	 */
	public void insertCmtReportId(Context c,long reportId,String cmt_sn,String user_name ){
		synchronized (this)
		{
		    open_db_ihome(c);
			ContentValues v = new ContentValues();
			v.put(table_report_id,reportId);
			v.put(table_cmt_sn,cmt_sn);
			db_ihome.insert(table_report_name + user_name, null, v);
			close_db_ihome();
		}
	}
	
	/**
	 * Replaces report_id on every row with this cmt_sn. If there is no such row, nothing is
	 * written.
	 */
	public void updateCmtReportId(Context c,long reportId,String cmt_sn,String user_name){
		synchronized (this)
		{
			open_db_ihome(c);
			ContentValues v = new ContentValues();
			v.put(table_report_id, reportId);
			//更新某一行数据
			String whereClause = "cmt_sn=?";//修改条件
			String[] whereArgs = {cmt_sn};//修改条件的参数
			db_ihome.update(table_report_name + user_name,  v, whereClause, whereArgs);
			close_db_ihome();
		}
	}
	
	/**
	 * True when getCmtMaxReportId found any row. It relies on -1 meaning absent, so a stored
	 * report id of -1 would also read as missing.
	 */
	public boolean existCmtReportId(Context c,String cmt_sn,String user_name)
	{
	  long maxReportId = getCmtMaxReportId(c, cmt_sn, user_name);
	  return maxReportId != -1;
	}
	
	
	/**
	 * Despite selecting no MAX, it keeps the report_id of the last row the cursor returns for this
	 * cmt_sn. It returns -1 when there is none.
	 */
	public long getCmtMaxReportId(Context c,String cmt_sn,String user_name)
	{
		long maxreportId = -1;
		synchronized (this) {
			open_db_ihome(c);
			Cursor cursor = db_ihome.rawQuery("SELECT " + table_report_id + " FROM " + table_report_name+user_name +" WHERE "+"cmt_sn=?;", new String[] { String.valueOf(cmt_sn) });
			while (cursor.moveToNext()) {
				maxreportId=cursor.getLong(0);
			}
			cursor.close();
			close_db_ihome();
		}
		return maxreportId;
	}
	
	/**
	 * Removes every row for this cmt_sn from user_name's report-id table.
	 */
	public void deleteCmtReportId(Context c,String cmt_sn,String user_name){
		synchronized (this)
		{
			open_db_ihome(c);
			//删除条件
			String whereClause = "cmt_sn=?";
			//删除条件参数
			String[] whereArgs = {cmt_sn};
			db_ihome.delete(table_report_name+user_name, whereClause, whereArgs);
			close_db_ihome();
		}
	}



    /**
     * Capture rows are identified by name plus bid and grouped by date text. The queries read them
     * back by column name.
     */
    public final static String table_equescapture = "equescapture";
    private final static String table_equescapture_path = "equescapture_path";
    private final static String table_equescapture_name = "equescapture_name";
    private final static String table_equescapture_date = "equescapture_date";
    private final static String table_equescapture_bid = "equescapture_bid";


    /**
     * Inserts one capture row and returns false only when insert reports -1. This method takes no
     * lock.
     */
    public boolean saveEquesCapture(Context c,EquesCapture equesCapture){
        open_db_ihome(c);
        ContentValues v = new ContentValues();
        v.put(table_equescapture_name,equesCapture.getName());
        v.put(table_equescapture_path,equesCapture.getPath());
        v.put(table_equescapture_date,equesCapture.getDate());
        v.put(table_equescapture_bid,equesCapture.getBid());
        long old_id = db_ihome.insert(table_equescapture, null, v);
        close_db_ihome();
        if (old_id != -1) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns the captures for one date and bid, ordered by name descending as text.
     */
    public ArrayList<EquesCapture> getEquesCapture(Context c, String date, String bid) {
        ArrayList<EquesCapture> equesCaptures = new ArrayList();
        synchronized (this) {
            open_db_ihome(c);
            String sql =  "SELECT * FROM " + table_equescapture + " WHERE " + table_equescapture_date + " = ?" + " and " + table_equescapture_bid  +" = ?"  +  " order by " + table_equescapture_name + " desc; ";
            Cursor cursor = db_ihome.rawQuery(sql, new String[] { String.valueOf(date), String.valueOf(bid) });
            while (cursor.moveToNext()) {
                EquesCapture equesCapture = new EquesCapture();
                equesCapture.setName(cursor.getString(cursor.getColumnIndex(table_equescapture_name)));
                equesCapture.setPath(cursor.getString(cursor.getColumnIndex(table_equescapture_path)));
                equesCapture.setDate(cursor.getString(cursor.getColumnIndex(table_equescapture_date)));
                equesCapture.setBid(cursor.getString(cursor.getColumnIndex(table_equescapture_bid)));
                equesCaptures.add(equesCapture);
            }
            cursor.close();
            close_db_ihome();
        }
        return equesCaptures;
    }

    /**
     * Returns one capture per distinct date for the bid, newest date first in text order. The name
     * and path in each entry come from whichever row of that date SQLite picks for the group.
     */
    public ArrayList<EquesCapture> getGroupByEquesCapture(Context c,String bid) {
        ArrayList<EquesCapture> equesCaptures = new ArrayList();
        synchronized (this) {
            open_db_ihome(c);
            String sql = "SELECT * FROM " + table_equescapture + " where " + table_equescapture_bid + " = ?" + " GROUP BY "  +  " " +  table_equescapture_date  +  " order by " +  table_equescapture_date+ " desc; ";
            Cursor cursor = db_ihome.rawQuery(sql, new String[] { String.valueOf(bid) });
            while (cursor.moveToNext()) {
                EquesCapture equesCapture = new EquesCapture();
                equesCapture.setName(cursor.getString(cursor.getColumnIndex(table_equescapture_name)));
                equesCapture.setPath(cursor.getString(cursor.getColumnIndex(table_equescapture_path)));
                equesCapture.setDate(cursor.getString(cursor.getColumnIndex(table_equescapture_date)));
                equesCapture.setBid(cursor.getString(cursor.getColumnIndex(table_equescapture_bid)));
                equesCaptures.add(equesCapture);
            }
            cursor.close();
            close_db_ihome();
        }
        return equesCaptures;
    }

    /**
     * Deletes the captures with the given name under the bid.
     */
    public void deleteEquesCaptureByName(Context c,String name, String bid) {
        synchronized (this) {
            open_db_ihome(c);
            String whereClause = " " + table_equescapture_name + " =? and " + table_equescapture_bid + " =? ";
            String[] whereArgs = {name, bid};
            db_ihome.delete(table_equescapture, whereClause, whereArgs);
            close_db_ihome();
        }
    }

    /**
     * Deletes every capture of one date under the bid.
     */
    public void deleteEquesCaptureByDate(Context c,String date, String bid) {
        synchronized (this) {
            open_db_ihome(c);
            String whereClause = " " + table_equescapture_date + " =? and " + table_equescapture_bid + " =? ";
            String[] whereArgs = {date, bid};
            db_ihome.delete(table_equescapture, whereClause, whereArgs);
            close_db_ihome();
        }
    }


    /**
     * Visitor-log column names. Each row is addressed by the pair of logmillisec and bid.
     */
    public final static String table_equesguest = "equesguest";
    private final static String table_equesguest_ringtime = "equesguest_ringtime";
    private final static String table_equesguest_bid = "equesguest_bid";
    private final static String table_equesguest_devname = "equesguest_devname";
    private final static String table_equesguest_path = "equesguest_path";
    private final static String table_equesguest_picname = "equesguest_picname";
    private final static String table_equesguest_url = "equesguest_url";
    private final static String table_equesguest_fid = "equesguest_fid";
    private final static String table_equesguest_logmillisec = "equesguest_logmillisec";

    /**
     * Inserts one visitor row without checking for an existing logmillisec.
     * isExistEquesGuestByLogmillisec lets a caller test first. It returns false only when insert
     * reports -1.
     */
    public boolean saveEquesGuest(Context c,EquesGuestLogEntity equesGuestLogEntity){
        open_db_ihome(c);
        ContentValues v = new ContentValues();
        v.put(table_equesguest_ringtime,equesGuestLogEntity.getRingTime());
        v.put(table_equesguest_bid,equesGuestLogEntity.getBid());
        v.put(table_equesguest_devname,equesGuestLogEntity.getDevName());
        v.put(table_equesguest_path,equesGuestLogEntity.getPath());
        v.put(table_equesguest_picname,equesGuestLogEntity.getPicName());
        v.put(table_equesguest_url,equesGuestLogEntity.getPicUrl());
        v.put(table_equesguest_logmillisec,equesGuestLogEntity.getLogMilliSec());
        v.put(table_equesguest_fid,equesGuestLogEntity.getFid());
        long old_id = db_ihome.insert(table_equesguest, null, v);
        close_db_ihome();
        if (old_id != -1) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns how many rows match, not a boolean. 0 means absent, and a value above 1 means
     * duplicates were saved.
     */
    public int isExistEquesGuestByLogmillisec(Context c,String logmillisec,String bid) {
        int count = 0;
        synchronized (this) {
            open_db_ihome(c);
            Cursor cursor = db_ihome.rawQuery("SELECT id FROM " + table_equesguest +" WHERE "+table_equesguest_logmillisec+" = ?" + " and " + table_equesguest_bid + " = ?" + " ;", new String[] { String.valueOf(logmillisec), String.valueOf(bid) });
            count = cursor.getCount();
            cursor.close();
            close_db_ihome();
        }
        return count;
    }

    /**
     * The column holds text, so MAX compares characters: "9" ranks above "10". With no rows for
     * the bid, the aggregate is NULL and the method returns null rather than the empty string it
     * starts with.
     */
    public String getMaxLogmillisec( Context c,String bid) {
        String temp = "";
        synchronized (this) {
            open_db_ihome(c);
            Cursor cursor = db_ihome.rawQuery("SELECT " + "MAX(" + table_equesguest_logmillisec + ")" + " FROM " + table_equesguest + " where " + table_equesguest_bid + " = ?" + ";", new String[] { String.valueOf(bid) });
            while (cursor.moveToNext()) {
                temp = cursor.getString(0);
            }
            cursor.close();
            close_db_ihome();
        }
        return temp;
    }

    /**
     * Fills in path and picture name for the visitor rows that match. update returns the number of
     * rows changed, which is never -1, so the result is true even when no row matched.
     */
    public boolean saveGuestPicByLogmillisec(Context c,String logmillisec, String path,String picName,String bid){
        synchronized (this) {
            open_db_ihome(c);
            ContentValues v = new ContentValues();
            v.put(table_equesguest_path, path);
            v.put(table_equesguest_picname, picName);
            String whereClause = table_equesguest_logmillisec + " =? and " + table_equesguest_bid + " =? ";
            String[] whereArgs = {logmillisec,bid};
            long old_id = db_ihome.update(table_equesguest,  v, whereClause, whereArgs);
            close_db_ihome();
            if (old_id != -1) {
                return true;
            }else{
                return false;
            }
        }
    }


    /**
     * Returns the bid's visitor rows ordered by logmillisec descending, compared as text.
     */
    public ArrayList<EquesGuestLogEntity> getEquesGuest(Context c,String bid) {
        ArrayList<EquesGuestLogEntity> equesGuestLogEntities = new ArrayList();
        synchronized (this) {
            open_db_ihome(c);
            String sql = "SELECT * FROM " + table_equesguest + " where " + table_equesguest_bid + " = ?" + " order by " + table_equesguest_logmillisec + " desc; ";
            Cursor cursor = db_ihome.rawQuery(sql, new String[] { String.valueOf(bid) });
            while (cursor.moveToNext()) {
                EquesGuestLogEntity entity = new EquesGuestLogEntity();
                entity.setPicName(cursor.getString(cursor.getColumnIndex(table_equesguest_picname)));
                entity.setPicUrl(cursor.getString(cursor.getColumnIndex(table_equesguest_url)));
                entity.setPath(cursor.getString(cursor.getColumnIndex(table_equesguest_path)));
                entity.setBid(cursor.getString(cursor.getColumnIndex(table_equesguest_bid)));
                entity.setDevName(cursor.getString(cursor.getColumnIndex(table_equesguest_devname)));
                entity.setLogMilliSec(cursor.getString(cursor.getColumnIndex(table_equesguest_logmillisec)));
                entity.setRingTime(cursor.getString(cursor.getColumnIndex(table_equesguest_ringtime)));
                entity.setFid(cursor.getString(cursor.getColumnIndex(table_equesguest_fid)));
                equesGuestLogEntities.add(entity);
            }
            cursor.close();
            close_db_ihome();
        }
        return equesGuestLogEntities;
    }

    /**
     * Deletes the visitor rows with this logmillisec under the bid.
     */
    public void deleteEquesGuestByLogmillisec(Context c,String logmillisec, String bid) {
        synchronized (this) {
            open_db_ihome(c);
            String whereClause = " " + table_equesguest_logmillisec + " =? and " + table_equesguest_bid + " =? ";
            String[] whereArgs = {logmillisec, bid};
            db_ihome.delete(table_equesguest, whereClause, whereArgs);
            close_db_ihome();
        }
    }

    /**
     * Deletes every visitor row of the bid.
     */
    public void deleteAllEquesGuest(Context c,String bid){
        synchronized (this) {
            open_db_ihome(c);
            String whereClause = " " + table_equesguest_bid + " =? ";
            String[] whereArgs = {bid};
            db_ihome.delete(table_equesguest, whereClause, whereArgs);
            close_db_ihome();
        }
    }

    /**
     * Alarm column names, public so other classes can refer to them. Rows are addressed by the
     * pair of time and bid.
     */
    public final static  String table_equesalarminfo = "equesalarminfo";
    public final static String table_equesalarminfo_time = "equesalarminfo_time";
    public final static String table_equesalarminfo_aid = "equesalarminfo_aid";
    public final static String table_equesalarminfo_bid = "equesalarminfo_bid";
    public final static String table_equesalarminfo_fid = "equesalarminfo_fid";
    public final static String table_equesalarminfo_pvid = "equesalarminfo_pvid";
    public final static String table_equesalarminfo_type = "equesalarminfo_type";
    public final static String table_equesalarminfo_devname = "equesalarminfo_devname";
    public final static String table_equesalarminfo_date = "equesalarminfo_date";
    public final static String table_equesalarminfo_name = "equesalarminfo_name";
    public final static String table_equesalarminfo_url = "equesalarminfo_url";
    public final static String table_equesalarminfo_path = "equesalarminfo_path";
    public final static String table_equesalarminfo_is_scan = "equesalarminfo_is_scan";
    public final static String table_equesalarminfo_thumbnail_url = "equesalarminfo_thumbnail_url";
    public final static String table_equesalarminfo_thumbnail_path = "equesalarminfo_thumbnail_path";


    /**
     * Inserts one alarm row with all fourteen fields and returns false only when insert reports
     * -1.
     */
    public boolean saveEquesAlarmInfo(Context c,EquesAlarmInfo equesAlarmInfo) {
        open_db_ihome(c);
        ContentValues v = new ContentValues();
        v.put(table_equesalarminfo_time, equesAlarmInfo.getTime());
        v.put(table_equesalarminfo_aid, equesAlarmInfo.getAid());
        v.put(table_equesalarminfo_bid, equesAlarmInfo.getBid());
        v.put(table_equesalarminfo_date, equesAlarmInfo.getDate());
        v.put(table_equesalarminfo_fid, equesAlarmInfo.getFid());
        v.put(table_equesalarminfo_pvid, equesAlarmInfo.getPvid());
        v.put(table_equesalarminfo_type, equesAlarmInfo.getType());
        v.put(table_equesalarminfo_name, equesAlarmInfo.getName());
        v.put(table_equesalarminfo_devname, equesAlarmInfo.getDevName());
        v.put(table_equesalarminfo_path, equesAlarmInfo.getPath());
        v.put(table_equesalarminfo_url, equesAlarmInfo.getUrl());
        v.put(table_equesalarminfo_is_scan, equesAlarmInfo.getIsScan());
        v.put(table_equesalarminfo_thumbnail_path, equesAlarmInfo.getThumbnail_path());
        v.put(table_equesalarminfo_thumbnail_url, equesAlarmInfo.getThumbnail_url());
        long old_id = db_ihome.insert(table_equesalarminfo, null, v);
        close_db_ihome();
        if (old_id != -1) {
            return true;
        }else{
            return false;
        }
    }


    /**
     * Reuses one ContentValues for every item. Each pass puts all fourteen keys again, so every
     * insert carries only the current item's values. Inserts run one at a time, without a
     * transaction, and their results are ignored.
     */
    public void  saveEquesAlarmInfos(Context c,List<EquesAlarmInfo> equesAlarmInfos) {
        synchronized (this) {
            open_db_ihome(c);
            ContentValues v = new ContentValues();
            for(int i=0;i<equesAlarmInfos.size();i++){
                v.put(table_equesalarminfo_time, equesAlarmInfos.get(i).getTime());
                v.put(table_equesalarminfo_aid,  equesAlarmInfos.get(i).getAid());
                v.put(table_equesalarminfo_bid,  equesAlarmInfos.get(i).getBid());
                v.put(table_equesalarminfo_date,  equesAlarmInfos.get(i).getDate());
                v.put(table_equesalarminfo_fid,  equesAlarmInfos.get(i).getFid());
                v.put(table_equesalarminfo_pvid,  equesAlarmInfos.get(i).getPvid());
                v.put(table_equesalarminfo_type,  equesAlarmInfos.get(i).getType());
                v.put(table_equesalarminfo_name,  equesAlarmInfos.get(i).getName());
                v.put(table_equesalarminfo_devname,  equesAlarmInfos.get(i).getDevName());
                v.put(table_equesalarminfo_path,  equesAlarmInfos.get(i).getPath());
                v.put(table_equesalarminfo_url,  equesAlarmInfos.get(i).getUrl());
                v.put(table_equesalarminfo_is_scan,  equesAlarmInfos.get(i).getIsScan());
                v.put(table_equesalarminfo_thumbnail_path,  equesAlarmInfos.get(i).getThumbnail_path());
                v.put(table_equesalarminfo_thumbnail_url,  equesAlarmInfos.get(i).getThumbnail_url());
                db_ihome.insert(table_equesalarminfo, null, v);
            }
            close_db_ihome();
        }
    }

    /**
     * Sets is_scan to the given string on every alarm row of the bid.
     */
    public void updateAllEquesAlarmIsScan( Context c,  String bid, String isScan){
        synchronized (this) {
            open_db_ihome(c);
            ContentValues v = new ContentValues();
            v.put(table_equesalarminfo_is_scan, isScan);
            String whereClause = table_equesalarminfo_bid + " =? ";//修改条件
            String[] whereArgs = {bid};//修改条件的参数
            db_ihome.update(table_equesalarminfo,  v, whereClause, whereArgs);
            close_db_ihome();
        }
    }


    /**
     * Returns the smallest time text for the bid. With no rows the aggregate is NULL and the
     * result is null, not the empty string.
     */
    public String getMinAlarmInfoTime(Context c,String bid) {
        String temp = "";
        synchronized (this) {
            open_db_ihome(c);
            Cursor cursor = db_ihome.rawQuery("SELECT " + "MIN( " + table_equesalarminfo_time + " )" + " FROM " + table_equesalarminfo + " where " + table_equesalarminfo_bid + " = ?" + ";", new String[] { String.valueOf(bid) });
            while (cursor.moveToNext()) {
                temp = cursor.getString(0);
            }
            cursor.close();
            close_db_ihome();
        }
        return temp;
    }


    /**
     * Filters on is_scan equal to "1" and the bid, then returns the largest matching time text. It
     * returns null when no row qualifies.
     */
    public String getMaxAlarmInfoTimeAndIScan( Context c, String bid, String isScan) {
        String temp = "";
        synchronized (this) {
            open_db_ihome(c);
            String[] columns = { "MAX("+ table_equesalarminfo_time +")" };
            String[] selectionArgs = new String[] { "1", bid };
            String selection = table_equesalarminfo_is_scan + " =? "+" and "+ table_equesalarminfo_bid +" =?";
            Cursor cursor = db_ihome.query(table_equesalarminfo, columns, selection, selectionArgs, null, null, null);
            if (cursor.moveToNext()) {
                temp=cursor.getString(0);
            }
            cursor.close();
            close_db_ihome();
        }
        return temp;
    }


    /**
     * Fills one entity from the rows that have exactly this time and bid, so the last such row
     * wins. When nothing matches, it returns a blank EquesAlarmInfo rather than null.
     */
    public EquesAlarmInfo getMaxAlarmInfo(Context c,String bid, String time) {
        synchronized (this) {
            EquesAlarmInfo equesAlarmInfo = new EquesAlarmInfo();
            open_db_ihome(c);
            String[] selectionArgs = new String[]{time, bid};
            String selection = table_equesalarminfo_time + " = ? " + " and " + table_equesalarminfo_bid + " =?";
            Cursor cursor = db_ihome.query(table_equesalarminfo, null, selection, selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                equesAlarmInfo.setAid(cursor.getString(cursor.getColumnIndex(table_equesalarminfo_aid)));
                equesAlarmInfo.setBid(cursor.getString(cursor.getColumnIndex(table_equesalarminfo_bid)));
                equesAlarmInfo.setFid(cursor.getString(cursor.getColumnIndex(table_equesalarminfo_fid)));
                equesAlarmInfo.setPvid(cursor.getString(cursor.getColumnIndex(table_equesalarminfo_pvid)));
                equesAlarmInfo.setType(cursor.getString(cursor.getColumnIndex(table_equesalarminfo_type)));
                equesAlarmInfo.setDevName(cursor.getString(cursor.getColumnIndex(table_equesalarminfo_devname)));
                equesAlarmInfo.setDate(cursor.getString(cursor.getColumnIndex(table_equesalarminfo_date)));
                equesAlarmInfo.setTime(cursor.getString(cursor.getColumnIndex(table_equesalarminfo_time)));
                equesAlarmInfo.setName(cursor.getString(cursor.getColumnIndex(table_equesalarminfo_name)));
                equesAlarmInfo.setPath(cursor.getString(cursor.getColumnIndex(table_equesalarminfo_path)));
                equesAlarmInfo.setUrl(cursor.getString(cursor.getColumnIndex(table_equesalarminfo_url)));
                equesAlarmInfo.setIsScan(cursor.getString(cursor.getColumnIndex(table_equesalarminfo_is_scan)));
                equesAlarmInfo.setThumbnail_url(cursor.getString(cursor.getColumnIndex(table_equesalarminfo_thumbnail_url)));
                equesAlarmInfo.setThumbnail_path(cursor.getString(cursor.getColumnIndex(table_equesalarminfo_thumbnail_path)));
            }
            cursor.close();
            close_db_ihome();
            return equesAlarmInfo;
        }
    }

    /**
     * Deletes the bid's rows whose time is less than the given value. Both sides are text, so the
     * comparison is character by character.
     */
    public void deleteEquesAlarmInfoByMinTime(Context c, String time,String bid) {
        synchronized (this) {
            open_db_ihome(c);
            String whereClause =  table_equesalarminfo_time +" <?" + " and " + table_equesalarminfo_bid + " =?";
            String[] whereArgs = {time, bid};
            db_ihome.delete(table_equesalarminfo, whereClause, whereArgs);
            close_db_ihome();
        }
    }

    /**
     * Counts the bid's alarm rows whose is_scan equals "1". The count(*) row always exists, so 0
     * means none.
     */
    public int getUnreadHisNum( Context c,String bid ) {
        int temp = 0;
        synchronized (this) {
            open_db_ihome(c);
            String[] columns = { "count(*)" };
            String[] selectionArgs = new String[] { "1", bid };
            String selection = table_equesalarminfo_is_scan+ " =? "+" and "+ table_equesalarminfo_bid +" =?";
            Cursor cursor = db_ihome.query(table_equesalarminfo, columns, selection, selectionArgs, null, null, null);
            if (cursor.moveToNext()) {
                temp=cursor.getInt(0);
            }
            cursor.close();
            close_db_ihome();
        }
        return temp;
    }


    /**
     * Sets is_scan on the bid's rows that have exactly this time.
     */
    public  void updateEquesAlarmIsScan( Context c, String bid , String time, String isScan){
        synchronized (this) {
            open_db_ihome(c);
            ContentValues v = new ContentValues();
            v.put(table_equesalarminfo_is_scan, isScan);
            String whereClause = table_equesalarminfo_bid + " =? " + "and " + table_equesalarminfo_time + " =? ";//修改条件
            String[] whereArgs = {bid, time};//修改条件的参数
            db_ihome.update(table_equesalarminfo,  v, whereClause, whereArgs);
            close_db_ihome();
        }
    }

    /**
     * Returns the largest time text for the bid, or null when it has no rows.
     */
    public String getMaxAlarmInfoTime(Context c,String bid) {
        String temp = "";
        synchronized (this) {
            open_db_ihome(c);
            Cursor cursor = db_ihome.rawQuery("SELECT " + "MAX( " + table_equesalarminfo_time + " )" + " FROM " + table_equesalarminfo + " where " + table_equesalarminfo_bid + " = ?" + ";", new String[] { String.valueOf(bid) });
            while (cursor.moveToNext()) {
                temp = cursor.getString(0);
            }
            cursor.close();
            close_db_ihome();
        }
        return temp;
    }


    /**
     * Returns how many alarm rows share this time and bid, with 0 meaning none.
     */
    public int isExistEquesAlarmInfoByTime( Context c,String time,String bid) {
        int count = 0;
        synchronized (this) {
            open_db_ihome(c);
            Cursor cursor = db_ihome.rawQuery("SELECT id FROM " + table_equesalarminfo +" WHERE "+table_equesalarminfo_time+" = ?" + " and " + table_equesalarminfo_bid + " = ?" + " ;", new String[] { String.valueOf(time), String.valueOf(bid) });
            count = cursor.getCount();
            cursor.close();
            close_db_ihome();
        }
        return count;
    }

    /**
     * Writes the thumbnail path onto the rows with this time and bid. update returns the number of
     * rows changed, never -1, so the method returns true even when no row matched.
     */
    public boolean saveThumbnailPathByTime(Context c,String time, String thumbnailPath,String bid) {
        synchronized (this) {
            open_db_ihome(c);
            ContentValues v = new ContentValues();
            v.put(table_equesalarminfo_thumbnail_path, thumbnailPath);
            String whereClause = table_equesalarminfo_time + " =? and " + table_equesalarminfo_bid + " =? ";//修改条件
            String[] whereArgs = {time,bid};//修改条件的参数
            long renumber = db_ihome.update(table_equesalarminfo, v, whereClause, whereArgs);
            close_db_ihome();
            if (renumber != -1) {
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Writes the url onto the rows with this time and bid, with the same always-true result as
     * saveThumbnailPathByTime.
     */
    public boolean saveUrlByTime(Context c, String time, String url ,String bid) {
        synchronized (this) {
            open_db_ihome(c);
            ContentValues v = new ContentValues();
            v.put(table_equesalarminfo_url, url);
            String whereClause = table_equesalarminfo_time + " =? and " +  table_equesalarminfo_bid + " =? ";//修改条件
            String[] whereArgs = {time,bid};//修改条件的参数
            long renumber = db_ihome.update(table_equesalarminfo, v, whereClause, whereArgs);
            close_db_ihome();
            if (renumber != -1) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Writes the local path onto the rows with this time and bid. The result follows the same rule
     * as the other ByTime setters.
     */
    public boolean savePathByTime(Context c, String time, String path,String bid) {
        synchronized (this) {
            open_db_ihome(c);
            ContentValues v = new ContentValues();
            v.put(table_equesalarminfo_path, path);
            String whereClause = table_equesalarminfo_time + " =? and " + table_equesalarminfo_bid + " =? ";//修改条件
            String[] whereArgs = {time,bid};//修改条件的参数
            long renumber = db_ihome.update(table_equesalarminfo, v, whereClause, whereArgs);
            close_db_ihome();
            if (renumber != -1) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Writes the name onto the rows with this time and bid. The result follows the same rule as
     * the other ByTime setters.
     */
    public boolean saveNameByTime(Context c, String time, String name ,String bid) {
         synchronized (this) {
            open_db_ihome(c);
            ContentValues v = new ContentValues();
            v.put(table_equesalarminfo_name, name);
            String whereClause = table_equesalarminfo_time + " =? and " + table_equesalarminfo_bid + " =? ";//修改条件
            String[] whereArgs = {time,bid};//修改条件的参数
            long renumber = db_ihome.update(table_equesalarminfo, v, whereClause, whereArgs);
            close_db_ihome();
            if (renumber != -1) {
                return true;
            } else {
                return false;
            }
        }
    }



    /**
     * Deletes the bid's alarm rows that have exactly this time.
     */
    public void deleteEquesAlarmInfoByTime(Context c,String time,String bid) {
        synchronized (this) {
            open_db_ihome(c);
            String whereClause = table_equesalarminfo_time + " =? and " + table_equesalarminfo_bid + " =?";
            String[] whereArgs = {time, bid};
            db_ihome.delete(table_equesalarminfo, whereClause, whereArgs);
            close_db_ihome();
        }
    }

    /**
     * Deletes the rows for each listed time inside one transaction, so all deletions are committed
     * together. An empty list commits an empty transaction.
     */
    public void deleteEquesAlarmInfoByTimes( Context c,List<String> time,String bid) {
        synchronized (this) {
            open_db_ihome(c);
            db_ihome.beginTransaction();
            for(int i=0;i<time.size();i++){
                String whereClause = table_equesalarminfo_time + " =? and " + table_equesalarminfo_bid + " =?";
                String[] whereArgs = {time.get(i), bid};//删除条件参数
                db_ihome.delete(table_equesalarminfo, whereClause, whereArgs);
            }
            db_ihome.setTransactionSuccessful();
            db_ihome.endTransaction();
            close_db_ihome();
        }
    }

    /**
     * Despite the name, it removes every alarm row of the bid, whatever their time.
     */
    public void deleteAllEquesAlarmInfoByTime( Context c,String bid) {
        synchronized (this) {
            open_db_ihome(c);
            String whereClause = table_equesalarminfo_bid + " =?";
            String[] whereArgs = {bid};//删除条件参数
            db_ihome.delete(table_equesalarminfo, whereClause, whereArgs);
            close_db_ihome();
        }
    }

    /**
     * Returns all of the bid's alarm rows, latest time first in text order, reading every field by
     * column name.
     */
    public ArrayList<EquesAlarmInfo> getEquesAlarmInfo( Context c,String bid) {
        ArrayList<EquesAlarmInfo> equesAlarmInfos = new ArrayList();
        synchronized (this) {
            open_db_ihome(c);
            String sql = "SELECT * FROM " + table_equesalarminfo + " where " + table_equesalarminfo_bid + " = ?" + " order by " + table_equesalarminfo_time + " desc; ";
            Cursor cursor = db_ihome.rawQuery(sql, new String[] { String.valueOf(bid) });
            while (cursor.moveToNext()) {
                EquesAlarmInfo equesAlarmInfo = new EquesAlarmInfo();
                equesAlarmInfo.setAid((cursor.getString(cursor.getColumnIndex(table_equesalarminfo_aid))));
                equesAlarmInfo.setBid((cursor.getString(cursor.getColumnIndex(table_equesalarminfo_bid))));
                equesAlarmInfo.setFid((cursor.getString(cursor.getColumnIndex(table_equesalarminfo_fid))));
                equesAlarmInfo.setPvid((cursor.getString(cursor.getColumnIndex(table_equesalarminfo_pvid))));
                equesAlarmInfo.setType((cursor.getString(cursor.getColumnIndex(table_equesalarminfo_type))));
                equesAlarmInfo.setDevName((cursor.getString(cursor.getColumnIndex(table_equesalarminfo_devname))));
                equesAlarmInfo.setDate((cursor.getString(cursor.getColumnIndex(table_equesalarminfo_date))));
                equesAlarmInfo.setTime((cursor.getString(cursor.getColumnIndex(table_equesalarminfo_time))));
                equesAlarmInfo.setName((cursor.getString(cursor.getColumnIndex(table_equesalarminfo_name))));
                equesAlarmInfo.setPath((cursor.getString(cursor.getColumnIndex(table_equesalarminfo_path))));
                equesAlarmInfo.setUrl((cursor.getString(cursor.getColumnIndex(table_equesalarminfo_url))));
                equesAlarmInfo.setIsScan(cursor.getString(cursor.getColumnIndex(table_equesalarminfo_is_scan)));
                equesAlarmInfo.setThumbnail_url((cursor.getString(cursor.getColumnIndex(table_equesalarminfo_thumbnail_url))));
                equesAlarmInfo.setThumbnail_path((cursor.getString(cursor.getColumnIndex(table_equesalarminfo_thumbnail_path))));
                equesAlarmInfos.add(equesAlarmInfo);
            }
            cursor.close();
            close_db_ihome();
        }
        return equesAlarmInfos;
    }

    /**
     * Returns the bid's alarm rows whose time lies strictly between startTime and endTime,
     * compared as text. Both ends are excluded, and no order is requested.
     */
    public ArrayList<EquesAlarmInfo> queryEquesAlarmInfoByDate(Context c,String bid,String startTime,String endTime) {
        ArrayList<EquesAlarmInfo> equesAlarmInfos = new ArrayList();
        synchronized (this) {
            open_db_ihome(c);
            String [] whereArgs = new String[]{bid,startTime,endTime};
            Cursor cursor = db_ihome.query(table_equesalarminfo,null,table_equesalarminfo_bid+" =? and "+table_equesalarminfo_time+" >? and "+table_equesalarminfo_time+" < ?",whereArgs,null,null, null);
            while (cursor.moveToNext()) {
                EquesAlarmInfo equesAlarmInfo = new EquesAlarmInfo();
                equesAlarmInfo.setAid((cursor.getString(cursor.getColumnIndex(table_equesalarminfo_aid))));
                equesAlarmInfo.setBid((cursor.getString(cursor.getColumnIndex(table_equesalarminfo_bid))));
                equesAlarmInfo.setFid((cursor.getString(cursor.getColumnIndex(table_equesalarminfo_fid))));
                equesAlarmInfo.setPvid((cursor.getString(cursor.getColumnIndex(table_equesalarminfo_pvid))));
                equesAlarmInfo.setType((cursor.getString(cursor.getColumnIndex(table_equesalarminfo_type))));
                equesAlarmInfo.setDevName((cursor.getString(cursor.getColumnIndex(table_equesalarminfo_devname))));
                equesAlarmInfo.setDate((cursor.getString(cursor.getColumnIndex(table_equesalarminfo_date))));
                equesAlarmInfo.setTime((cursor.getString(cursor.getColumnIndex(table_equesalarminfo_time))));
                equesAlarmInfo.setName((cursor.getString(cursor.getColumnIndex(table_equesalarminfo_name))));
                equesAlarmInfo.setPath((cursor.getString(cursor.getColumnIndex(table_equesalarminfo_path))));
                equesAlarmInfo.setUrl((cursor.getString(cursor.getColumnIndex(table_equesalarminfo_url))));
                equesAlarmInfo.setIsScan(cursor.getString(cursor.getColumnIndex(table_equesalarminfo_is_scan)));
                equesAlarmInfo.setThumbnail_url((cursor.getString(cursor.getColumnIndex(table_equesalarminfo_thumbnail_url))));
                equesAlarmInfo.setThumbnail_path((cursor.getString(cursor.getColumnIndex(table_equesalarminfo_thumbnail_path))));
                equesAlarmInfos.add(equesAlarmInfo);
            }
            cursor.close();
            close_db_ihome();
        }
        return equesAlarmInfos;
    }




}
