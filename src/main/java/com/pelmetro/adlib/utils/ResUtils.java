/*
 * Resolves Android resource ids by name through reflection on the generated R class of the package
 * given by context.getPackageName(). Each public method fixes one resource type and delegates to
 * the private lookup, which returns 0 when the class or field cannot be found.
 */
package com.pelmetro.adlib.utils;

import android.content.Context;

public class ResUtils {

	private static int getResourceIdByName(String packageName, String className, String name) {
		int id = 0;
		try {
			Class<?>[] classes = Class.forName(packageName + ".R").getClasses();
			Class<?> resourceClass = null;
			for (Class<?> cl : classes) {
				// Nested classes are named like R$string; splitting on the dollar sign and taking
				// the second part gives string, which is compared with className.
				if (cl.getName().split("\\$")[1].equals(className)) {
					resourceClass = cl;
					break;
				}
			}
			// getInt reads a static field, so its argument is ignored. A missing class or field
			// leaves id at 0 and only prints the stack trace.
			if (resourceClass != null)
				id = resourceClass.getField(name).getInt(resourceClass);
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

	public static int getResourceId(Context context, String idName) {
		return getResourceIdByName(context.getPackageName(), "id", idName);
	}

	public static int getResourceLayout(Context context, String layoutName) {
		return getResourceIdByName(context.getPackageName(), "layout", layoutName);
	}

	public static int getResourceString(Context context, String stringName) {
		return getResourceIdByName(context.getPackageName(), "string", stringName);
	}

}
