/*
 * The two constructors fit the two uses. The empty one is for a notification, filled in afterwards
 * through setters. The two-argument one is for a share-menu entry and sets only nombreShare and
 * idIcoShare. The share fields have getters but no setters, so they can only be given at
 * construction.
 */
package models;

/**
 * Plain data holder for a notification of the user, also used for an entry of the share menu
 * (its name and icon).
 */
public class Notificacion {

    private String asuntoNoti;
    private String contenidoNoti;
    private String fechaNoti;
    /**
     * True while the notification is unread.
     */
    private boolean status;
    private int iconStatus;
    private int idNotificacion;
    private String nombreShare;
    private int idIcoShare;

    public Notificacion() {
    }

    /**
     * Leaves every notification field at null, false or 0.
     */
    public Notificacion(String nombreShare, int idIcoShare) {
        this.nombreShare = nombreShare;
        this.idIcoShare = idIcoShare;
    }

    public String getAsuntoNoti() {
        return asuntoNoti;
    }

    public void setAsuntoNoti(String asuntoNoti) {
        this.asuntoNoti = asuntoNoti;
    }

    public String getContenidoNoti() {
        return contenidoNoti;
    }

    public void setContenidoNoti(String contenidoNoti) {
        this.contenidoNoti = contenidoNoti;
    }

    public String getFechaNoti() {
        return fechaNoti;
    }

    public void setFechaNoti(String fechaNoti) {
        this.fechaNoti = fechaNoti;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getIconStatus() {
        return iconStatus;
    }

    public void setIconStatus(int iconStatus) {
        this.iconStatus = iconStatus;
    }

    public int getIdNotificacion() {
        return idNotificacion;
    }

    public void setIdNotificacion(int idNotificacion) {
        this.idNotificacion = idNotificacion;
    }

    public String getNombreShare() {
        return nombreShare;
    }

    public int getIdIcoShare() {
        return idIcoShare;
    }
}
