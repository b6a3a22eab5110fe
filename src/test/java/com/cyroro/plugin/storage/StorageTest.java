/*
 * Robolectric tests of the Storage plugin, driven through App.exec by call(). They cover users,
 * messages and key-value extra data kept in SQLite; the arguments are JSON arrays whose first
 * element is the record or the key. The tests check the duplicate and missing-row error codes, and
 * how text with quotes and backslashes comes back. They check that a database left at version 2
 * without a messages table still accepts messages, and how User and Message read loosely typed
 * JSON. By swapping the static dbm field through reflection, they check how DataBaseManager result
 * codes become ErrorCode answers.
 */
package com.cyroro.plugin.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyroro.Colonya.App;

import java.lang.reflect.Field;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private App app;

    @Before
    public void start() {
        app = new App();
    }

    private App.Answers call(String action, String args) {
        // Every call goes to the plugin registered as Storage on this test's App.
        return app.exec("Storage", action, args);
    }

    @Test
    public void users() throws Exception {
        // ana carries every field and bea only the name. Adding the same usuario again fails with
        // STORAGE_INSERT_USER_DUPLICATED.
        String ana = "[{\"usuario\":\"ana\",\"entidad\":81,\"dni\":\"1X\",\"defaultUser\":true}]";
        assertEquals("OK", call("addNewUser", ana).last());
        App.Answers again = call("addNewUser", ana);
        assertFalse(again.ok());
        assertEquals(ErrorCode.STORAGE_INSERT_USER_DUPLICATED.toString(), again.last());
        assertEquals("OK", call("addNewUser", "[{\"usuario\":\"bea\"}]").last());

        // updateUser on an existing usuario answers OK; on an unknown one it answers
        // STORAGE_UPDATE_USER_ERROR.
        assertEquals("OK", call("updateUser", "[{\"usuario\":\"ana\",\"entidad\":3,\"lang\":\"ca\"}]").last());
        assertEquals(ErrorCode.STORAGE_UPDATE_USER_ERROR.toString(), call("updateUser", "[{\"usuario\":\"x\"}]").last());

        JSONObject user = new JSONObject(call("getUser", "[\"ana\"]").last());
        // entidad comes back zero-padded to four digits, so the stored 3 reads as 0003.
        assertEquals("0003", user.getString("entidad"));
        assertEquals("ca", user.getString("lang"));
        // A missing user answers an empty JSON object, not an error; getUsersList holds both ana
        // and bea.
        assertEquals("{}", call("getUser", "[\"nobody\"]").last());
        assertEquals(2, new JSONArray(call("getUsersList", "[]").last()).length());

        assertEquals("OK", call("deleteUser", "[\"ana\"]").last());
        assertEquals("{}", call("getUser", "[\"ana\"]").last());
        assertEquals("OK", call("deleteAllUsers", "[]").last());
        assertEquals("[]", call("getUsersList", "[]").last());
    }

    @Test
    public void messages() throws Exception {
        // Messages are keyed by idMessage and belong to an idUser.
        assertEquals("OK", call("addNewMessage", "[{\"idMessage\":1,\"text\":\"hola\",\"idUser\":\"ana\",\"type\":\"t\",\"extraData\":\"e\"}]").last());
        assertEquals("OK", call("addNewMessage", "[{\"idMessage\":2,\"text\":\"adios\",\"idUser\":\"bea\",\"type\":\"t\",\"extraData\":\"e\"}]").last());
        // Reusing idMessage 1 answers STORAGE_INSERT_MESSAGE_DUPLICATED, even with the other
        // fields missing.
        assertEquals(ErrorCode.STORAGE_INSERT_MESSAGE_DUPLICATED.toString(),
                call("addNewMessage", "[{\"idMessage\":1,\"idUser\":\"ana\"}]").last());
        assertEquals("OK", call("updateMessage", "[{\"idMessage\":1,\"text\":\"hola2\",\"status\":1,\"idUser\":\"ana\",\"type\":\"t\",\"extraData\":\"e\"}]").last());

        // getMessage takes the id as a string. Output keys are not the input ones: text reads back
        // as texto, and status as estado, given as text.
        JSONObject message = new JSONObject(call("getMessage", "[\"1\"]").last());
        assertEquals("hola2", message.getString("texto"));
        assertEquals("1", message.getString("estado"));
        // The per-user list finds only ana's message; the full list holds both.
        assertEquals(1, new JSONArray(call("getAllUserMessages", "[\"ana\"]").last()).length());
        assertEquals(2, new JSONArray(call("getMessagesList", "[]").last()).length());

        assertEquals("OK", call("deleteMessage", "[\"1\"]").last());
        assertEquals(1, new JSONArray(call("getMessagesList", "[]").last()).length());
        // Deleting by user removes bea's remaining message. Message 3 is then added so that
        // deleteAllMessages has a row to empty.
        assertEquals("OK", call("deleteAllUserMessages", "[\"bea\"]").last());
        assertEquals("[]", call("getMessagesList", "[]").last());
        call("addNewMessage", "[{\"idMessage\":3,\"idUser\":\"ana\"}]");
        assertEquals("OK", call("deleteAllMessages", "[]").last());
        assertEquals("[]", call("getMessagesList", "[]").last());
    }

    @Test
    public void quotesAndBackslashesComeBackWhole() throws Exception {
        // The input is built with JSONObject so the quotes and the backslash are escaped correctly
        // in the argument; the name must come back unchanged.
        JSONObject ana = new JSONObject().put("usuario", "ana").put("nombrePropio", "Ana \"la\" B\\C");
        assertEquals("OK", call("addNewUser", new JSONArray().put(ana).toString()).last());
        assertEquals("Ana \"la\" B\\C", new JSONObject(call("getUser", "[\"ana\"]").last()).getString("nombrePropio"));

        JSONObject sent = new JSONObject().put("idMessage", 4).put("text", "di \"hola\" y \"adios\" ya")
                .put("title", "t\"1\\").put("idUser", "ana").put("extraData", "{\"k\":\"v\"}");
        assertEquals("OK", call("addNewMessage", new JSONArray().put(sent).toString()).last());
        JSONObject message = new JSONArray(call("getAllUserMessages", "[\"ana\"]").last()).getJSONObject(0);
        // The message text loses its double quotes, while the title keeps its quote and backslash
        // and extraData keeps its JSON text.
        assertEquals("di hola y adios ya", message.getString("texto"));
        assertEquals("t\"1\\", message.getString("titulo"));
        assertEquals("{\"k\":\"v\"}", message.getString("extraData"));
    }

    @Test
    public void anOlderDatabaseGetsTheMessagesTable() throws Exception {
        // version 2: users already has given_name, and there is no messages table yet
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("users", Context.MODE_PRIVATE, null);
        // Creates the users database by hand at version 2, with given_name in users and no
        // messages table, before the plugin opens it.
        old.execSQL("CREATE TABLE users(user VARCHAR(15) PRIMARY KEY, entity INTEGER, given_name VARCHAR(50))");
        old.setVersion(2);
        old.close();
        // The first message write on that old file must succeed and be listed.
        assertEquals("OK", call("addNewMessage", "[{\"idMessage\":1,\"text\":\"hola\",\"idUser\":\"ana\"}]").last());
        assertEquals(1, new JSONArray(call("getMessagesList", "[]").last()).length());
    }

    @Test
    public void extraData() {
        // Keys are unique: a second add of k answers STORAGE_INSERT_EXTRA_DATA_DUPLICATED and
        // leaves v until updateExtraData changes it.
        assertEquals("OK", call("addExtraData", "[\"k\",\"v\"]").last());
        assertEquals(ErrorCode.STORAGE_INSERT_EXTRA_DATA_DUPLICATED.toString(), call("addExtraData", "[\"k\",\"w\"]").last());
        assertEquals("v", call("getExtraData", "[\"k\"]").last());
        assertEquals("OK", call("updateExtraData", "[\"k\",\"w\"]").last());
        assertEquals("w", call("getExtraData", "[\"k\"]").last());
        assertEquals("OK", call("deleteExtraData", "[\"k\"]").last());
        // A deleted key answers a PluginResult of null type rather than an error code.
        assertEquals(PluginResult.MESSAGE_TYPE_NULL, call("getExtraData", "[\"k\"]").results.get(0).getMessageType());
        call("addExtraData", "[\"a\",\"1\"]");
        assertEquals("OK", call("deleteAllExtraData", "[]").last());
        // After deleteAllExtraData, key a can be added again without a duplicate error.
        assertEquals("OK", call("addExtraData", "[\"a\",\"2\"]").last());
    }

    @Test
    public void unknownActionIsGenericError() {
        assertEquals(ErrorCode.STORAGE_GENERIC_ERROR.toString(), call("nope", "[]").last());
    }

    @Test
    public void userFromJson() {
        // With only usuario given, dni is empty, entidad and defaultUser are 0, and pedirHuella
        // defaults to 1.
        User empty = new User("{\"usuario\":\"ana\"}");
        assertEquals("", empty.getDni());
        assertEquals(0, empty.getEntidad());
        assertEquals(0, empty.getDefaultUser());
        assertEquals(1, empty.getPedirHuella());

        // Numbers and flags may come as strings or booleans: entidad 12 as a string gives 12,
        // defaultUser 1 as a string gives 1, and pedirHuella false gives 0.
        User flags = new User("{\"usuario\":\"ana\",\"entidad\":\"12\",\"defaultUser\":\"1\",\"pedirHuella\":false}");
        assertEquals(12, flags.getEntidad());
        assertEquals(1, flags.getDefaultUser());
        assertEquals(0, flags.getPedirHuella());
        // A string 1 for pedirHuella gives 1, but a string 2 for defaultUser is not taken as set
        // and gives 0.
        assertEquals(1, new User("{\"defaultUser\":true,\"pedirHuella\":\"1\"}").getPedirHuella());
        assertEquals(0, new User("{\"defaultUser\":\"2\"}").getDefaultUser());

        // a bad number leaves every field unset
        User bad = new User("{\"usuario\":\"ana\",\"entidad\":8.5}");
        // 8.5 for entidad stops the parse, so even usuario, which comes before it, stays null.
        assertEquals(null, bad.getUsuario());
        assertEquals(0, bad.getEntidad());
    }

    @Test
    public void messageFromJson() throws Exception {
        // idMessage as the string 7 parses to 7; a missing title reads as empty, and a missing
        // idUser as null.
        Message message = new Message("{\"idMessage\":\"7\",\"text\":\"t\"}");
        assertEquals(7, message.getIdMensaje());
        assertEquals("", message.getTitle());
        assertEquals(null, message.getIdUser());

        // A fractional status stops the parse, leaving idMessage 0 and text null. toString still
        // produces JSON, with idMensaje as the string 0.
        Message bad = new Message("{\"idMessage\":7,\"status\":1.5,\"text\":\"t\"}");
        assertEquals(0, bad.getIdMensaje());
        assertEquals(null, bad.getText());
        assertEquals("0", new JSONObject(bad.toString()).getString("idMensaje"));
    }

    @Test
    public void managerResultCodesMapToErrorCodes() throws Exception {
        // Gets the Storage plugin first, so it exists before setManager replaces dbm.
        app.pluginManager.getPlugin("Storage");
        // insertNewUser results map pairwise: -1 to STORAGE_INSERT_USER_CATCH, 0 to
        // STORAGE_INSERT_USER_DUPLICATED, and 2 to STORAGE_INSERT_USER_GENERIC_ERROR.
        int[] results = {-1, 0, 2};
        ErrorCode[] codes = {ErrorCode.STORAGE_INSERT_USER_CATCH, ErrorCode.STORAGE_INSERT_USER_DUPLICATED,
                ErrorCode.STORAGE_INSERT_USER_GENERIC_ERROR};
        for (int i = 0; i < results.length; i++) {
            final int result = results[i];
            // A new manager for each code, whose insertNewUser returns that code without touching
            // the database.
            setManager(new DataBaseManager(RuntimeEnvironment.getApplication()) {
                @Override
                public int insertNewUser(User user) {
                    return result;
                }
            });
            App.Answers answers = call("addNewUser", "[{\"usuario\":\"ana\"}]");
            assertEquals(codes[i].toString(), answers.last());
        }
        // An insertNewUser that throws answers STORAGE_INSERT_USER_EXCEPTION, and a deleteUser
        // that returns false answers STORAGE_DELETE_USER_GENERIC_ERROR.
        setManager(new DataBaseManager(RuntimeEnvironment.getApplication()) {
            @Override
            public int insertNewUser(User user) {
                throw new IllegalStateException();
            }

            @Override
            public Boolean deleteUser(String user) {
                return false;
            }
        });
        assertEquals(ErrorCode.STORAGE_INSERT_USER_EXCEPTION.toString(), call("addNewUser", "[{}]").last());
        assertEquals(ErrorCode.STORAGE_DELETE_USER_GENERIC_ERROR.toString(), call("deleteUser", "[\"ana\"]").last());
    }

    private static void setManager(DataBaseManager manager) throws Exception {
        // dbm is a private static field of Storage, so it is set by reflection with a null
        // receiver.
        Field dbm = Storage.class.getDeclaredField("dbm");
        dbm.setAccessible(true);
        dbm.set(null, manager);
    }
}
