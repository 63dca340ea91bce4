/*
 * Reports the first execute argument, the package name and the default locale to a backend script
 * as query parameters. An error is logged unless the whole response is exactly "ok". Network
 * errors are swallowed and leave the response null, which is logged the same way.
 */
package com.brilebex.ricarica;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class InsDev extends AsyncTask<String, String, String> {
	private String responso = null;
	private MainActivity mContext;
	
	public InsDev(MainActivity context) {
		mContext = context;
	}
	
	@Override	  
	protected String doInBackground(String... params) {
		URL url;
		try {
			// Prendiamo il lingua
			Locale loc = Locale.getDefault();
			// Prendiamo l'applicativo
			String app = mContext.getPackageName();
		    
		    // The locale is appended in its toString form, such as "it_IT". params[0] is required,
		    // so running with no arguments throws here.
		    url = new URL("http://www.backend.example/admin/ans/testadslapp/insert.php?d=" + params[0] + "&a=" + app + "&l=" + loc);
		      
		    try (BufferedReader BRd = new BufferedReader(new InputStreamReader(url.openStream()))) {
		    	StringBuilder sb = new StringBuilder(100);
		    	String line;
		    	while ((line = BRd.readLine()) != null) {
		    		// Lines are joined without separators, so "ok" followed by a newline still
		    		// equals "ok".
		    		sb.append(line);
		    	}
		      
		    	responso = sb.toString();
		    }
		}
		catch (MalformedURLException e) {
		}
		catch (IOException e) {
		}
		    
		return responso;
	}  

	protected void onProgressUpdate() {
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(String result) {
		// Controllo il valore del responso
		if (result != null) {
			if (!result.equals("ok")) {
				Log.e("Errore", "Errore responso");
			}
        }
        else {
        	Log.e("Errore", "Errore responso");
        }
        super.onPostExecute(result);
	}
}
