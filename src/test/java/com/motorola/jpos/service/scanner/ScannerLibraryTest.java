/*
 * Checks ScannerSettings parsing of a settings XML file and the reset behavior of vendorInfo.
 */
package com.motorola.jpos.service.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;

public class ScannerLibraryTest
{
    @Test
    public void settingsAreGroupedByEachBarcodeTypeOfAGroup() throws Exception
    {
        File file = File.createTempFile("settings", ".xml");
        file.deleteOnExit();
        // One group names two barcode types separated by a comma, one param tag is broken across
        // lines and one value has a non-ASCII character, written as UTF-8 bytes to match the
        // declared encoding.
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<RsmConfig><RsmConfigEntries>\n<group name=\"upca,ean13\">\n"
            + "<param name=\"Enable\" type=\"F\" id=\"1\" default_value=\"True\"/>\n"
            + "<param\n name=\"Check digit\" type=\"F\" id=\"40\" default_value=\"Código\"/>\n"
            + "</group></RsmConfigEntries></RsmConfig>").getBytes(StandardCharsets.UTF_8));

        ScannerSettings.LoadSettings(file.getPath());

        // Each listed type gets the group's params keyed by name and is found by its upper-case
        // name; the lower-case lookup at the end returns null.
        Map upca = ScannerSettings.GetParamGroup("UPCA");
        assertEquals(2, upca.size());
        assertEquals(40, ((ScannerSettings) upca.get("Check digit")).propID);
        assertEquals("Código", ((ScannerSettings) upca.get("Check digit")).defaultValue);
        assertEquals("True", ((ScannerSettings) ScannerSettings.GetParamGroup("EAN13").get("Enable")).defaultValue);
        assertNull(ScannerSettings.GetParamGroup("upca"));
    }

    @Test
    public void vendorDefaultsApplyWhenReset()
    {
        vendorInfo info = new vendorInfo();
        // setDefaultVid stores a default without changing the current VID, still 05E0, until
        // setVendorDefaults copies the defaults in.
        info.setDefaultVid("1234");
        assertEquals("05E0", info.getVid());
        info.setVendorDefaults();

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // printInfo writes to System.out, captured here to find the reset vendor ID.
        System.setOut(new PrintStream(printed));
        info.printInfo();
        System.setOut(out);
        assertTrue(printed.toString().contains("Vendor ID:1234"));
    }
}
