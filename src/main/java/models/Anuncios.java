/*
 * Only stores values: every field has a plain getter and setter with no checks, so the Strings
 * stay null and idAnuncio stays 0 until set. No constructor takes the interstitial group or the
 * banner group together, so callers set each field one by one.
 */
package models;

/**
 * Plain data holder for one ad entry: the round's interstitial plus one banner, and the sponsor.
 */
public class Anuncios {

    /**
     * Row id in the anuncios table; stays 0 for entries built from the server or the defaults.
     */
    private int idAnuncio;
    private String descInter;
    private String imgInter;
    private String tipoInter;
    private String descImgBanner;
    private String imgUrlB;
    private String tipoBanner;
    private String nomPatrocina;

    public int getIdAnuncio() {
        return idAnuncio;
    }

    public void setIdAnuncio(int idAnuncio) {
        this.idAnuncio = idAnuncio;
    }

    public String getDescInter() {
        return descInter;
    }

    public void setDescInter(String descInter) {
        this.descInter = descInter;
    }

    public String getImgInter() {
        return imgInter;
    }

    public void setImgInter(String imgInter) {
        this.imgInter = imgInter;
    }

    public String getTipoInter() {
        return tipoInter;
    }

    public void setTipoInter(String tipoInter) {
        this.tipoInter = tipoInter;
    }

    public String getDescImgBanner() {
        return descImgBanner;
    }

    public void setDescImgBanner(String descImgBanner) {
        this.descImgBanner = descImgBanner;
    }

    public String getImgUrlB() {
        return imgUrlB;
    }

    public void setImgUrlB(String imgUrlB) {
        this.imgUrlB = imgUrlB;
    }

    public String getTipoBanner() {
        return tipoBanner;
    }

    public void setTipoBanner(String tipoBanner) {
        this.tipoBanner = tipoBanner;
    }

    public String getNomPatrocina() {
        return nomPatrocina;
    }

    public void setNomPatrocina(String nomPatrocina) {
        this.nomPatrocina = nomPatrocina;
    }
}
