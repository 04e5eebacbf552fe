package com.renleria.dev.fitfix.app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Applies Proxima Nova typefaces from the app's assets to views. Each call loads the font file
 * again, and the same Typeface is shared by all views passed in that call.
 */
public class FontUtils {

	
	/**
	 * Different Font styles for Proxima Nova Family
	 * <p>
	 * Use this enum to set Proxima Nova font family style  
	 * </p>
	 */
	public enum FontStyle {
		/**
		 * Regular Font style
		 */
		FontStyleRegularKey,
		/**
		 * Italic Font style
		 */
		FontStyleItalicKey,
		/**
		 * Bold Font style
		 */
		FontStyleBoldKey,
		/**
		 * Bold Italic Font style
		 */
		FontStyleBoldItalicKey,
		/**
		 * Light Font style
		 */
		FontStyleLightKey,
		/**
		 * Alternate Bold Italic Font style
		 */
		FontStyleAltBoldItalicKey,
		FontStyleAltLightItalicKey,
		FontStyleAltRegularItalicKey
	}

	/**
	 * Asset-relative folder that getFont prefixes to every file name. For example, the regular
	 * style resolves to "fonts/Proxima-Nova-Reg.otf".
	 */
	private final static String FONT_PATH = "fonts/";

	private final static String FONT_ProximaNova_Thin = "Proxima-Nova-Thin.otf";
	private final static String FONT_ProximaNova_Regular = "Proxima-Nova-Reg.otf";
	private final static String FONT_ProximaNova_Bold = "Proxima-Nova-Bold.otf";
	private final static String FONT_ProximaNova_Semibold = "Proxima-Nova-Sbold.otf";
	private final static String FONT_ProximaNova_LIGHT = "Proxima-Nova-Light.otf";
	private final static String FONT_ProximaNova_Alt_Bold_Italic = "Proxima-Nova-Alt-Bold-Italic.otf";
	private final static String FONT_ProximaNova_Alt_Light_Italic = "Proxima-Nova-Alt-Light-Italic.otf";
	private final static String FONT_ProximaNova_Alt_Regular_Italic = "Proxima-Nova-Alt-Regular-Italic.otf";

	/**
	 *  
	 * @param context current context
	 * @param views variable number of TextView instance
	 */
	public static void setFont(Context context, View... views) {
		// Regular is the style used by the overload that takes no style.
		setFont(context, FontStyle.FontStyleRegularKey, views);
	}
	
	/**
	 * 
	 * @param context current context
	 * @param views variable number of TextView instance
	 */
	public static void setItalicFont(Context context, View... views) {
		setFont(context, FontStyle.FontStyleItalicKey, views);
	}

	
	/**
	 * 
	 * @param context current context
	 * @param views variable number of TextView instance
	 */
	public static void setBoldFont(Context context, View... views) {
		setFont(context, FontStyle.FontStyleBoldKey, views);
	}
	
	/**
	 * 
	 * @param context current context
	 * @param views variable number of TextView instance
	 */
	public static void setBoldItalicFont(Context context, View... views) {
		setFont(context, FontStyle.FontStyleBoldItalicKey, views);
	}
	
	/**
	 * 
	 * @param context current context
	 * @param views variable number of TextView instance
	 */
	public static void setLightFont(Context context, View... views) {
		setFont(context, FontStyle.FontStyleLightKey, views);
	}
	
	/**
	 * 
	 * @param context current context
	 * @param views variable number of TextView instance
	 */
	public static void setAltBoldItalicFont(Context context, View... views) {
		setFont(context, FontStyle.FontStyleAltBoldItalicKey, views);
	}
	
	/**
	 * 
	 * @param context current context
	 * @param views variable number of TextView instance
	 */
	public static void setAltLightItalicFont(Context context, View... views) {
		setFont(context, FontStyle.FontStyleAltLightItalicKey, views);
	}
	
	/**
	 * 
	 * @param context current context
	 * @param views variable number of TextView instance
	 */
	public static void setAltRegularItalicFont(Context context, View... views) {
		setFont(context, FontStyle.FontStyleAltRegularItalicKey, views);
	}


	/**
	 * Loads the typeface once and applies it to every view given. Any TextView, including its
	 * subclasses, gets the typeface, and other views are left unchanged. With no views, the file
	 * is still loaded.
	 */
	private static void setFont(Context context, FontStyle fontStyle,
			View... views) {

		// Typeface.createFromAsset throws a RuntimeException if the path does not exist under
		// assets, so every file name must match an asset exactly.
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				getFont(fontStyle));
		for (View view : views) {
			if (view instanceof TextView) {
				((TextView) view).setTypeface(tf);
			} else if (view instanceof EditText) {
				((EditText) view).setTypeface(tf);
			} else if (view instanceof Button) {
				((Button) view).setTypeface(tf);
			} else if (view instanceof CheckBox) {
				((CheckBox) view).setTypeface(tf);
			}
		}

	}

	/**
	 * Maps each style to exactly one asset file and returns its path under FONT_PATH.
	 */
	private static String getFont(FontStyle fontStyle) {

		String selected = "";

		switch (fontStyle) {
		case FontStyleRegularKey:
			selected = FONT_ProximaNova_Regular;
			break;
		case FontStyleItalicKey:
			selected = FONT_ProximaNova_Thin;
			break;
		case FontStyleBoldKey:
			selected = FONT_ProximaNova_Bold;
			break;
		case FontStyleBoldItalicKey:
			selected = FONT_ProximaNova_Semibold;
			break;
		case FontStyleLightKey:
			selected = FONT_ProximaNova_LIGHT;
			break;
		case FontStyleAltBoldItalicKey:
			selected = FONT_ProximaNova_Alt_Bold_Italic;
			break;
		case FontStyleAltLightItalicKey:
			selected = FONT_ProximaNova_Alt_Light_Italic;
			break;
		case FontStyleAltRegularItalicKey:
			selected = FONT_ProximaNova_Alt_Regular_Italic;
			break;

		// Only reached by an enum constant that has no case. Such a style silently gets the
		// regular font.
		default:
			selected = FONT_ProximaNova_Regular;
			break;
		}

		// Returns a path relative to the assets root, not an absolute file path.
		return FONT_PATH + selected;
	}

}
