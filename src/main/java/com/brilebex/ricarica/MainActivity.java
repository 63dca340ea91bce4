/*
 * MainActivity is the single screen that hosts every page of the app in frame_container:
 * Home_Fragment on a fresh start, and Settings_Fragment from the options menu. On each create it
 * also starts checkversion and InsDev and calls AppRater.app_launched. The AvvioTest cases show
 * what these do: the first shows the update dialog, the second registers the device on the
 * backend, and the third brings up the rating dialog. The static fields and the title setters let
 * other classes switch screens and titles.
 */
package com.brilebex.ricarica;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.brilebex.ricarica.fragments.Home_Fragment;
import com.brilebex.ricarica.fragments.Settings_Fragment;

public class MainActivity extends AppCompatActivity {
    /**
     * Both fields are static and reassigned by each onCreate, so they always refer to the most
     * recently created MainActivity.
     */
    public static FragmentManager fragment_manager;
    public static Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fragment_manager = getSupportFragmentManager();

        // On a recreation the fragment manager restores the previous screen, and replacing it here
        // would throw that screen away.
        if (savedInstanceState == null) {
            selectItem(0);
        }

        new checkversion(this, this).execute();
        // The device's ANDROID_ID is sent; AvvioTest expects the backend to record it as "id
        // package locale".
        new InsDev(this).execute(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        AppRater.app_launched(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // The transaction is not added to the back stack, so the replaced screen is discarded.
            // Tests look the fragment up by the "Settings" tag.
            fragment_manager.beginTransaction().replace(R.id.frame_container, new Settings_Fragment(), "Settings").commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // 0: la schermata Home, dove si sceglie l'operatore
    public void selectItem(int position) {
        // Only position 0 is handled; any other value leaves the screen and title as they are.
        if (position == 0) {
            getSupportActionBar().setTitle(R.string.app_name);
            fragment_manager.beginTransaction().replace(R.id.frame_container, new Home_Fragment(), "Home").commit();
        }
    }

    public void whenBackPressed() {
        selectItem(0);
    }

    public void setActionBarTitle1() {
        getSupportActionBar().setTitle("Il mio account Iliad");
    }

    public void setActionBarTitle3(String titolo) {
        getSupportActionBar().setTitle(titolo);
    }
}
