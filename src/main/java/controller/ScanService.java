/*
 * Receives barcode scans from a JavaPOS scanner and turns each one into a clock-in record shown in
 * the main window. launch opens, claims and enables the device, reads its serial number and
 * registers this singleton as its listener. Each data event picks a BarCodeAction for the bytes
 * and builds the request JSON. It then either posts the request through FicharServiceImpl and
 * parses the reply, or, in offline mode, looks the worker up in a local file. setWindow must be
 * called before scans arrive, because every path writes to the window.
 */
package controller;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.motorola.jpos.service.directio.DirectIODeviceData;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.Date;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import jpos.JposException;
import jpos.Scanner;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

import main.Main;

import model.Config;
import model.Trabajador;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import tasks.BarCodeAction;
import tasks.BarCodeActionResolver;

import util.GestionOffline;

import view.MainWindow;

public class ScanService implements DataListener, ErrorListener, StatusUpdateListener 
{
	private static ScanService scanService = null;
	private Scanner scanner = null;
	private static final Logger log = Logger.getLogger(ScanService.class.getName());
	/**
	 * The window that every scan result is written to; setWindow sets it, and each data event
	 * reads it without a null check.
	 */
	private MainWindow mw = null;
	/**
	 * The device serial number sent with each request; it stays empty until launch reads it
	 * successfully.
	 */
	private String serialNumber = "";

	private ScanService () {
	}

	/**
	 * Singleton. Get instance
	 * @return ScanService
	 */
	public static ScanService getInstance() {
		if (scanService == null) {
			scanService = new ScanService();
			log.info("Creando instancia scanService por primera vez");
		}
		return scanService;
	}
	
	public Scanner getScanner() {
		return scanner;
	}
	
	private void setScanner(Scanner s) {
		scanner = s;
	}

	/* Error listeners */
	public void errorOccurred(ErrorEvent errorEvent) 
	{
		log.severe("Error ocurred: " + errorEvent.toString());

		try {
			// Closing the device after any error event means no more scans are delivered until it
			// is opened again.
			scanner.close();
		} catch (JposException ex) {
			ex.printStackTrace();
		}
	}

	/* Status update listener */
	public void statusUpdateOccurred(StatusUpdateEvent e) { 
		log.info("Status update ocurred: " + e.toString() );
	}

	/** In this method is where the data from the scanner is received */
	public void dataOccurred(DataEvent de) 
	{
		log.info("Dato recibido");
		try {
			Scanner scn = (Scanner) de.getSource();
			// Events from any scanner other than the one this service opened produce no clock-in.
			if (scn.equals(scanner)) {
				// JavaPOS clears DataEventEnabled when it delivers a data event, so it is set
				// again here to receive the next scan.
				scanner.setDataEventEnabled(true);
				byte[] scanBytes = scanner.getScanData();
				String scanData = new String(scanBytes);
				log.info("Procesando datos recibidos: " + scanData);

				// An empty result is reported as an unrecognised barcode, and the scan is dropped.
				Optional<BarCodeAction> optTask = BarCodeActionResolver.getBarCodeAction(scanBytes);
				if (!optTask.isPresent()) {
					informarErrorCodigoBarrasNoReconocible(scanBytes);
					return;
				}

				BarCodeAction task = optTask.get();
				log.info("Lo va a procesar: " + task.getClass().getSimpleName());

				// Análisis el código de barras
				Date horaFichaje = new Date();
				// The same timestamp is later shown as the clock-in time, so the screen shows when
				// the scan was read.
				JsonObject requestJSON = task.generarJSONRequest(serialNumber, scanBytes, horaFichaje, mw.getTipoFichaje());
                log.info("Información a enviar por POST: " + requestJSON.toString());

				mw.wait("Fichando...");

				// Al recibir la respuesta intentamos procesarla
				if (!Config.modoOffline) {
                    log.info("Solicitando fichaje al servicio...");
					// A connection failure surfaces as the IOException handled below.
					Map<String, Object> resultado = FicharServiceImpl.getInstance().fichar(requestJSON.toString());
					log.info("Respuesta recibida, comprobando resultado obtenido...");
					// Only a 200 status is parsed; any other code shows nothing more than the end
					// of the wait below.
					if ((Integer) resultado.get(FicharService.CODIGO_RESULTADO) == HttpURLConnection.HTTP_OK) {
						procesarRespuesta(horaFichaje, (String) resultado.get(FicharService.CONTENIDO));
					}
				} else {
					// Offline, the first entry of the request's fichajes array supplies codT,
					// which is searched for as the worker's DNI in the local file.
					JsonArray arrayResultados = (JsonArray) requestJSON.get("fichajes");
					JsonObject fichaje = (JsonObject) arrayResultados.get(0);
					String codT = fichaje.get("codT").getAsString();

					Trabajador tBuscado = new Trabajador();
					tBuscado.setDni(codT);

					Trabajador tEncontrado = GestionOffline.buscarTrabajadorEnArchivo(tBuscado);

					// A worker that is not found stays null and is still passed on, so the window
					// receives null.
					if (tEncontrado != null) {
						tEncontrado.setFichadoOffline(true);
						tEncontrado.setEntradaSalida(Config.entradaSalida);
					}

					procesarRespuestaOffline(tEncontrado);
				}
				mw.stopWait();
			} else {
				//codeData label
				scn.setDataEventEnabled(true);
				scn.getScanData();
				scn.getScanDataLabel();
				scn.getScanDataType();
				scn.getDecodeData();
				scn.getDataCount();
			}
		} catch (JposException je) {
			log.severe("Scanner: dataOccurred: Jpos Exception" + je.getMessage());
			je.printStackTrace();
		} catch (IOException e) {
			log.severe("Scanner: dataOccurred: IO Exception" + e.getMessage());
			e.printStackTrace();
			// A network failure clears the window, ends the wait and shows a connection error; the
			// other checked types below are only logged.
			mw.cleanData();
			mw.stopWait();
			mw.setEstadoLector("ERROR: No se ha podido conectar con el servidor");
		} catch (ParseException e) {
			log.severe("Scanner: dataOccurred: Parse Exception " + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			log.severe("Scanner: dataOccurred: Unknown Exception " + e.getMessage());
			e.printStackTrace();
			// Rethrown to the JavaPOS caller; every checked type is caught above, so only
			// unchecked exceptions reach this point.
			throw e;
		}
	}

	/**
     * Procesa la respuesta JSON del servidor.
	 *
	 * Toma el primer elemento de "resultadosFichajes", muestra el trabajador
	 * y, si viene informado "error", muestra el código y el mensaje de error.
	 *
	 * @param horaFichaje
	 * @param respuestaJSON
	 */
	private void procesarRespuesta (Date horaFichaje, String respuestaJSON) {
		try {
		    // Actualizamos los datos del lector
            JsonObject root = (JsonObject) new JsonParser().parse(respuestaJSON);
            // Only the first element of resultadosFichajes is used; a missing array or a value of
            // the wrong type throws and lands in the catch below.
            JsonArray arrayResultados = (JsonArray) root.get("resultadosFichajes");
            JsonObject resultadoFichaje = (JsonObject) arrayResultados.get(0);
			Trabajador t = extraerTrabajador(resultadoFichaje, horaFichaje);
			mw.setTrabajador(t);

			// If the error field is missing, get returns null and this throws, which also ends in
			// the 'Trabajador no identificado' message.
			String error = resultadoFichaje.get("error").getAsString();
			boolean recibidoError = !error.equals("");

			if (recibidoError) {
				mw.stopWait();
				String errorCode = getOptString(resultadoFichaje, "errorCode");
				mw.cleanData();

				// For example, errorCode E1 and error 'No apto' show '<html>E1:<br> No apto
				// </html>', which puts the message on a second line.
				mw.setEstadoLector(String.format("<html>%s:<br> %s </html>", errorCode, error));
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.severe("Error parseando la respuesta");
			mw.cleanData();
			mw.setEstadoLector("ERROR: Trabajador no identificado.");
		}
	}

	private void procesarRespuestaOffline (Trabajador tEncontrado) {
		mw.stopWait();
		mw.cleanData();
		mw.setTrabajador(tEncontrado);
	}

	private void informarErrorCodigoBarrasNoReconocible (byte[] scanBytes) {
		log.info("Codigo de barras no tratado: " + new String(scanBytes));
		mw.cleanData();
		mw.stopWait();
		mw.setEstadoLector("ERROR: Este codigo de barras no es valido para controlar accesos");
	}

	/**
	 * Optional text fields default to empty through getOptString, but codObra and infoTrabajador
	 * must be present, or the exceptions reach the catch in procesarRespuesta.
	 */
	private Trabajador extraerTrabajador (JsonObject resultadoFichaje, Date horaFichaje) {
		Trabajador t = new Trabajador();

		String estado = getOptString(resultadoFichaje, "est");
		String infoAdicional = getOptString(resultadoFichaje, "info");
		String codigoContrata = getOptString(resultadoFichaje, "codContrata");
		String descripcionObra = getOptString(resultadoFichaje, "descObra");
		String cifEmpresa = getOptString(resultadoFichaje, "codContrata");
		String nombreEmpresa = getOptString(resultadoFichaje, "descContrata");
		int codigoObra = resultadoFichaje.get("codObra").getAsInt();

		JsonObject infoTrabajador = (JsonObject) resultadoFichaje.get("infoTrabajador");
		String nombre = getOptString(infoTrabajador, "nombre");
		String apellidos = getOptString(infoTrabajador, "apellidos");
		String dni = getOptString(infoTrabajador, "codT");

		t.setEntradaSalida(Config.entradaSalida);

		String urlImagen = "";
		String img = getOptString(infoTrabajador, "img");
		if (img != null && !img.equals("")) {
			urlImagen = Main.isDebug() ? "http://pre.fichajes.example" : "https://www.fichajes.example";
			urlImagen += infoTrabajador.get("img").getAsString();
		}

		String contrataNombre = getOptString(infoTrabajador, "contrataNombre");

		t.setNombre(nombre);
		t.setApellidos(apellidos);
		t.setDni(dni);
		t.setUrlImagen(urlImagen);
		t.setInfoAdicional(infoAdicional);
		t.setCodigoContrata(codigoContrata);
		t.setContrataNombre(contrataNombre);
		t.setCodigoObra(codigoObra);
		t.setDescripcionObra(descripcionObra);
		t.setFechaFichaje(horaFichaje);
		t.setCifEmpresa(cifEmpresa);
		t.setNombreEmpresa(nombreEmpresa);

		// Matching ignores case, so 'no apto' maps to NO_APTO; an absent est gives an empty string
		// and, like any unknown value, leaves the state unset.
		switch (estado.toUpperCase()) {
			case "PENDIENTE":
				t.setEstado(Trabajador.Estado.PENDIENTE);
				break;
			case "APTO":
				t.setEstado(Trabajador.Estado.APTO);
				break;
			case "NO APTO":
				t.setEstado(Trabajador.Estado.NO_APTO);
				break;
			default: break;
		}

		return t;
	}

	private String getOptString (JsonObject infoTrabajador, String propiedad) {
		// A missing property yields an empty string; a present JSON null is not treated as
		// missing, because getAsString on it throws.
		return infoTrabajador.has(propiedad) ? infoTrabajador.get(propiedad).getAsString() : "";
	}

	public void setWindow(MainWindow mw)
	{
		this.mw = mw;		
	}


	public static void launch() throws Exception
	{	
		scanService = ScanService.getInstance();
		//Hook
		log.info("Iniciando servicio de escáner...");
		// The hook reads the scanner at JVM shutdown, so it releases whichever device is current
		// then; each call to launch registers one more hook.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			log.info("Terminando el servicio de escáner...");
			if (scanService.getScanner() != null) {
				try {
					scanService.getScanner().release();
					scanService.getScanner().close();
					log.info("Escáner liberado");
				} catch (JposException e1) {
					log.warning("Error al cerrar el escáner: " + e1.getMessage());
					e1.printStackTrace();
				}
			}
		}));

		// Listeners are attached only when a new Scanner is made, which also happens after a
		// failed launch has reset the scanner to null.
		if (scanService.getScanner() == null) {
			scanService.setScanner(new Scanner());
			scanService.getScanner().addErrorListener(scanService);
			scanService.getScanner().addDataListener(scanService);
			scanService.getScanner().addStatusUpdateListener(scanService);
		}
		try {
			log.info("Intentando obtener el escáner...");
			// Opens the device by the logical name MotorolaAllScanners and claims it for exclusive
			// use, waiting up to 1000 ms, before enabling the device and its data events.
			scanService.getScanner().open("MotorolaAllScanners");
			scanService.getScanner().claim(1000);
			scanService.getScanner().setDeviceEnabled(true);
			scanService.getScanner().setDataEventEnabled(true);
			String serialNumber = detectSerialNumber(scanService.getScanner());
			// A device that opens but reports no usable serial number counts as a failed launch.
			if (serialNumber == null)
				throw new JposException(-1, "Serial number not found for device");
			log.info("El serial number es: " + serialNumber);
			scanService.setSerialNumber(serialNumber);
		} catch (JposException e) {
			// Only the code and message are kept; the original stack trace is lost.
			// No scanner is left behind, so the window marks the reader as unavailable.
			scanService.setScanner(null);
			throw new JposException(e.getErrorCode(), e.getMessage());
		}
	}


	/**
	 * Queries the attached scanners through a vendor direct I/O call with opCode 1; the call
	 * returning a non-zero status or no scanners gives null, and otherwise the serial number is
	 * taken from its XML.
	 */
	private static String detectSerialNumber(Scanner scanner) throws Exception {

		DirectIODeviceData deviceParams = new DirectIODeviceData();
		int opCode = 1;
		scanner.directIO(opCode, null, deviceParams);

		if (deviceParams.status != 0L) {
			System.err.println("Error connecting to device");
			return  null;
		}
		if (deviceParams.scannerCount <= 0) {
			System.err.println("No scanner found attatched");
			return  null;
		}

		log.info("Outxml : " + deviceParams.outXml);

		return extractSerialnumberFromXML(deviceParams.outXml);
	}

	private static String extractSerialnumberFromXML(String xml) {

		try {
			Document doc = loadXMLFromString(xml);
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression expr;

			expr = xpath.compile("//scanners/scanner/serialnumber/text()");
			Object result = expr.evaluate(doc, XPathConstants.NODESET);

			NodeList nodes = (NodeList) result;
			// Exactly one match is required, so none or several give null; for example,
			// <scanners><scanner><serialnumber> ABC1 </serialnumber></scanner></scanners> yields
			// ABC1 after trimming.
			if (nodes.getLength() != 1) {
				return null;
			}
			return nodes.item(0).getNodeValue().trim();

		} catch(Exception e) {
			log.severe("Error parsing serial number on xml : " + e.getMessage());
		}
		return null;
	}

	private static Document loadXMLFromString(String xml) throws Exception {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Sin DOCTYPE ni entidades externas
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		// Input containing a DOCTYPE makes parse throw, and extractSerialnumberFromXML turns that
		// into null.
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		InputSource is = new InputSource(new StringReader(xml));
		return builder.parse(is);
	}

	private void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getSerialNumber() {
		return serialNumber;
	}
}
