/*
 * Holds the app's global settings as static fields: the token sent with every request, the
 * production and test endpoints for clocking in, images and update checks, the text encoding, and
 * mutable values for offline mode, the clock-in direction and the local worker file.
 */
package model;

public class Config
{
    public static final String authToken = "AUTH_TOKEN_PLACEHOLDER";

    private static final String PRODUCCION = "https://www.fichajes.example";
    public static final String url = PRODUCCION + "/gestiona/fichaje/fichar.action";
    public static final String pathImagePro = PRODUCCION;
    public static final String urlCheckUpdatePro = PRODUCCION + "/gestiona/fichaje/getDesktopAppInfo.action";

    private static final String TEST = "http://pre.fichajes.example";
    public static final String urlPre = TEST + "/gestiona/fichaje/fichar.action";
    public static final String pathImagePre = TEST;
    public static final String urlCheckUpdatePre = TEST + "/gestiona/fichaje/getDesktopAppInfo.action";

    private static final String UTF_8 = "UTF-8";
    public static final String ENCODING = UTF_8;

    /**
     * Public, static and mutable, so any class can switch offline mode for the whole app.
     */
    public static boolean modoOffline = false;

    public static String entradaSalida = "ENTRADA";

    /**
     * A relative path, resolved against the working directory; GestionOffline reads and appends
     * this file.
     */
    public static String filePath = "trabajadores.txt";
}
