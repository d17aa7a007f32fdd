package models;

/**
 * Plain data holder for a user and their tutor. Setters store values as given, with no checks, so
 * any field may be null or empty.
 */
public class Usuario {
    /**
     * Dates and the age are kept as text, so this class checks no format or range. Every reader
     * and writer must agree on the format.
     */
    private String _nombre, _appellidoP, _apellidoM, _fechaNac,_edad,_sexo,_estado, _ciudad,_token;

    /**
     * Stays 0 when the no-argument constructor is used and the setter is never called.
     */
    private int _nivelEstudios;

    private String _correo, _telefono, _password, _nombreTutor,_apellidoPTutor,_apellidoMTutor, _fechaRegistro, _facebookId, _fechaNacTutor, _parentTutor;

    /**
     * Most arguments are Strings passed by position, so swapping two still compiles and silently
     * stores them in the wrong fields. The order here must match every call site. Each value goes
     * through its setter, so anything a setter does also applies here.
     */
    public Usuario(String nombre, String appellidoP, String appellidoM, String fechaNac, String edad,String sexo, String estado, String ciudad,String token, int nivelEstudios, String correo, String telefono, String password, String nombreTutor, String apellidoPTutor, String apellidoMTutor, String fechaRegistro, String facebookId, String fechaNacTutor, String parentTutor){
        this.set_nombre(nombre);
        this.set_apellidoP(appellidoP);
        this.set_apellidoM(appellidoM);
        this.set_fechaNac(fechaNac);
        this.set_edad(edad);
        this.set_sexo(sexo);
        this.set_estado(estado);
        this.set_ciudad(ciudad);
        this.set_token(token);
        this.set_nivelEstudios(nivelEstudios);
        this.set_correo(correo);
        this.set_telefono(telefono);
        this.set_password(password);
        this.set_nombreTutor(nombreTutor);
        this.set_apellidoPTutor(apellidoPTutor);
        this.set_apellidoMTutor(apellidoMTutor);
        this.set_fechaRegistro(fechaRegistro);
        this.set_facebookId(facebookId);
        this.set_fechaNacTutor(fechaNacTutor);
        this.set_parentTutor(parentTutor);

    }

    /**
     * Leaves every String field null and the int at 0, for filling in one setter at a time.
     */
    public Usuario(){

    }

    public String get_facebookId() {
        return _facebookId;
    }

    /**
     * @return the _fechaNacTutor
     */
    public String get_fechaNacTutor() {
        return _fechaNacTutor;
    }

    /**
     * @param _fechaNacTutor the _fechaNacTutor to set
     */
    public void set_fechaNacTutor(String _fechaNacTutor) {
        this._fechaNacTutor = _fechaNacTutor;
    }

    /**
     * @return the _parentTutor
     */
    public String get_parentTutor() {
        return _parentTutor;
    }

    /**
     * @param _parentTutor the _parentTutor to set
     */
    public void set_parentTutor(String _parentTutor) {
        this._parentTutor = _parentTutor;
    }

    public void set_facebookId(String _facebookId) {
        this._facebookId = _facebookId;
    }

    public String get_fechaRegistro() {
        return _fechaRegistro;
    }

    public void set_fechaRegistro(String _fechaRegistro) {
        this._fechaRegistro = _fechaRegistro;
    }

    public String get_nombreTutor() {
        return _nombreTutor;
    }

    public void set_nombreTutor(String _nombreTutor) {
        this._nombreTutor = _nombreTutor;
    }

    public String get_apellidoMTutor() {
        return _apellidoMTutor;
    }

    public void set_apellidoMTutor(String _apellidoMTutor) {
        this._apellidoMTutor = _apellidoMTutor;
    }

    public String get_apellidoPTutor() {
        return _apellidoPTutor;
    }

    public void set_apellidoPTutor(String _apellidoPTutor) {
        this._apellidoPTutor = _apellidoPTutor;
    }

    public String get_token() {
        return _token;
    }

    public void set_token(String _token) {
        this._token = _token;
    }

    /**
     * @return the _nombre
     */
    public String get_nombre() {
        return _nombre;
    }

    /**
     * @param _nombre the _nombre to set
     */
    public void set_nombre(String _nombre) {
        this._nombre = _nombre;
    }

    /**
     * @return the _appellidoP
     */
    public String get_apellidoP() {
        // The field is spelled _appellidoP while the accessors use apellidoP. A rename on either
        // side must keep this pair pointing at the same field.
        return _appellidoP;
    }

    /**
     * @param _appellidoP the _appellidoP to set
     */
    public void set_apellidoP(String _appellidoP) {
        this._appellidoP = _appellidoP;
    }

    /**
     * @return the _apellidoM
     */
    public String get_apellidoM() {
        return _apellidoM;
    }

    /**
     * @param _apellidoM the _apellidoM to set
     */
    public void set_apellidoM(String _apellidoM) {
        this._apellidoM = _apellidoM;
    }

    /**
     * @return the _fechaNac
     */
    public String get_fechaNac() {
        return _fechaNac;
    }

    /**
     * @param _fechaNac the _fechaNac to set
     */
    public void set_fechaNac(String _fechaNac) {
        this._fechaNac = _fechaNac;
    }

    /**
     * @return the _edad
     */
    public String get_edad() {
        return _edad;
    }

    /**
     * @param _edad the _edad to set
     */
    public void set_edad(String _edad) {
        this._edad = _edad;
    }

    /**
     * @return the _sexo
     */
    public String get_sexo() {
        return _sexo;
    }

    /**
     * @param _sexo the _sexo to set
     */
    public void set_sexo(String _sexo) {
        this._sexo = _sexo;
    }

    /**
     * @return the _estado
     */
    public String get_estado() {
        return _estado;
    }

    /**
     * @param _estado the _estado to set
     */
    public void set_estado(String _estado) {
        this._estado = _estado;
    }

    /**
     * @return the _ciudad
     */
    public String get_ciudad() {
        return _ciudad;
    }

    /**
     * @param _ciudad the _ciudad to set
     */
    public void set_ciudad(String _ciudad) {
        this._ciudad = _ciudad;
    }

    /**
     * @return the _nivelEstudios
     */
    public int get_nivelEstudios() {
        return _nivelEstudios;
    }

    /**
     * @param _nivelEstudios the _nivelEstudios to set
     */
    public void set_nivelEstudios(int _nivelEstudios) {
        this._nivelEstudios = _nivelEstudios;
    }

    /**
     * @return the _correo
     */
    public String get_correo() {
        return _correo;
    }

    /**
     * @param _correo the _correo to set
     */
    public void set_correo(String _correo) {
        this._correo = _correo;
    }

    /**
     * @return the _telefono
     */
    public String get_telefono() {
        return _telefono;
    }

    /**
     * @param _telefono the _telefono to set
     */
    public void set_telefono(String _telefono) {
        this._telefono = _telefono;
    }

    /**
     * @return the _password
     */
    public String get_password() {
        return _password;
    }

    /**
     * @param _password the _password to set
     */
    public void set_password(String _password) {
        this._password = _password;
    }

}
