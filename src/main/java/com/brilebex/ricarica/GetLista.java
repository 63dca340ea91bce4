/*
 * Downloads a JSON array of operators and links and parses it off the main thread. The resulting
 * ModelloLista list goes to the Home and Settings fragments if they are found under those tags.
 * doInBackground returns null on any connection, read or parse failure, and onPostExecute turns
 * null into a "Network Problem" toast. The stream, text and parsed array sit in static fields, so
 * they are shared by every instance.
 */
package com.brilebex.ricarica;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.brilebex.ricarica.fragments.Home_Fragment;
import com.brilebex.ricarica.fragments.Settings_Fragment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLista extends AsyncTask<String, Void, JSONArray> {
    private Context mContext;
    private MainActivity mActivity;

    // constructor
    public GetLista(Context context) {
        this.mContext = context;
        // The context must be a MainActivity; any other Context makes this cast throw at
        // construction.
        mActivity = (MainActivity) context;
    }

    // Shared download state
    static InputStream is = null;
    static JSONArray json = null;
    static String output = "";

    @Override
    protected JSONArray doInBackground(String... params) {
        JSONArray array =null;
        String URLweb = "http://www.backend.example/admin/ans/ricaricaapp/elenco.txt";
        HttpURLConnection urlConnection = null;

        // A failure to open the connection returns null before any read.
        try {
            URL url = new URL(URLweb);
            urlConnection = (HttpURLConnection) url.openConnection();

        } catch (MalformedURLException e) {
            Log.e("JSON Parser", "Error due to a malformed URL " + e.toString());
            return array;
        }
        catch (IOException e) {
            Log.e("JSON Parser", "IO error " + e.toString());
            return array;
        }

        try {
            is = new BufferedInputStream(urlConnection.getInputStream());

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is));
            // available() only sizes the builder; the loop reads to end of stream regardless.
            StringBuilder sb = new StringBuilder(is.available());
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine strips line breaks, so they are added back; the JSON parser treats them
                // as whitespace.
                sb.append(line).append('\n');
            }
            output = sb.toString();
        }
        catch (IOException e) {
            Log.e("JSON Parser", "IO error " + e.toString());
            return array;
        } finally {
            // Runs after both a successful and a failed read, releasing the connection before
            // parsing.
            urlConnection.disconnect();
        }

        // try parse the string to a JSON object - (converte la stringa in oggetto JSON)
        try {
            json = new JSONArray(output);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
            // A malformed body leaves json null, which onPostExecute treats like a network
            // failure.
            json = null;
        }

        // return JSONArray Object (ritorna l'oggetto JSONArray json costruito in precedenza)
        return json;
    }

    @Override
    protected void onPostExecute(JSONArray risultato) {
        super.onPostExecute(risultato);
        if(risultato!=null) {
            try{
                ArrayList<ModelloLista> ris = new ArrayList<ModelloLista>();
                // Each element must be an object with "id", "operatore" and "link" readable as
                // strings. "id" must parse as an int, e.g. "7" becomes 7.
                for (int i = 0; i < risultato.length(); i++) {
                    ModelloLista lista = new ModelloLista();
                    JSONObject object_1 = risultato.getJSONObject(i);
                    lista.SetId(Integer.parseInt(object_1.getString("id")));
                    lista.setOperatore(object_1.getString("operatore"));
                    lista.setLink(object_1.getString("link"));
                    ris.add(lista);
                }

                Home_Fragment fragment = (Home_Fragment)MainActivity.fragment_manager.findFragmentByTag("Home");
                if (fragment != null && fragment instanceof Home_Fragment) {
                    fragment.setOperatore_new(ris);
                }
                Settings_Fragment fragment1 = (Settings_Fragment)  MainActivity.fragment_manager.findFragmentByTag("Settings");
                if (fragment1 != null && fragment1 instanceof Settings_Fragment) {
                    fragment1.setOperatore_new(ris);
                }

            } catch (Exception e) {
                // Any bad element jumps here before the hand-off, so neither fragment receives a
                // partial list.
                Log.e("ERRORE", e.getMessage().toString());
            }
        }
        else
            Toast.makeText(mContext, "Network Problem", Toast.LENGTH_LONG).show();
    }
}
