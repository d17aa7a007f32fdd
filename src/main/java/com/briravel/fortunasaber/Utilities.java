package com.briravel.fortunasaber;

/**
 * Clase Utilities: Clase que sirve de consulta de variables globales
 * */

public class Utilities {

    /*LINK PRODUCCION*/

    public static String WS_URL = "https://service.quizgame.example/Ganale_A_La_Igonorancia.svc";

    /*LINK DESARROLLO*/

    public static String WS_URL_DEV = "https://dev.quizgame.example/Ganale_A_La_Igonorancia.svc";

}
