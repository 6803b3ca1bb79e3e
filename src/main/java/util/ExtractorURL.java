package util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Reads query parameters out of the URLs that ID card QR codes carry.
 */
public class ExtractorURL
{
    /**
     * Value of the named query parameter, or null when the URL does not carry it.
     */
    public static String extraerParametro(String nombre, String url)
    {
        // Everything after the first '?' is taken as the query, fragment included.
        int inicio = url.indexOf('?');
        if (inicio < 0)
        {
            return null;
        }
        // The first parameter with a matching name wins; later duplicates are ignored.
        for (String par : url.substring(inicio + 1).split("&"))
        {
            // Limit 2 keeps any '=' inside the value: "a=b=c" gives name "a" and value "b=c".
            String[] claveValor = par.split("=", 2);
            if (claveValor[0].equals(nombre))
            {
                try
                {
                    // A name present without '=' yields "" rather than null, and '+' decodes to a
                    // space.
                    return claveValor.length > 1 ? URLDecoder.decode(claveValor[1], "UTF-8") : "";
                }
                catch (UnsupportedEncodingException e)
                {
                    return claveValor[1];
                }
            }
        }
        return null;
    }
}
