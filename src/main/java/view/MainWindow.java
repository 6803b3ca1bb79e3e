/*
 * Contract for a main window view; all eight methods are abstract, with no default bodies.
 */
package view;

import model.Trabajador;

public interface MainWindow {
	void setLectorNoDisponible();
	void setEstadoLector(String estado);
	void setTrabajador(Trabajador trabajador);
	String getTipoFichaje();
	void setTipoFichaje(String tipoFichaje);
	/**
	 * Overloads, not overrides, Object's final wait methods, none of which takes a String.
	 */
	void wait(String mensaje);
	void stopWait();
	void cleanData();
}
