/*
 * Builds the settings screen from a JSON document whose "Settings" array is turned into
 * ApplicationSettings entries, each shown with the value stored in the session under its
 * preference key. The list is handed to a SettingsAdapter on a vertical RecyclerView. On Save, the
 * adapter's current items go to the session service and a confirmation dialog appears. onCreate
 * must fetch the session service and create the views before loading, because loading reads stored
 * values and populating needs the RecyclerView and layout manager.
 */
package com.zensatra.drivermodule.activity;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.zensatra.drivermodule.R;
import com.zensatra.drivermodule.Utils;
import com.zensatra.drivermodule.adapter.SettingsAdapter;
import com.zensatra.drivermodule.model.ApplicationSettings;
import com.zensatra.drivermodule.services.SessionService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsActivity extends BaseActivity implements View.OnClickListener{

    SessionService sessionService;

    RecyclerView settingsRecyclerView;
    Button btnSave;
    ArrayList<ApplicationSettings> appSettingsArray;


    private LinearLayoutManager mSettingsLayoutManager;
    private SettingsAdapter settingsAdapter;

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Set before loadSettingsFromJson runs, because that method reads each stored value
        // through this service.
        sessionService = SessionService.getInstance(getApplicationContext());
        // Must come before populateApplicationSettings, which attaches the adapter to the
        // RecyclerView and layout manager created here.
        initViews();

        getSupportActionBar().setTitle("Settings");

        // A null result comes from a missing "Settings" key or from any failure while reading. It
        // leaves the screen with no adapter, which also turns Save into a no-op.
        appSettingsArray = loadSettingsFromJson();
        populateApplicationSettings(appSettingsArray);
    }


    private void initViews() {

        btnSave = (Button)findViewById(R.id.btn_save);
        settingsRecyclerView = (RecyclerView)findViewById(R.id.settingsRecyclerView);

        mSettingsLayoutManager = new LinearLayoutManager(this);

        btnSave.setOnClickListener(this);
    }


    private void populateApplicationSettings(ArrayList<ApplicationSettings> appSettingsArray){
        if(appSettingsArray != null){
            settingsAdapter = new SettingsAdapter(this,appSettingsArray);
            settingsRecyclerView.setLayoutManager(mSettingsLayoutManager);
            settingsRecyclerView.setAdapter(settingsAdapter);
        }

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // With no settings loaded there is nothing to save.
        if(view.getId() == R.id.btn_save && settingsAdapter != null){
            //show a dialog and store the data
            appSettingsArray = settingsAdapter.getItems();
            // Saves the list as the adapter now holds it, so any choices made in the rows are what
            // gets stored.
            sessionService.saveSettings(appSettingsArray);
            showSaveSuccessDialog();
        }


    }

    private void showSaveSuccessDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Settings")
                .setMessage("Your settings have been saved.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Returns one entry per element of the "Settings" array, in array order. A present but empty
     * array gives an empty list, not null.
     */
    private ArrayList<ApplicationSettings> loadSettingsFromJson(){
        ArrayList<ApplicationSettings> settingsArray = null ;

        try{
            String appSettingsData = Utils.loadAppSettingsFromAsset(this);
            JSONObject appSettingsJson = new JSONObject(appSettingsData);

            if(appSettingsJson.has("Settings")){
                JSONArray appSettingsJsonArray = appSettingsJson.getJSONArray("Settings");
                settingsArray = new ArrayList<ApplicationSettings>();

                //Read and return the array after assigning the settings from sessionservice

                for(int i=0;i<appSettingsJsonArray.length();i++){
                    ApplicationSettings settings =  new ApplicationSettings(appSettingsJsonArray.getJSONObject(i));
                    // A stored value replaces the selection built from the JSON element only if it
                    // is non-blank. For example, a saved "  " trims to length 0 and is skipped, so
                    // the JSON value stays.
                    if(sessionService.get(settings.getPreferenceKey()) != null && sessionService.get(settings.getPreferenceKey()).trim().length() > 0){
                        settings.setSelectedOption(sessionService.get(settings.getPreferenceKey()));
                    }
                    settingsArray.add(settings);

                }
            }


        }catch (Exception e){
            // Drops any partly filled list, so one bad element means no settings at all rather
            // than the ones read before it.
            settingsArray = null;
        }
        return settingsArray;
    }

}
