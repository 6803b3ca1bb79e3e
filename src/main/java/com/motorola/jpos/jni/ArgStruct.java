package com.motorola.jpos.jni;

/**
 * Argument block for ExecCommand: the opcode and input XML go to the native core, which writes
 * the output XML and the status back into this object.
 */
public final class ArgStruct
{
	public static final int REGISTER_FOR_EVENTS = 1001;
	public static final int UNREGISTER_FOR_EVENTS = 1002;
	public static final int CLAIM_DEVICE = 1101;
	public static final int RELEASE_DEVICE = 1102;
	public static final int DEVICE_SCAN_ENABLE = 1201;
	public static final int DEVICE_SCAN_DISABLE = 1202;
	/**
	 * Same value as DirectIOCommand.RSM_ATTR_GET, since those values are sent as the opcode.
	 */
	public static final int RSM_ATTR_GET = 5001;
	public static final int SCALE_READ_WEIGHT_ENGLISH = 7001;
	public static final int SCALE_ZERO_SCALE = 7002;

	/**
	 * Attribute id whose value marks a device as a scale.
	 */
	public static final int RSM_SCALE_READ_WEIGHT = 6017;

	/**
	 * The fields are public and are written directly by both the service and the native core, so
	 * one struct must never be in use by two concurrent calls.
	 */
	public int opcode = 0;
	public String inXml = "";
	public String outXml = "";
	/**
	 * Callers treat only 0 as success, so the -1 start makes a status that the native side never
	 * wrote read as a failure.
	 */
	public long status = -1;

	/**
	 * Run before each reuse so that no earlier reply or status leaks into the next call.
	 */
	public void clearArgStruct()
	{
		opcode = 0;
		inXml = "";
		outXml = "";
		status = -1;
	}
}
