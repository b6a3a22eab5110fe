/*
 * Stores users and messages in a local SQLite database and free key-value strings in a private
 * SharedPreferences file, all behind one class of read, write and delete methods. The constructor
 * opens the database, which makes the helper run onCreate or onUpgrade first. It then saves the
 * context and writable handle in static fields that every later method uses, so an instance must
 * be built before any call, and a newer instance replaces the shared handle and context. User and
 * message methods build ContentValues for insert and update, match rows by the user column or by
 * id_message, and read rows back through a cursor into User or Message objects. Failures are
 * caught inside each method and turned into return values: the user and message int methods give 1
 * for success, 0 when the database reports no row written and -1 on an exception, while every
 * Boolean method gives false only on an exception.
 */
package com.cyroro.plugin.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DataBaseManager extends SQLiteOpenHelper {

    private static final String TAG = "DataBaseManager";

    /**
     * Static and shared by every instance; only the constructor assigns it, and the extra-data
     * methods use it to reach SharedPreferences.
     */
    private static Context mContext;
    /**
     * Static handle used by every user and message method; a later constructor call replaces it
     * for all instances.
     */
    private static SQLiteDatabase db;
    /**
     * Raising this number makes the next getWritableDatabase call on an existing database run
     * onUpgrade instead of onCreate.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * Name of the private SharedPreferences file that holds the extra-data key-value strings,
     * separate from the SQLite database.
     */
    private static final String SHARED_PREFERENCES_NAME = "rvia_extra_data";

    //PARA CREAR TABLAS
    private static final String CREATE_USERS_TABLE = "CREATE TABLE users(user VARCHAR(15) PRIMARY KEY, entity INTEGER, dni VARCHAR(15), given_name VARCHAR(50), lang VARCHAR(5), is_default_user INTEGER, campo_cifrado VARCHAR(25), campo_persona VARCHAR(25), pedir_huella INTEGER, token_huella VARCHAR(50), estado_push VARCHAR(15), sca_id VARCHAR(50), register_date VARCHAR(50))";
    /**
     * id_message is INTEGER PRIMARY KEY, so the id supplied by each Message must be unique; a
     * repeated id makes the insert fail.
     */
    private static final String CREATE_MESSAGES_TABLE = "CREATE TABLE messages(id_message INTEGER PRIMARY KEY, text VARCHAR(255), date VARCHAR(50), title VARCHAR(50), status INTEGER, type VARCHAR(10), id_user VARCHAR(50), extra_data VARCHAR(50))";
    /**
     * Run only from onUpgrade. SQLite does not enforce declared VARCHAR lengths, so 255 here and
     * 50 in CREATE_USERS_TABLE store the same values.
     */
    private static final String UPDATE_USERS_TABLE = "ALTER TABLE users ADD COLUMN given_name VARCHAR(255)";

    //PARA BORRAR TABLAS
    private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";
    /**
     * Followed by a table name, this removes every row but keeps the table and its columns.
     */
    private static final String DELETE_TABLE  = "DELETE FROM ";

    //PARA EL USO DE LAS TABLAS
    public static final String USERS_TABLE_NAME = "users";
    public static final String MESSAGES_TABLE_NAME = "messages";


    /**
     * Constructor de la clase
     */
    public DataBaseManager(Context context)
    {
        // The database file is named after USERS_TABLE_NAME, "users", although it holds both
        // tables.
        super(context, USERS_TABLE_NAME, null, DATABASE_VERSION);
        Log.d(TAG, "En el constructor de DataBaseManager");
        mContext = context;
        // getWritableDatabase creates or upgrades the database on its first call, running onCreate
        // or onUpgrade before it returns.
        db =  this.getWritableDatabase();
    }


    /**
     * Crea la base de datos con las tablas users y messages
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Each CREATE statement has its own try, so a table that already exists does not keep the
        // other from being created. The error is only logged.
        Log.d(TAG, "Entra en el onCreate de database");
        // Create table USERS
        try{
            db.execSQL(CREATE_USERS_TABLE);
        }catch (Exception e){
            Log.d(TAG, "Error en el onCreate de DataBaseAdapter");
        }
        try{
            // Create table messages
            db.execSQL(CREATE_MESSAGES_TABLE);
        }catch (Exception e){
            Log.d(TAG, "Error en el onCreate de DataBaseAdapter");
        }
    }


    /**
     * Actualiza una versión antigua por la actual
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // En caso de cambiar la versión de la base de datos
        try{
            // oldVersion and newVersion are never read, so the same steps run for every version
            // change. A users table that already has the column fails here, and onCreate still runs.
            db.execSQL(UPDATE_USERS_TABLE);
        }catch (Exception e){
            Log.d(TAG, "Error en el onUpgrade de DataBaseAdapter");
        }

        // Running onCreate again adds any table that does not exist yet. For a table that is
        // already there, CREATE fails and is only logged, so its rows are kept.
        onCreate(db);
    }



    /*
    ----------------------------------------------------------------------------
                             MÉTODOS DE USUARIOS
    ----------------------------------------------------------------------------
    */


    /**
     * Inserta un nuevo usuario
     */
    public int insertNewUser(User user){

        try{
            Log.d(TAG, "Entra en el insertNewUser");

            ContentValues values = new ContentValues();
            values.put("user", user.getUsuario());
            values.put("entity", user.getEntidad());
            values.put("dni", user.getDni());
            values.put("given_name", user.getNombrePropio());
            values.put("lang", user.getLang());
            values.put("is_default_user", user.getDefaultUser());
            values.put("campo_cifrado", user.getCampoCifrado());
            values.put("campo_persona", user.getCampoPersona());
            values.put("pedir_huella", user.getPedirHuella());
            values.put("token_huella", user.getTokenHuella());
            values.put("estado_push", user.getEstadoPush());
            values.put("sca_id", user.getSCAID());
            // The registration time is the current time in Date.toString() format. It is set only
            // here; updateUserData writes whatever the User object carries.
            values.put("register_date", Calendar.getInstance().getTime().toString());

            // insert returns -1 instead of throwing when SQLite rejects the row, for example a
            // user value already stored under the PRIMARY KEY, and that case returns 0. Exceptions
            // such as a null user reach the catch and return -1.
            long id = db.insert(USERS_TABLE_NAME, null, values);

            Log.d(TAG, "El id = "+id);

            if(id == -1){
                return 0;
            }
            else{
                return 1;
            }

        }catch (Exception e){
            Log.d(TAG, "Ha ido mal el insertNewUser: " + e);
            return -1;
        }
    }


    /**
     * Actualiza los datos de un usuario a partir de su user de acceso
     */
    public int updateUserData(User user){

        try{
            Log.d(TAG, "Entra en el updateUserData");

            ContentValues values = new ContentValues();
            values.put("entity", user.getEntidad());
            values.put("dni", user.getDni());
            values.put("given_name", user.getNombrePropio());
            values.put("lang", user.getLang());
            values.put("is_default_user", user.getDefaultUser());
            values.put("campo_cifrado", user.getCampoCifrado());
            values.put("campo_persona", user.getCampoPersona());
            values.put("pedir_huella", user.getPedirHuella());
            values.put("token_huella", user.getTokenHuella());
            values.put("estado_push", user.getEstadoPush());
            values.put("sca_id", user.getSCAID());
            values.put("register_date", user.getFechaRegistro());

            // Rows are matched by the access user, and that column is not in values, so this
            // method cannot rename a user.
            String where = "user = ? ";
            String[] whereArgs = new String[] { user.getUsuario() };

            Log.d(TAG, "El usuario.getDefaultUser() = "+ user.getDefaultUser());

            // update returns the number of rows changed. 0 means no row had this user, so the
            // method returns 0; the primary key allows at most 1.
            long id = db.update(USERS_TABLE_NAME, values, where, whereArgs);

            Log.d(TAG, "El id = "+id);

            if(id <= 0){
                return 0;
            }
            else{
                return 1;
            }

        }catch (Exception e){
            Log.d(TAG, "Ha ido mal el updateBiometricFlag: " + e);
            return -1;
        }
    }


    /**
     * Obtiene el usuario
     */
    public User getUser(String usuario){

        Log.d(TAG, "Entra en el getUser");

        Boolean encontrado = false;
        // Replaced only on a match; the returned value depends on encontrado, never on this empty
        // object.
        User user = new User();

        try{

            String[] projection = new String[]
                    {"user", "entity", "dni", "given_name", "lang", "is_default_user", "campo_cifrado", "campo_persona", "pedir_huella", "token_huella", "estado_push", "sca_id", "register_date"};

            // All rows are fetched and the match is made in Java with equals, so it is exact and
            // case-sensitive.
            Cursor c = db.query(USERS_TABLE_NAME, projection, null, null, null, null, null);

            // moveToNext is evaluated before the flag, so after a match the cursor advances once
            // more before the loop ends. A null usuario never matches, so the method returns null.
            while (c.moveToNext() && !encontrado) {

                String user_bd = c.getString(c.getColumnIndex("user"));

                Log.d(TAG, "Entra en el while: " + user_bd);
                Log.d(TAG, "Entra en el while2: " + usuario);

                if(user_bd.equals(usuario)){

                    encontrado = true;

                    // The User constructor takes dni before entity, which differs from the column
                    // order in the table.
                    user = new User(c.getString(c.getColumnIndex("user")),
                            c.getString(c.getColumnIndex("dni")),
                            c.getInt(c.getColumnIndex("entity")),
                            c.getString(c.getColumnIndex("given_name")),
                            c.getString(c.getColumnIndex("lang")),
                            c.getInt(c.getColumnIndex("is_default_user")),
                            c.getString(c.getColumnIndex("campo_cifrado")),
                            c.getString(c.getColumnIndex("campo_persona")),
                            c.getInt(c.getColumnIndex("pedir_huella")),
                            c.getString(c.getColumnIndex("token_huella")),
                            c.getString(c.getColumnIndex("estado_push")),
                            c.getString(c.getColumnIndex("sca_id")),
                            c.getString(c.getColumnIndex("register_date"))
                    );
                }
            }
            c.close();

        }catch (Exception e){
            Log.d(TAG, "Ha ido mal el getUser: " + e);
            return null;
        }

        // A missing user and an exception both give null, so callers cannot tell them apart from
        // the return value.
        if(encontrado){
            return user;
        }
        else{
            return null;
        }
    }


    /**
     * Obtiene el listado de todos los usuarios
     */
    public List<User> getUserList(){

        Log.d(TAG, "Entra en el getUserList");

        List<User> usuarios = new ArrayList<User>();

        try{

            String[] projection = new String[]
                    {"user", "entity", "dni", "given_name", "lang", "is_default_user", "campo_cifrado", "campo_persona", "pedir_huella", "token_huella", "estado_push", "sca_id", "register_date"};

            Cursor c = db.query(USERS_TABLE_NAME, projection, null, null, null, null, null);

            // Each row becomes one User, and an empty table gives an empty list.
            while (c.moveToNext()) {

                Log.d(TAG, "Entra en el while");

                usuarios.add(new User(c.getString(c.getColumnIndex("user")),
                        c.getString(c.getColumnIndex("dni")),
                        c.getInt(c.getColumnIndex("entity")),
                        c.getString(c.getColumnIndex("given_name")),
                        c.getString(c.getColumnIndex("lang")),
                        c.getInt(c.getColumnIndex("is_default_user")),
                        c.getString(c.getColumnIndex("campo_cifrado")),
                        c.getString(c.getColumnIndex("campo_persona")),
                        c.getInt(c.getColumnIndex("pedir_huella")),
                        c.getString(c.getColumnIndex("token_huella")),
                        c.getString(c.getColumnIndex("estado_push")),
                        c.getString(c.getColumnIndex("sca_id")),
                        c.getString(c.getColumnIndex("register_date"))
                ));
            }
            c.close();


        }catch (Exception e){
            // The exception is only logged, and the list built so far is returned, so this method
            // does not return null.
            Log.d(TAG, "Ha ido mal el getUserList: " + e);
        }

        return usuarios;
    }


    /**
     * Elimina un usuario a través del user de acceso
     */
    public Boolean deleteUser(String user){

        try{
            String where = "user = ? ";
            String[] whereArgs = new String[] { user };
            // The count of deleted rows is ignored, so deleting a user that does not exist still
            // returns true.
            db.delete(USERS_TABLE_NAME, where, whereArgs);
            return true;
        }
        catch(Exception e){
            Log.d(TAG, "En el catch de deleteUser: " + e);
            return false;
        }
    }


    /**
     * Elimina todos los usuarios
     */
    public Boolean deleteAllUsers(){

        try{
            // Removes all users but keeps the table. Messages, which are linked only by id_user,
            // are left in place.
            db.execSQL(DELETE_TABLE+ USERS_TABLE_NAME);
            return true;
        }
        catch(Exception e){
            Log.d(TAG, "En el catch de deleteAllUsers: " + e);
            return false;
        }
    }


    /*
    ----------------------------------------------------------------------------
                           MÉTODOS DE MENSAJES
    ----------------------------------------------------------------------------
    */


    /**
     * Inserta un nuevo mensaje
     */
    public int insertNewMessage(Message msg){

        try{
            Log.d(TAG, "Entra en el insertNewMessage");

            Log.d(TAG, "El msg.getTitle() es : " + msg.getTitle());

            ContentValues values = new ContentValues();
            // The key comes from the Message, so inserting an id that is already stored makes
            // insert return -1 and this method return 0.
            values.put("id_message", msg.getIdMensaje());
            values.put("text", msg.getText());
            values.put("date", msg.getDate());
            values.put("title", msg.getTitle());
            values.put("status", msg.getStatus());
            values.put("type", msg.getType());
            values.put("id_user", msg.getIdUser());
            values.put("extra_data", msg.getExtraData());

            long id = db.insert(MESSAGES_TABLE_NAME, null, values);

            Log.d(TAG, "El id = "+id);

            if(id == -1){
                return 0;
            }
            else{
                return 1;
            }

        }catch (Exception e){
            Log.d(TAG, "Ha ido mal el insertNewMessage: " + e);
            return -1;
        }
    }


    /**
     * Actualiza los datos de un mensaje a partir de su ID
     */
    public int updateMessageData(Message msg){

        try{
            Log.d(TAG, "Entra en el updateMessageData");

            ContentValues values = new ContentValues();
            values.put("text", msg.getText());
            values.put("date", msg.getDate());
            values.put("title", msg.getTitle());
            values.put("status", msg.getStatus());
            values.put("type", msg.getType());
            values.put("id_user", msg.getIdUser());
            values.put("extra_data", msg.getExtraData());

            String where = "id_message = ? ";
            // The integer id is bound as text. SQLite applies the column's integer affinity when
            // comparing, so "42" matches row 42.
            String[] whereArgs = new String[] { Integer.toString( msg.getIdMensaje() ) };

            long id = db.update(MESSAGES_TABLE_NAME ,values, where, whereArgs);

            Log.d(TAG, "El id = "+id);

            if(id <= 0){
                return 0;
            }
            else{
                return 1;
            }

        }catch (Exception e){
            Log.d(TAG, "Ha ido mal el updateMessageData: " + e);
            return -1;
        }
    }


    /**
     * Obtiene el mensaje a través de su ID
     */
    public Message getMessage(String id){

        Log.d(TAG, "Entra en el getMessage");

        // Returned unchanged when no row matches, so a missing id gives an empty Message instead
        // of null, unlike getUser. Only an exception gives null.
        Message msg = new Message();

        try{

            String[] projection = new String[]
                    {"id_message", "text", "date", "title", "status", "type", "id_user", "extra_data"};

            Cursor c = db.query(MESSAGES_TABLE_NAME, projection, null, null, null, null, null);

            Log.d(TAG, "Antes del while");

            while (c.moveToNext()) {

                Log.d(TAG, "Entra en el while");

                // The integer key is read back as text, for example 42 becomes "42", so the id
                // argument must use the same form; "042" would not match.
                String id_bd = c.getString(c.getColumnIndex("id_message"));

                if(id_bd.equals(id)){

                    Log.d(TAG, "Entra en el while en el if");

                    // The Message constructor takes text and date before the id, which differs
                    // from the column order.
                    msg = new Message(  c.getString(c.getColumnIndex("text")),
                                              c.getString(c.getColumnIndex("date")),
                                              c.getInt(c.getColumnIndex("id_message")),
                                              c.getString(c.getColumnIndex("title")),
                                              c.getInt(c.getColumnIndex("status")),
                                              c.getString(c.getColumnIndex("type")),
                                              c.getString(c.getColumnIndex("id_user")),
                                              c.getString(c.getColumnIndex("extra_data"))
                    );
                }
            }
            c.close();

        }catch (Exception e){
            Log.d(TAG, "Ha ido mal el getMessage: " + e);
            return null;
        }

        return msg;
    }


    /**
     * Obtiene todos los mensajes de un usuario
     */
    public List<Message> getAllUserMessages(String iduser){

        Log.d(TAG, "Entra en el getMessage");

        List<Message> messages = new ArrayList<Message>();

        try{

            String[] projection = new String[]
                    {"id_message", "text", "date", "title", "status", "type", "id_user", "extra_data"};

            Cursor c = db.query(MESSAGES_TABLE_NAME, projection, null, null, null, null, null);

            Log.d(TAG, "Antes del while");

            while (c.moveToNext()) {

                Log.d(TAG, "Entra en el while");

                // Filtering by user is done in Java over every message row. A row whose id_user is
                // null makes equals throw, so the method goes to its catch and returns null
                // instead of a partial list.
                String id_bd = c.getString(c.getColumnIndex("id_user"));

                if(id_bd.equals(iduser)){

                    Log.d(TAG, "Entra en el while en el if");

                    messages.add(new Message(  c.getString(c.getColumnIndex("text")),
                            c.getString(c.getColumnIndex("date")),
                            c.getInt(c.getColumnIndex("id_message")),
                            c.getString(c.getColumnIndex("title")),
                            c.getInt(c.getColumnIndex("status")),
                            c.getString(c.getColumnIndex("type")),
                            c.getString(c.getColumnIndex("id_user")),
                            c.getString(c.getColumnIndex("extra_data"))
                    ));
                }
            }
            c.close();

        }catch (Exception e){
            Log.d(TAG, "Ha ido mal el getMessage: " + e);
            return null;
        }

        return messages;
    }


    /**
     * Obtiene el listado de todos los mensajes
     */
    public List<Message> getMessagesList(){

        Log.d(TAG, "Entra en el getMessagesList");

        List<Message> messages = new ArrayList<Message>();

        try{

            String[] projection = new String[]
                    {"id_message", "text", "date", "title", "status", "type", "id_user", "extra_data"};

            // Rows come in the order SQLite returns them, since no ORDER BY is given.
            Cursor c = db.query(MESSAGES_TABLE_NAME, projection, null, null, null, null, null);

            while (c.moveToNext()) {

                Log.d(TAG, "Entra en el while");

                messages.add(new Message(     c.getString(c.getColumnIndex("text")),
                                                    c.getString(c.getColumnIndex("date")),
                                                    c.getInt(c.getColumnIndex("id_message")),
                                                    c.getString(c.getColumnIndex("title")),
                                                    c.getInt(c.getColumnIndex("status")),
                                                    c.getString(c.getColumnIndex("type")),
                                                    c.getString(c.getColumnIndex("id_user")),
                                                    c.getString(c.getColumnIndex("extra_data"))
                ));
            }
            c.close();


        }catch (Exception e){
            // As in getUserList, an exception keeps the messages read so far instead of returning
            // null.
            Log.d(TAG, "Ha ido mal el getUserList: " + e);
        }

        return messages;
    }


    /**
     * Elimina un mensaje a través del id de mensaje
     */
    public Boolean deleteMessage(String id){

        try{
            String where = "id_message = ? ";
            String[] whereArgs = new String[] { id };
            // The text id is compared through the integer column's affinity. No matching row still
            // returns true.
            db.delete(MESSAGES_TABLE_NAME, where, whereArgs);
            return true;
        }
        catch(Exception e){
            Log.d(TAG, "En el catch de deleteMessage: " + e);
            return false;
        }
    }


    /**
     * Elimina todos los mensajes de un usuario
     */
    public Boolean deleteAllUserMessages(String iduser){

        try{
            String where = "id_user = ? ";
            String[] whereArgs = new String[] { iduser };
            // Removes every message whose id_user equals iduser; messages of other users and the
            // users table are not touched.
            db.delete(MESSAGES_TABLE_NAME, where, whereArgs);
            return true;
        }
        catch(Exception e){
            Log.d(TAG, "En el catch de deleteMessage: " + e);
            return false;
        }
    }


    /**
     * Elimina todos los mensajes
     */
    public Boolean deleteAllMessages(){

        try{
            // Empties the messages table but keeps it, so later inserts can reuse any id.
            db.execSQL(DELETE_TABLE+ MESSAGES_TABLE_NAME);
            return true;
        }
        catch(Exception e){
            Log.d(TAG, "En el catch de deleteAllMessages: " + e);
            return false;
        }

    }



    /*
    ----------------------------------------------------------------------------
                           MÉTODOS DE EXTRA DATA
    ----------------------------------------------------------------------------
    */

    /**
     * Inserta un nuevo clave-valor
     */
    public int insertExtraData(String clave, String valor){

        try{
            // A key counts as present only when getExtraData returns non-null. An existing String
            // value is kept and the method returns 0, so overwriting needs updateExtraData.
            if(getExtraData(clave) == null){

                // mContext is the static context saved by the constructor. If no instance has been
                // built, it is null and the call ends in the catch with -1.
                SharedPreferences preferences = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();

                editor.putString(clave, valor);
                // commit writes synchronously. Its boolean result is not read, so the return value
                // shows only that no exception was thrown.
                editor.commit();

                return 1;
            }
            else{
                return 0;
            }

        }catch (Exception e){
            return -1;
        }
    }


    /**
     * Actualiza un clave-valor
     */
    public int updateExtraData(String clave, String valor){

        try{

            SharedPreferences preferences = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            // putString adds the key when it is absent, so this method both inserts and updates
            // and returns 1 in either case.
            editor.putString(clave, valor);
            editor.commit();

            return 1;

        }catch (Exception e){
            return -1;
        }
    }


    /**
     * Obtiene el valor a traves de la clave
     */
    public String getExtraData(String clave) {

        try {

            SharedPreferences preferences = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            // null is the default for a missing key. getString also throws ClassCastException when
            // the key holds a non-String value, and the catch turns that into null as well.
            return preferences.getString(clave, null);

        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Elimina un clave-valor
     */
    public Boolean deleteExtraData(String clave){

        try{

            SharedPreferences preferences = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            // Removing a key that is not present changes nothing and still returns true.
            editor.remove(clave);
            editor.commit();

            return true;

        }
        catch(Exception e){
            return false;
        }
    }


    /**
     * Elimina todos los clave-valor
     */
    public Boolean deleteAllExtraData(){

        try{

            SharedPreferences preferences = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            // Clears only the extra-data preferences file; the SQLite users and messages tables
            // are not touched.
            editor.clear();
            editor.commit();

            return true;
        }
        catch(Exception e){
            return false;
        }

    }

}
