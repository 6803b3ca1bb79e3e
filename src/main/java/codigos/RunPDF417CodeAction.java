/*
 * Takes scans of exactly 420 bytes and records the first nine characters of the decoded text,
 * trimmed, as the run.
 */
package codigos;

import com.google.gson.JsonObject;

import java.text.ParseException;

import tasks.BarCodeAction;

public class RunPDF417CodeAction extends BarCodeAction {
    @Override
    public boolean sabeProcesar(byte[] scanBytes) {
        return scanBytes.length == 420 ;
    }

    @Override
    protected void anadirDatosFichaje(byte[] scanData, JsonObject fichaje) throws ParseException {
        // Padding spaces inside the nine-character field are dropped by trim.
        String run = new String(scanData).substring(0, 9).trim();
        fichaje.addProperty("run", run);
    }
}
