/*
 * Loads the account page in a WebView with no cookies or cache, reads the returned HTML and turns
 * it into plain text. It then cuts credit, number, renewal date and voice, SMS, data and MMS usage
 * out of that text into TextViews. Parsing happens in the onPageFinished callback only when the
 * current URL equals indirizzo and the text contains the renewal sentence. On any other page the
 * fragment replaces itself with UserAccount_Fragment, carrying eccezione = "si". It also colours
 * the toolbar and status bar red and offers a button that opens the recharge page in another app.
 */
package com.brilebex.ricarica.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brilebex.ricarica.MainActivity;
import com.brilebex.ricarica.R;

import java.io.IOException;
import java.io.StringReader;

import org.jsoup.Jsoup;

/**
 * Silences lint for enabled JavaScript and for calls such as evaluateJavascript and
 * setStatusBarColor, which exist only on newer API levels.
 */
@SuppressLint({ "SetJavaScriptEnabled","NewApi" })
public class UserAccount_Fragment2 extends Fragment{
    WebView webView;
    LinearLayout ll2;
    Window window;
    Toolbar actionBar;
    // Used both as the first URL loaded and as the exact URL a finished page must have before its
    // body is parsed.
    String indirizzo = "https://www.iliad.it/account/";

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_account_fragment2, container, false);
        setHasOptionsMenu(true);

        ((MainActivity)getActivity()).setActionBarTitle1();

        Button button = (Button) view.findViewById(R.id.bt_ricarica);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                // Opens the recharge page outside the app through ACTION_VIEW.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.iliad.it/account/ricarica"));
                startActivity(browserIntent);
            }
        });

        // These locals are final because the anonymous callbacks below capture them.
        final TextView textCredito = (TextView) view.findViewById(R.id.textCredito);
        final TextView textNumero = (TextView) view.findViewById(R.id.textNumero);
        final TextView textRinnovo = (TextView) view.findViewById(R.id.textRinnovo);
        final TextView textChiamate = (TextView) view.findViewById(R.id.textChiamate);
        final TextView textSms = (TextView) view.findViewById(R.id.textSms);
        final TextView textGiga = (TextView) view.findViewById(R.id.textGiga);
        final TextView textMms = (TextView) view.findViewById(R.id.textMms);

        final LinearLayout ll1 = (LinearLayout) view.findViewById(R.id.ll1);

        final ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.progressbar2);
        // Stays visible until a parsed page arrives, a page without account data arrives, or no
        // network is found.
        progressbar.setVisibility(View.VISIBLE);

        webView = (WebView) view.findViewById(R.id.webview);
        ll2 = (LinearLayout) view.findViewById(R.id.ll2);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // With the app cache off and LOAD_NO_CACHE set, each visit fetches fresh figures;
        // onPageFinished also calls clearCache(true) after every page.
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        actionBar = MainActivity.toolbar;
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#CC0000")));
        window = getActivity().getWindow();
        // setStatusBarColor has an effect only when the translucent flag is cleared and system bar
        // backgrounds are drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#CC0000"));

        // createInstance comes before CookieManager use for older platform versions. Removing all
        // cookies means the page is requested without any stored session.
        CookieSyncManager.createInstance(getActivity());

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(final WebView view, String url) {
                view.clearCache(true);

                // Read the page body and extract the account data from its text
                webView.evaluateJavascript("(function(){ " +
                        "return (document.getElementsByTagName('body')[0].innerHTML); " +
                        "})()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(final String s) {
                        // evaluateJavascript delivers the result JSON-encoded, for example a
                        // quoted and escaped string, or the literal null. The lenient JsonReader
                        // unescapes it into plain HTML, and a null result fails the STRING check
                        // below.
                        JsonReader reader = new JsonReader(new StringReader(s));
                        reader.setLenient(true);

                        if((s != null)&&(webView.getUrl().equals(indirizzo))){
                            try {
                                if (reader.peek() != JsonToken.NULL && reader.peek() == JsonToken.STRING) {
                                    String result = reader.nextString();
                                    if(result != null) {
                                            // Only the copy that is passed to Jsoup loses
                                            // apostrophes and '#'; the sentence check just below
                                            // tests the unmodified result.
                                            String result2 = result.replace("'", "");
                                            result2 = result2.replace("#", "");

                                            if(result.indexOf("La tua offerta iliad si rinnover") > 0) {
                                                // After conversion every slice below works on the
                                                // visible text, with single spaces between words, so
                                                // each label can be matched literally.
                                                result2 = html2text(result2);
                                                // Takes the 12 characters that follow the
                                                // 8-character label "Numero: ".
                                                String testo = result2.substring(result2.indexOf("Numero: ") + 8, result2.indexOf("Numero: ") + 20);
                                                textNumero.setText(testo);

                                                // testo1 is everything after the 10-character label
                                                // "Credito : ", and each later search runs within
                                                // it.
                                                String testo1 = result2.substring(result2.indexOf("Credito : ") + 10);

                                                // Keeps everything up to and including the first
                                                // euro sign; for example, "5.00€ ..." gives "5.00€".
                                                String credito = testo1.substring(0, testo1.indexOf("€") + 1);
                                                textCredito.setText(credito);
                                                // Skips the 49-character renewal phrase and keeps
                                                // the next 10 characters.
                                                String rinnovo = testo1.substring(testo1.indexOf("La tua offerta iliad si rinnoverà alle 00:00 del ") + 49, testo1.indexOf("La tua offerta iliad si rinnoverà alle 00:00 del ") + 59);
                                                textRinnovo.setText("L'offerta si rinnova il " + rinnovo);
                                                String chiamate = testo1.substring(testo1.indexOf("Chiamate: ") + 10, testo1.indexOf("Consumi voce: "));
                                                // "Chiamate " with a trailing space does not match
                                                // "Chiamate: ", so this end marker finds a later
                                                // occurrence than the label used just above.
                                                String consumivoce = testo1.substring(testo1.indexOf("Consumi voce: ") + 14, testo1.indexOf("Chiamate "));
                                                textChiamate.setText("Voce: " + chiamate + " - Extra voce: " + consumivoce);

                                                // testo2 starts after that spaced "Chiamate "
                                                // marker, so the SMS, data and MMS searches cannot
                                                // match the earlier voice section.
                                                String testo2 = testo1.substring(testo1.indexOf("Chiamate ") + 9);
                                                String sms = testo2.substring(0, testo2.indexOf("SMS"));
                                                String smsextra = testo2.substring(testo2.indexOf("SMS extra: ") + 11, testo2.indexOf("€") + 1);
                                                textSms.setText(sms + "SMS - Extra SMS: " + smsextra);

                                                // Starts 6 characters past the first euro sign in
                                                // testo2, which is the end of the extra-SMS amount,
                                                // and stops at "Consumi Dati:".
                                                String giga = testo2.substring(testo2.indexOf("€") + 6, testo2.indexOf("Consumi Dati:"));
                                                String testo3 = testo2.substring(testo2.indexOf("Consumi Dati: ") + 14);
                                                String consumodati = testo3.substring(0, testo3.indexOf("€") + 1);
                                                textGiga.setText(giga + " - Extra: " + consumodati);

                                                String mms = testo3.substring(testo3.indexOf("DATA ") + 5, testo3.indexOf("MMS"));
                                                // Takes the 6 characters after the 13-character
                                                // label "Consumi MMS: ".
                                                String consumimms = testo3.substring((testo3.indexOf("Consumi MMS: ") + 13), testo3.indexOf("Consumi MMS: ") + 19);
                                                textMms.setText(mms + "MMS - Extra MMs: " + consumimms);

                                                // Both layouts are made visible only after every
                                                // field has been filled.
                                                ll1.setVisibility(View.VISIBLE);
                                                ll2.setVisibility(View.VISIBLE);
                                            }else if(isAdded()){
                                            // The account data is missing, so the user is sent
                                            // back to UserAccount_Fragment with eccezione = "si".
                                            // That flag stops it from sending the user straight
                                            // back here. Nothing moves once the user has left this
                                            // screen; if the user has left the app, the move waits
                                            // for the return.
                                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                                            Fragment fragment = new UserAccount_Fragment();
                                            Bundle args = new Bundle();
                                                args.putString("eccezione", "si");
                                                fragment.setArguments(args);
                                            ft.replace(R.id.frame_container, fragment,"User Account");
                                            ft.commitAllowingStateLoss();
                                            }
                                            // Runs after either branch, but only when a string
                                            // result was read.
                                            progressbar.setVisibility(View.INVISIBLE);
                                        }
                                }
                            } catch (IOException e) {
                                // A read error is only logged; the fields keep their previous
                                // text.
                                Log.e("TAG1", "MainActivity: IOException", e);
                            } finally {
                                try {
                                    // The reader is closed in the finally block, whether or not
                                    // parsing succeeded.
                                    reader.close();
                                } catch (IOException e) {
                                    Log.e("TAG2", "MainActivity: IOException", e);
                                }
                            }
                        }
                    }
                });
            }
        });

        // Without a network nothing is loaded, so the data layouts stay as the layout file defines
        // them and only the toast is shown.
        if(isNetworkAvailable()) {
            webView.loadUrl(indirizzo);
        }else{
            progressbar.setVisibility(View.INVISIBLE);
            Toast.makeText(getActivity(), "E' necessaria una connessione a internet", Toast.LENGTH_SHORT).show();
        }
        hideKeyboard(getActivity());

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Returns true only when an active network exists and reports itself connected; it returns
    // false if there is no active network at all.
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    // Static so any activity can use it; it does nothing when no view has focus, because there is
    // no window token to pass.
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView != null) {
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // Shows a prompt that cannot be cancelled, and only while the fragment has an activity. Both
    // buttons call selectItem(0). "Login" then also opens the logout link in another app, while
    // "Esci" only closes the prompt.
    public void Dialogo(){
        if(getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Attenzione")
                    .setMessage("Per un accesso automatico puoi abilitare la Connessione dati altrimenti effettua il Login.")
                    .setCancelable(false)
                    .setNeutralButton("Esci", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            ((MainActivity)getActivity()).selectItem(0);
                        }
                    })
                    .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ((MainActivity)getActivity()).selectItem(0);
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.iliad.it/account/?logout=user"));
                            startActivity(browserIntent);
                        }
                    }).setIcon(R.drawable.info);
            AlertDialog alert = builder.create();
            alert.show();
            alert.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    // Jsoup's text() returns the visible text with tags removed and whitespace collapsed, which is
    // the form the label offsets above depend on.
    public static String html2text(String html) {
        return Jsoup.parse(html).text();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Shows the settings item on this screen, as UserAccount_Fragment does.
        menu.findItem(R.id.action_settings).setVisible(true);
    }
}
