/*
 * Fetches an interstitial ad unit id and an on/off flag as plain text. It then either shows the ad
 * through AdmobInterstitial, which moves on to MainActivity itself, or goes straight to
 * MainActivity. Each fetch failure is ignored and keeps the field's default.
 */
package com.brilebex.ricarica;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

class lanciaad extends AsyncTask<String, String, String> {
	private Context mContext;
	private Activity mActivity;
	private String inter = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	/**
	 * Only the exact value "2" enables the ad, so with this default of "1" a failed flag fetch
	 * goes straight to MainActivity.
	 */
	private String attivapub = "1";

	public lanciaad(Context context, Activity activity) {
		mContext = context;
		mActivity = activity;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			URL url = new URL("http://www.backend.example/admin/ans/ricaricaapp/adsopra.txt");

			try (BufferedReader BRd = new BufferedReader(
					new InputStreamReader(url.openStream()))) {
				StringBuilder sb = new StringBuilder(100);
				String line;
				while ((line = BRd.readLine()) != null) {
					sb.append(line);
				}
				inter = sb.toString();
			}
		} catch(MalformedURLException e) {
		} catch(IOException e) {
		}

		try {
			URL url2 = new URL("http://www.backend.example/admin/ans/ricaricaapp/attivapub.txt");

			try (BufferedReader BRd2 = new BufferedReader(
					new InputStreamReader(url2.openStream()))) {
				StringBuilder sb2 = new StringBuilder(100);
				String line2;
				while ((line2 = BRd2.readLine()) != null) {
					sb2.append(line2);
				}
				attivapub = sb2.toString();
			}
		} catch(MalformedURLException e) {
		} catch(IOException e) {
		}

		return inter;
	}

	protected void onProgressUpdate() {
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(final String result) {
		// The comparison is exact. Lines are joined without separators, so "2" plus a newline
		// still matches, but " 2" would not.
		if (attivapub.equals("2")) {
			AdmobInterstitial.loadInterstitial(mActivity, inter);
		} else {
			mContext.startActivity(new Intent(mActivity, MainActivity.class));
			mActivity.finish();
		}
	}
}
