package com.db4o;

import com.db4o.config.EmbeddedConfiguration;

import java.io.File;

/**
 * Stand-in for the db4o object database, which no package registry serves for Java. It has only
 * the types and members this app calls, under db4o's package names. A store is kept in one file:
 * the stored objects are held in memory, and each commit writes all of them to the file as JSON
 * (Gson), each with its class name, so a later openFile (also in a new process) gets them back.
 */
public class Db4oEmbedded {

	public static EmbeddedConfiguration newConfiguration() {
		return new Settings();
	}

	/**
	 * Opens the store kept in the file, creating the file when it is missing. The configuration
	 * changes nothing in this stand-in (see Settings).
	 */
	public static ObjectContainer openFile(EmbeddedConfiguration config, String databaseFileName) {
		return new FileObjectContainer(new File(databaseFileName));
	}
}
