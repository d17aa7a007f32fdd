/*
 * Mutable holder for one ranking entry: position, player name, score and profile URL, all set in
 * the constructor and changeable through setters.
 */
package com.briravel.fortunasaber;

public class DrawerItem {
	
	private int posicion;
	private String nombreJugador;
	private int puntuacion;
	private String urlProfile;
	
	/**
	 * The constructor takes the position first, even though the name is assigned first.
	 */
	public DrawerItem(int posicion, String nombreJugador, int puntuacion,String urlProfile){
		this.nombreJugador=nombreJugador;
		this.posicion=posicion;
		this.puntuacion=puntuacion;
		this.urlProfile=urlProfile;
	}

    public String getUrlProfile() {
        return urlProfile;
    }

    public void setUrlProfile(String urlProfile) {
        this.urlProfile = urlProfile;
    }

    public void setNombreJugador(String nombreJugador) {
        this.nombreJugador = nombreJugador;
    }

	public String getNombreJugador() {
		return nombreJugador;
	}
	
	public void setPosicion(int posicion){
		this.posicion=posicion;
	}
	
	public int getPosicion(){
		return this.posicion;
	}
	
	public void setPuntuacion(int puntuacion){
		this.puntuacion=puntuacion;
	}
	
	public int getPuntuacion(){
		return this.puntuacion;
	}
}
