/*
 * Shows a screen where the user picks an operator and then opens UserAccount_Fragment for that
 * operator's link. The user picks either from a spinner filled by setOperatore_obsoleto or from
 * search suggestions set up by setOperatore_new. Both paths turn a name into its link through the
 * parallel operat and links lists and leave the result in selezionato and titolo, which the search
 * button reads. A checkbox decides whether the choice is kept in the "Preferenze" shared
 * preferences; onResume restores the checkbox, and both list setters restore the saved title. The
 * setters use views found in onCreateView, so they must run after it.
 */
package com.brilebex.ricarica.fragments;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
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
import android.webkit.WebView;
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

public class Home_Fragment extends Fragment{
	
	/**
	 * Link of the chosen operator; null means nothing valid is chosen, and the search button then
	 * refuses to navigate.
	 */
	String selezionato;
	String titolo;
	/**
	 * links and operat are parallel: index i of one always belongs to index i of the other,
	 * because both are filled in the same loop.
	 */
	ArrayList<String> links;
	ArrayList<String> operat;
	ArrayList<ModelloLista> risultati;
	ArrayAdapter<String> adapter;
	Button btn_ricerca;
    SearchView search;
	AppCompatSpinner spinneroperatore;
	AppCompatCheckBox chk1;
    
	public Home_Fragment(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
	 
	     View rootView = inflater.inflate(R.layout.home_fragment, container, false);

         // Needed for onPrepareOptionsMenu to be called on this fragment.
         setHasOptionsMenu(true);
		
		btn_ricerca=(Button) rootView.findViewById(R.id.btn_ricerca);
		search = (SearchView) rootView.findViewById(R.id.searchView);
        search.setQueryHint("Cerca operatore");
		spinneroperatore=(AppCompatSpinner) rootView.findViewById(R.id.spinneroperatore);
	    spinneroperatore.setOnItemSelectedListener(new OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // Position 0 is the "Seleziona Operatore" placeholder that
                    // setOperatore_obsoleto puts first, so it clears the choice instead of reading
                    // a real link.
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
		   // The list request is only started when a network is active; otherwise the spinner and
		   // suggestions stay empty.
		   if(isNetworkAvailable()){ 
	    	   new GetLista(getActivity()).execute();
		    }else{
		    	Toast.makeText(getActivity(), "E' necessaria una connessione a Internet.", Toast.LENGTH_SHORT).show();
		    }
		    btn_ricerca.setOnClickListener(new View.OnClickListener() {

		           // chk1 is assigned below this listener, but it is read only at click time,
		           // after onCreateView has finished.
		           public void onClick(View v) {
                       if (selezionato != null ){
                           if(isNetworkAvailable()){

                               // The choice is saved only when the checkbox is ticked, so a later
                               // setOperatore_* call can restore it.
                               if(chk1.isChecked()){
                                   SharedPreferences sp = getActivity().getSharedPreferences("Preferenze", Context.MODE_PRIVATE);
                                   Editor Ed = sp.edit();
                                   Ed.putString("selezionato", selezionato);
                                   Ed.putString("titolo", titolo);
                                   Ed.commit();
                               }

                               ((MainActivity) getActivity()).setActionBarTitle3(titolo);
                               // Replaces the content frame with UserAccount_Fragment and passes
                               // the link and the title as arguments under "link" and "titolo".
                               FragmentTransaction ft = getFragmentManager().beginTransaction();
                               Fragment fragment = new UserAccount_Fragment();
                               Bundle args = new Bundle();
                               args.putString("link", selezionato);
                               args.putString("titolo", titolo);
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
		    	// Unticking also clears the saved selection; with SharedPreferences, putString
		    	// with null removes the key, so the next list load starts unselected.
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

        //Set text
        WebView Text1 = (WebView) rootView.findViewById(R.id.txtLabel);
        Text1.setBackgroundColor(Color.parseColor("#e5e5e5"));
        // Each newline in the message string becomes two line breaks inside a justified paragraph,
        // so the text keeps its spacing in HTML.
        String testo1 = "<p align='justify' style='color:#000000;background-color:#e5e5e5;boder:0;'>" + getResources().getString(R.string.messaggio).replace("\n", "<br><br>") + "</p>";
        // A null base URL means the HTML is loaded with no base for relative links.
        Text1.loadDataWithBaseURL(null, testo1, "text/html; charset=utf-8", "utf-8", null);

	    return rootView;
	}

	/**
	 * Does nothing when no view has focus, since there is no window token to close the keyboard
	 * from.
	 */
	public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager =  (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView != null) {
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
	public void onResume() {
		super.onResume();
    	SharedPreferences sp1 = getActivity().getSharedPreferences("Preferenze", Context.MODE_PRIVATE);
    	// A missing "chk1" key, as on first run, leaves the box unticked. setChecked fires the
    	// change listener only when the state really changes, and the listener then writes back
    	// the same value.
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
	 * Builds the spinner lists with a placeholder at index 0, so spinner position p maps to rit
	 * entry p-1. For example, with two operators the lists hold three entries, and position 2
	 * gives rit.get(1).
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
        // A saved title other than the placeholder is looked up by name in operat to choose the
        // spinner position; with no saved title the spinner shows the placeholder.
        if(sp1.getString("titolo", null)!=null&&!sp1.getString("titolo", null).equals("Seleziona Operatore")){
            spinneroperatore.setSelection(operat.indexOf(sp1.getString("titolo", null)));
        }else{
            spinneroperatore.setSelection(0);
        }
	}

    /**
     * Scans operat for an exact name match. With duplicate names the last match wins, and with no
     * match selezionato and titolo keep their old values.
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
     * Unlike setOperatore_obsoleto, these lists have no placeholder, so index i matches rit.get(i)
     * directly.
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
        // Attaches the host activity's searchable configuration, then feeds operat into the
        // suggestion dropdown through the suggetion row layout.
        search.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(getActivity(), R.layout.suggetion, operat);
        searchAutoComplete.setAdapter(adapter1);
        // Kept final so the click listener below can write the "iliad" flag through the same
        // preferences object.
        final SharedPreferences sp1 = getActivity().getSharedPreferences("Preferenze", Context.MODE_PRIVATE);
        searchAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name is read from the clicked row's text1 view rather than from position, so
                // it always matches the text shown.
                final CharSequence trovato = ((TextView)view.findViewById(R.id.text1)).getText();
                // false sets the query without submitting it; the choice takes effect only through
                // setSelezionato.
                search.setQuery(trovato, false);
                setSelezionato(trovato.toString());
                hideKeyboard(getActivity());
                // Records in "iliad" whether the last suggestion picked was exactly "Iliad", as
                // "si" or "no".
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

        // Refills the search box with the saved title and resolves its link, so a saved choice
        // works without picking again.
        if(sp1.getString("titolo", null)!=null&&!sp1.getString("titolo", null).equals("Seleziona Operatore")){
            search.setQuery(sp1.getString("titolo", null), false);
            setSelezionato(sp1.getString("titolo", null));
        }

    }

	public boolean isNetworkAvailable() {
	    ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
	    // A null active network, such as in airplane mode, counts as no connection.
	    return networkInfo != null && networkInfo.isConnected();
	}

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the settings entry of the activity's menu while this fragment is shown.
        menu.findItem(R.id.action_settings).setVisible(false);
    }

}
