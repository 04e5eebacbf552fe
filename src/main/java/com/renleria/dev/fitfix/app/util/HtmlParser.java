/*
 * Returns the String that FileUtils.readAssetFile gives for the asset path filePath.
 */
package com.renleria.dev.fitfix.app.util;

import com.renleria.dev.framework.util.FileUtils;

public class HtmlParser {
	public static String parse(String filePath){
		return FileUtils.readAssetFile(filePath);
	}
}
