/*
 * Tests the Iliad account screen. The test picks Iliad on Home and presses the button, so that
 * UserAccount_Fragment loads the account page in a WebView. Robolectric loads no real page, so
 * paginaCaricata plays the end of the load by hand and passes the page's body HTML to the script
 * callback. The tests then check how that HTML fills the screen. When the account text is absent,
 * they check which screen the app falls back to, and that a late result does not disturb the app
 * after the user has left or moved on.
 */
package com.brilebex.ricarica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brilebex.ricarica.fragments.Home_Fragment;
import com.brilebex.ricarica.fragments.Settings_Fragment;
import com.brilebex.ricarica.fragments.UserAccount_Fragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

public class IliadTest extends ConBackend {
    /**
     * This matches the link for Iliad in the default elenco.txt.
     */
    private static final String ACCOUNT = "https://www.iliad.it/account/";

    /** Picks Iliad on the Home screen and opens its account screen. */
    private Fragment apriIliad(MainActivity main, boolean ricorda) {
        Fragment home = schermata(main);
        scegli(home, "Iliad");
        ((AppCompatCheckBox) home.getView().findViewById(R.id.chk1)).setChecked(ricorda);
        premi(home);
        return schermata(main);
    }

    /** The account page finishes loading and its body's HTML comes back from the script. */
    private static void paginaCaricata(View account, String corpo) {
        WebView web = (WebView) account.findViewById(R.id.webview);
        assertEquals(ACCOUNT, shadowOf(web).getLastLoadedUrl());
        // Calling onPageFinished by hand makes the fragment evaluate its script, whose callback is
        // then read back.
        shadowOf(web).getWebViewClient().onPageFinished(web, ACCOUNT);
        // evaluateJavascript reports a string result JSON-encoded, so the body is quoted and
        // escaped the same way before being handed over.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(corpo));
        // Runs the screen updates that the callback posts to the main looper.
        idle();
    }

    private static String testo(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void laPaginaDellAccountRiempieLoSchermo() {
        MainActivity main = avvia();
        Fragment account = apriIliad(main, false);
        assertEquals("Il mio account Iliad", main.getSupportActionBar().getTitle());
        // The sample covers each field. "&euro;" must come out as "€", and only the date is kept
        // from the renewal sentence. Each amount is paired with the extra cost that follows it.
        paginaCaricata(account.getView(), "<div class='conso'><h2>Numero: 0612 345 678</h2>\n<p>Credito : 5,99&euro;</p>"
                + "<p>La tua offerta iliad si rinnoverà alle 00:00 del 25/12/2026</p>"
                + "<div>Chiamate: 2h 5m 30s</div><div>Consumi voce: 0,00€</div>"
                + "<div>Chiamate 12 SMS</div><div>SMS extra: 0,10€</div>"
                + "<div>Dati 12,5GB / 50GB</div><div>Consumi Dati: 0,20€</div>"
                + "<div>DATA 3 MMS</div><div>Consumi MMS: 0,30€</div></div><p>Esci</p>");
        assertEquals("0612 345 678", testo(account, R.id.textNumero));
        assertEquals("5,99€", testo(account, R.id.textCredito));
        assertEquals("L'offerta si rinnova il 25/12/2026", testo(account, R.id.textRinnovo));
        // The spacing is asserted exactly, including the trailing spaces.
        assertEquals("Voce: 2h 5m 30s  - Extra voce: 0,00€ ", testo(account, R.id.textChiamate));
        assertEquals("12 SMS - Extra SMS: 0,10€", testo(account, R.id.textSms));
        assertEquals(" 12,5GB / 50GB  - Extra: 0,20€", testo(account, R.id.textGiga));
        assertEquals("3 MMS - Extra MMs: 0,30€ ", testo(account, R.id.textMms));
        assertEquals(View.VISIBLE, account.getView().findViewById(R.id.ll1).getVisibility());
        assertEquals(View.VISIBLE, account.getView().findViewById(R.id.ll2).getVisibility());

        account.getView().findViewById(R.id.bt_ricarica).performClick();
        // The recharge button opens the account link followed by "ricarica".
        assertEquals("https://www.iliad.it/account/ricarica", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void senzaDatiTornaAllaPaginaDellOperatoreRicordato() {
        MainActivity main = avvia();
        // With no account text and the box checked, the screen is replaced by a new account
        // fragment. Its argument "eccezione" is "si", it reloads the link, and its title is the
        // operator name.
        paginaCaricata(apriIliad(main, true).getView(), "<form>Accedi</form>");
        UserAccount_Fragment pagina = (UserAccount_Fragment) schermata(main);
        assertEquals("si", pagina.arguments.getString("eccezione"));
        assertEquals(ACCOUNT, shadowOf(pagina.webView).getLastLoadedUrl());
        assertEquals("Iliad", main.getSupportActionBar().getTitle());
    }

    @Test
    public void unaPaginaCheFinisceDopoLUscitaNonFermaLApp() {
        MainActivity main = avvia();
        Fragment account = apriIliad(main, false);
        // the user leaves the app, then the page without the account text finishes
        controllo.pause().stop();
        paginaCaricata(account.getView(), "<form>Accedi</form>");
        controllo.start().resume();
        idle();
        assertTrue(schermata(main) instanceof UserAccount_Fragment);

        // the user opens the settings before the page finishes
        main = avvia();
        View pagina = apriIliad(main, false).getView();
        // Settings are opened first, so the late result must not replace the settings screen.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        idle();
        paginaCaricata(pagina, "<form>Accedi</form>");
        assertTrue(schermata(main) instanceof Settings_Fragment);
    }

    @Test
    public void senzaDatiNeOperatoreRicordatoTornaAllaHome() {
        MainActivity main = avvia();
        // With no account text and the box unchecked, a dialog asks the user to choose an
        // operator, and its button returns to Home.
        paginaCaricata(apriIliad(main, false).getView(), "<form>Accedi</form>");
        assertTrue(schermata(main) instanceof UserAccount_Fragment);
        AlertDialog avviso = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Devi selezionare un operatore per effettuare la ricarica.",
                ((TextView) avviso.findViewById(android.R.id.message)).getText().toString());
        avviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(schermata(main) instanceof Home_Fragment);
    }
}
