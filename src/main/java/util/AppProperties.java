package util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The program's properties, read from the app.properties resource that the build fills in.
 */
public class AppProperties
{
    private final Properties properties = new Properties();

    public AppProperties()
    {
        // A missing resource leaves the properties empty, so GetAppVersion then returns null.
        try (InputStream in = AppProperties.class.getResourceAsStream("/app.properties"))
        {
            if (in != null)
            {
                properties.load(in);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Null when the version key is absent.
     */
    public String GetAppVersion()
    {
        return properties.getProperty("version");
    }
}
