package com.pelmetro.adlib.utils;

import android.content.Context;

public class ResUtils {

	private static int getResourceIdByName(String packageName, String className, String name) {
		int id = 0;
		try {
			Class<?>[] classes = Class.forName(packageName + ".R").getClasses();
			Class<?> desireClass = null;
			for (Class<?> cl : classes) {
				if (cl.getName().split("\\$")[1].equals(className)) {
					desireClass = cl;
					break;
				}
			}
			if (desireClass != null)
				id = desireClass.getField(name).getInt(desireClass);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return id;
	}

	public static int getResourceDimension(Context context, String dimensionName) {
		return getResourceIdByName(context.getPackageName(), "dimen", dimensionName);
	}

	public static int getResourceDrawable(Context context, String drawableName) {
		return getResourceIdByName(context.getPackageName(), "drawable", drawableName);
	}

	public static int getResourceId(Context context, String id) {
		return getResourceIdByName(context.getPackageName(), "id", id);
	}

	public static int getResourceLayout(Context context, String id) {
		return getResourceIdByName(context.getPackageName(), "layout", id);
	}

	public static int getResourceString(Context context, String stringName) {
		return getResourceIdByName(context.getPackageName(), "string", stringName);
	}

}
