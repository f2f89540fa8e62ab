/*
 * Provides static helpers over named SharedPreferences files; the user, manager, city and "xqinfo"
 * records each live in their own file. writeDataSetting flattens every value to its toString form,
 * so the getters parse numbers and booleans back, while the single-boolean pair stores native
 * booleans. One key ("uid", "manageruid", or "id" with "name") decides whether a record is
 * rebuilt, and the other keys are then read without checks.
 */
package com.welbera.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.welbera.entry.CityEntry;
import com.welbera.entry.UserData;
import com.welbera.entry.UserManagerData;
import com.welbera.entry.XiaoQuEntry;
import com.welbera.system.Tmessage;
import com.welbera.ui.LoginActivity;

import java.util.HashMap;
import java.util.Map;

public class AppSharePreferencesUtil {

	
	/**
	 * Values become strings in writeDataSetting: uid 42 is stored as "42" and parsed back by
	 * getUserInfo; a null field makes writeDataSetting throw at toString.
	 */
	public static void saveUserInfo(Context context,UserData user){

		
		Map<String,Object> smap=new HashMap<String,Object>();
		smap.put("name", user.getUsername());
		smap.put("pass", user.getPassword());
		smap.put("uid", user.getUid());
		smap.put("is_kudiyuan", user.isKudiyuan());
		smap.put("userType", user.getUserType());
		smap.put("remember", user.isRemember());
		AppSharePreferencesUtil.writeDataSetting(context, "userInfo", smap);
	}
	
	public static void saveUserManager(Context context,UserManagerData user){

		Map<String,Object> smap=new HashMap<String,Object>();
		smap.put("managername", user.getUsername());
		smap.put("managerpass", user.getPassword());
		smap.put("manageruid", user.getUid());
		smap.put("mremember", user.isRemember());
		AppSharePreferencesUtil.writeDataSetting(context, "managerInfo", smap);
	}
	
	public static UserData getUserInfo(Context context,boolean openLogin){
		UserData user=null;
		Map<String,?> usermap=AppSharePreferencesUtil.readDataSetting(context, "userInfo");
		// "uid" alone marks a saved user; the other five keys are assumed to be written with it,
		// since a missing one yields null and throws at toString.
		if(usermap!=null&&usermap.containsKey("uid")){
			user=new UserData();
			user.setUid(Integer.parseInt(usermap.get("uid").toString()));
			user.setUsername(usermap.get("name").toString());
			user.setKudiyuan(Boolean.parseBoolean(usermap.get("is_kudiyuan").toString()));
			user.setUserType(Boolean.parseBoolean(usermap.get("userType").toString()));
			user.setRemember(Boolean.parseBoolean(usermap.get("remember").toString()));
			user.setPassword(usermap.get("pass").toString());
		}else if(openLogin){
			Intent intent=new Intent(context,LoginActivity.class);
			context.startActivity(intent);
		}
		return user;
	}
	
	public static UserManagerData getManagerInfo(Context context,boolean openLogin){
		UserManagerData user=null;
		Map<String,?> usermap=AppSharePreferencesUtil.readDataSetting(context, "managerInfo");
		// A missing record returns null without opening any screen.
		if(usermap!=null&&usermap.containsKey("manageruid")){
			user=new UserManagerData();
			user.setUid(Integer.parseInt(usermap.get("manageruid").toString()));
			user.setUsername(usermap.get("managername").toString());
			user.setRemember(Boolean.parseBoolean(usermap.get("mremember").toString()));
			user.setPassword(usermap.get("managerpass").toString());
		}
		return user;
	}
	
	public static boolean clearUserInfo(Context context){
		
		SharedPreferences mySharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// clear removes every key in the file, not just the fields saveUserInfo wrote; the return
		// value is commit's success flag.
		editor.clear();
		return editor.commit();
	}
	
	public static boolean clearManagerInfo(Context context){
		
		SharedPreferences mySharedPreferences = context.getSharedPreferences("managerInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.clear();
		return editor.commit();
	}
	
	
	
	public static Map<String,?> readDataSetting(Context context, String fileName) {

	    SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// For a file that was never written this is an empty map, not null.
		return sharedPreferences.getAll();
	}

	public static void writeDataSetting(Context context, String fileName,
			Map<String,Object> map) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		for (String key : map.keySet()) {
			// Keys merge into what the file already holds, so absent keys keep their old values;
			// commit blocks until the write finishes, and its result is dropped.
			editor.putString(key, map.get(key).toString());
		}
		editor.commit();

	}
	public static void writeDataBooleanSetting(Context context,String fileName,String subName,boolean subValue){
		SharedPreferences mySharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// Stored as a real boolean; reading a key written by writeDataSetting through
		// readBooleanDataSetting would throw ClassCastException, since that key holds a String.
		editor.putBoolean(subName, subValue);
		editor.commit();
	}
	public static Boolean readBooleanDataSetting(Context context, String fileName ,String subName, boolean defaultValue){
		SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(subName, defaultValue);
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void saveCity(Context context,CityEntry entry){
		
		Map<String, Object> map =new HashMap();
		map.put("id", entry.id);
		map.put("name", entry.name);
		// Appending "" turns a null requrl into the text "null" instead of throwing in
		// writeDataSetting.
		map.put("requrl", entry.requrl+"");
		
		writeDataSetting(context, "cityinfo",map);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void saveXQName(Context context,XiaoQuEntry entry){
		
		Map<String, Object> map =new HashMap();
		map.put("id", entry.xqid);
		map.put("name", entry.xqname);
		map.put("requrl", entry.requrl+"");
		
		writeDataSetting(context, "xqinfo",map);
	}
	public static XiaoQuEntry getXQCity(Context context){
		
		XiaoQuEntry entry=null;
		Map<String,?> map=readDataSetting(context, "xqinfo");
		
		// requrl is read without a presence check, so an "xqinfo" file with id and name but no
		// requrl throws here.
		if(!EmptyUtil.isEmpty(map)&&map.containsKey("id")&&map.containsKey("name")){
			entry=new XiaoQuEntry();
			entry.xqid=map.get("id").toString();
			entry.xqname=map.get("name").toString();
			entry.requrl=map.get("requrl").toString();
		}
		
		return entry;
	}
	
	
	public static CityEntry getCity(Context context){
		
		CityEntry entry=new CityEntry();
		Map<String,?> map=readDataSetting(context, "cityinfo");
		
		// Always returns an entry; without a stored id and name it uses the fixed defaults, with
		// requrl built as Tmessage.REQUEST_URL + "&BranchCode=8642001".
		if(!EmptyUtil.isEmpty(map)&&map.containsKey("id")&&map.containsKey("name")){
			entry.id=map.get("id").toString();
			entry.name=map.get("name").toString();
			entry.requrl=map.get("requrl").toString();
		}else{
			entry.id="8642001";
			entry.name="北京市";
			entry.requrl=Tmessage.REQUEST_URL+"&BranchCode="+entry.id;
		}
		
		return entry;
	}
	
	public static String getDeviceID(Context context){
		Map<String,?> map=readDataSetting(context, "client_preferences");
		String deviceId="";
		// Reads a separate file, "client_preferences", and returns "" when XMPP_USERNAME has not
		// been stored.
		if(map.containsKey("XMPP_USERNAME")){
			deviceId=map.get("XMPP_USERNAME").toString();
		}
		return deviceId;
	}
}
