package com.prilero.androidshared.db;

import android.content.Context;

import java.io.File;

/**
 * Where the local store lives: a file in the files folder of the current context, which
 * BaseActivity sets in every onCreate.
 */
public class DbAdapter {

	public static final String DB_FILE_NAME = "icomfort.db4o";

	public static Context currentContext;

	/**
	 * The path of the store file; opening the store creates the file when it is missing.
	 */
	public static String getDbFilePath() {
		return new File(currentContext.getFilesDir(), DB_FILE_NAME).getAbsolutePath();
	}
}
