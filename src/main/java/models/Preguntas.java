/*
 * Only plain getters and setters with no checks, so the Strings are null and the ints 0 until set.
 * idConcurso is a String while idCategoria and preguntaId are ints. Comparing the contest id with
 * an int therefore needs a conversion such as Integer.parseInt, which throws NumberFormatException
 * on text that is not a number.
 */
package models;

/**
 * Plain data holder for a contest question with its three answers and their ids. The
 * contest id is kept as text, as the server and the questions table give it.
 */
public class Preguntas {

    private String comentario;
    private int idCategoria;
    private String idConcurso;
    private String pregunta;
    private int preguntaId;
    private String respPreg1;
    private String respPreg2;
    private String respCorrect;
    private int idResp1;
    private int idResp2;
    private int idRespCorrect;

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    public int getIdCategoria() {
        return idCategoria;
    }

    public void setIdCategoria(int idCategoria) {
        this.idCategoria = idCategoria;
    }

    public String getIdConcurso() {
        return idConcurso;
    }

    /**
     * No format check is done: any text, including null, is stored as given.
     */
    public void setIdConcurso(String idConcurso) {
        this.idConcurso = idConcurso;
    }

    public String getPregunta() {
        return pregunta;
    }

    public void setPregunta(String pregunta) {
        this.pregunta = pregunta;
    }

    public int getPreguntaId() {
        return preguntaId;
    }

    public void setPreguntaId(int preguntaId) {
        this.preguntaId = preguntaId;
    }

    public String getRespPreg1() {
        return respPreg1;
    }

    public void setRespPreg1(String respPreg1) {
        this.respPreg1 = respPreg1;
    }

    public String getRespPreg2() {
        return respPreg2;
    }

    public void setRespPreg2(String respPreg2) {
        this.respPreg2 = respPreg2;
    }

    public String getRespCorrect() {
        return respCorrect;
    }

    public void setRespCorrect(String respCorrect) {
        this.respCorrect = respCorrect;
    }

    public int getIdResp1() {
        return idResp1;
    }

    public void setIdResp1(int idResp1) {
        this.idResp1 = idResp1;
    }

    public int getIdResp2() {
        return idResp2;
    }

    public void setIdResp2(int idResp2) {
        this.idResp2 = idResp2;
    }

    public int getIdRespCorrect() {
        return idRespCorrect;
    }

    public void setIdRespCorrect(int idRespCorrect) {
        this.idRespCorrect = idRespCorrect;
    }
}
