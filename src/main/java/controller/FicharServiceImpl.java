/*
 * Sends a fichaje as a JSON POST and hands back the HTTP status and body in a map keyed by the
 * FicharService constants. getInstance creates the single instance on its first call and returns
 * it afterwards. fichar picks the pre-production URL when Main reports debug mode, writes the
 * request body, then reads the status and, only on a 200, the response lines.
 */
package controller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import main.Main;

import model.Config;

public class FicharServiceImpl implements FicharService {
    private static final String USER_AGENT = "Mozilla/5.0";
    private static final Logger log = Logger.getLogger(FicharServiceImpl.class.getName());
    /**
     * Created by the first getInstance call and reused afterwards; fichar keeps nothing in fields,
     * so one instance serves every request.
     */
    private static FicharServiceImpl ficharService = null;

    private FicharServiceImpl() {
    }

    public static FicharServiceImpl getInstance() {
        if (ficharService == null) {
            ficharService = new FicharServiceImpl();
            log.info("Creando FicharService por primera vez");
        }
        return ficharService;
    }

    /**
     * POSTs the request and returns its status as an Integer and, on a 200, the response text.
     * A failed connection is thrown to the caller.
     */
    @Override
    public Map<String, Object> fichar(String requestJSON) throws IOException {
        // Si estamos en modo debug, enviamos a la PRE
        URL obj = new URL(Main.isDebug() ? Config.urlPre : Config.url);

        HttpURLConnection con = (HttpURLConnection) obj.openConnection();
        con.setRequestMethod("POST");
        con.setRequestProperty("User-Agent", USER_AGENT);
        con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        // Must be set before getOutputStream so a body can be sent; the try closes the stream, so
        // the body is complete before getResponseCode is called.
        con.setDoOutput(true);
        try (OutputStream os = con.getOutputStream()) {
            os.write(requestJSON.getBytes(Config.ENCODING));
        }

        Map<String, Object> resultado = new HashMap<String, Object>();
        int responseCode = con.getResponseCode();
        log.info("POST Response Code: " + responseCode);
        resultado.put(CODIGO_RESULTADO, responseCode);

        StringBuilder response = new StringBuilder();
        // Any other status leaves the body empty, so a 500 yields status 500 and content ""; lines
        // are appended without their line breaks.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream(), Config.ENCODING))) {
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
            }
        }
        resultado.put(CONTENIDO, response.toString());
        return resultado;
    }
}
