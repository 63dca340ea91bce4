/*
 * Decides on each launch whether to ask the user to rate the app, and builds the rating dialog in
 * code. app_launched keeps a launch counter and the first-launch time in the "apprater"
 * preferences, and calls showRateDialog once both thresholds are met. The dialog's "No, Grazie"
 * button writes the opt-out flag through the same editor, so later calls return at once.
 */
package com.brilebex.ricarica;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 3;
    private final static String APP_TITLE = "Ricarica Sim";


	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Once the opt-out is set nothing below runs, so the counter stops growing.
		if (prefs.getBoolean("dontshowagain", false)) { return ; }

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first-launch time has been stored yet, so the current time is saved in
		// this same commit.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// The offset is 3*24*60*60*1000 = 259,200,000 ms, which fits in an int. With first
			// launch at time T, the dialog appears on the third or a later launch at or after T +
			// 259,200,000.
			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(mContext, editor);
			}
		}

		// This runs right after show() returns, before the user taps anything, so the counter and
		// date are saved whatever the choice. The third button commits the same editor again
		// later.
		editor.commit();
	}

	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(mContext);
		final String packageName = mContext.getPackageName();
		dialog.setTitle("Rate " + APP_TITLE);

		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv0 = new TextView(mContext);
        tv0.setTextSize(20);
        tv0.setTypeface(null, Typeface.BOLD);
        tv0.setText("LASCIA UN FEEDBACK");
        tv0.setPadding(40, 40, 40, 10);
        ll.addView(tv0);

		TextView tv = new TextView(mContext);
		tv.setTextSize(20);
		tv.setText("Ti piace " + APP_TITLE + "? Premia il nostro lavoro lasciando una recensione positiva. Grazie!");
		tv.setPadding(40, 40, 40, 40);
		ll.addView(tv);

		// One LayoutParams instance is shared by all three buttons, giving each full width and
		// 20-pixel margins.
		LinearLayout.LayoutParams bottoni = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		bottoni.setMargins(20, 20, 20, 20);

		ImageView image = new ImageView(mContext);
		image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.s5));
		ll.addView(image);

		Button b1 = new Button(mContext);
		b1.setTextSize(18);
		b1.setText("Vota " + APP_TITLE);
		b1.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
		b1.setTextColor(mContext.getResources().getColor(R.color.white));
		b1.setPadding(40, 20, 40, 20);
		b1.setLayoutParams(bottoni);
		b1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the store listing for this package. It does not set the opt-out flag, so
				// the prompt keeps returning on later launches, just as with "Più Tardi".
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
				dialog.dismiss();
			}
		});
		ll.addView(b1);

		Button b2 = new Button(mContext);
		b2.setPadding(40, 20, 40, 20);
		b2.setTextSize(18);
		b2.setText("Più Tardi");
		b2.setLayoutParams(bottoni);
		b2.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
		b2.setTextColor(mContext.getResources().getColor(R.color.white));
		b2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ll.addView(b2);

		Button b3 = new Button(mContext);
		b3.setTextSize(18);
		b3.setPadding(40, 20, 40, 20);
		b3.setLayoutParams(bottoni);
		b3.setText("No, Grazie");
		b3.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
		b3.setTextColor(mContext.getResources().getColor(R.color.white));
		b3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		ll.addView(b3);

		dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// Not cancelable: back or an outside touch won't close it, so one of the three buttons
		// must be used.
		dialog.setCancelable(false);
		dialog.setContentView(ll);
		dialog.show();
	}
}
