package models;

/**
 * Plain data holder for a ticket won: its folio and whether it won a prize.
 */
public class BoletoHistorial {

    private String folioBoleto;
    private boolean ganador;

    public String getFolioBoleto() {
        return folioBoleto;
    }

    public void setFolioBoleto(String folioBoleto) {
        this.folioBoleto = folioBoleto;
    }

    public boolean isGanador() {
        return ganador;
    }

    public void setGanador(boolean ganador) {
        this.ganador = ganador;
    }
}
