/*
 * Native success status; directIO throws JPOS_E_ILLEGAL for any other value.
 */
package com.motorola.jpos.service.directio;

public class DirectIOStatus
{
    public static final int STATUS_SUCCESS = 0;
}
