/*
 * Base for the scan types: each subclass decides whether it can handle the raw scan bytes and adds
 * its own fields to a clock-in record. The shared method wraps that record, together with the
 * token, device id, time and action, into the request body sent to the server.
 */
package tasks;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import model.Config;

public abstract class BarCodeAction
{
    /**
     * BarCodeActionResolver calls this to choose the handler for a scan.
     */
    public abstract boolean sabeProcesar(byte[] scanBytes);

    public JsonObject generarJSONRequest(String idDispositivo, byte[] scanBytes,
        Date horaFichaje, String tipoFichaje)
        throws ParseException
    {
        // A new formatter per call; the time is written in local time with no zone or
        // milliseconds, as yyyy-MM-dd'T'HH:mm:ss.
        final SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss");

        final JsonObject jsonRequest = new JsonObject();

        jsonRequest.addProperty("authToken", Config.authToken);
        jsonRequest.addProperty("idDispositivo", idDispositivo);

        final JsonObject fichaje = new JsonObject();

        // Fixed at "1" because the request always carries exactly one record.
        fichaje.addProperty("idItem", "1");
        fichaje.addProperty("fecha", sdf.format(horaFichaje));
        fichaje.addProperty("accion", tipoFichaje);
        // The subclass fills in its scan-specific fields before the record is placed in the array;
        // a ParseException from it aborts the whole request.
        anadirDatosFichaje(scanBytes, fichaje);

        final JsonArray fichajes = new JsonArray();
        fichajes.add(fichaje);
        jsonRequest.add("fichajes", fichajes);

        return jsonRequest;
    }

    protected abstract void anadirDatosFichaje(byte[] scanBytes,
        JsonObject fichaje) throws ParseException;
}
