/*
 * Tests choosing an operator. Home suggests the operators from the backend's list, and the app
 * reports an unreadable list or a missing connection with a toast. A chosen operator opens its
 * link in UserAccount_Fragment. A remembered choice comes back on the next launch, and
 * Settings_Fragment offers the same search and button as Home.
 */
package com.brilebex.ricarica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.webkit.WebView;

import com.brilebex.ricarica.fragments.Settings_Fragment;
import com.brilebex.ricarica.fragments.UserAccount_Fragment;

import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class OperatoreTest extends ConBackend {

    @Test
    public void gliOperatoriDelBackendSonoSuggeriti() {
        Fragment home = schermata(avvia());
        // Two operators come from the default elenco.txt, and the suggestions keep the file's
        // order, with TIM at index 1.
        assertEquals(2, ricerca(home).getAdapter().getCount());
        assertEquals("TIM", ricerca(home).getAdapter().getItem(1));
        // The help text is HTML loaded into a WebView through loadDataWithBaseURL.
        WebView testo = (WebView) home.getView().findViewById(R.id.txtLabel);
        assertTrue(shadowOf(testo).getLastLoadDataWithBaseURL().data.contains("Spunta Ricorda operatore"));
    }

    @Test
    public void unElencoIlleggibileDaNetworkProblem() throws Exception {
        // Without the file the backend answers 404 "non trovato", which the app reports as a
        // network problem.
        Files.delete(dati.resolve("ricaricaapp/elenco.txt"));
        avvia();
        assertEquals("Network Problem", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void senzaReteLaHomeLoDice() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        avvia();
        assertEquals("E' necessaria una connessione a Internet.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laSceltaRicordataApreLaPaginaERitornaAlProssimoAvvio() {
        MainActivity main = avvia();
        Fragment home = schermata(main);
        // Pressing with nothing chosen only shows a toast and keeps Home.
        premi(home);
        assertEquals("Devi selezionare un operatore valido.", ShadowToast.getTextOfLatestToast());

        scegli(home, "TIM");
        ((AppCompatCheckBox) home.getView().findViewById(R.id.chk1)).setChecked(true);
        premi(home);
        UserAccount_Fragment pagina = (UserAccount_Fragment) schermata(main);
        assertEquals("TIM", main.getSupportActionBar().getTitle());
        // The page is the link given for TIM in elenco.txt.
        assertEquals("https://www.tim.it/ricarica", shadowOf(pagina.webView).getLastLoadedUrl());
        assertTrue(pagina.dialogwait.isShowing());
        // the page finishes: banners are hidden, and the wait dialog closes a second later
        shadowOf(pagina.webView).getWebViewClient().onPageFinished(pagina.webView, "https://www.tim.it/ricarica");
        // The script run when the page finishes mentions fusion-footer, one of the banners it
        // hides.
        assertTrue(shadowOf(pagina.webView).getLastEvaluatedJavascript().contains("fusion-footer"));
        // Advancing the clock by one second runs the delayed close of the wait dialog.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(pagina.dialogwait.isShowing());

        home = schermata(avvia());
        // The next launch restores both the chosen operator in the search field and the checked
        // box.
        assertEquals("TIM", ricerca(home).getText().toString());
        assertTrue(((AppCompatCheckBox) home.getView().findViewById(R.id.chk1)).isChecked());
        premi(home);
        assertTrue(schermata(main) instanceof UserAccount_Fragment);
    }

    @Test
    public void leImpostazioniScelgonoComeLaHome() {
        MainActivity main = avvia();
        // The settings item is handled here, so the method returns true without reaching the
        // superclass.
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
        idle();
        Fragment impostazioni = schermata(main);
        assertTrue(impostazioni instanceof Settings_Fragment);
        assertEquals("Settings", impostazioni.getTag());
        // Settings_Fragment uses the same search field and button ids as Home, so the shared
        // helpers work on it too.
        premi(impostazioni);
        assertEquals("Devi selezionare un operatore valido.", ShadowToast.getTextOfLatestToast());
        scegli(impostazioni, "TIM");
        premi(impostazioni);
        UserAccount_Fragment pagina = (UserAccount_Fragment) schermata(main);
        assertEquals("https://www.tim.it/ricarica", shadowOf(pagina.webView).getLastLoadedUrl());
    }
}
