/*
 * Shows a screen where the user picks an operator, from a spinner or from search suggestions, and
 * then opens UserAccount_Fragment for that operator's link. Picking a name looks it up in the
 * parallel operat and links lists and stores the link in selezionato and the name in titolo; the
 * search button needs a non-null selezionato and an active network. A ticked checkbox saves the
 * choice in the "Preferenze" shared preferences, and unticking it erases the saved choice.
 * onResume restores the checkbox, and the list setters reselect the saved title; they use views
 * found in onCreateView, so they must run after it.
 */
package com.brilebex.ricarica.fragments;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.brilebex.ricarica.GetLista;
import com.brilebex.ricarica.MainActivity;
import com.brilebex.ricarica.ModelloLista;
import com.brilebex.ricarica.R;

import java.util.ArrayList;

public class Settings_Fragment extends Fragment {

    /**
     * Link of the current choice, or null when the spinner placeholder is selected or nothing has
     * been chosen yet.
     */
    String selezionato;
    String titolo;
    /**
     * Index i of links always pairs with index i of operat, since both lists are built together.
     */
    ArrayList<String> links;
    ArrayList<String> operat;
    ArrayList<ModelloLista> risultati;
    ArrayAdapter<String> adapter;
    Button btn_ricerca;
    SearchView search;
    AppCompatSpinner spinneroperatore;
    AppCompatCheckBox chk1;

    public Settings_Fragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.setting_fragment, container, false);
        setHasOptionsMenu(true);

        search = (SearchView) rootView.findViewById(R.id.searchView);
        search.setQueryHint("Cerca operatore");
        btn_ricerca=(Button) rootView.findViewById(R.id.btn_ricerca);

        spinneroperatore=(AppCompatSpinner) rootView.findViewById(R.id.spinneroperatore);
        // Position 0 clears the choice because setOperatore_obsoleto reserves it for the
        // "Seleziona Operatore" placeholder.
        spinneroperatore.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (position>0){
                    selezionato = links.get(position);
                    titolo = operat.get(position);
                }else{
                    selezionato = null;
                    titolo = null;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // GetLista is started only when a network is active; without one a toast is shown and no
        // list is requested.
        if(isNetworkAvailable()){
            new GetLista(getActivity()).execute();
        }else{
            Toast.makeText(getActivity(), "E' necessaria una connessione a Internet.", Toast.LENGTH_SHORT).show();
        }

        btn_ricerca.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The button checks the choice first and the connection second, so each failure
                // gets its own toast.
                if (selezionato != null ){
                    if(isNetworkAvailable()){

                        // chk1 is assigned further down, but it is read only when the button is
                        // clicked, after onCreateView has returned.
                        if(chk1.isChecked()){
                            SharedPreferences sp = getActivity().getSharedPreferences("Preferenze", Context.MODE_PRIVATE);
                            Editor Ed = sp.edit();
                            Ed.putString("selezionato", selezionato);
                            Ed.putString("titolo", titolo);
                            Ed.commit();
                        }

                        ((MainActivity) getActivity()).setActionBarTitle3(titolo);
                        // Only the link is passed to UserAccount_Fragment here, under the "link"
                        // argument.
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        Fragment fragment = new UserAccount_Fragment();
                        Bundle args = new Bundle();
                        args.putString("link", selezionato);
                        fragment.setArguments(args);
                        ft.replace(R.id.frame_container, fragment, "User Account");
                        ft.commit();

                    }else{
                        Toast.makeText(getActivity(), "E' necessaria una connessione a Internet.", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getActivity(), "Devi selezionare un operatore valido.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        chk1=(AppCompatCheckBox) rootView.findViewById(R.id.chk1);
        chk1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sp = getActivity().getSharedPreferences("Preferenze", Context.MODE_PRIVATE);
                Editor Ed= sp.edit();
                // Ticking stores "si". Unticking stores "no" and removes the saved link and title,
                // because putString with null works as remove.
                if(chk1.isChecked()){
                    Ed.putString("chk1", "si");
                }else{
                    Ed.putString("chk1", "no");
                    Ed.putString("selezionato", null);
                    Ed.putString("titolo", null);
                }
                Ed.commit();
            }
        });

        return rootView;
    }


    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager =  (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        // Without a focused view there is no window token, so the keyboard is left as it is.
        if (currentFocusedView != null) {
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sp1 = getActivity().getSharedPreferences("Preferenze", Context.MODE_PRIVATE);
        // An absent "chk1" value counts as unticked. Calling setChecked can fire the change
        // listener, which writes the same value back.
        if(sp1.getString("chk1", null)!=null){
            if(sp1.getString("chk1", null).equals("si")){
                chk1.setChecked(true);
            }else{
                chk1.setChecked(false);
            }
        }else{
            chk1.setChecked(false);
        }
    }

    /**
     * Index 0 of both lists is the placeholder, so spinner position p refers to rit.get(p-1);
     * three operators give lists of four.
     */
    public void setOperatore_obsoleto(ArrayList<ModelloLista> rit){
        this.risultati=rit;
        operat=new ArrayList<>();
        operat.add("Seleziona Operatore");
        links=new ArrayList<>();
        links.add("Seleziona Operatore");
        for(int i=0; i<rit.size(); i++){
            operat.add(rit.get(i).getOperatore());
            links.add(rit.get(i).getLink());
        }
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, operat);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinneroperatore.setAdapter(adapter);
        SharedPreferences sp1 = getActivity().getSharedPreferences("Preferenze", Context.MODE_PRIVATE);
        // The saved title is found by name with indexOf, and its index becomes the spinner
        // selection; otherwise the placeholder is selected.
        if(sp1.getString("titolo", null)!=null&&!sp1.getString("titolo", null).equals("Seleziona Operatore")){
            spinneroperatore.setSelection(operat.indexOf(sp1.getString("titolo", null)));
        }else{
            spinneroperatore.setSelection(0);
        }
    }

    /**
     * Exact, case-sensitive match on the display name. If a name appears twice the later entry
     * wins, and an unknown name changes nothing.
     */
    public void setSelezionato(String nome){
        for(int i=0; i<operat.size(); i++){
            if (operat.get(i).equals(nome)){
                selezionato = links.get(i);
                titolo = operat.get(i);
            }
        }
    }

    /**
     * These lists have no placeholder, so they line up one to one with rit for the suggestion
     * dropdown.
     */
    public void setOperatore_new(ArrayList<ModelloLista> rit){
        this.risultati=rit;
        operat=new ArrayList<>();
        links=new ArrayList<>();
        for(int i=0; i<rit.size(); i++){
            operat.add(rit.get(i).getOperatore());
            links.add(rit.get(i).getLink());
        }

        // Retrieve the SearchView and plug it into SearchManager
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) search.findViewById(R.id.search_src_text);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Links the search box to the activity's searchable configuration and shows operat as
        // suggestions using the suggetion row layout.
        search.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(getActivity(), R.layout.suggetion, operat);
        searchAutoComplete.setAdapter(adapter1);
        searchAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The text shown in the clicked row's text1 view is taken as the operator name.
                final CharSequence trovato = ((TextView)view.findViewById(R.id.text1)).getText();
                // Shows the picked name without submitting a search; setSelezionato then resolves
                // its link.
                search.setQuery(trovato, false);
                setSelezionato(trovato.toString());
                hideKeyboard(getActivity());
                final SharedPreferences sp1 = getActivity().getSharedPreferences("Preferenze", Context.MODE_PRIVATE);
                // Stores "si" under "iliad" only when the picked name is exactly "Iliad", and "no"
                // for any other pick.
                if(trovato.toString().equals("Iliad")){
                    Editor Ed1 = sp1.edit();
                    Ed1.putString("iliad", "si");
                    Ed1.commit();
                }else{
                    Editor Ed1 = sp1.edit();
                    Ed1.putString("iliad", "no");
                    Ed1.commit();
                }
            }
        });

        SharedPreferences sp1 = getActivity().getSharedPreferences("Preferenze", Context.MODE_PRIVATE);
        // A saved title fills the search box and resolves its link right away, so the button works
        // without a new pick.
        if(sp1.getString("titolo", null)!=null&&!sp1.getString("titolo", null).equals("Seleziona Operatore")){
            search.setQuery(sp1.getString("titolo", null), false);
            setSelezionato(sp1.getString("titolo", null));
        }

    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Returns false when there is no active network as well as when that network is not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The settings menu item is hidden while this fragment is on screen; this works because
        // onCreateView called setHasOptionsMenu(true).
        menu.findItem(R.id.action_settings).setVisible(false);
    }

}
