/*
 * Fetches a version number and a store link as plain text. If the server's number exceeds the
 * built-in one, it shows an update dialog that opens the store and ends the process. Both fetches
 * write fields in doInBackground, and onPostExecute reads them on the main thread.
 */
package com.brilebex.ricarica;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

class checkversion extends AsyncTask<String, Integer, String> {
	private Context mContext;
	/**
	 * These defaults apply when a fetch fails: "1" never exceeds version 3, and "-" fails the
	 * store-prefix test.
	 */
	private String versione="1", link="-";
	/**
	 * This build's version number. The dialog appears only when the server's value is strictly
	 * larger.
	 */
	private int version=3;
	private Activity mActivity;
	
	// constructor
	public checkversion(Context context, Activity activity) {
		mContext = context;
		mActivity = activity;
	}
	
	@Override
    protected String doInBackground(String... params) {
		try {
			URL url = new URL("http://www.backend.example/admin/ans/ricaricaapp/versione.txt");
	        try (BufferedReader BRd = new BufferedReader(
	                            	new InputStreamReader(url.openStream()))) {
	            StringBuilder sb = new StringBuilder(100);
	            String line;
	            while ((line = BRd.readLine()) != null) {
	                sb.append(line);
	            }
	            // Lines are concatenated with no separator, so "4" plus a newline becomes "4".
	            versione = sb.toString();
	        }
		} catch(MalformedURLException e) {
		} catch(IOException e) {
		}

		try {
			URL url2 = new URL("http://www.backend.example/admin/ans/ricaricaapp/storelink.txt");
	        try (BufferedReader BRd2 = new BufferedReader(
	                            	new InputStreamReader(url2.openStream()))) {
	            StringBuilder sb2 = new StringBuilder(100);
	            String line2;
	            while ((line2 = BRd2.readLine()) != null) {
	                sb2.append(line2);
	            }
	            link = sb2.toString();
	        }
        } catch(MalformedURLException e) {
        	link = "-";
        } catch(IOException e) {
        	link = "-";
        }
        
        return versione;
    }
	
	protected void onProgressUpdate(){
    }

    @Override
    protected void onPreExecute(){
    	
    }
 
    @Override
    protected void onPostExecute(final String result) {
    	int webversion = version;
    	try {
    		// Non-integer text, including surrounding spaces, leaves webversion at 3 and shows no
    		// dialog. For example, "4" gives 4 > 3 and shows it, while "3" does not.
    		webversion = Integer.parseInt(versione);
    	} catch(NumberFormatException e) {
    	}
		if (webversion > version) {
			// A link outside the Play Store is replaced by this package's fixed store page.
			if (!link.startsWith("https://play.google.com/")) {
				link = "https://play.google.com/store/apps/details?id=com.brilebex.ricarica";
			}
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle("Aggiornamento necessario")
			.setMessage("Aggiorna all'ultima versione")
				   .setCancelable(false)
				   .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					   @Override
					   public void onClick(DialogInterface dialog, int which) {
						   mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
						   dialog.dismiss();
						   mActivity.finish();
						   // finish closes the caller, then System.exit ends the whole app
						   // process.
						   System.exit(0);
						}
					})
				   .setIcon(android.R.drawable.ic_dialog_alert);
			AlertDialog alertDialog = dialog.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
    }
}
