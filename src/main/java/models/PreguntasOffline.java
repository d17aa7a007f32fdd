/*
 * Every field has a plain getter and setter with no checks, and the ints start at 0. A new
 * instance therefore counts as not yet sent (sendWithConnection 0) until a caller sets 1.
 */
package models;

/**
 * Plain data holder for one answer given in a round, kept in the registro_preguntas table
 * until it is sent to the server.
 */
public class PreguntasOffline {

    private int idConcurso;
    private int idParticipante;
    private int idRespuesta;
    private int idPregunta;
    private int puedeBorrar;
    private int usrAcierto;
    private int usrLike;
    private int usrError;
    /**
     * 1 when the answer was sent as it was given, 0 when it still has to be sent.
     */
    private int sendWithConnection;
    private String fecha;

    public int getIdConcurso() {
        return idConcurso;
    }

    public void setIdConcurso(int idConcurso) {
        this.idConcurso = idConcurso;
    }

    public int getIdParticipante() {
        return idParticipante;
    }

    public void setIdParticipante(int idParticipante) {
        this.idParticipante = idParticipante;
    }

    public int getIdRespuesta() {
        return idRespuesta;
    }

    public void setIdRespuesta(int idRespuesta) {
        this.idRespuesta = idRespuesta;
    }

    public int getIdPregunta() {
        return idPregunta;
    }

    public void setIdPregunta(int idPregunta) {
        this.idPregunta = idPregunta;
    }

    public int getPuedeBorrar() {
        return puedeBorrar;
    }

    public void setPuedeBorrar(int puedeBorrar) {
        this.puedeBorrar = puedeBorrar;
    }

    public int getUsrAcierto() {
        return usrAcierto;
    }

    public void setUsrAcierto(int usrAcierto) {
        this.usrAcierto = usrAcierto;
    }

    public int getUsrLike() {
        return usrLike;
    }

    public void setUsrLike(int usrLike) {
        this.usrLike = usrLike;
    }

    public int getUsrError() {
        return usrError;
    }

    public void setUsrError(int usrError) {
        this.usrError = usrError;
    }

    public int getSendWithConnection() {
        return sendWithConnection;
    }

    public void setSendWithConnection(int sendWithConnection) {
        this.sendWithConnection = sendWithConnection;
    }

    public String getFecha() {
        return fecha;
    }

    /**
     * Stores the text as given; no date format is checked or applied.
     */
    public void setFecha(String fecha) {
        this.fecha = fecha;
    }
}
