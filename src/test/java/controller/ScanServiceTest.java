/*
 * Starts the whole program with --debug once for the class, after routing its HTTP traffic through
 * a loopback server and pointing its worker file at a fresh temp path, then drives scans and reads
 * the window's labels. The server answers update checks with the version from app.properties and
 * fichajes with worker Ana, adding an error for codT 1004 and closing without an answer for codT
 * 1005. The tests share this state, so static settings such as updateStatus and Config.modoOffline
 * are set back after use.
 */
package controller;

import static com.motorola.jpos.service.scanner.ScannerServiceTest.device;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import main.Main;

import model.Config;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import util.AppProperties;

import view.MainWindowImpl;

/**
 * ScanService as Main joins it: the JavaPOS scanner on the device stand-in, the real window, and
 * a fichajes server on loopback reached as the JVM's HTTP proxy.
 */
public class ScanServiceTest
{
    private static HttpServer server;
    private static int updateStatus = 200;
    private static MainWindowImpl mw;
    private static File trabajadores;

    /**
     * Start of one fichaje result object; the handler closes it with an error field that is either
     * empty or carries E12.
     */
    private static final String ANA = "{\"est\":\"Apto\",\"info\":\"\",\"codContrata\":\"B1\",\"descContrata\":\"Obras SL\","
        + "\"codObra\":10,\"descObra\":\"Centro\",\"infoTrabajador\":{\"nombre\":\"Ana\",\"apellidos\":\"Ruiz\","
        + "\"codT\":\"1001\",\"img\":\"\",\"contrataNombre\":\"Obras\"},";

    @BeforeClass
    public static void launch() throws Exception
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gestiona/fichaje/", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes());
            if (request.contains("\"codT\":\"1005\""))
            {
                // Closing without response headers makes the client's request fail, which the
                // window shows as a connection error.
                exchange.close();
                return;
            }
            String body = exchange.getRequestURI().getPath().endsWith("getDesktopAppInfo.action")
                ? "{\"versionName\":\"" + new AppProperties().GetAppVersion() + "\",\"url\":\"http://pre.fichajes.example/app.zip\"}"
                : "{\"resultadosFichajes\":[" + ANA + (request.contains("\"codT\":\"1004\"")
                    ? "\"error\":\"Acceso denegado\",\"errorCode\":\"E12\"}]}" : "\"error\":\"\"}]}");
            // Only the update answer uses updateStatus; fichajes always get 200.
            int status = body.contains("versionName") ? updateStatus : 200;
            exchange.sendResponseHeaders(status, body.length());
            try (OutputStream os = exchange.getResponseBody())
            {
                os.write(body.getBytes());
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        trabajadores = File.createTempFile("trabajadores", ".txt");
        // Deleted so the program starts with no stored workers; only the path is kept.
        trabajadores.delete();
        trabajadores.deleteOnExit();
        Config.filePath = trabajadores.getPath();

        // Started as the program starts, here with no splash image.
        Main.main(new String[] {"--debug"});
        // Fetched on the event thread, where Swing components are accessed.
        EventQueue.invokeAndWait(() -> mw = MainWindowImpl.getInstance());
    }

    @AfterClass
    public static void stop()
    {
        server.stop(0);
    }

    /**
     * Collects the text of every JLabel in the component tree, depth first.
     */
    private static List<String> labels(Container c, List<String> texts)
    {
        for (Component child : c.getComponents())
        {
            if (child instanceof JLabel)
            {
                texts.add(((JLabel) child).getText());
            }
            if (child instanceof Container)
            {
                labels((Container) child, texts);
            }
        }
        return texts;
    }

    /** Scans a code and waits until the window shows the text. */
    private static void scanAndSee(String code, String text) throws Exception
    {
        device("scan 3 " + code);
        List<String> shown = null;
        // Retries up to 50 times at 100 ms, then fails listing the last labels seen.
        for (int i = 0; i < 50; i++)
        {
            List<List<String>> found = new ArrayList<>();
            // Read on the event thread; the list wrapper carries the result out of the lambda.
            EventQueue.invokeAndWait(() -> found.add(labels(mw.getContentPane(), new ArrayList<>())));
            shown = found.get(0);
            if (shown.contains(text))
            {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError(text + " not in " + shown);
    }

    @Test
    public void aStickerIsFichadoOnlineThenFoundOffline() throws Exception
    {
        assertEquals("TEST0042", ScanService.getInstance().getSerialNumber());
        scanAndSee("{\"codT\":\"1001\",\"idC\":\"5\"}", "Ana Ruiz");
        // Gives the program time to write the worker file: codT, est, nombre, apellidos,
        // descContrata, codContrata and contrataNombre joined by #.
        Thread.sleep(300);
        assertEquals("1001#Apto#Ana#Ruiz#Obras SL#B1#Obras", Files.readAllLines(trabajadores.toPath()).get(0));

        // Offline, 1001 is answered from that file, while 2002 is reported as not stored.
        Config.modoOffline = true;
        try
        {
            scanAndSee("{\"codT\":\"1001\",\"idC\":\"5\"}", "Modo Off-line");
            scanAndSee("{\"codT\":\"2002\",\"idC\":\"5\"}", "El estado de este trabajador no está guardado en local");
        }
        finally
        {
            Config.modoOffline = false;
        }
    }

    @Test
    public void anUnrecognisedCodeAServerErrorAndALostConnectionSetTheirMessages() throws Exception
    {
        // Text that is not a sticker, a server error with code E12, and a closed connection each
        // set their own message.
        scanAndSee("hola", "ERROR: Este codigo de barras no es valido para controlar accesos");
        scanAndSee("{\"codT\":\"1004\",\"idC\":\"5\"}", "<html>E12:<br> Acceso denegado </html>");
        scanAndSee("{\"codT\":\"1005\",\"idC\":\"5\"}", "ERROR: No se ha podido conectar con el servidor");
    }

    @Test
    public void checkUpdatesReadsThePublishedVersion() throws Exception
    {
        JsonObject resultado = new CheckUpdateService().checkUpdates();
        assertEquals(200, resultado.get("responseCode").getAsInt());
        assertEquals(new AppProperties().GetAppVersion(), resultado.get("versionName").getAsString());

        updateStatus = 503;
        resultado = new CheckUpdateService().checkUpdates();
        // Set back before the asserts so a failure does not leave 503 for other tests; a 503
        // result holds only responseCode.
        updateStatus = 200;
        assertEquals(503, resultado.get("responseCode").getAsInt());
        assertEquals(1, resultado.keySet().size());
    }
}
