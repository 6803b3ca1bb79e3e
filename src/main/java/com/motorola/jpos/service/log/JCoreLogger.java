/*
 * Static logger that prefixes every message with the logical name last set by SetLogEntries, or
 * "-" before any call, and maps JCL_ERROR to SEVERE and every other level to INFO.
 */
package com.motorola.jpos.service.log;

import java.util.logging.Level;
import java.util.logging.Logger;

import jpos.config.JposEntry;

/**
 * Service log written through java.util.logging, naming the logical device it was set for.
 */
public class JCoreLogger
{
	public static final int JCL_ERROR = 1;
	public static final int JCL_INFO = 2;

	private static final Logger log = Logger.getLogger(JCoreLogger.class.getName());
	private static String logicalName = "-";

	public static void SetLogEntries(JposEntry entry)
	{
		logicalName = entry.getLogicalName();
	}

	public static void Log(int level, String a, String b, String message)
	{
		log.log(level == JCL_ERROR ? Level.SEVERE : Level.INFO,
			"[" + logicalName + "] " + a + " " + b + " " + message);
	}
}
