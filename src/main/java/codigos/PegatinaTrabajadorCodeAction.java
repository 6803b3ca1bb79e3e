/*
 * Handles scans whose bytes decode as a JSON object, copying its codT and idC fields into the
 * clock-in record as codT and cid.
 */
package codigos;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;

import tasks.BarCodeAction;

public class PegatinaTrabajadorCodeAction extends BarCodeAction {
    @Override
    public boolean sabeProcesar(byte[] scanBytes) {
        try {
            // Anything that fails to parse, or parses to a non-object so that the cast throws, is
            // caught below and rejected.
            JsonObject jsonScanData = (JsonObject) new JsonParser().parse(new String(scanBytes));
            return true;
        } catch (Exception e) {
            // No es un codigo de barras de este tipo
            return false;
        }
    }

    @Override
    protected void anadirDatosFichaje(byte[] scanBytes, JsonObject fichaje) throws ParseException {
        JsonObject jsonScanData = (JsonObject) new JsonParser().parse(new String(scanBytes));
        fichaje.addProperty("codT", jsonScanData.get("codT").getAsString());
        fichaje.addProperty("cid", jsonScanData.get("idC").getAsString());
    }
}
