/*
 * Handles scans that decode to an https URL and records that URL's RUN parameter as the run.
 */
package codigos;

import com.google.gson.JsonObject;

import java.text.ParseException;

import tasks.BarCodeAction;

import util.ExtractorURL;

public class RunQRCodeAction extends BarCodeAction {

    @Override
    public boolean sabeProcesar (byte[] scanBytes) {
        return new String(scanBytes).startsWith("https://");
    }

    @Override
    protected void anadirDatosFichaje (byte[] scanBytes, JsonObject fichaje) throws ParseException {
        String url = new String (scanBytes);
        // The whole decoded text is passed as the URL, and the parameter lookup is left to
        // ExtractorURL.
        String run = ExtractorURL.extraerParametro("RUN", url);
        fichaje.addProperty("run", run);
    }
}
