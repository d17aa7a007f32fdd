/*
 * Fields for both uses live in one class with plain getters and setters. Any field a caller
 * doesn't set keeps null or 0, so code reading one use can't assume the other use's fields are
 * filled.
 */
package models;

import java.util.ArrayList;

/**
 * Plain data holder for a contest in the user's participation history, or a friend's row in
 * the ranking.
 */
public class HistParticipa {

    private int bolTotal;
    private int idConcurso;
    private int falloHist;
    private int intentoHist;
    private String fechaIni;
    private String fechaFin;
    private String nombreConcurso;
    /**
     * Tickets won in the contest; null when the server sent none.
     */
    private ArrayList<BoletoHistorial> itemBolHist;
    private String nombreUsuario;
    private String idFacebook;

    public int getBolTotal() {
        return bolTotal;
    }

    public void setBolTotal(int bolTotal) {
        this.bolTotal = bolTotal;
    }

    public void setIdConcurso(int idConcurso) {
        this.idConcurso = idConcurso;
    }

    public void setFalloHist(int falloHist) {
        this.falloHist = falloHist;
    }

    public int getIntentoHist() {
        return intentoHist;
    }

    public void setIntentoHist(int intentoHist) {
        this.intentoHist = intentoHist;
    }

    public void setFechaIni(String fechaIni) {
        this.fechaIni = fechaIni;
    }

    public void setFechaFin(String fechaFin) {
        this.fechaFin = fechaFin;
    }

    public String getNombreConcurso() {
        return nombreConcurso;
    }

    public void setNombreConcurso(String nombreConcurso) {
        this.nombreConcurso = nombreConcurso;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show up in this
     * object. Check for null before iterating.
     */
    public ArrayList<BoletoHistorial> getItemBolHist() {
        return itemBolHist;
    }

    /**
     * Keeps the reference it is given, so later changes to that list are seen here.
     */
    public void setItemBolHist(ArrayList<BoletoHistorial> itemBolHist) {
        this.itemBolHist = itemBolHist;
    }

    public String getNombreUsuario() {
        return nombreUsuario;
    }

    public void setNombreUsuario(String nombreUsuario) {
        this.nombreUsuario = nombreUsuario;
    }

    public String getIdFacebook() {
        return idFacebook;
    }

    public void setIdFacebook(String idFacebook) {
        this.idFacebook = idFacebook;
    }
}
