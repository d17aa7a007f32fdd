/*
 * Keeps a local SQLite database with four tables: quiz questions, ads, a log of offline question
 * activity, and the logged-in user. The constructor opens the database through SQLiteOpenHelper,
 * which runs onCreate on first use, and stores the handle in dbH. The add methods copy a model's
 * getters into ContentValues and insert one row. The getAll methods run SELECT * and rebuild model
 * objects by column position, so the create statements and those indexes must stay in the same
 * order. The clean methods empty one table each, and markPregOffSent flags every offline row at
 * once.
 */
package models.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import models.Anuncios;
import models.Preguntas;
import models.PreguntasOffline;
import models.UserLogin;

/**
 * SQLite helper shared by all table operations; most methods write through the cached dbH handle,
 * and the read methods reassign it.
 */
public class DBQuestions extends SQLiteOpenHelper {

    //DATA BASE Static Variables
    private SQLiteDatabase dbH;
    /**
     * Raising this makes onUpgrade run on existing installs, and onUpgrade drops and recreates all
     * four tables, so every stored row is lost.
     */
    private static final int  DATABASE_VERSION=1;
    /**
     * Name of the database file that SQLiteOpenHelper opens or creates.
     */
    private static final String DATABASE_NAME="gana_ignorancia";
    //Table Questions//
    private static final  String TABLE_QUESTIONS="questions";
    /**
     * Primary-key column shared by all four tables; AUTOINCREMENT means deleted ids are never
     * handed out again.
     */
    private static final String KEY_ID="id";
    private static final String COLUMN_COMENTARIO="comentario";
    private static final String COLUMN_ID_CATEGORIA="idCategoria";
    private static final String COLUMN_ID_CONCURSO="idConcurso";
    private static final String COLUMN_PREGUNTA="pregunta";
    /**
     * Used in both the questions table and the offline table; eraseItem deletes question rows by
     * this value, not by the id column.
     */
    private static final String COLUMN_PREGUNTA_ID="preguntaId";
    /**
     * The stored column name is this literal string; renaming it needs a version bump, because
     * existing tables keep the old name.
     */
    private static final String COLUMN_RESPUESTA1="reps1";
    private static final String COLUMN_RESPUESTA2="resp2";
    private static final String COLUMN_RESPUESTA_CORRECT="respCorrect";
    private static final String COLUMN_ID_RESPUESTA_1="idResp1";
    private static final String COLUMN_ID_RESPUESTA_2="idResp2";
    private static final String COLUMN_ID_RESPUESTA_CORRECT="idRespCorrect";
    //Table ANUNCIOS//
    private static final String TABLE_ANUNCIOS="anuncios";
    private static final String COLUMN_DESCRIPCION_INTER="descripcionInter";
    private static final String COLUMN_IMAGEN_INTER="imagenInter";
    private static final String COLUMN_TIPO_INTER="tipoInter";
    private static final String COLUMN_DESCRIPCION_BANNER="descripcionBanner";
    private static final String COLUMN_IMAGEN_BANNER="imagenBanner";
    private static final String COLUMN_TIPO_BANNER="tipoBanner";
    /**
     * Literal column name as stored on disk; getAllAnun reads it back as column index 7.
     */
    private static final String COLUMN_NOMBRE_PATROCINADOR="nombrePactrocina";
    //Table Question Offline//
    private static final String TABLE_PREG_OFF="registro_preguntas";
    /**
     * Stored as TEXT and created last, so getAllPregOff reads it at index 10.
     */
    private static final String COLUMN_FECHA="fecha";
    private static final String COLUMN_ID_USUARIO="idUsuario";
    private static final String COLUMN_ID_RESPUESTA="idRespuesta";
    /**
     * The flag columns below are INTEGER, and the model getters supply ints for them.
     */
    private static final String COLUMN_PUEDE_BORRAR="puedeBorrar";
    private static final String COLUMN_USER_ACIERTO="userAcierto";
    private static final String COLUMN_USER_LIKE="userLike";
    private static final String COLUMN_USER_ERROR="userError";
    /**
     * Holds the model's send-with-connection value; markPregOffSent sets it to 1 on every row.
     */
    private static final String COLUMN_USER_INTERNET_CONNECTION="pregConnection";
    //Table Login user//
    private static final String TABLE_USER_LOGIN="user_login";
    private static final String COLUMN_NOMBRE_USUARIO="nombreUsuario";
    private static final String COLUMN_EMAIL_USR="emailUsuario";


    //Create table SQL
    private static final String SQL_CREATE_TABLE_QUESTIONS=
            "CREATE TABLE "+TABLE_QUESTIONS+" ( "
                    +KEY_ID+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    +COLUMN_COMENTARIO+" TEXT, "
                    +COLUMN_ID_CATEGORIA+" INTEGER, "
                    +COLUMN_ID_CONCURSO+" INTEGER, "
                    +COLUMN_PREGUNTA+" TEXT, "
                    +COLUMN_PREGUNTA_ID+" INTEGER, "
                    +COLUMN_RESPUESTA1+" TEXT, "
                    +COLUMN_RESPUESTA2+" TEXT, "
                    +COLUMN_RESPUESTA_CORRECT+" TEXT, "
                    +COLUMN_ID_RESPUESTA_1+" INTEGER, "
                    +COLUMN_ID_RESPUESTA_2+" INTEGER, "
                    +COLUMN_ID_RESPUESTA_CORRECT+" INTEGER)";

    /**
     * Column order fixes the indexes in getAllAnun: 0 id, then 1 through 7 in the order listed.
     */
    private static final String SQL_CREATE_TABLE_ANUNCIOS=
            "CREATE TABLE "+TABLE_ANUNCIOS+" ( "
                    +KEY_ID+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    +COLUMN_DESCRIPCION_INTER+" TEXT, "
                    +COLUMN_IMAGEN_INTER+" TEXT, "
                    +COLUMN_TIPO_INTER+" TEXT, "
                    +COLUMN_DESCRIPCION_BANNER+" TEXT, "
                    +COLUMN_IMAGEN_BANNER+" TEXT, "
                    +COLUMN_TIPO_BANNER +" TEXT, "
                    +COLUMN_NOMBRE_PATROCINADOR +" TEXT)";

    /**
     * Column order fixes the indexes in getAllPregOff: idConcurso at 1 through fecha at 10.
     */
    private static final String SQL_CREATE_TABLE_REGISTRO_PREG_OFFLINE =
            "CREATE TABLE "+TABLE_PREG_OFF+ " ( "
                    +KEY_ID+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    +COLUMN_ID_CONCURSO+" INTEGER, "
                    +COLUMN_ID_USUARIO+" INTEGER, "
                    +COLUMN_ID_RESPUESTA+" INTEGER, "
                    +COLUMN_PREGUNTA_ID+" INTEGER, "
                    +COLUMN_PUEDE_BORRAR+" INTEGER, "
                    +COLUMN_USER_ACIERTO+" INTEGER, "
                    +COLUMN_USER_LIKE+" INTEGER, "
                    +COLUMN_USER_ERROR+" INTEGER, "
                    +COLUMN_USER_INTERNET_CONNECTION+" INTEGER, "
                    +COLUMN_FECHA +" TEXT)";
    /**
     * Public, unlike the other create statements, but used the same way in onCreate.
     */
    public static final String SQL_CREATE_TABLE_USER =
            "CREATE TABLE "+TABLE_USER_LOGIN+" (" +
                    KEY_ID +" INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_NOMBRE_USUARIO+" TEXT, " +
                    COLUMN_EMAIL_USR+" TEXT)";


    /**
     * Opening the database here does disk I/O during construction, and on a first run it creates
     * all the tables.
     */
    public DBQuestions(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // On a new install this call runs onCreate before it returns, so the tables exist before
        // any other method runs.
        dbH=this.getWritableDatabase();
    }

    /**
     * Runs once, when the database file does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(SQL_CREATE_TABLE_QUESTIONS);
        db.execSQL(SQL_CREATE_TABLE_ANUNCIOS);
        db.execSQL(SQL_CREATE_TABLE_REGISTRO_PREG_OFFLINE);
        db.execSQL(SQL_CREATE_TABLE_USER);
        // Overwritten right after by the constructor's assignment, which uses the same open
        // database.
        dbH=db;
    }
    /**
     * Discards all local data rather than migrating it, then rebuilds the current schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS "+ TABLE_QUESTIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ANUNCIOS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PREG_OFF);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_LOGIN);

        // Recreates the tables with the same statements a fresh install uses.
        onCreate(db);
    }

    /**
     * Deletes every question row; because the key uses AUTOINCREMENT, new rows keep counting up
     * from the old highest id.
     */
    public void cleanTable() {
        dbH.execSQL("delete from "+ TABLE_QUESTIONS);
    }
    public void cleanTableA() {
        dbH.execSQL("delete from "+ TABLE_ANUNCIOS);
    }
    public void cleanTableU() {
        dbH.execSQL("delete from "+ TABLE_USER_LOGIN);
    }
    public void cleanTablePregOff() {
        dbH.execSQL("delete from "+ TABLE_PREG_OFF);
    }
    /**
     * Has no WHERE clause, so rows that were already 1 and rows added before this call are all set
     * to 1.
     */
    public void markPregOffSent() {
        dbH.execSQL("update "+ TABLE_PREG_OFF + " set " + COLUMN_USER_INTERNET_CONNECTION + " = 1");
    }

    /**
     * Appends one row; the id is assigned by SQLite, and the Preguntas object never receives it.
     */
    public void addQuestions(Preguntas preg){
        ContentValues values = new ContentValues();
        values.put(COLUMN_COMENTARIO, preg.getComentario());
        values.put(COLUMN_ID_CATEGORIA, preg.getIdCategoria());
        values.put(COLUMN_ID_CONCURSO,preg.getIdConcurso());
        values.put(COLUMN_PREGUNTA,preg.getPregunta());
        values.put(COLUMN_PREGUNTA_ID,preg.getPreguntaId());
        values.put(COLUMN_RESPUESTA1,preg.getRespPreg1());
        values.put(COLUMN_RESPUESTA2,preg.getRespPreg2());
        values.put(COLUMN_RESPUESTA_CORRECT,preg.getRespCorrect());
        values.put(COLUMN_ID_RESPUESTA_1,preg.getIdResp1());
        values.put(COLUMN_ID_RESPUESTA_2,preg.getIdResp2());
        values.put(COLUMN_ID_RESPUESTA_CORRECT,preg.getIdRespCorrect());
        // insert returns -1 on failure instead of throwing; the value is discarded here, so
        // callers get no sign that the insert failed.
        dbH.insert(TABLE_QUESTIONS, null, values);
    }

    /**
     * Appends one ad row; getAllAnun later returns the generated id with it.
     */
    public void addAnuncios(Anuncios an){
        ContentValues values = new ContentValues();
        values.put(COLUMN_DESCRIPCION_INTER, an.getDescInter());
        values.put(COLUMN_IMAGEN_INTER, an.getImgInter());
        values.put(COLUMN_TIPO_INTER,an.getTipoInter());
        values.put(COLUMN_DESCRIPCION_BANNER,an.getDescImgBanner());
        values.put(COLUMN_IMAGEN_BANNER,an.getImgUrlB());
        values.put(COLUMN_TIPO_BANNER,an.getTipoBanner());
        values.put(COLUMN_NOMBRE_PATROCINADOR,an.getNomPatrocina());
        dbH.insert(TABLE_ANUNCIOS, null, values);
        // Logs the interstitial image value after the insert.
        Log.i("Imagen", an.getImgInter());
    }

    /**
     * Appends one offline record; the flag values are stored exactly as the model returns them.
     */
    public void addPregOffLine(PreguntasOffline preOff){
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_CONCURSO,preOff.getIdConcurso());
        values.put(COLUMN_ID_USUARIO,preOff.getIdParticipante());
        values.put(COLUMN_ID_RESPUESTA,preOff.getIdRespuesta());
        values.put(COLUMN_PREGUNTA_ID,preOff.getIdPregunta());
        values.put(COLUMN_PUEDE_BORRAR,preOff.getPuedeBorrar());
        values.put(COLUMN_USER_ACIERTO,preOff.getUsrAcierto());
        values.put(COLUMN_USER_LIKE,preOff.getUsrLike());
        values.put(COLUMN_USER_ERROR,preOff.getUsrError());
        values.put(COLUMN_USER_INTERNET_CONNECTION, preOff.getSendWithConnection());
        values.put(COLUMN_FECHA,preOff.getFecha());
        dbH.insert(TABLE_PREG_OFF, null, values);
    }

    /**
     * Each call adds another row, while getUserLogin reads only the first one; call cleanTableU
     * first to replace the stored user.
     */
    public void addUser(UserLogin usrLogin){
        ContentValues values = new ContentValues();
        values.put(COLUMN_NOMBRE_USUARIO,usrLogin.getNameUser());
        values.put(COLUMN_EMAIL_USR,usrLogin.getEmailUsr());
        dbH.insert(TABLE_USER_LOGIN, null, values);
    }

    /**
     * Removes every question row with this preguntaId. For example, "42" is bound as text, and the
     * INTEGER column affinity makes it match a stored 42.
     */
    public void eraseItem( String pregId){
        String query = "DELETE FROM " + TABLE_QUESTIONS + " WHERE " + COLUMN_PREGUNTA_ID + " = ?";
        // Uses the helper's writable handle directly rather than dbH.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(query, new Object[]{String.valueOf(pregId)});

    }

    /**
     * Matches the id column, which is the value getAllAnun puts in setIdAnuncio.
     */
    public void eraseAnun(String anunId){
        String query = "DELETE FROM " +TABLE_ANUNCIOS+ " WHERE " +KEY_ID+ " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(query, new Object[]{String.valueOf(anunId)});

    }

    /**
     * Returns an empty list when the table has no rows, because moveToFirst returns false.
     */
    public ArrayList<Preguntas> getAllQuestions() {
        ArrayList<Preguntas> dbPregList = new ArrayList<Preguntas>();
        // Reassigns the shared handle that later writes will use.
        dbH = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_QUESTIONS;

        Cursor cursor = dbH.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Preguntas preg = new Preguntas();

                // Index 0, the row id, is skipped, so returned questions carry no local id.
                preg.setComentario(cursor.getString(1));
                preg.setIdCategoria(cursor.getInt(2));
                // Reads the INTEGER column as a string; SQLite converts it, so a stored 7 becomes
                // "7".
                preg.setIdConcurso(cursor.getString(3));
                preg.setPregunta(cursor.getString(4));
                preg.setPreguntaId(cursor.getInt(5));
                preg.setRespPreg1(cursor.getString(6));
                preg.setRespPreg2(cursor.getString(7));
                preg.setRespCorrect(cursor.getString(8));
                preg.setIdResp1(cursor.getInt(9));
                preg.setIdResp2(cursor.getInt(10));
                preg.setIdRespCorrect(cursor.getInt(11));
                // Logs each row's comment while the list is being built.
                Log.i("Impresion db",preg.getComentario());

                dbPregList.add(preg);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dbPregList;
    }

    /**
     * Unlike the other readers, this copies the row id at index 0, so a caller can delete one ad
     * with eraseAnun.
     */
    public ArrayList<Anuncios> getAllAnun() {
        ArrayList<Anuncios> dbAnunList = new ArrayList<Anuncios>();
        dbH = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_ANUNCIOS;
        Cursor cursor = dbH.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Anuncios anun = new Anuncios();
                anun.setIdAnuncio(cursor.getInt(0));
                anun.setDescInter(cursor.getString(1));
                anun.setImgInter(cursor.getString(2));
                anun.setTipoInter(cursor.getString(3));
                anun.setDescImgBanner(cursor.getString(4));
                anun.setImgUrlB(cursor.getString(5));
                anun.setTipoBanner(cursor.getString(6));
                anun.setNomPatrocina(cursor.getString(7));
                Log.i("Impresion db Anuncios", anun.getIdAnuncio() + "");
                dbAnunList.add(anun);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Logs how many ads were read.
        Log.i("DBQUESTIONS", dbAnunList.size() + "");
        return dbAnunList;
    }

    /**
     * Row ids are not copied, and no method here deletes a single offline row; cleanTablePregOff
     * and markPregOffSent act on the whole table.
     */
    public ArrayList<PreguntasOffline> getAllPregOff() {
        ArrayList<PreguntasOffline> dbPregOffList = new ArrayList<PreguntasOffline>();
        dbH = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_PREG_OFF;
        Cursor cursor = dbH.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                PreguntasOffline pregOff = new PreguntasOffline();
                pregOff.setIdConcurso(cursor.getInt(1));
                pregOff.setIdParticipante(cursor.getInt(2));
                pregOff.setIdRespuesta(cursor.getInt(3));
                pregOff.setIdPregunta(cursor.getInt(4));
                pregOff.setPuedeBorrar(cursor.getInt(5));
                pregOff.setUsrAcierto(cursor.getInt(6));
                pregOff.setUsrLike(cursor.getInt(7));
                pregOff.setUsrError(cursor.getInt(8));
                // Index 9 is pregConnection, which markPregOffSent sets to 1.
                pregOff.setSendWithConnection(cursor.getInt(9));
                pregOff.setFecha(cursor.getString(10));
                Log.i("ImpPreOffConexion",pregOff.getSendWithConnection()+"");
                dbPregOffList.add(pregOff);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Logs how many offline rows were read.
        Log.i("DBQUESTIONS", dbPregOffList.size() + "");
        return dbPregOffList;
    }

    /**
     * Returns null when the table is empty. Otherwise it returns only the first row's name and
     * email, with no ORDER BY.
     */
    public UserLogin getUserLogin() {

        UserLogin userLogin = new UserLogin();
        dbH = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_USER_LOGIN;
        Cursor cursor = dbH.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()){

                    userLogin.setNameUser(cursor.getString(1));
                    userLogin.setEmailUsr(cursor.getString(2));


            }else{
            // A null result tells callers that no user is stored.
            userLogin = null;
        }
        // Closes the cursor on both paths before returning.
        cursor.close();

        return userLogin;
    }


}
