package com.pelmetro.inplay.utils;

import android.content.Context;

public class ResUtils{

	/**
	 * Resolves a resource id by reflection on the app's generated R class, where type is the inner
	 * class name such as "dimen". It returns 0 when the class, type or field is not found.
	 */
	private static int lookupResourceId(String packageName, String type, String resourceName){
		
		int resourceId = 0;
		try {
			Class<?>[] classes = Class.forName(packageName + ".R").getClasses();
			Class<?> resourceClass = null;
			for(Class<?> clazz : classes){
				// Inner class names have the form "pkg.R$type", so index 1 is the type. For
				// example, "com.example.R$layout" gives "layout".
				String[] nameParts = clazz.getName().split("\\$");
				if(nameParts[1].equals(type)){
					resourceClass = clazz;
					break;
				}
			}
			if(resourceClass != null){
				// R fields are static, so the object passed to getInt is ignored.
				resourceId = resourceClass.getField(resourceName).getInt(resourceClass);
			}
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
		return resourceId;
	}

	public static int getResourceDimension(Context context, String resourceName){
		
		return lookupResourceId(context.getPackageName(), "dimen", resourceName);
	}

	public static int getResourceDrawable(Context context, String resourceString) {
		return lookupResourceId(context.getPackageName(), "drawable", resourceString);
	}

	public static int getResourceId(Context context, String resourceString) {
		return lookupResourceId(context.getPackageName(), "id", resourceString);
	}

    /**
     * Accesses the layout ID number of a layout ID given its name.
     *
     * @param resourceString The String name of the integer identifier of the layout ID.
     * @return The requested layout ID. Will be 0 if not found.
     */
	
	public static int getResourceLayout(Context context, String resourceString) {
		return lookupResourceId(context.getPackageName(), "layout", resourceString);
	}

	public static int getResourceString(Context context, String resourceString) {
		return lookupResourceId(context.getPackageName(), "string", resourceString);
	}
}
