/*
 * Shows a web page for topping up credit inside a WebView, unless a stored preference flag equal
 * to "si" sends the user to UserAccount_Fragment2 instead. The URL comes either from the "link"
 * argument through carica or from the saved "titolo"/"selezionato" preferences through carica2. If
 * neither is available, the user is asked to choose an operator first. Both loaders install a
 * client that, after each finished page, hides page elements with JavaScript and closes the shared
 * wait dialog one second later. onDestroy closes the same dialog.
 */
package com.brilebex.ricarica.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brilebex.ricarica.MainActivity;
import com.brilebex.ricarica.R;

public class UserAccount_Fragment extends Fragment {
    /**
     * Public view and dialog fields, filled in onCreateView and read later by the loaders, the
     * page callbacks and onDestroy. onDestroy therefore assumes onCreateView has already created
     * dialogwait.
     */
    public WebView webView;
    public ProgressBar progressbar;
    public AlertDialog dialogwait;
    /**
     * Holds the fragment arguments, which may be null; both onCreateView and carica read it.
     */
    public Bundle arguments;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_account_fragment, container, false);
        // Without this call onPrepareOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);

        SharedPreferences dati = getActivity().getSharedPreferences("Preferenze", Context.MODE_PRIVATE);
        arguments = getArguments();

        // The switch happens only when the flag is "si" and no "eccezione" argument equal to "si"
        // is present. With no arguments the user is moved to UserAccount_Fragment2; with eccezione
        // = "si", which UserAccount_Fragment2 sets when it finds no account data, the user stays
        // here. This breaks what would otherwise be an endless back-and-forth between the two
        // screens.
        if((dati.getString("iliad", null) != null) && (dati.getString("iliad", null).equals("si")) && ((arguments == null) || (arguments.getString("eccezione") == null) || (!arguments.getString("eccezione").equals("si")))){
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment fragment = new UserAccount_Fragment2();
            ft.replace(R.id.frame_container, fragment, "User Account2");
            // The commit is scheduled, not immediate, so the rest of this method still runs and
            // builds this view.
            ft.commit();
        }

        progressbar = (ProgressBar) view.findViewById(R.id.progressbar3);

        webView = (WebView) view.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();

        // JavaScript must be on, because onPageFinished runs scripts that hide page elements.
        webSettings.setJavaScriptEnabled(true);
        // Lets the page open pop-up windows and keeps DOM storage and the database available, so
        // pages that rely on them still work.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath("");
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);

        // The dialog is not cancelable, so back cannot close it. It is dismissed from
        // onPageFinished, or when this screen is destroyed.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setView(R.layout.layout_loading_dialog);
        dialogwait = builder.create();

        // A "link" argument takes priority over the saved selection.
        if((arguments != null) && (arguments.getString("link") != null)){
            dialogwait.show();
            carica();
        }else if((dati.getString("titolo", null)!=null) && (!dati.getString("titolo", null).equals("Seleziona Operatore"))) {
            dialogwait.show();
            carica2(dati.getString("titolo", null), dati.getString("selezionato", null));
        }else{
            ((MainActivity)getActivity()).setActionBarTitle3("");
            DialogoAlert();
        }

        return view;
    }

    /**
     * Builds a prompt that cannot be cancelled. Its single button calls the activity's
     * whenBackPressed and then closes the prompt, so the user can leave this screen only through
     * that button.
     */
    public void DialogoAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Attenzione")
                .setMessage("Devi selezionare un operatore per effettuare la ricarica.")
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((MainActivity)getActivity()).whenBackPressed();
                        dialog.dismiss();
                    }
                }).setIcon(android.R.drawable.ic_dialog_info);
        AlertDialog alert = builder.create();
        alert.show();
        // The window exists only after show(), so resizing to wrap the content has to come after
        // it.
        alert.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Loads the page named by the "link" argument. Only the one recharge link compared below may
     * use a cached copy, falling back to the network; every other link bypasses the cache.
     */
    public void carica() {
        if((arguments != null) && (arguments.getString("link").equals("http://www.postemobile.it/areapersonale/privati/Pagine/PM13/RicaricaQui.aspx?ActionLink=1"))) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        webView.setWebChromeClient(new WebChromeClient());

        // Keeps each navigation inside this WebView instead of passing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return false;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page, including pages reached by redirects or links, so
                // the spinner and WebView states are set again each time.
                progressbar.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);

                // Hide cookie banners and footers of the loaded page
                view.evaluateJavascript("javascript:(function() { if(document.getElementById('cookies')!=null) document.getElementById('cookies').style.display='none'; })()", null);

                view.evaluateJavascript("javascript:(function() { if(document.getElementById('cookie-policy-bar')!=null) document.getElementById('cookie-policy-bar').style.display='none'; })()", null);
                view.evaluateJavascript("javascript:(function() { if(document.getElementById('footer')!=null) document.getElementById('footer').style.display='none'; })()", null);
                // getElementsByClassName(...)[0] affects only the first match. The null guard
                // means a page without that element is left unchanged and raises no error.
                view.evaluateJavascript("javascript:(function() { if(document.getElementsByClassName('to-footer__bottom')[0]!=null) document.getElementsByClassName('to-footer__bottom')[0].style.display='none'; })()", null);
                view.evaluateJavascript("javascript:(function() { if(document.getElementsByClassName('to-footer__top')[0]!=null) document.getElementsByClassName('to-footer__top')[0].style.display='none'; })()", null);
                view.evaluateJavascript("javascript:(function() { if(document.getElementsByClassName('footer')[0]!=null) document.getElementsByClassName('footer')[0].style.display='none'; })()", null);
                view.evaluateJavascript("javascript:(function() { if(document.getElementsByClassName('optanon-alert-box-wrapper ')[0]!=null) document.getElementsByClassName('optanon-alert-box-wrapper ')[0].style.display='none'; })()", null);
                view.evaluateJavascript("javascript:(function() { if(document.getElementById('optanon')!=null) document.getElementById('optanon').style.display='none'; })()", null);
                view.evaluateJavascript("javascript:(function() { if(document.getElementsByClassName('footerLink')[0]!=null) document.getElementsByClassName('footerLink')[0].style.display='none'; })()", null);
                view.evaluateJavascript("javascript:(function() { if(document.getElementsByClassName('ck_if')[0]!=null) document.getElementsByClassName('ck_if')[0].style.display='none'; })()", null);

                view.evaluateJavascript("javascript:(function() { if(document.getElementById('cookie-law-info-bar')!=null) document.getElementById('cookie-law-info-bar').style.display='none'; })()", null);
                view.evaluateJavascript("javascript:(function() { if(document.getElementsByClassName('fusion-footer')[0]!=null) document.getElementsByClassName('fusion-footer')[0].style.display='none'; })()", null);

                // Each finished page schedules its own dismiss 1000 ms later on the main thread. A
                // second dismiss of a dialog that is no longer showing does nothing.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        dialogwait.dismiss();
                    }
                }, 1000);
            }
        });
        // Without arguments the client is still installed, but nothing is loaded.
        if(arguments != null) {
            webView.loadUrl(arguments.getString("link"));
        }
    }

    /**
     * Same flow as carica, but the URL (selezionato) and the action bar title (titolo) come from
     * the saved preferences. The cache rule compares selezionato against the same recharge link.
     */
    public void carica2(String titolo, String selezionato) {
        if((selezionato != null) && (selezionato.equals("http://www.postemobile.it/areapersonale/privati/Pagine/PM13/RicaricaQui.aspx?ActionLink=1"))){
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        else{
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return false;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                progressbar.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);

                // Hide cookie banners and footers of the loaded page
                view.evaluateJavascript("javascript:(function() { if(document.getElementById('cookies')!=null) document.getElementById('cookies').style.display='none'; })()", null);

                view.evaluateJavascript("javascript:(function() { if(document.getElementById('cookie-policy-bar')!=null) document.getElementById('cookie-policy-bar').style.display='none'; })()", null);
                view.evaluateJavascript("javascript:(function() { if(document.getElementById('footer')!=null) document.getElementById('footer').style.display='none'; })()", null);
                view.evaluateJavascript("javascript:(function() { if(document.getElementsByClassName('to-footer__bottom')[0]!=null) document.getElementsByClassName('to-footer__bottom')[0].style.display='none'; })()", null);
                view.evaluateJavascript("javascript:(function() { if(document.getElementsByClassName('to-footer__top')[0]!=null) document.getElementsByClassName('to-footer__top')[0].style.display='none'; })()", null);
                view.evaluateJavascript("javascript:(function() { if(document.getElementsByClassName('footer')[0]!=null) document.getElementsByClassName('footer')[0].style.display='none'; })()", null);
                view.evaluateJavascript("javascript:(function() { if(document.getElementsByClassName('optanon-alert-box-wrapper ')[0]!=null) document.getElementsByClassName('optanon-alert-box-wrapper ')[0].style.display='none'; })()", null);
                view.evaluateJavascript("javascript:(function() { if(document.getElementById('optanon')!=null) document.getElementById('optanon').style.display='none'; })()", null);
                view.evaluateJavascript("javascript:(function() { if(document.getElementsByClassName('footerLink')[0]!=null) document.getElementsByClassName('footerLink')[0].style.display='none'; })()", null);
                view.evaluateJavascript("javascript:(function() { if(document.getElementsByClassName('ck_if')[0]!=null) document.getElementsByClassName('ck_if')[0].style.display='none'; })()", null);

                view.evaluateJavascript("javascript:(function() { if(document.getElementById('cookie-law-info-bar')!=null) document.getElementById('cookie-law-info-bar').style.display='none'; })()", null);
                view.evaluateJavascript("javascript:(function() { if(document.getElementsByClassName('fusion-footer')[0]!=null) document.getElementsByClassName('fusion-footer')[0].style.display='none'; })()", null);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        dialogwait.dismiss();
                    }
                }, 1000);
            }
        });

        // A null title leaves the action bar unchanged; a null URL loads nothing, and the wait
        // dialog shown by the caller stays open.
        if(titolo != null){
            ((MainActivity)getActivity()).setActionBarTitle3(titolo);
        }

        if(selezionato != null) {
            webView.loadUrl(selezionato);
        }
    }

    // Closes the wait dialog while its window still exists; the delayed dismiss then has no effect.
    @Override
    public void onDestroy() {
        super.onDestroy();
        dialogwait.dismiss();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Works together with setHasOptionsMenu(true) in onCreateView so that the settings item is
        // visible while this screen is shown.
        menu.findItem(R.id.action_settings).setVisible(true);
    }
}
