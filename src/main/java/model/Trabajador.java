/*
 * Holds one worker's fichaje result: identity, company and contract data, an Estado with its label
 * and color, the entry or exit text, the time and whether it was recorded offline. Every field
 * starts null, zero or false until a setter fills it.
 */
package model;

import java.awt.Color;
import java.util.Date;

import view.MainWindowImpl;

/**
 * The worker shown after a fichaje and stored in the local file for offline mode.
 */
public class Trabajador
{
    /**
     * Each state carries the label that toString returns and a background color read from
     * MainWindowImpl's static colors when the enum is first initialized; the text color is white
     * for all three.
     */
    public enum Estado
    {
        PENDIENTE("Pendiente", MainWindowImpl.azul),
        APTO("Apto", MainWindowImpl.verde),
        NO_APTO("No apto", MainWindowImpl.rojo);

        private final String texto;
        private final Color color;

        Estado(String texto, Color color)
        {
            this.texto = texto;
            this.color = color;
        }

        public Color getTextColor()
        {
            return Color.WHITE;
        }

        public Color getBackgroundColor()
        {
            return color;
        }

        @Override
        public String toString()
        {
            return texto;
        }
    }

    private String dni;
    private Estado estado;
    private String nombre;
    private String apellidos;
    private String nombreEmpresa;
    private String cifEmpresa;
    private String contrataNombre;
    private String codigoContrata;
    private int codigoObra;
    private String descripcionObra;
    private String urlImagen;
    private String infoAdicional;
    private String entradaSalida;
    private Date fechaFichaje;
    private boolean fichadoOffline = false;

    public String getNombreYApellidos()
    {
        // Trims so an empty part leaves no stray space: nombre "Ana" and apellidos "" give "Ana";
        // a null part is concatenated as the text "null".
        return (nombre + " " + apellidos).trim();
    }

    public String getDni() { return dni; }
    public void setDni(String dni) { this.dni = dni; }
    public Estado getEstado() { return estado; }
    public void setEstado(Estado estado) { this.estado = estado; }
    public String getNombre() { return nombre; }
    public void setNombre(String nombre) { this.nombre = nombre; }
    public String getApellidos() { return apellidos; }
    public void setApellidos(String apellidos) { this.apellidos = apellidos; }
    public String getNombreEmpresa() { return nombreEmpresa; }
    public void setNombreEmpresa(String nombreEmpresa) { this.nombreEmpresa = nombreEmpresa; }
    public String getCifEmpresa() { return cifEmpresa; }
    public void setCifEmpresa(String cifEmpresa) { this.cifEmpresa = cifEmpresa; }
    public String getContrataNombre() { return contrataNombre; }
    public void setContrataNombre(String contrataNombre) { this.contrataNombre = contrataNombre; }
    /**
     * codigoContrata, codigoObra and descripcionObra have setters only in this class.
     */
    public void setCodigoContrata(String codigoContrata) { this.codigoContrata = codigoContrata; }
    public void setCodigoObra(int codigoObra) { this.codigoObra = codigoObra; }
    public void setDescripcionObra(String descripcionObra) { this.descripcionObra = descripcionObra; }
    public String getUrlImagen() { return urlImagen; }
    public void setUrlImagen(String urlImagen) { this.urlImagen = urlImagen; }
    public String getInfoAdicional() { return infoAdicional; }
    public void setInfoAdicional(String infoAdicional) { this.infoAdicional = infoAdicional; }
    public String getEntradaSalida() { return entradaSalida; }
    public void setEntradaSalida(String entradaSalida) { this.entradaSalida = entradaSalida; }
    /**
     * The getter name differs from both the field and setFechaFichaje, so callers must use
     * getFecha_fichaje.
     */
    public Date getFecha_fichaje() { return fechaFichaje; }
    public void setFechaFichaje(Date fechaFichaje) { this.fechaFichaje = fechaFichaje; }
    public boolean getFichadoOffline() { return fichadoOffline; }
    public void setFichadoOffline(boolean fichadoOffline) { this.fichadoOffline = fichadoOffline; }
}
