/*
 * Opcodes accepted by SvcDirectIO.directIO; the RSM values are also passed unchanged to the native
 * core as the command opcode.
 */
package com.motorola.jpos.service.directio;

public class DirectIOCommand
{
    public static final int GET_SCANNERS = 1;

    public static final int RSM_ATTR_GETALL = 5000;

    public static final int RSM_ATTR_GET = 5001;

    public static final int RSM_ATTR_GETNEXT = 5002;

    public static final int RSM_ATTR_SET = 5004;

    public static final int RSM_ATTR_STORE = 5005;
}
