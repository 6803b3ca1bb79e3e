/*
 * Tests query-parameter extraction from URLs and the offline worker store, whose file location
 * comes from the static Config.filePath. Saving the same worker twice must leave one line, and a
 * lookup for another worker finds nothing.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import model.Config;
import model.Trabajador;

import org.junit.Test;

public class UtilTest
{
    @Test
    public void extraerParametroGivesTheValueOrNull()
    {
        String url = "https://id.example/docstatus?RUN=12345678-5&type=CEDULA";
        assertEquals("12345678-5", ExtractorURL.extraerParametro("RUN", url));
        assertEquals("CEDULA", ExtractorURL.extraerParametro("type", url));
        // A missing parameter and a URL with no query string both give null, not an empty string.
        assertNull(ExtractorURL.extraerParametro("RUN", "https://id.example/docstatus?serial=1"));
        assertNull(ExtractorURL.extraerParametro("RUN", "https://id.example/docstatus"));
    }

    @Test
    public void aStoredWorkerIsFoundAgain() throws Exception
    {
        File file = File.createTempFile("trabajadores", ".txt");
        // Deleting the temp file makes storage start with no file. Config.filePath is static, so
        // setting it affects any other code that reads it in the same JVM.
        file.delete();
        file.deleteOnExit();
        Config.filePath = file.getPath();

        Trabajador t = new Trabajador();
        t.setDni("X1234");
        t.setEstado(Trabajador.Estado.NO_APTO);
        t.setNombre("Ana");
        t.setApellidos("Ruiz Gil");
        t.setNombreEmpresa("Obras SA");
        t.setCifEmpresa("B123");
        t.setContrataNombre("Contrata Norte");
        GestionOffline.guardarEnfichero(t);
        GestionOffline.guardarEnfichero(t);

        Trabajador encontrado = GestionOffline.buscarTrabajadorEnArchivo(t);
        assertEquals(Trabajador.Estado.NO_APTO, encontrado.getEstado());
        assertEquals("Ana Ruiz Gil", encontrado.getNombreYApellidos());
        assertEquals("Contrata Norte", encontrado.getContrataNombre());
        // Two saves of the same worker produce one line, so saving does not simply append.
        assertEquals(1, java.nio.file.Files.readAllLines(file.toPath()).size());

        Trabajador otro = new Trabajador();
        otro.setDni("Y999");
        assertNull(GestionOffline.buscarTrabajadorEnArchivo(otro));
    }
}
