/*
 * Looks up resources of the app's own package by name at run time, turning a name plus a resource
 * type such as layout, string or drawable into an id through Resources.getIdentifier and, for some
 * types, loading the value itself. One shared instance is built on the first getInstance call and
 * keeps that call's Resources and LayoutInflater for every later lookup. Id methods report a
 * missing resource as 0, while object methods log and return null.
 */
package com.sydelix.lcm.store.dena.cn.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

public class LCMResource {
	private static final String TAG = LCMResource.class.getSimpleName();
	
	/**
	 * Lazily created singleton, set on the first getInstance call and never cleared.
	 */
	private static LCMResource mInstance = null;
	
	private Context mContext = null;
	private Resources mResources = null;
	private Configuration mConfiguration = new Configuration();
	private LayoutInflater mInflater = null;
	/**
	 * Value the id methods return when Resources is unavailable; it is 0, the same value
	 * getIdentifier gives for an unknown name, so callers see both failures alike and only need to
	 * test for 0.
	 */
	private int ErrorCode = 0;
	
	/**
	 * Resource type names handed to getIdentifier; each must match a resource type folder, for
	 * example "layout" for res/layout, or every lookup of that type finds nothing.
	 */
	private static final String LAYOUT_CLASS_NAME = "layout";
	private static final String STRING_CLASS_NAME = "string";
	private static final String DRAWABLE_CLASS_NAME = "drawable";
	private static final String ID_CLASS_NAME = "id";
	private static final String RAW_CLASS_NAME = "raw";
	private static final String STYLE_CLASS_NAME = "style";
	private static final String ANIM_CLASS_NAME = "anim";
	private static final String XML_CLASS_NAME = "xml";
	private static final String COLOR_CLASS_NAME = "color";
	private static final String DIMEN_CLASS_NAME = "dimen";
	private static final String ARRAY_CLASS_NAME = "array";
	
	/**
	 * Resources and the inflater are taken from the context once here, and every lookup searches
	 * the package named by that same context.
	 */
	private LCMResource(Context context) {
		
		DenaStoreCnLog.i(TAG, "Initiate LCMResource.");
		mContext = context;
		mResources = mContext.getResources();
		mInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Only the context from the first call is used; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static LCMResource getInstance(Context context) {

		if (mInstance == null) {
			mInstance = new LCMResource(context);
		}

		return mInstance;
	}
	
	/**
	 * Returns the resource id of the color, not the color itself; getColorRes returns the packed
	 * ARGB value.
	 */
	public int getColor(String colorname) {
		int resource = ErrorCode;
		
		if (mResources != null) {
			resource = mResources.getIdentifier(colorname, COLOR_CLASS_NAME,
					mContext.getPackageName());
		} else {
			DenaStoreCnLog.e(TAG, "The specified resource '" + colorname + "' not found ");
		}
		
		return resource;
	}
	
	/**
	 * Resolves the name to an id, then asks Resources for the packed ARGB color stored under that
	 * id.
	 */
	public int getColorRes(String colorname) {
		int color = ErrorCode;
		
		if (mResources != null) {
			int resource = mResources.getIdentifier(colorname, COLOR_CLASS_NAME,
					mContext.getPackageName());
			color = mResources.getColor(resource);
		} else {
			DenaStoreCnLog.e(TAG, "The specified resource '" + colorname + "' not found ");
		}
		
		return color;
	}
	
	/**
	 * Returns null and logs when no string of that name exists, since getIdentifier then gives 0.
	 */
	public String getString(String strname) {
		String value = null;
		
		if (mResources != null) {
			int resource = mResources.getIdentifier(strname, STRING_CLASS_NAME,
					mContext.getPackageName());

			if (resource == 0) {
				DenaStoreCnLog.e(TAG, "The specified resource '" + strname + "' not found");
			} else {
				value = mResources.getString(resource);
			}
		} else {
			DenaStoreCnLog.e(TAG, "The specified resource '" + strname + "' not found");
		}

		return value;
	}
	
	/**
	 * Looks up the string by name and fills in the arguments using the locale held by
	 * mConfiguration; for a string "%1$d items" and argument 3 the result is "3 items".
	 */
	public String getString(String strname, Object... formatArgs) {
		
		String value = getString(strname);
		
		return String.format(mConfiguration.locale, value, formatArgs);
	}
	
	/**
	 * Same lookup as getString but returns only the id, or 0 when the name is unknown.
	 */
	public int getStringForId(String strname) {
		int resource = ErrorCode;
		
		if (mResources != null) {
			resource = mResources.getIdentifier(strname, STRING_CLASS_NAME,
					mContext.getPackageName());
		} else {
			DenaStoreCnLog.e(TAG, "The specified resource '" + strname + "' not found");
		}
		
		return resource;
	}
	
	/**
	 * Loads the drawable for the name through Resources, or logs and returns null when no drawable
	 * of that name exists.
	 */
	public Drawable getDrawable(String drawname) {
		Drawable drawable = null;

		if (mResources != null) {
			int resource = mResources.getIdentifier(drawname, DRAWABLE_CLASS_NAME,
					mContext.getPackageName());

			if (resource == 0) {
				DenaStoreCnLog.e(TAG, "The specified resource '" + drawname + "' not found");
			} else {
				drawable = mResources.getDrawable(resource);
			}
		} else {
			DenaStoreCnLog.e(TAG, "The specified resource '" + drawname + "' not found");
		}

		return drawable;
	}
	
	public int getDrawableForId(String drawname) {
		int resource = ErrorCode;
		
		if (mResources != null) {
			resource = mResources.getIdentifier(drawname, DRAWABLE_CLASS_NAME,
					mContext.getPackageName());
		} else {
			DenaStoreCnLog.e(TAG, "The specified resource '" + drawname + "' not found");
		}
		
		return resource;
	}
	
	public int getLayoutForId(String layoutname) {
		int resource = ErrorCode;
		
		if (mResources != null) {
			resource = mResources.getIdentifier(layoutname, LAYOUT_CLASS_NAME,
					mContext.getPackageName());
		} else {
			DenaStoreCnLog.e(TAG, "LayoutInflater does not init");
		}

		return resource;
	}

	/**
	 * Inflates with no parent, so the returned view is not attached anywhere and its root layout
	 * parameters from the XML are not applied. Returns null when the name has no layout.
	 */
	public View getLayoutForView(String layoutname) {
		View view = null;

		if (mResources != null) {
			int resource = mResources.getIdentifier(layoutname, LAYOUT_CLASS_NAME,
					mContext.getPackageName());

			if (mInflater != null && (resource != 0)) {
				view = mInflater.inflate(resource, null);
			} else {
				DenaStoreCnLog.e(TAG, "The specified resource '" + layoutname + "' does not init");
			}
		} else {
			DenaStoreCnLog.e(TAG, "The specified resource '" + layoutname + "' not found");
		}

		return view;
	}
	
	/**
	 * Returns the id of a view declared in a layout, for use with findViewById; 0 when unknown.
	 */
	public int getId(String idname) {
		int resource = ErrorCode;
		
		if (mResources != null) {
			resource = mResources.getIdentifier(idname, ID_CLASS_NAME,
					mContext.getPackageName());
		} else {
			DenaStoreCnLog.e(TAG, "The specified resource '" + idname + "' not found");
		}

		return resource;
	}

	public int getRaw(String rawName) {
		int resource = ErrorCode;

		if (mResources != null) {
			resource = mResources.getIdentifier(rawName, RAW_CLASS_NAME,
					mContext.getPackageName());
		} else {
			DenaStoreCnLog.e(TAG, "The specified resource '" + rawName + "' not found");
		}

		return resource;
	}
	
	/**
	 * Each call decodes the drawable into a new Bitmap through BitmapFactory; nothing is cached
	 * between calls.
	 */
	public Bitmap getBitmap(String imgname) {
		Bitmap bitmap = null;

		if (mResources != null) {
			int resource = mResources.getIdentifier(imgname, DRAWABLE_CLASS_NAME,
					mContext.getPackageName());
			if (resource == 0) {
				DenaStoreCnLog.e(TAG, "The specified resource '" + imgname + "' not found");
			} else {
				bitmap = BitmapFactory.decodeResource(mResources, resource);
			}
		} else {
			DenaStoreCnLog.e(TAG, "The specified resource '" + imgname + "' not found");
		}

		return bitmap;
	}
	
	public int getStyle(String stylename) {
		int resource = ErrorCode;

		if (mResources != null) {
			resource = mResources.getIdentifier(stylename, STYLE_CLASS_NAME,
					mContext.getPackageName());
		} else {
			DenaStoreCnLog.e(TAG, "The specified resource '" + stylename + "' not found");
		}

		return resource;
	}
	
	public int getAnim(String animname) {
		int resource = ErrorCode;

		if (mResources != null) {
			resource = mResources.getIdentifier(animname, ANIM_CLASS_NAME,
					mContext.getPackageName());
		} else {
			DenaStoreCnLog.e(TAG, "The specified resource '" + animname + "' not found");
		}

		return resource;
	}
	
	/**
	 * Returns a parser over the compiled XML in res/xml, which the caller should close when done;
	 * null when the name is unknown.
	 */
	public XmlResourceParser getXmlForParser(String xmlname) {

		XmlResourceParser parser = null;

		if (mResources != null) {
			int resource = mResources.getIdentifier(xmlname, XML_CLASS_NAME,
					mContext.getPackageName());
			if (resource == 0) {
				DenaStoreCnLog.e(TAG, "The specified resource '" + xmlname + "' not found");
			} else {
				parser = mResources.getXml(resource);
			}
		} else {
			DenaStoreCnLog.e(TAG, "The specified resource '" + xmlname + "' not found");
		}

		return parser;
	}
	
	public int getXmlForId(String xmlname) {
		int resource = ErrorCode;
		
		if (mResources != null) {
			resource = mResources.getIdentifier(xmlname, XML_CLASS_NAME,
					mContext.getPackageName());
		} else {
			DenaStoreCnLog.e(TAG, "The specified resource '" + xmlname + "' not found");
		}
		
		return resource;
	}
	
	public int getDimenId(String dimenName) {
		int resource = ErrorCode;
		
		if (mResources != null) {
			resource = mResources.getIdentifier(dimenName, DIMEN_CLASS_NAME,
					mContext.getPackageName());
		} else {
			DenaStoreCnLog.e(TAG, "The specified resource '" + dimenName + "' not found");
		}
		
		return resource;
	}
	
	public int getArrayId(String arrayName) {
		int resource = ErrorCode;
		
		if (mResources != null) {
			resource = mResources.getIdentifier(arrayName, ARRAY_CLASS_NAME,
					mContext.getPackageName());
		} else {
			DenaStoreCnLog.e(TAG, "The specified resource '" + arrayName + "' not found");
		}
		
		return resource;
	}
	
	/**
	 * Gets the id through getDimenId and converts the dimension to whole pixels for the current
	 * screen, so 10dp on a screen of density 2.0 gives 20.
	 */
	public int getDimensionPixelSize(String dimenName) {
		int dimension = ErrorCode;
		
		if (mResources != null) {
			int resource = getDimenId(dimenName);
			dimension = mResources.getDimensionPixelSize(resource);
		} else {
			DenaStoreCnLog.e(TAG, "The specified resource '" + dimenName + "' not found");
		}

		return dimension;
	}
}
