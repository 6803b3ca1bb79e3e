/*
 * Holder that GET_SCANNERS fills with the scanner count, IDs, raw XML and status.
 */
package com.motorola.jpos.service.directio;

public class DirectIODeviceData
{
    public int scannerCount;

    public int[] scannerIDs;

    public String outXml;

    public long status;
}
