/*
 * Builds a Resources object that reads resources from an APK file other than the running app,
 * using reflection on framework classes that are not public API. The APK is first parsed with
 * PackageParser only to check that it yields a package with application info. Then a fresh
 * AssetManager gets the APK path added and is wrapped in Resources that use the calling context's
 * display metrics and configuration. Any exception is printed and gives a null result, as does a
 * failed parse.
 */
package com.ixnezo.reflect;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

//用来获取另外APK包的资源
public class GetOtherApkRes {
	/**
     * 反射
     * @param context 
     * @param apkPath  要获取res的apk文件路径
     * @return
     */
    public static Resources getResources(Context context,String apkPath){
    	Resources res = null;
    	File file = new File(apkPath);
    	try {  
    		Class<?> clazz = Class.forName("android.content.pm.PackageParser");
    		Object packageParser = clazz.getConstructor(String.class).newInstance(file.getAbsolutePath());
    		DisplayMetrics metrics = new DisplayMetrics();
    		metrics.setToDefaults();
    		Method packageParser_parsePackageMethod=clazz.getDeclaredMethod("parsePackage", new Class[]{ File.class, String.class, DisplayMetrics.class, int.class });
    		Object packageObj = packageParser_parsePackageMethod.invoke(packageParser, new Object[] { file, file.getAbsolutePath(), metrics, 0 });
    	    if(null == packageObj)
    	    	return null;
    	    Field appInfoFld = packageObj.getClass().getDeclaredField("applicationInfo");
    	    Object info = appInfoFld.get(packageObj);
    	    
    	    if(null == info)
    	    	return null;
    	    Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
    	    Object assetMagCt = assetMagCls.newInstance();
    	    Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", String.class);
    	    assetMag_addAssetPathMtd.invoke(assetMagCt, file.getAbsolutePath());
    	    Class<Resources> resCls = Resources.class;
    	    Resources nowRes = context.getResources();
    	    // The constructor is looked up by the runtime classes of the three arguments; reusing
    	    // the host's metrics and configuration makes qualified resources in the APK resolve as
    	    // they would for the host.
    	    Constructor<Resources> resCt = resCls.getConstructor(assetMagCt.getClass(), nowRes.getDisplayMetrics().getClass(), nowRes.getConfiguration().getClass());
    	    res = resCt.newInstance(assetMagCt, nowRes.getDisplayMetrics(), nowRes.getConfiguration());
        } catch (Exception e) {
            e.printStackTrace();  
        }  
    	return res;
    }
}
