package controller;

import java.io.IOException;
import java.util.Map;

/**
 *
 * Encapsula todo el protocolo de acceso al servicio para fichar
 * Debe proporcionar un método (fichar) que reciba como parámetro
 * un JSON con el contenido a enviar por POST y devuelva un Map
 * con dos propiedades, CODIGO_RESULTADO y CONTENIDO (JSON)
 */
public interface FicharService {
    /**
     * Keys of the map fichar returns. ScanService reads CODIGO_RESULTADO as an Integer and
     * CONTENIDO as the response JSON string.
     */
    String CODIGO_RESULTADO = "responseCode";
    String CONTENIDO = "content";
    String ENTRADA = "ENTRADA";
    String SALIDA = "SALIDA";

    Map<String, Object> fichar(String requestJSON) throws IOException;
}
