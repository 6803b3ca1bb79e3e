/*
 * Posts a JSON body with an auth token to the update-info endpoint and returns the server's reply
 * as a JsonObject, with the HTTP status added under responseCode. Main.isDebug chooses the host:
 * the pre host in debug mode and the production host otherwise. getInstance creates a single
 * shared instance lazily. Failures while reading the reply are folded into the returned object,
 * while failures opening the connection or sending the body propagate as IOException.
 */
package controller;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.logging.Logger;

import main.Main;

public class CheckUpdateService {
    private static final String USER_AGENT = "Mozilla/5.0";
    private static final Logger log = Logger.getLogger(CheckUpdateService.class.getName());
    /**
     * These keys are instance fields, not constants, and checkUpdates writes only
     * CODIGO_RESULTADO.
     */
    String CODIGO_RESULTADO = "responseCode";
    String CONTENIDO = "content";
    private static CheckUpdateService checkUpdate = null;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    static CheckUpdateService getInstance() {
        if (checkUpdate == null) {
            checkUpdate = new CheckUpdateService();
            log.info("Creando CheckUpdateService por primera vez");
        }
        return checkUpdate;
    }

    public JsonObject checkUpdates() throws IOException {

        new HashMap<String, Object>();
        URL obj;

        // Si estamos en modo debug, enviamos a la PRE
        if (Main.isDebug()) {
            log.info("Se va a fichar contra PRE");
            obj = new URL("http://pre.fichajes.example/gestiona/fichaje/getDesktopAppInfo.action");
        } else {
            log.info("Se va a fichar contra PRO");
            obj = new URL("https://www.fichajes.example/gestiona/fichaje/getDesktopAppInfo.action");
        }

        HttpURLConnection con = (HttpURLConnection) obj.openConnection();
        con.setRequestMethod("POST");
        con.setRequestProperty("User-Agent", USER_AGENT);
        con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

        JsonObject jsonRequest = new JsonObject();
        jsonRequest.addProperty("authToken", "YOUR_AUTH_TOKEN");


        // For POST only - START
        con.setDoOutput(true);
        // Opening the output stream needs setDoOutput(true) above and sends the request; an
        // IOException here escapes the method instead of reaching the catch below.
        OutputStream os = con.getOutputStream();
        String params = jsonRequest.toString();
        os.write(params.getBytes("UTF-8"));
        os.flush();
        os.close();
        // For POST only - END

        log.info("Enviando la petición de actualizacion");

        JsonObject jsonResponse;

        try {
            // From here on, any exception, including a malformed reply, becomes an error object
            // instead of being thrown.
            int responseCode = con.getResponseCode();
            log.info("POST Response Code: " + responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) { //success
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                log.info("Procesando buffer de entrada...");

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                log.info("Buffer procesado. Respuesta: " + response.toString());

                // Preparar el JSON de respuesta
                JsonParser parser = new JsonParser();
                jsonResponse = parser.parse(response.toString()).getAsJsonObject();
                // This is added after parsing, so it replaces any responseCode field the server
                // itself sent.
                jsonResponse.addProperty(CODIGO_RESULTADO, responseCode);
            } else {
                log.warning("POST request not worked");

                jsonResponse = new JsonObject();
                jsonResponse.addProperty(CODIGO_RESULTADO, responseCode);
            }
        } catch (Exception e) {
            log.warning("ERROR al intentar actualizar " + e);
            jsonResponse = new JsonObject();

            // In this case responseCode holds a text message rather than an integer status.
            jsonResponse.addProperty(CODIGO_RESULTADO, "ERROR al intentar actualizar");
        }

        return  jsonResponse;
    }
}
