/*
 * Resolves the app's resources by name at runtime rather than through compiled R constants. Each
 * lookup runs Resources.getIdentifier against the context's own package, and returns 0 when the
 * context is null or the name is not found. getColor and getString build on those id lookups.
 * Styleable entries are read by reflection from the package's R$styleable class, which holds
 * either an int index or an int[] attribute array.
 */
package com.sydelix.lcm.customerserviceprovider.utils;

import android.content.Context;

import com.sydelix.lcm.customerserviceprovider.CSLog;

import java.lang.reflect.Field;

public class Res
{
  private static final String TAG = "Res";

  public static int getAttr(Context context, String name)
  {
    int id = 0;
    if (context != null) {
      id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
    }
    return id;
  }

  public static int getColor(Context context, String name)
  {
    int color = 0;
    if (context != null)
    {
      // A zero id skips getColor, so a missing color name gives 0, which is the same value as
      // fully transparent black.
      int colorId = getColorId(context, name);
      if (colorId != 0) {
        color = context.getResources().getColor(colorId);
      }
    }
    return color;
  }

  public static int getColorId(Context context, String name)
  {
    int id = 0;
    if (context != null) {
      id = context.getResources().getIdentifier(name, "color", context.getPackageName());
    }
    return id;
  }

  public static int getDrawable(Context context, String name)
  {
    int id = 0;
    if (context != null) {
      id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
    return id;
  }

  public static int getId(Context context, String name)
  {
    int id = 0;
    if (context != null) {
      id = context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
    return id;
  }

  public static int getLayout(Context context, String name)
  {
    int id = 0;
    if (context != null) {
      id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
    return id;
  }

  public static String getString(Context context, String name)
  {
    String str = "";
    try
    {
      // A null context throws here, and so does a missing name: its id is 0 and getString throws
      // Resources.NotFoundException. The catch turns both cases into an empty string.
      str = context.getResources().getString(getStringId(context, name));
      return str;
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    return str;
  }

  public static int getStringId(Context context, String name)
  {
    int id = 0;
    if (context != null) {
      id = context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
    return id;
  }

  public static int getStyle(Context context, String name)
  {
    int id = 0;
    if (context != null) {
      id = context.getResources().getIdentifier(name, "style", context.getPackageName());
    }
    return id;
  }

  public static int getStyleable(Context context, String name)
  {
    // Only an Integer field counts as an index; an array entry or a missing name gives 0 here.
    Object resId = getStyleableResId(context, name);
    int index = 0;
    if (resId instanceof Integer)
    {
      index = ((Integer)resId).intValue();
      CSLog.i("Res", name + "  " + index);
    }
    return index;
  }

  public static int[] getStyleableIntArray(Context context, String name)
  {
    // Gives null both when the name is unknown and when the field is an index rather than an
    // attribute array.
    Object resId = getStyleableResId(context, name);
    if ((resId instanceof int[]))
      return (int[])resId;
    return null;
  }

  // Looks up a field of the app's R.styleable class by name via reflection
  public static Object getStyleableResId(Context context, String name)
  {
    try
    {
      // getFields returns the public fields, and styleable entries are static, so field.get(null)
      // reads them without an instance. A missing class, a null context or any other failure is
      // caught below and gives null.
      Field[] fields = Class.forName(context.getPackageName() + ".R$styleable").getFields();
      for (Field field : fields)
      {
        if (field.getName().equals(name)) {
          return field.get(null);
        }
      }
    }
    catch (Throwable throwable)
    {
      throwable.printStackTrace();
    }
    return null;
  }
}
