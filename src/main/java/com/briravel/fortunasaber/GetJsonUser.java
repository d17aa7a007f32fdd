/*
 * Copies ten fixed keys from a user JSON object into one static Usuario and returns that same
 * instance on every call. Each call overwrites the previous values. A missing key or wrong type
 * stops the copy there, leaving the remaining fields with older values.
 */
package com.briravel.fortunasaber;

import models.Usuario;

import org.json.JSONException;
import org.json.JSONObject;

public class GetJsonUser {

    static Usuario userData = new Usuario();

    public static Usuario getDataUser(JSONObject jsonUser){
        try {

            userData.set_apellidoM(jsonUser.getString("UMovil_Apellido_M"));
            userData.set_apellidoP(jsonUser.getString("UMovil_Apellido_P"));
            userData.set_nombre(jsonUser.getString("UMovil_Nombre"));
            userData.set_ciudad(jsonUser.getString("UMovil_Ciudad"));
            userData.set_fechaNac(jsonUser.getString("UMovil_Fecha_Nacimiento"));
            userData.set_sexo(jsonUser.getString("UMovil_Sexo"));
            userData.set_estado(jsonUser.getString("UMovil_Estado"));
            userData.set_nivelEstudios(jsonUser.getInt("UMovil_Escolaridad"));
            userData.set_telefono(jsonUser.getString("UMovil_Telefono"));
            userData.set_correo(jsonUser.getString("UMovil_eMail"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return userData;
    }
}
