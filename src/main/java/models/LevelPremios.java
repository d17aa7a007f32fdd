/*
 * Only stores values, through plain getters and setters. activoPremio and bloqueadoPremio are set
 * independently, and nothing here keeps the two flags consistent with each other.
 */
package models;

/**
 * Plain data holder for a prize level of the current contest.
 */
public class LevelPremios {

    private boolean activoPremio;
    private boolean bloqueadoPremio;
    private String descPremio;
    private String nivelPremio;
    /**
     * 0-based position of the level in the contest's list.
     */
    private int ordenPremio;
    private int participanPremio;
    private int idNivelPremio;
    private int idConcursoPremio;

    public boolean isActivoPremio() {
        return activoPremio;
    }

    public void setActivoPremio(boolean activoPremio) {
        this.activoPremio = activoPremio;
    }

    public boolean isBloqueadoPremio() {
        return bloqueadoPremio;
    }

    public void setBloqueadoPremio(boolean bloqueadoPremio) {
        this.bloqueadoPremio = bloqueadoPremio;
    }

    public void setDescPremio(String descPremio) {
        this.descPremio = descPremio;
    }

    public String getNivelPremio() {
        return nivelPremio;
    }

    public void setNivelPremio(String nivelPremio) {
        this.nivelPremio = nivelPremio;
    }

    /**
     * Because the order is 0-based, the first level returns 0 and the fifth returns 4; add 1 to
     * show a one-based level number.
     */
    public int getOrdenPremio() {
        return ordenPremio;
    }

    public void setOrdenPremio(int ordenPremio) {
        this.ordenPremio = ordenPremio;
    }

    public int getParticipanPremio() {
        return participanPremio;
    }

    public void setParticipanPremio(int participanPremio) {
        this.participanPremio = participanPremio;
    }

    public int getIdNivelPremio() {
        return idNivelPremio;
    }

    public void setIdNivelPremio(int idNivelPremio) {
        this.idNivelPremio = idNivelPremio;
    }

    public void setIdConcursoPremio(int idConcursoPremio) {
        this.idConcursoPremio = idConcursoPremio;
    }
}
