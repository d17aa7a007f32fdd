/*
 * Converts a Usuario into the registration JSON by putting fixed keys into one static JSONObject
 * and returning that same object. The OS code is fixed at 1 and the user id comes from
 * FragmentNewMainMenu.usrId. A JSONException yields null instead. Because the object is reused,
 * each call overwrites the keys set by the previous call.
 */
package com.briravel.fortunasaber;

import models.Usuario;

import org.json.JSONException;
import org.json.JSONObject;

//Esta clase convertira el objeto usuario en json
public class JsonUsuarioRegis {

    //Objeto json del usuario
    static JSONObject jsonObj = new JSONObject();


    //SharePreference para guardar datos
    public static String MAINFILE = "MYFILE";

    // esta funcion convierte el objeto persona en json
    public static JSONObject JsonUserR(Usuario user) {

        try {

            // On this org.json API, putting a null value removes the key, so a field that is now
            // null drops the key left by an earlier call.
            jsonObj.put("UMovil_Apellido_M", user.get_apellidoM());
            jsonObj.put("UMovil_Apellido_M_Tutor", user.get_apellidoMTutor());
            jsonObj.put("UMovil_Apellido_P", user.get_apellidoP());
            jsonObj.put("UMovil_Apellido_P_Tutor", user.get_apellidoPTutor());
            jsonObj.put("UMovil_Ciudad", user.get_ciudad());
            jsonObj.put("UMovil_Edad", user.get_edad());
            jsonObj.put("UMovil_Escolaridad", user.get_nivelEstudios());
            jsonObj.put("UMovil_Estado", user.get_estado());
            jsonObj.put("UMovil_FacebookId", user.get_facebookId());
            // toString is called here, so get_fechaNac() must not return null.
            jsonObj.put("UMovil_Fecha_Nacimiento", user.get_fechaNac().toString());
            jsonObj.put("UMovil_Fecha_Registro", user.get_fechaRegistro());
            jsonObj.put("UMovil_Nombre", user.get_nombre());
            jsonObj.put("UMovil_Nombre_Tutor", user.get_nombreTutor());
            // The value 1 matches the osID=1 query the launcher sends when asking for the latest
            // version.
            jsonObj.put("UMovil_OS", 1);
            jsonObj.put("UMovil_Password", user.get_password());
            jsonObj.put("UMovil_Sexo", user.get_sexo());
            jsonObj.put("UMovil_Telefono", user.get_telefono());
            jsonObj.put("UMovil_Token", user.get_token());
            jsonObj.put("UMovil_eMail", user.get_correo());

            jsonObj.put("UMovil_Fecha_Nacimiento_Tutor", user.get_fechaNacTutor());
            jsonObj.put("UMovil_Parentezco", user.get_parentTutor());
            jsonObj.put("UMovil_User_Id", FragmentNewMainMenu.usrId);

        } catch (JSONException e) {
            e.printStackTrace();
            // Callers must check for null; the shared object may already hold some of the new
            // keys.
            return null;
        }


        return jsonObj;
    }
}
