/*
 * Starts the desktop app. It sets logging from the arguments and points the native library path at
 * dll/, exiting with a dialog if that cannot take effect. It then draws progress on the splash
 * screen, applies the system look and feel, launches the scanner service and asks the server for
 * the current version. On a version mismatch it opens the download address and exits; otherwise it
 * builds and shows the main window on the Swing event thread.
 */
package main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import controller.CheckUpdateService;
import controller.ScanService;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.SplashScreen;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import util.AppProperties;

import view.MainWindowImpl;

public class Main
{
    private static final Logger log = Logger.getLogger(Main.class.getName());

    /**
     * Turned on by a --debug argument or by setDebugOn; read by other classes through isDebug.
     */
    private static boolean    debug                    = false;
    /**
     * These splash positions are set only when a splash screen exists; without one they stay 0 and
     * are never used, because drawProgress returns first.
     */
    private static int        TEXTO_SPLASH_X;
    private static int        TEXTO_SPLASH_Y;
    private static int        PROGRESSBAR_SPLASH_X;
    private static int        PROGRESSBAR_SPLASH_Y;
    private static int        PROGRESSBAR_SPLASH_WIDTH;
    private static int        PROGRESSBAR_SPLASH_HEIGHT;

    /**
     * Assigned on the event dispatch thread inside the invokeLater block, not in main's own
     * thread.
     */
    private static MainWindowImpl mw = null;
    private static SplashScreen   splash = null;

    /**
     * Set only when the server answers 200 with a version different from the local one; it makes
     * main exit with code 0 instead of opening the window.
     */
    private static boolean noIniciarApp = false;

    public static boolean isDebug()
    {
        return debug;
    }

    public static void setDebugOn()
    {
        Main.debug = true;
    }

    public static void main(String[] args)
    {

        // The root logger defaults to WARNING; a --debug anywhere in args lowers it to INFO, and
        // repeating the flag changes nothing.
        Logger.getLogger("").setLevel(Level.WARNING);

        if (args.length > 0)
        {
            for (String arg : args)
            {
                if (arg.equals("--debug"))
                {
                    debug = true;
                    Logger.getLogger("").setLevel(Level.INFO);
                }
            }
        }

        // Setting java.library.path alone has no effect once the JVM has started; clearing the
        // cached sys_paths field below forces the class loader to re-read it on the next native
        // load.
        // Java 17 has no sys_paths field and only honours a library path given at launch, as
        // ControlDeAccesos.bat does, so a launch that already gives dll/ goes on.
        final boolean dllEnArranque = Arrays.stream(System.getProperty("java.library.path")
            .split(File.pathSeparator)).anyMatch(p -> new File(p).getAbsoluteFile()
                .equals(new File("dll").getAbsoluteFile()));
        System.setProperty("java.library.path", "dll/");
        Field fieldSysPath = null;
        try
        {
            fieldSysPath = ClassLoader.class.getDeclaredField("sys_paths");
            fieldSysPath.setAccessible(true);
            // The target is null because sys_paths is a static field; nulling it makes the class
            // loader rebuild its path list from the property set just above.
            fieldSysPath.set(null, null);
        }
        catch (NoSuchFieldException | SecurityException
            | IllegalArgumentException | IllegalAccessException e1)
        {
            // A failure here is only printed; the check below decides whether startup can go on.
            e1.printStackTrace();
        }

        // fieldSysPath stays null only when the field lookup failed; unless the launch gave dll/,
        // the DLLs cannot be found and startup stops with exit code 15.
        if (fieldSysPath == null && !dllEnArranque)
        {
            JOptionPane.showMessageDialog(null,
                "No se han podido cargar las DLL.\n"
                    + "Por favor, ejecute el fichero ControlDeAccesos.bat",
                "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(15);

        }

        System.out.println(
            "Version de App : " + new AppProperties().GetAppVersion());
        // getSplashScreen returns null when the JVM was started without a splash image, and every
        // drawing step then becomes a no-op.
        splash = SplashScreen.getSplashScreen();

        if (splash != null)
        {
            TEXTO_SPLASH_X = 30;
            // Positions are measured from the splash bottom: for a 300 px high, 500 px wide
            // splash, the text baseline is at y 270, the bar at y 280 with height 5, and the full
            // bar width is 400.
            TEXTO_SPLASH_Y = (int) (splash.getSize().getHeight() - 30);
            PROGRESSBAR_SPLASH_X = 30;
            PROGRESSBAR_SPLASH_Y = (int) (splash.getSize().getHeight() - 20);
            PROGRESSBAR_SPLASH_WIDTH = (int) (splash.getSize().getWidth() * 0.8);
            PROGRESSBAR_SPLASH_HEIGHT = 5;
        }

        // g is null when there is no splash, but drawProgress tests splash before touching g, so
        // null is never dereferenced.
        Graphics2D g = splash == null ? null : splash.createGraphics();
        drawProgress(g, 20);

        try
        {
            // If the system look and feel cannot be set, the exception is ignored and Swing keeps
            // its default.
            UIManager.setLookAndFeel(
                UIManager.getSystemLookAndFeelClassName());
        }
        catch (UnsupportedLookAndFeelException | ClassNotFoundException
            | IllegalAccessException | InstantiationException e)
        {
        }
        drawProgress(g, 40);

        // The instance is taken before launch so the same object can be handed to the window later
        // on the event thread.
        ScanService ss = ScanService.getInstance();
        try
        {
            // A failure to claim the scanner only shows a dialog; startup continues, and the
            // window is later marked as having no reader when getScanner returns null.
            ScanService.launch();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.severe("JposException: " + e.getMessage());
            JOptionPane.showMessageDialog(null,
                "Failed to claim scanner.\n" + e.getMessage(), "Error",
                JOptionPane.ERROR_MESSAGE);
        }
        drawProgress(g, 60);

        try
        {
            // The reply is read for responseCode, versionName and url. Any code other than "200"
            // skips the version check and the app starts; an IOException is printed and the app
            // also starts.
            final JsonObject resultado = new CheckUpdateService().checkUpdates();
            JsonElement responseCode = resultado.get("responseCode");
            if (responseCode.getAsString().equals("200"))
            {
                    JsonElement versionName = resultado.get("versionName");
                // Any difference from the local version, newer or older, counts as needing an
                // update.
                if (versionName.getAsString()
                    .equals(new AppProperties().GetAppVersion()))
                {
                    log.info("COINCIDE VERSION: SEGUIMOS CARGANDO LA APP");
                }
                else
                {
                    log.info("HAY QUE ACTUALIZAR");
                    noIniciarApp = true;
                    JOptionPane.showMessageDialog(null,
                            "La versi\u00f3n actual no est\u00e1 actualizada.\n Se va a descargar la nueva versi\u00f3n.",
                        "Error versi\u00f3n no actualizada",
                        JOptionPane.ERROR_MESSAGE);
                    JsonElement url = resultado.get("url");
                    try
                    {
                        final URI uri = new URI(url.getAsString());
                        // openWebpage does nothing when the platform cannot open a browser, so the
                        // app may exit without starting a download.
                        openWebpage(uri);
                    }
                    catch (URISyntaxException e)
                    {
                        e.printStackTrace();
                        // A malformed address shows the raw text so the user can download by hand;
                        // the app still exits afterwards.
                        JOptionPane.showMessageDialog(null,
                                "No se ha podido iniciar la descarga.\n Puede descargarla desde la direcci\u00f3n:\n "
                                        + url.getAsString(),
                            "Error descargando actualizaci\u00f3n",
                            JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if (!noIniciarApp)
        {
            // Window creation runs on the event dispatch thread, which also draws the last
            // progress steps of 70, 80 and 100.
            EventQueue.invokeLater(() ->
            {

                mw = MainWindowImpl.getInstance();
                drawProgress(g, 70);
                ss.setWindow(mw);
                drawProgress(g, 80);
                mw.cargarVentana(ScanService.getInstance().getSerialNumber());
                drawProgress(g, 100);
                mw.setVisible(true);

                // A null scanner means launch failed earlier; the window is still shown, with the
                // reader marked unavailable.
                if (ss.getScanner() == null)
                {
                    mw.setLectorNoDisponible();
                }
            });
        }
        else
        {
            // Reached only after the update dialog, so the main window is never built.
            System.exit(0);
        }
    }

    /**
     * Each call clears the whole splash overlay with AlphaComposite.Clear, restores paint mode and
     * draws the bar for the given percent, so only the current percentage is visible. SplashScreen
     * throws IllegalStateException once it has been closed, for example after the first window
     * appears; that is logged at INFO and ignored.
     */
    private static void drawProgress(Graphics2D g, int percent)
    {
        if (splash == null)
        {
            return;
        }
        try
        {
            g.setComposite(AlphaComposite.Clear);
            g.fillRect(0, 0, splash.getSize().width, splash.getSize().height);
            g.setPaintMode();
            g.setColor(Color.decode("#0099cd"));
            drawProgressBar(g, percent);
            splash.update();
        }
        catch (java.lang.IllegalStateException ex)
        {
            log.info(ex.getMessage());
        }
    }

    /**
     * Draws text at the baseline computed in main, 30 px above the splash bottom.
     */
    private static void drawText(Graphics2D g, String text)
    {
        g.drawString(text, TEXTO_SPLASH_X, TEXTO_SPLASH_Y);
    }

    /**
     * The width is multiplied before dividing so integer division does not truncate small values
     * to zero: 60 percent of a 400 px bar gives 24000 / 100 = 240 px.
     */
    private static void drawProgressBar(Graphics2D g, int percent)
    {
        g.fillRect(PROGRESSBAR_SPLASH_X, PROGRESSBAR_SPLASH_Y,
            (percent * PROGRESSBAR_SPLASH_WIDTH) / 100,
            PROGRESSBAR_SPLASH_HEIGHT);

    }

    /**
     * Opens the address in the default browser only when Desktop and its BROWSE action are both
     * supported; otherwise it returns silently, and browse errors are only printed.
     */
    private static void openWebpage(URI uri)
    {
        Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
        if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE))
        {
            try
            {
                desktop.browse(uri);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
