/*
 * Builds and drives the main Swing window of an access-control terminal: a top bar to choose entry
 * or exit and to toggle offline mode, a panel with the scanned worker's photo and data, a coloured
 * status band, and a scrolling list of workers already registered. getInstance supplies the single
 * frame, whose private constructor lays out every panel with fixed coordinates. cargarVentana must
 * run afterwards to set the title and size and to attach the listeners that call resizeElements.
 * Scan results come in through setTrabajador and the status methods, and setTrabajador and
 * setEstadoLector queue their updates on the event dispatch thread. The entry/exit choice and the
 * offline flag live in static fields of Config, which the mouse listeners, setTrabajador and
 * addTrabajadorFichado all read or write.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.TextAttribute;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import model.Config;
import model.Trabajador;

import util.AppProperties;
import util.GestionOffline;

/**
 * The frame's content pane has no layout manager, so each child keeps the bounds set here until
 * resizeElements recomputes them from the frame size.
 */
public class MainWindowImpl extends JFrame implements MainWindow{
	private static final long serialVersionUID = 1132749672000139981L;
	private static final Logger log = Logger.getLogger(MainWindowImpl.class.getName());
	
	//SINGLETON
	private static MainWindowImpl mw = null;
	
	//CONSTANTES
	private static final int HORIZONTAL_GAP= 10;
	private static final int VERTICAL_GAP = 10;
	/**
	 * Shared colours for the buttons, the status band and the list rows; they are public, static
	 * and not final, so reassigning one changes every later use.
	 */
	public static Color grisClaro = new Color (246,243,243);
	public static Color grisOscuro = new Color (180,179,179);
	public static Color verde = new Color (0,206,89);
	public static Color rojo = new Color (247,77,62);
	public static Color azul = new Color (0,154,208);
	/**
	 * Formats the registration time shown both in the worker panel and in each list row: day
	 * first, then a 24-hour clock.
	 */
	public SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

	//ELEMENTOS JFRAME
	private JPanel btnEntrada = new JPanel();
	private JPanel btnSalida = new JPanel();
	private JPanel btnOffiline = new JPanel();
	/**
	 * Created in crearPanelInfoTrabajador rather than at declaration, so it is null until the
	 * constructor reaches that call; resizeElements needs it set.
	 */
	private JPanel panelInfoTrabajador;
	ImageIcon imageIcon = new ImageIcon(
			new ImageIcon("/img/default_profile.png").getImage()
					.getScaledInstance(250, 250, Image.SCALE_DEFAULT));
	/**
	 * Loaded from the classpath; it is the starting photo and also the fallback when a worker's
	 * image URL is malformed or when the data is cleared.
	 */
	private final ImageIcon defaultProfile = new ImageIcon(MainWindowImpl.class.getResource("/img/default_profile.png"));
	private final JLabel nombre = new JLabel("-");
	private final JLabel dni = new JLabel("-");
	/**
	 * Main status text: wait, setEstadoLector, setLectorNoDisponible, setTrabajador and cleanData
	 * each rewrite its text and colour, and some of them also change its font size.
	 */
	private final JLabel lblEstado = new JLabel("En espera a que escanee un código");
	private final JLabel foto = new JLabel(defaultProfile);
	private final JLabel contrata = new JLabel("-");
	private final JLabel fecha = new JLabel("-");
	private final JTextArea informacionAdicional = new JTextArea();
	/**
	 * Nested inside lblEstado rather than in a panel; stopWait clears its text.
	 */
	private final JLabel lector = new JLabel("");
	private final JPanel panelBarraSuperior = new JPanel();
	private final JPanel panelTrabajadoresFichados = new JPanel();
	private final JPanel panelEstado = new JPanel();
	private final JLabel lblInformacionAdicional = new JLabel("INFORMACIÓN ADICIONAL:");
	private final JPanel listTrabajadoresFichados = new JPanel();
	/**
	 * Indeterminate bar in the top bar, hidden until wait shows it and stopWait hides it again.
	 */
	private final JProgressBar progreso = new JProgressBar(0, 100);
	
	//ASISTENTES
	JScrollPane jScrollPaneInformacionAdicional;
	/**
	 * Both scroll panes are created inside the constructor's panel methods, and resizeElements
	 * resizes them.
	 */
	JScrollPane jScrollPaneListaTrabajadoresFichados;
	/**
	 * Holds every worker added to the list, so resizeElements can rebuild the rows at a new width.
	 */
	private ArrayList<Trabajador> fichados = new ArrayList<Trabajador>();
	/**
	 * True only while resizeElements re-adds stored workers, so addTrabajadorFichado skips storing
	 * them a second time.
	 */
	private boolean redimension = false;
	private AppProperties appProperties = new AppProperties();
	
	//METODOS JFRAME
	private MainWindowImpl(){
		// Without a layout manager, the panel methods below place components with fixed bounds
		// that suit the 550 by 600 frame initUI sets later.
		getContentPane().setLayout(null);
		crearPanelSuperior();	
		crearPanelInfoTrabajador();
		crearPanelEstado();
		crearPanelListaTrabajadores();
	}
	
	/**
	 * Retornamos la instancia de MainWindowImpl
	 * 
	 * @return MainWindow
	 */
	public static MainWindowImpl getInstance() {
		// Created lazily on the first call, and every later call returns the same frame; the
		// window gets its size and listeners only once cargarVentana has run.
		if (mw == null) {
			log.info("Creando ventana por primera vez");
			mw = new MainWindowImpl();
		}
		return mw;
	}

	/**
	 * Cargamos los ajustes en la ventana
	 * 
	 * @param idDispositivo
	 */
	public void cargarVentana(String idDispositivo) {
		initUI(idDispositivo);
	}
	
	/**
	 * Configuramos la ventana y sus listeners de redimensión
	 * 
	 */
	private void initUI(String idDispositivo) {
		// AÑADIMOS LA INFORMACION DEL PANEL
		setTitle("Obralia - Control de accesos - ID : " + idDispositivo  +" - Ver. "+ appProperties.GetAppVersion());
		// The initial size also becomes the minimum, so the user can enlarge the window but not
		// shrink it below 550 by 600.
		setSize(550, 600);
		setMinimumSize(getSize());
		setIconImage(new ImageIcon(MainWindowImpl.class.getResource("/img/logo_obralia_peque.png")).getImage());
		// Passing null centres the frame on the screen.
		setLocationRelativeTo(null);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		// PONEMOS UN EVENT LISTENER PARA CUANDO SE MUEVA EL TAMAÑO Y ASI REESCALAR
		addComponentListener(new ComponentListener(){
		    @Override
		    public void componentResized(ComponentEvent e) {
		    	// Every resize event, including each step of a drag, recomputes the bounds and
		    	// rebuilds all the list rows.
		    	resizeElements();
		    }

			@Override
			public void componentHidden(ComponentEvent arg0) {}
			@Override
			public void componentMoved(ComponentEvent arg0) {}
			@Override
			public void componentShown(ComponentEvent arg0) {}
		});
		
		//AL MAXIMIZAR O RESTAURAR LA VENTANA LA VOLVEMOS A REESCALAR
		WindowAdapter listener = new WindowAdapter() {
		    @Override
		    public void windowStateChanged(WindowEvent evt) {
		        int oldState = evt.getOldState();
		        int newState = evt.getNewState();
		        // Only a change into or out of the maximized state triggers a resize, and both
		        // directions do the same work; other state changes, such as iconifying, do nothing
		        // here.
		        if ((oldState & MAXIMIZED_BOTH) == 0 && (newState & MAXIMIZED_BOTH) != 0) {
		        	resizeElements();
		        } else if ((oldState & MAXIMIZED_BOTH) != 0 && (newState & MAXIMIZED_BOTH) == 0) {
		        	resizeElements();
		        }
		    }
		};
		
		//INSERTAMOS EL EVENTO DE CAMBIO DE ESTADO
		addWindowStateListener(listener);
	}

	/**
	 * Debido a que la redimensión no pasa por igual por cada campo, se le especifica elemento por elemento como
	 * debe de redimensionarse, algunos campos lógicamente son dinamicos y su redimensión se hace con un largo fijo.
	 */
	public void resizeElements(){
		//OBTENEMOS TAMAÑOS DEL FRAME
		int wPanel = getWidth();
		int hPanel = getHeight();
		
		//DELIMITAMOS EL PANEL SUPERIOR QUE CONTIENE LA BARRA DE MENU/SALIDA/OFFLINE TAMAÑO ACTUAL
		panelBarraSuperior.setSize(wPanel-17,panelBarraSuperior.getHeight());
		
		//DELIMITAMOS EL TAMAÑO DEL PANEL EN EL QUE HEMOS CARGADO LUEGO LOS DATOS DEL TRABAJADOR 
		panelInfoTrabajador.setSize(wPanel - 225, panelInfoTrabajador.getHeight());
		
		//MODIFICAMOS LA BANDA DE ESTADO DINAMICO
		panelEstado.setSize(wPanel - 35, panelEstado.getHeight());
		
		//MODIFIACMOS LOS TAMAÑOS DEL PANEL QUE CONTIENE LOS TRABAJADORES FICHADOS
		panelTrabajadoresFichados.setSize(wPanel - 35, hPanel - 390);
		
		
		//PROGRESO ES MODIFICABLE DEPENDIENDO DEL TAMAÑO DEL PANEL
		progreso.setSize(wPanel - 200, progreso.getHeight());	
		//MODIFICACIONES DINAMICAS SIN DEJAR DE CONTROLAR EL TAMAÑO EN FUNCION DE LA VENTANA DEL PANEL DATOS TRABAJADOR
		nombre.setSize(wPanel - 225, nombre.getHeight());
		// The name and company labels follow the worker panel's width so long text is cut at its
		// edge; at 550 they are 325 wide.
		contrata.setSize(wPanel - 225, contrata.getHeight());
		informacionAdicional.setSize(wPanel - 240, informacionAdicional.getHeight());
		// At 550 the extra-information scroll pane is 320 wide, a little narrower than the panel
		// holding it.
		jScrollPaneInformacionAdicional.setSize(wPanel - 230, jScrollPaneInformacionAdicional.getHeight());
		// The inner list and its scroll pane grow in both directions; at 550 by 600 the scroll
		// pane is 505 by 190.
		listTrabajadoresFichados.setSize(wPanel - 65, hPanel - 410);
		// The offline button that follows keeps a fixed distance from the right edge: at width 550
		// its x is 410, the same as the 400 plus HORIZONTAL_GAP set in crearPanelSuperior.
		jScrollPaneListaTrabajadoresFichados.setSize(wPanel - 45, hPanel - 410);
		
		//REDIMENSIONAMOS OFFLINE
		btnOffiline.setBounds(wPanel - 140, 0, 125, 35);
		
		//REDIMENSIONAMOS LOS TRABAJADORES FICHADOS
		cleanPanelFichajes();
		// Old rows are removed first, then every stored worker is re-added at the new width;
		// redimension stays true during the loop so addTrabajadorFichado does not append them to
		// fichados again.
		redimension=true;
		for(Trabajador t : fichados){
			addTrabajadorFichado(t);
		}
		// Reset afterwards so that workers added by later scans are stored.
		redimension=false;
	}
	
	/**
	 * CREACIÓN DE LA BARRA DE ENTRADA-SALIDA
	 * 
	 */
	private void crearPanelSuperior(){
		Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
        attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
        attributes.put(TextAttribute.SIZE, 14);
		
        ImageIcon iEntrada = new ImageIcon(MainWindowImpl.class.getResource("/img/iconEntradaW.png"));
		
		//PANEL BOTONES ENTRADA / SALIDA
		panelBarraSuperior.setBackground(Color.WHITE);
		// Fixed at 544 wide until the first resize.
		panelBarraSuperior.setBounds(0, 0, 544, 35);
		getContentPane().add(panelBarraSuperior);
		panelBarraSuperior.setLayout(null);
		
		// The entry and exit buttons are coloured panels that each hold an icon label; they sit
		// side by side at x 0 and 120, each 120 wide, with entry starting green and exit grey.
		btnEntrada.setBounds(0,0, 120,35);
		panelBarraSuperior.add(btnEntrada);
		btnEntrada.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnEntrada.setForeground(Color.WHITE);
		btnEntrada.setBackground(verde);
		
		JLabel lEntrada = new JLabel("ENTRADA",iEntrada, JLabel.LEFT);
		lEntrada.setForeground(Color.white);
		lEntrada.setIconTextGap(10);
		lEntrada.setFont(new Font("Dialog", Font.BOLD, 12));
		btnEntrada.add(lEntrada);
		
		btnSalida.setBounds(120,0, 120,35);
		panelBarraSuperior.add(btnSalida);
		btnSalida.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnSalida.setForeground(Color.WHITE);
		btnSalida.setBackground(grisOscuro);

		JLabel lSalida = new JLabel("SALIDA",new ImageIcon(MainWindowImpl.class.getResource("/img/iconSalidaW.png")), JLabel.LEFT);
		lSalida.setForeground(Color.white);
		lSalida.setIconTextGap(10);
		lSalida.setFont(new Font("Dialog", Font.BOLD, 12));
		btnSalida.add(lSalida);
		
		// The progress bar fills the gap from x 240 to 410 between the exit button and the offline
		// button.
		progreso.setBounds(240, 0, 170,35);
		panelBarraSuperior.add(progreso);
		progreso.setIndeterminate(true);
		progreso.setVisible(false);
		
		// Starts at x 410, where the progress bar ends.
		btnOffiline.setBounds((400+HORIZONTAL_GAP), 0, 125, 35);
		panelBarraSuperior.add(btnOffiline);
		btnOffiline.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnOffiline.setForeground(Color.WHITE);
		btnOffiline.setBackground(grisOscuro);
		
		JLabel lOffiline = new JLabel("Modo off-line",new ImageIcon(MainWindowImpl.class.getResource("/img/iconOfflineW.png")), JLabel.LEFT);
		lOffiline.setForeground(Color.white);
		lOffiline.setIconTextGap(10);
		lOffiline.setFont(new Font("Dialog", Font.BOLD, 12));
		btnOffiline.add(lOffiline);
		
		//LISTENER DE LA BARRA SUPERIOR DEL PANEL
		btnSalida.addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent e) {
				// A click stores the type in Config and greys the other button; this button stays
				// red from the hover.
				setTipoFichaje("SALIDA");
				btnEntrada.setBackground(grisOscuro);
			}
			public void mouseEntered(MouseEvent e) {
				btnSalida.setBackground(rojo);
			}
			public void mouseExited(MouseEvent e) {
				// Leaving resets this button to grey only when the stored type contains ENTRADA,
				// so a selected exit button keeps its red.
				if(Config.entradaSalida.contains("ENTRADA")){
					btnSalida.setBackground(grisOscuro);
				}
			}
			public void mousePressed(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {}
		});
		
		btnEntrada.addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent e) {
				// Mirror of the exit listener: a click stores ENTRADA and greys exit.
				setTipoFichaje("ENTRADA");
				btnSalida.setBackground(grisOscuro);
			}

			public void mouseEntered(MouseEvent e) {
				btnEntrada.setBackground(verde);
			}
			public void mouseExited(MouseEvent e) {
				// Leaving greys the entry button only while the stored type contains SALIDA, so a
				// selected entry button stays green.
				if(Config.entradaSalida.contains("SALIDA")){
					btnEntrada.setBackground(grisOscuro);
				}
			}
			public void mousePressed(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {}
		});
		
		btnOffiline.addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent e) {
				// The colour is chosen from the flag's old value before the flip: a click that
				// turns offline mode on paints the button blue, and one that turns it off paints
				// it grey.
				if(Config.modoOffline){
					btnOffiline.setBackground(grisOscuro);
				}else{
					btnOffiline.setBackground(azul);
				}
				Config.modoOffline=!Config.modoOffline;
			}
			public void mouseEntered(MouseEvent e) {
				btnOffiline.setBackground(azul);
			}
			public void mouseExited(MouseEvent e) {
				// Leaving keeps the blue only while offline mode is on.
				if(!Config.modoOffline){
					btnOffiline.setBackground(grisOscuro);
				}
			}
			public void mousePressed(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {}
		});
	}

	/**
	 * Este panel gestiona todo lo referente a la información del trabajador escaneado
	 * 
	 */
	private void crearPanelInfoTrabajador(){
		
		//PONEMOS UNA IMAGEN POR DEFECTO A LA IZQUIERDA DE LA INFORMACION
		foto.setLocation(HORIZONTAL_GAP,46);
		// The photo occupies the 190 by 190 area at the left of the window, below the 35-pixel top
		// bar.
		getContentPane().add(foto);
		foto.setSize(190,190);
				
		//METEMOS UN PANEL EL LOS EL LA INFORMACION DEL USUARIO
		panelInfoTrabajador = new JPanel();
		panelInfoTrabajador.setBackground(Color.WHITE);
		// The x position is HORIZONTAL_GAP*20, which is 200, just right of the photo that spans x
		// 10 to 200.
		panelInfoTrabajador.setBounds(HORIZONTAL_GAP*20, 46, 324, 190);
		panelInfoTrabajador.setLayout(null);

		//PONEMOS UN TITULO PARA LA INFORMACION DEL TRABAJADOR
		JLabel lblInformacionTrabajador = new JLabel("INFORMACIÓN TRABAJADOR:");
		lblInformacionTrabajador.setLocation(5,5);
		lblInformacionTrabajador.setSize(314,25);
		lblInformacionTrabajador.setBorder(BorderFactory.createEmptyBorder(0, 2, 10, 2));
		lblInformacionTrabajador.setForeground(grisOscuro);
		lblInformacionTrabajador.setFont(new Font("Tahoma", lblInformacionTrabajador.getFont().getStyle(), 14));
		panelInfoTrabajador.add(lblInformacionTrabajador);
		
		//PONEMOS EL NOMBRE DENTRO DE ESTE MISMO JPANEL
		nombre.setIcon(new ImageIcon(MainWindowImpl.class.getResource("/img/user.png")));
		// The name sits under the title, and the company label goes below it at y 56.
		nombre.setBounds(5,25, 329, 35);
		nombre.setBorder(BorderFactory.createEmptyBorder(2, 2, 10, 2));
		nombre.setFont(new Font(nombre.getFont().getName(),Font.BOLD,16));
		
		//PONEMOS EL DNI DENTRO DE ESTE JPANEL
		dni.setIcon(new ImageIcon(MainWindowImpl.class.getResource("/img/card.png")));
		dni.setHorizontalAlignment(SwingConstants.RIGHT);
		// The DNI shares row y 82 with the date label and is aligned to the right, at x 210.
		dni.setLocation(HORIZONTAL_GAP*21,82);
		dni.setSize(114,30);
		dni.setBorder(BorderFactory.createEmptyBorder(2, 2, 10, 2));
		dni.setFont(new Font("Tahoma", dni.getFont().getStyle(), 13));
		
		//CARGAMOS EL NOMBRE DE LA CONTRATA
		contrata.setIcon(new ImageIcon(MainWindowImpl.class.getResource("/img/company.png")));
		contrata.setLocation(5,56);
		contrata.setSize(329,25);
		contrata.setBorder(BorderFactory.createEmptyBorder(2, 2, 10, 2));
		contrata.setFont(new Font("Tahoma", contrata.getFont().getStyle(), 14));
		
		//CARGAMOS LAS FECHAS
		fecha.setIcon(new ImageIcon(MainWindowImpl.class.getResource("/img/date.png")));
		fecha.setLocation(5,82);
		fecha.setSize(227,30);
		fecha.setBorder(BorderFactory.createEmptyBorder(2, 2, 10, 2));
		fecha.setFont(new Font(nombre.getFont().getName(),Font.PLAIN,12));
		
		//AÑADIMOS LAS INFORMAICON DEL TRABAJADOR
		panelInfoTrabajador.add(nombre);
		panelInfoTrabajador.add(dni);
		panelInfoTrabajador.add(contrata);
		panelInfoTrabajador.add(fecha);
		
		getContentPane().add(panelInfoTrabajador);
		
		//INFORMACION ADICIONAL DE LA FICHA DEL TRABAJADOR
		informacionAdicional.setBackground(Color.WHITE);
		// Word wrapping together with line wrapping breaks long text at word boundaries instead of
		// scrolling sideways.
		informacionAdicional.setWrapStyleWord(true); 
		informacionAdicional.setFont(new Font("Tahoma", Font.PLAIN, 12));
		informacionAdicional.setLineWrap(true);
		informacionAdicional.setText("-");
		informacionAdicional.setEditable(false);
		informacionAdicional.setBounds(5,128,329,60);
		informacionAdicional.setEditable(false);
		// The scroll pane, not the text area, is what goes into the panel: 319 by 57, with
		// horizontal scrolling disabled, so overflowing text scrolls only vertically.
		jScrollPaneInformacionAdicional = new JScrollPane(informacionAdicional);
		jScrollPaneInformacionAdicional.setLocation(5,133);
		jScrollPaneInformacionAdicional.setSize(319,60-3);
		jScrollPaneInformacionAdicional.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jScrollPaneInformacionAdicional.setMinimumSize(new Dimension(jScrollPaneInformacionAdicional.getMinimumSize().width, 100));
		jScrollPaneInformacionAdicional.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		panelInfoTrabajador.add(jScrollPaneInformacionAdicional);

		//TITULO Y SCROLL INFORMACION ADICIONAL
		lblInformacionAdicional.setVerticalAlignment(SwingConstants.TOP);
		// A new Color instance with the same RGB value as grisOscuro.
		lblInformacionAdicional.setForeground(new Color(grisOscuro.getRGB()));
		lblInformacionAdicional.setBorder(BorderFactory.createEmptyBorder(0, 2, 10, 2));
		lblInformacionAdicional.setBounds(5,115,314,20);
		panelInfoTrabajador.add(lblInformacionAdicional);
	}
	
	/**
	 * PANEL QUE GESTISA LA LISTA DE TRABAJADORES QUE YA SE HAN VALIDADO DURANTE LA JORNADA
	 * 
	 */
	private void crearPanelListaTrabajadores(){
		//PANEL PRINCIPAL
		//AÑADIMOS EL PANEL QUE CONTIENE TODA LA INFORMACION
		panelTrabajadoresFichados.setBackground(Color.WHITE);
		// The list panel starts at y 339, below the status band, which ends at 247 plus 81, that
		// is 328.
		panelTrabajadoresFichados.setBounds(HORIZONTAL_GAP, 339, 514, 211);
		getContentPane().add(panelTrabajadoresFichados);
		panelTrabajadoresFichados.setLayout(null);

		JLabel lblTrabajadoresFichados = new JLabel("TRABAJADORES FICHADOS:");
		lblTrabajadoresFichados.setBounds(5, 5, 366, 25);
		panelTrabajadoresFichados.add(lblTrabajadoresFichados);
		lblTrabajadoresFichados.setBorder(BorderFactory.createEmptyBorder(0, 2, 10, 2));
		lblTrabajadoresFichados.setForeground(grisOscuro);
		lblTrabajadoresFichados.setFont(new Font("Tahoma", lblTrabajadoresFichados.getFont().getStyle(), 14));
		lblTrabajadoresFichados.setVerticalAlignment(SwingConstants.TOP);

		//LA LISTA
		listTrabajadoresFichados.setBackground(Color.WHITE);
		listTrabajadoresFichados.setBounds(HORIZONTAL_GAP, 25, 505, 188);
		jScrollPaneListaTrabajadoresFichados = new JScrollPane(listTrabajadoresFichados);

		// A vertical BoxLayout stacks the rows from addTrabajadorFichado from top to bottom; each
		// row's fixed maximum size keeps it from stretching to fill the height.
		listTrabajadoresFichados.setLayout(new BoxLayout(listTrabajadoresFichados, BoxLayout.Y_AXIS));

		// This places the scroll pane at (5, 28), just under the list title.
		jScrollPaneListaTrabajadoresFichados.setLocation(HORIZONTAL_GAP/2, VERTICAL_GAP*(3)-2);
		jScrollPaneListaTrabajadoresFichados.setSize(519,183);
		jScrollPaneListaTrabajadoresFichados.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jScrollPaneListaTrabajadoresFichados.setMinimumSize(new Dimension(jScrollPaneListaTrabajadoresFichados.getMinimumSize().width, 100));
		jScrollPaneListaTrabajadoresFichados.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		panelTrabajadoresFichados.add(jScrollPaneListaTrabajadoresFichados);
	}
	
	/**
	 * El panel que indíca el estado de la app, estado Wait,error,dato
	 * 
	 */
	private void crearPanelEstado(){
		//AÑADIMOS EL PANEL DE ESTADO
		panelEstado.setBackground(Color.WHITE);
		panelEstado.setBounds(HORIZONTAL_GAP, 247,514, 81);
		// With BorderLayout, the label added without a constraint fills the centre, so the text
		// stays centred as resizeElements widens the band.
		panelEstado.setLayout(new BorderLayout(0, 0));
		
		//AÑADIMOS EL TEXTO QUE INFORMA AL USUARIO DEL CONTROL
		lblEstado.setForeground(azul);
		lblEstado.setHorizontalAlignment(SwingConstants.CENTER);
		lblEstado.setFont(new Font("Tahoma", Font.PLAIN, 22));
		panelEstado.add(lblEstado);
		
		//AÑADIMOS EL LECTOR
		lblEstado.add(lector);
		
		//AÑADIMOS EL PANEL DE ESTADO AL CORE
		getContentPane().add(panelEstado);
	}

	/**
	 * seteamos las características del estado de la barra de acción 
	 * 
	 */
	@Override
	public void wait(String msg) {
		//MOSTRAMOS EL PROGRESO
		progreso.setVisible(true);
		
		try {
			// The text is encoded with the platform's default charset and decoded as UTF-8, so it
			// matches msg when the default is UTF-8; that String constructor declares the checked
			// exception caught below.
			lblEstado.setText(new String(msg.getBytes(), "UTF-8"));
			panelEstado.setBackground(Color.WHITE);
			lblEstado.setFont(new Font(lblEstado.getFont().getName(),Font.PLAIN,22));
			lblEstado.setForeground(azul);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void stopWait() {
		// This hides the bar, clears the reader label and restores the white band, but it leaves
		// lblEstado's text and colour as they were.
		progreso.setVisible(false);
		lector.setText("");
		panelEstado.setBackground(Color.WHITE);
	}

	@Override
	public void setLectorNoDisponible() {
		// Unlike setEstadoLector, this changes the components directly on the calling thread.
		panelEstado.setBackground(rojo);
		lblEstado.setForeground(Color.WHITE);
		lblEstado.setText("Lector no disponible");
		lblEstado.setToolTipText("Compruebe que el lector se encuentra conectado al ordenador");
	}
	
	@Override
	public void setEstadoLector(String s) {
		// The update is queued on the event dispatch thread; it shows s as white 16-point text on
		// the red band.
		EventQueue.invokeLater(() -> {
			panelEstado.setBackground(rojo);
			lblEstado.setFont(new Font(lblEstado.getFont().getName(),Font.PLAIN,16));
			lblEstado.setForeground(Color.WHITE);
			lblEstado.setText(s);
		});
	}

	/**
	 * 
	 * Cargamos los datos de un trabajador
	 * 
	 */
	@Override
	public void setTrabajador(Trabajador t) {
		// The whole update runs later on the event dispatch thread, and the catch below handles
		// any failure inside it.
		EventQueue.invokeLater(() -> {
			try{
				//MOSTRAMOS LA FOTO, LA FECHA DEL FICHAJE Y LA INFORMACION ADICIONAL
				if(!Config.modoOffline){
					try {
						// Only a malformed URL falls back to the default photo; a well-formed URL
						// is handed to ImageIcon, which loads the image it names.
						foto.setIcon(new ImageIcon(new URL(t.getUrlImagen())));
					} catch (MalformedURLException e1) {
						foto.setIcon(defaultProfile);
					}
					// The prefix follows the stored type by substring: a type of ENTRADA gives
					// "Entrada: " followed by the formatted time, and a type containing neither
					// word gives "Fecha: ".
					if(Config.entradaSalida.contains("ENTRADA")){
						fecha.setText("Entrada: " + sdf.format(t.getFecha_fichaje()));
					}else if(Config.entradaSalida.contains("SALIDA")){
						fecha.setText("Salida: " + sdf.format(t.getFecha_fichaje()));
					}else{
						fecha.setText("Fecha: " + sdf.format(t.getFecha_fichaje()));
					}
					// An empty string shows as a dash; the name, DNI and company below get the
					// same treatment.
					if("".equals(t.getInfoAdicional())){
						informacionAdicional.setText("-");
					}else{
						informacionAdicional.setText(new String(t.getInfoAdicional().getBytes(), "UTF-8"));
					}
				}
				//NOS ASEGURAMOS DE TODOS LOS DATOS DEL TRABAJADOR
				if("".equals(t.getNombreYApellidos())){
					nombre.setText("-");
				}else{
					nombre.setText(new String(t.getNombreYApellidos().getBytes(), "UTF-8"));	
				}
				if("".equals(t.getDni())){
					dni.setText("-");
				}else{
					dni.setText(t.getDni());
				}
				// The status text and both colours come from the worker's estado, so the band
				// matches the list row added below.
				lblEstado.setText(new String(t.getEstado().toString().getBytes(), "UTF-8"));
				lblEstado.setForeground(t.getEstado().getTextColor());
				panelEstado.setBackground(t.getEstado().getBackgroundColor());
				if("".equals(t.getContrataNombre())){
					contrata.setText("-");
				}else{
					contrata.setText(new String(t.getContrataNombre().getBytes(), "UTF-8"));
				}
				
				//AÑADIMOS EL TRABAJADOR A LA LISTA DE FICHADOS
				if("No apto".equals(t.getEstado().toString()) || "Apto".equals(t.getEstado().toString()) || "Pendiente".equals(t.getEstado().toString())){
					addTrabajadorFichado(t);
				}
			}catch(Exception ex){
				cleanData();
				panelEstado.setBackground(rojo);
				lblEstado.setForeground(Color.WHITE);
				lblEstado.setFont(new Font(lblEstado.getFont().getName(),Font.PLAIN,16));
				if(!Config.modoOffline){
					lblEstado.setText("Se ha producido un error identificando al trabajador.");
				}else{
					lblEstado.setText("El estado de este trabajador no está guardado en local");
				}
			}
		});
		
	}
	
	/**
	 * Limpiamos los datos
	 * 
	 */
	@Override
	public void cleanData(){
		// Restores the idle state of the worker panel and status band; the registered list and
		// fichados are left as they are.
		foto.setIcon(defaultProfile);
		nombre.setText("-");
		dni.setText("-");
		lblEstado.setText("En espera a que escanee un código");
		lblEstado.setForeground(azul);
		lblEstado.setFont(new Font(lblEstado.getFont().getName(),Font.PLAIN,22));
		panelEstado.setBackground(Color.WHITE);
		contrata.setText("-");
		fecha.setText("-");
		informacionAdicional.setText("-");
	}
	
	/**
	 * Obtenemos el tipo de fichaje
	 * 
	 */
	@Override
	public String getTipoFichaje() {
		// The value lives in static Config, so the hover logic and setTrabajador's date prefix see
		// the same value.
		return Config.entradaSalida;
	}
	
	@Override
	public void setTipoFichaje(String es) {
		// The value is stored as given, with no check; readers here test it with contains for
		// ENTRADA or SALIDA.
		Config.entradaSalida = es;
	}
	
	/**
	 * Agregamos un trabajador fichado a la lista_scroll
	 * 
	 * @param t
	 */
	private void addTrabajadorFichado(Trabajador t) {
		// Skipped during resizeElements, because there the worker is already in fichados.
		if(!redimension){
			fichados.add(t);
		}
		
		JPanel p = new JPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		// The row width follows the frame width: at 550 it is 480, which leaves the name label 254
		// pixels beside the 120-pixel date and the 70-pixel status block.
		p.setSize(new Dimension(getWidth()-70,30));
		p.setPreferredSize(new Dimension(getWidth()-70,30));
		p.setMaximumSize(new Dimension(getWidth()-70,30));
		p.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, Color.WHITE));
		p.setBackground(grisClaro);
		
		//ICONO DE ENTRADA O SALIDA
		JLabel lIcon;
		// Any value other than exactly ENTRADA, null included, gets the exit icon.
		if("ENTRADA".equals(t.getEntradaSalida())){
			lIcon = new JLabel(new ImageIcon(MainWindowImpl.class.getResource("/img/iconEntradaV.png")));
		}else{
			lIcon = new JLabel(new ImageIcon(MainWindowImpl.class.getResource("/img/iconSalidaR.png")));
		}
		lIcon.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 10));
		p.add(lIcon);
		
		//NOMBRE Y APELLIDOS DEL TRABAJADOR Y SU EMPRESA
		JLabel lNombre = new JLabel(t.getNombre() + " " + t.getApellidos() + " - " + t.getNombreEmpresa() + " (" + t.getCifEmpresa() + ")");
		lNombre.setAlignmentX(LEFT_ALIGNMENT);
		lNombre.setPreferredSize(new Dimension(p.getWidth()-226,30));
		p.add(lNombre);
		
		//BLOQUE DE LA FECHA DE FICHAJE DEL TRABAJADOR
		JLabel lFecha;
		// Rows for workers registered offline show "Modo Off-line" instead of a time.
		if(t.getFichadoOffline()){
			lFecha = new JLabel("Modo Off-line");
		}else{
			lFecha = new JLabel(sdf.format(t.getFecha_fichaje()));
		}
		lFecha.setAlignmentX(LEFT_ALIGNMENT);
		lFecha.setPreferredSize(new Dimension(120,30));
		p.add(lFecha);
		
		//BLOQUE DE ESTADO DE FICHAJE DEL TRABAJADOR
		JLabel lEstado = new JLabel(t.getEstado().toString());
		lEstado.setAlignmentX(CENTER_ALIGNMENT);
		lEstado.setForeground(Color.WHITE);
		lEstado.setHorizontalAlignment(SwingConstants.CENTER);
		JPanel pEstado = new JPanel(new BorderLayout());
		pEstado.setBackground(t.getEstado().getBackgroundColor());
		pEstado.setPreferredSize(new Dimension(70,28));
		pEstado.add(lEstado);
		p.add(pEstado);
		
		listTrabajadoresFichados.add(p);
		// Revalidating makes the BoxLayout place the new row, and repainting shows it straight
		// away.
		listTrabajadoresFichados.revalidate();
		listTrabajadoresFichados.repaint();
		
		// Outside offline mode, each call passes the worker to GestionOffline.guardarEnfichero,
		// including the calls made while resizeElements re-adds the rows.
		if(!Config.modoOffline){
			GestionOffline.guardarEnfichero(t);
		}
	}
	
	public void cleanPanelFichajes(){
		// The components are copied into an array first, so removing them in the loop does not
		// upset the iteration; the panel is not revalidated here.
		Component[] componentList = listTrabajadoresFichados.getComponents();    
		for(Component c : componentList){    
		    listTrabajadoresFichados.remove(c);
		}
	}
}
