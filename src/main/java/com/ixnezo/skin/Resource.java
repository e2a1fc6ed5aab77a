package com.ixnezo.skin;

import android.content.Context;
import android.content.res.Resources;

import com.ixnezo.reflect.ReflectResource;

public class Resource { 

	public static Resources   SkinRes;
	public static ReflectResource SkinReflect;

	public static final String localuri = "local://";

	public static String getResourceUri(Context ctx, int id) {
		if (id == -1)
			return null;
		getResourceName(ctx, id);
		return localuri + String.valueOf(id);
	}

	public static String getResourceName(Context ctx, int id) {
		String name = ctx.getResources().getResourceName(id);
		// Full names look like "package:type/entry", so splitting "pkg:drawable/icon" on "/"
		// yields two parts and returns "icon".
		String[] info = name.split("/");
		if (info != null && info.length == 2) {
			name = info[1];
		}
		return name;
	}
}
