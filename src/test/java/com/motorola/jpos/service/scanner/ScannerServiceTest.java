/*
 * Exercises the scanner service through the jpos.Scanner control and through SymScannerSvc112
 * directly, with each test starting from an opened, claimed and enabled MotorolaAllScanners and
 * ending with release and close. Scans, detaches and attaches are injected by device, which
 * appends command lines to the file named by the DEVICE_EVENTS environment variable. Data events
 * arrive on another thread, so results are collected in blocking queues and polled with timeouts.
 */
package com.motorola.jpos.service.scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.motorola.jpos.service.directio.DirectIOCommand;
import com.motorola.jpos.service.directio.DirectIOData;
import com.motorola.jpos.service.directio.DirectIODeviceData;

import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import jpos.JposConst;
import jpos.JposException;
import jpos.Scanner;
import jpos.ScannerConst;
import jpos.config.simple.SimpleEntry;
import jpos.loader.JposServiceLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static com.motorola.jpos.service.scale.ScaleServiceTest.assertError;

/**
 * The Scanner service through the JavaPOS control, on the device stand-in.
 */
public class ScannerServiceTest
{
    /**
     * JUnit creates a new test instance for each test, so each test gets its own control.
     */
    private final Scanner scanner = new Scanner();

    /** Appends a line to the device stand-in's events file. */
    public static void device(String line) throws IOException
    {
        // Opened in append mode so earlier lines stay; throws if DEVICE_EVENTS is unset.
        try (FileWriter w = new FileWriter(System.getenv("DEVICE_EVENTS"), true))
        {
            w.write(line + "\n");
        }
    }

    @Before
    public void openClaimEnable() throws JposException
    {
        scanner.open("MotorolaAllScanners");
        scanner.claim(1000);
        scanner.setDeviceEnabled(true);
    }

    @After
    public void releaseClose() throws JposException
    {
        scanner.release();
        scanner.close();
    }

    @Test
    public void eachScanArrivesAsADataEvent() throws Exception
    {
        // The listener runs off the test thread and re-enables data events because each delivered
        // event turns DataEventEnabled off.
        BlockingQueue<Object[]> events = new ArrayBlockingQueue<>(4);
        scanner.addDataListener(e -> {
            try
            {
                events.add(new Object[] {scanner.getScanData(), scanner.getScanDataLabel(), scanner.getScanDataType()});
                scanner.setDataEventEnabled(true);
            }
            catch (JposException ex)
            {
                events.add(new Object[] {ex});
            }
        });
        scanner.setDataEventEnabled(true);

        // The data after the type comes back byte for byte in ScanData, and type 3 is reported as
        // ScanDataType 0.
        device("scan 3 {\"codT\": \"1234\", \"idC\": \"77\"}");
        Object[] plain = events.poll(5, TimeUnit.SECONDS);
        assertArrayEquals("{\"codT\": \"1234\", \"idC\": \"77\"}".getBytes(), (byte[]) plain[0]);
        assertEquals(0, plain[2]);

        // With DecodeData on, ScanDataLabel carries the URL and type 28 is reported as
        // SCAN_SDT_QRCODE.
        scanner.setDecodeData(true);
        device("scan 28 https://id.example/docstatus?RUN=12345678-5");
        Object[] decoded = events.poll(5, TimeUnit.SECONDS);
        assertArrayEquals("https://id.example/docstatus?RUN=12345678-5".getBytes(), (byte[]) decoded[1]);
        assertEquals(ScannerConst.SCAN_SDT_QRCODE, decoded[2]);
    }

    @Test
    public void aFailingListenerOrABlankScanStopsNoLaterScan() throws Exception
    {
        // The first value queued must be 1234, so the throwing listener does not stop delivery and
        // the blank scan queues nothing before it.
        BlockingQueue<byte[]> events = new ArrayBlockingQueue<>(4);
        scanner.addDataListener(e -> {
            try
            {
                byte[] data = scanner.getScanData();
                // Re-enabled before the throw so the next event can still be delivered.
                scanner.setDataEventEnabled(true);
                if ("fails".equals(new String(data)))
                {
                    throw new IllegalStateException("the listener fails");
                }
                events.add(data);
            }
            catch (JposException ex)
            {
                throw new IllegalStateException(ex);
            }
        });
        scanner.setDataEventEnabled(true);

        device("scan 3 fails");
        device("scan 3 ");
        device("scan 3 1234");
        assertArrayEquals("1234".getBytes(), events.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void closeReleasesTheClaimWhenTheDeviceIsGone() throws Exception
    {
        // close after a detach must still free the claim, otherwise the claim after the fresh open
        // would not succeed.
        device("detach");
        scanner.close();
        device("attach");
        scanner.open("MotorolaAllScanners");
        scanner.claim(1000);
    }

    @Test
    public void directIOReadsTheDevicesAndTheirAttributes() throws JposException
    {
        DirectIODeviceData devices = new DirectIODeviceData();
        // GET_SCANNERS takes no scanner IDs and fills the count, the XML and the IDs.
        scanner.directIO(DirectIOCommand.GET_SCANNERS, null, devices);
        assertEquals(1, devices.scannerCount);
        assertTrue(devices.outXml.contains("<serialnumber>TEST0042</serialnumber>"));

        DirectIOData set = new DirectIOData();
        set.inXML = "<attrib_list><attribute><id>156</id><datatype>B</datatype><value>9</value></attribute></attrib_list>";
        // Sets attribute 156 to 9 on the listed devices, then reads it back with an attrib_list
        // holding only the ID.
        scanner.directIO(DirectIOCommand.RSM_ATTR_SET, devices.scannerIDs, set);
        DirectIOData get = new DirectIOData();
        get.inXML = "<attrib_list>156</attrib_list>";
        scanner.directIO(DirectIOCommand.RSM_ATTR_GET, devices.scannerIDs, get);
        assertTrue(get.outXml, get.outXml.matches("(?s).*<id>156</id>.*<value>9</value>.*"));

        try
        {
            // A DirectIODeviceData is the wrong result object for RSM_ATTR_GET and is rejected
            // with JPOS_E_ILLEGAL.
            scanner.directIO(DirectIOCommand.RSM_ATTR_GET, devices.scannerIDs, new DirectIODeviceData());
            fail();
        }
        catch (JposException e)
        {
            assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
        }
    }

    @Test
    public void checkHealthIsInternalOnly() throws JposException
    {
        // Only the internal check is supported; the external one fails with JPOS_E_ILLEGAL.
        scanner.checkHealth(JposConst.JPOS_CH_INTERNAL);
        assertEquals("Internal HCheck: Successful", scanner.getCheckHealthText());
        try
        {
            scanner.checkHealth(JposConst.JPOS_CH_EXTERNAL);
            fail();
        }
        catch (JposException e)
        {
            assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
        }
    }

    @Test
    public void frozenScansWaitAndAutoDisableStopsTheReader() throws Exception
    {
        BlockingQueue<Object> events = new ArrayBlockingQueue<>(4);
        scanner.addDataListener(events::add);
        // With FreezeEvents on, the scan is queued instead of delivered, raising DataCount to 1,
        // and AutoDisable turns DeviceEnabled off after that one scan.
        scanner.setAutoDisable(true);
        scanner.setFreezeEvents(true);
        scanner.setDataEventEnabled(true);

        device("scan 3 1234");
        // Polls up to 50 times at 100 ms, about 5 s, for the scan to be queued.
        for (int i = 0; i < 50 && scanner.getDataCount() == 0; i++)
        {
            Thread.sleep(100);
        }
        assertEquals(1, scanner.getDataCount());
        assertEquals(false, scanner.getDeviceEnabled());
        assertEquals(null, events.poll(500, TimeUnit.MILLISECONDS));

        // clearInput drops the queued scan, so unfreezing afterwards delivers nothing and
        // DataCount is 0.
        scanner.clearInput();
        scanner.setFreezeEvents(false);
        assertEquals(0, scanner.getDataCount());
        assertEquals(null, events.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void aSerialScannerTakesTheParityOfItsEntry() throws JposException
    {
        // Registers an entry at run time; parity E in the entry must appear as _iParity 2 in the
        // service's port settings.
        SimpleEntry entry = new SimpleEntry();
        entry.addProperty("port", "COM1");
        entry.addProperty("ScannerType", "7");
        entry.addProperty("parity", "E");
        JposServiceLoader.getManager().getEntryRegistry().addJposEntry("SerialScanner", entry);
        SymScannerSvc112 service = new SymScannerSvc112();
        service.open("SerialScanner", null);
        assertEquals(2, service._scnCfg._iParity);
        service.close();
    }

    @Test
    public void serviceChecksOpenClaimAndTimeout() throws JposException
    {
        scanner.release(); // the claim is shared by every instance of the service
        // The claim released above is taken again at the end, so the @After release still has a
        // claim to drop.
        SymScannerSvc112 service = new SymScannerSvc112();
        assertError(JposConst.JPOS_E_CLOSED, () -> service.claim(1000));
        // An unknown logical name fails with JPOS_E_NOEXIST, and claim(-2) is rejected with
        // JPOS_E_ILLEGAL.
        assertError(JposConst.JPOS_E_NOEXIST, () -> service.open("NoSuchScanner", null));
        service.open("MotorolaAllScanners", null);
        assertError(JposConst.JPOS_E_NOTCLAIMED, () -> service.setDeviceEnabled(true));
        assertError(JposConst.JPOS_E_ILLEGAL, () -> service.claim(-2));
        service.close();
        scanner.claim(1000);
    }
}
