/*
 * Checks that BarCodeActionResolver picks an action for each supported scan format and that
 * generarJSONRequest puts the scanned data into one fichaje. Scans it does not support give an
 * empty Optional.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class BarCodeActionResolverTest
{
    /**
     * Builds a request with a fixed serial, the epoch date and an action, and checks that the
     * serial and action were copied. Returns the first fichaje for format checks; get() throws if
     * no action matched.
     */
    private static JsonObject fichaje(String scan) throws Exception
    {
        byte[] bytes = scan.getBytes();
        JsonObject request = BarCodeActionResolver.getBarCodeAction(bytes).get()
            .generarJSONRequest("SN1", bytes, new Date(0), "SALIDA");
        assertEquals("SN1", request.get("idDispositivo").getAsString());
        JsonObject fichaje = request.getAsJsonArray("fichajes").get(0).getAsJsonObject();
        assertEquals("SALIDA", fichaje.get("accion").getAsString());
        return fichaje;
    }

    @Test
    public void eachKindOfCodeBuildsItsFichaje() throws Exception
    {
        JsonObject pegatina = fichaje("{\"codT\":\"1234\",\"idC\":\"77\"}");
        assertEquals("1234", pegatina.get("codT").getAsString());
        assertEquals("77", pegatina.get("cid").getAsString());

        assertEquals("12345678-5",
            fichaje("https://id.example/docstatus?RUN=12345678-5&type=CEDULA").get("run").getAsString());

        // A third format is a 420-character text padded with spaces, holding the identifier in its
        // first nine characters.
        char[] pdf417 = new char[420];
        Arrays.fill(pdf417, ' ');
        "87654321K".getChars(0, 9, pdf417, 0);
        assertEquals("87654321K", fichaje(new String(pdf417)).get("run").getAsString());
    }

    @Test
    public void anUnrecognisedCodeHasNoAction()
    {
        assertFalse(BarCodeActionResolver.getBarCodeAction("http://plain.example/?RUN=1".getBytes()).isPresent());
        assertFalse(BarCodeActionResolver.getBarCodeAction("[1,2]".getBytes()).isPresent());
    }
}
