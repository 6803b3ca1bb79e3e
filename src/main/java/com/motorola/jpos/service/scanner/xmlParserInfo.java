/*
 * Groups the identity of one scanner, its type, numeric ID, serial number, GUID, VID, PID, model
 * number, DoM and firmware, in public fields set by a package-private constructor. printData
 * writes each field to standard output on its own labelled line, in the order the constructor
 * takes them.
 */
package com.motorola.jpos.service.scanner;

// ---------------------------------------------------------------------------------------------------------------------
public class xmlParserInfo
    {
    public String scannerType;
    public int scannerID;
    public String serialNumber;
    public String GUID;
    public String VID;
    public String PID;
    public String modelNumber;
    public String DoM;
    public String firmware;

    /**
     * Package-private, so only code in this package can create one; each argument is stored as
     * given, nulls included.
     */
    xmlParserInfo(String scannerTypeX, int scannerIDX, String serialNumberX, String GUIDX, String VIDX, String PIDX, String modelNumberX, String DoMX, String firmwareX)
        {
        scannerType = scannerTypeX;
        scannerID = scannerIDX;
        serialNumber = serialNumberX;
        GUID = GUIDX;
        VID = VIDX;
        PID = PIDX;
        modelNumber = modelNumberX;
        DoM = DoMX;
        firmware = firmwareX;
        }

    void printData()
        {
        System.out.println("Type : " + scannerType);
        System.out.println("Scanner ID : " + scannerID);
        System.out.println("Serial No. : " + serialNumber);
        System.out.println("GUID : " + GUID);
        System.out.println("VID : " + VID);
        System.out.println("PID : " + PID);
        System.out.println("Model No. : " + modelNumber);
        System.out.println("DoM : " + DoM);
        System.out.println("Firmware : " + firmware);
        }
    }
