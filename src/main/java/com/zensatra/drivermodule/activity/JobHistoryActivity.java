/*
 * Shows the driver's job history for a date range. onCreate builds the list with an adapter whose
 * taps open a job's summary, and fills the range with today and the date seven days before it.
 * Each resume and each tap on the show button calls getHistory. getHistory clears the list, asks
 * ApiJob for the jobs between the two dates as typed in the fields, and appends each job the
 * server returns.
 */
package com.zensatra.drivermodule.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.zensatra.drivermodule.R;
import com.zensatra.drivermodule.adapter.JobsHistoryAdapter;
import com.zensatra.drivermodule.api.ApiJob;
import com.zensatra.drivermodule.api.ApiResponse;
import com.zensatra.drivermodule.model.JobObject;
import com.zensatra.drivermodule.model.ObjectFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The driver's past jobs between two dates (MM-dd-yyyy, the last week at first); a tap opens the
 * job's summary.
 */
public class JobHistoryActivity extends BaseActivity {

    /**
     * Holds the jobs on screen; getHistory empties it and the response callback fills it again.
     */
    private JobsHistoryAdapter mAdapter;
    private EditText txtFromDate;
    private EditText txtToDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_history);
        getSupportActionBar().setTitle("Job History");

        mAdapter = new JobsHistoryAdapter(this, new ArrayList<JobObject>());
        mAdapter.setItemClickCallback(new JobsHistoryAdapter.ItemClickCallback() {
            @Override
            public void onItemClick(int position) {
                // The position is the adapter's index, so the tapped job's id opens that job's
                // summary.
                showJobSummaryActivity(mAdapter.get(position).getJobId());
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.jobHistoryRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Locale.US keeps the digits and pattern the same whatever the device's locale.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        txtToDate = (EditText) findViewById(R.id.txtToDate);
        txtToDate.setText(dateFormatter.format(calendar.getTime()));
        // Going back seven days from now makes the first range cover the last week, with month and
        // year rolling back when needed.
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        txtFromDate = (EditText) findViewById(R.id.txtFromDate);
        txtFromDate.setText(dateFormatter.format(calendar.getTime()));

        findViewById(R.id.btnShowHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHistory();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one right after onCreate, so coming back
        // from a summary refreshes the list.
        getHistory();
    }

    private void getHistory() {
        // Cleared before the request so the old results are gone even if the request fails.
        mAdapter.clear();
        ApiJob apiJob = new ApiJob(this);
        apiJob.getHistory(txtFromDate.getText().toString(), txtToDate.getText().toString(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray jobs = new ApiResponse(response).getDataArray();
                try {
                    // A null data array adds nothing and leaves the list empty.
                    for (int i = 0; jobs != null && i < jobs.length(); i++) {
                        // Passing getItemCount as the index appends each job at the end, which
                        // keeps the server's order.
                        mAdapter.add(mAdapter.getItemCount(), ObjectFactory.createJobObjectFromJSON(jobs.getJSONObject(i).toString()));
                    }
                } catch (JSONException e) {
                    // A bad entry stops the loop, and the jobs added before it stay in the list.
                    Log.e("JobHistoryActivity", e.getMessage());
                }
            }
        });
    }
}
