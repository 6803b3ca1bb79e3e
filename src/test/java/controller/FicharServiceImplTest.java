/*
 * Starts an HTTP server on a free loopback port before each test, sets it as the JVM's HTTP proxy
 * and turns on debug mode, so fichar's request to the pre-production URL lands on it. The handler
 * records the request's URI and body and answers a fixed JSON body with the status held in the
 * status field.
 */
package controller;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;

import main.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * FicharServiceImpl against a server on loopback, reached as the JVM's HTTP proxy with the
 * pre-production URL that --debug selects.
 */
public class FicharServiceImplTest
{
    private HttpServer server;
    private String received;
    private int status = 200;

    @Before
    public void startServer() throws IOException
    {
        // Port 0 lets the system pick a free port, read back for the proxy settings.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gestiona/fichaje/fichar.action", exchange -> {
            // Through a proxy the request line carries the absolute URL, so getRequestURI includes
            // scheme and host.
            received = exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes());
            byte[] body = "{\"resultadosFichajes\":[]}".getBytes();
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream os = exchange.getResponseBody())
            {
                os.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        Main.setDebugOn();
    }

    @After
    public void stopServer()
    {
        // stop(0) closes at once; the proxy properties stay set for later tests.
        server.stop(0);
    }

    @Test
    public void postsTheFichajeAndReturnsTheAnswer() throws IOException
    {
        Map<String, Object> resultado = FicharServiceImpl.getInstance().fichar("{\"idDispositivo\":\"SN1\"}");
        // The body arrives as written, and the map holds the status as an Integer.
        assertEquals("http://pre.fichajes.example/gestiona/fichaje/fichar.action {\"idDispositivo\":\"SN1\"}", received);
        assertEquals(200, resultado.get(FicharService.CODIGO_RESULTADO));
        assertEquals("{\"resultadosFichajes\":[]}", resultado.get(FicharService.CONTENIDO));
    }

    @Test
    public void aRefusedFichajeGivesOnlyItsStatus() throws IOException
    {
        // The server still sends a body with a 500, but fichar reads none, so CONTENIDO is empty.
        status = 500;
        Map<String, Object> resultado = FicharServiceImpl.getInstance().fichar("{}");
        assertEquals(500, resultado.get(FicharService.CODIGO_RESULTADO));
        assertEquals("", resultado.get(FicharService.CONTENIDO));
    }
}
