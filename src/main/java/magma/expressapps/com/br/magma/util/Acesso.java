/*
 * Stores and reads string settings in the app's private "Magma" shared preferences, reading user
 * identifiers under two distinct keys and writing or deleting any key synchronously.
 */
package magma.expressapps.com.br.magma.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Acesso {

    /**
     * Reads the "iduser" key and turns a missing value into an empty string, so callers never get
     * null.
     */
    public static String getUser(Context ctx){
        SharedPreferences prefs= ctx.getSharedPreferences("Magma", Context.MODE_PRIVATE);
        String user=prefs.getString("iduser", null );
        if(user==null)user="";
        return user  ;
    }

    /**
     * Uses the separate "idusuario" key, so its result can differ from getUser.
     */
    public static String getIdUser(Context ctx){
        SharedPreferences prefs= ctx.getSharedPreferences("Magma", Context.MODE_PRIVATE);
        String user=prefs.getString("idusuario", null );
        if(user==null)user="";
        return user  ;
    }

    public static void writeConfig(Context ctx, String key, String value){
        SharedPreferences prefs= ctx.getSharedPreferences("Magma", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString(key, value);
        // commit stores synchronously on the calling thread, and its success flag is ignored.
        prefsPrivateEditor.commit();
    }

    public static void removeItem(String item,Context ctx) {

        SharedPreferences prefs= ctx.getSharedPreferences("Magma", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.remove(item);
        prefsPrivateEditor.commit();
    }


}
