/*
 * Displays the driver's queue of upcoming jobs as a list and refreshes it from the server whenever
 * the screen resumes. onResume calls getQueue, which empties the adapter, resets the job count to
 * "0" and requests the queue through ApiDriver. Each returned job then passes through handleJob,
 * which replaces the adapter entry with the same job id or inserts the job at position 0. Tapping
 * any row opens the current-job screen, and back navigation returns to the main screen.
 */
package com.zensatra.drivermodule.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.zensatra.drivermodule.R;
import com.zensatra.drivermodule.adapter.JobsQueueAdapter;
import com.zensatra.drivermodule.api.ApiDriver;
import com.zensatra.drivermodule.api.ApiJob;
import com.zensatra.drivermodule.model.JobObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Jobs Queue Activity that extends BaseActivity
 */
public class JobQueueActivity extends BaseActivity {

    public static final String TAG = JobQueueActivity.class.getSimpleName();
    private JobsQueueAdapter mAdapter;
    private RecyclerView mJobsQueueRecyclerView;
    private LinearLayoutManager mJobsQueueLayoutManager;
    private TextView txtTotalAmountOfJobs;
    private Button btnStartJob;
    private SimpleDateFormat dateFormatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_queue);

        // specify an adapter
        mAdapter = new JobsQueueAdapter(this, new ArrayList<JobObject>());
        // The row position is ignored, so every row leads to the same current-job screen.
        mAdapter.setItemClickCallback(new JobsQueueAdapter.ItemClickCallback() {
            @Override
            public void onItemClick(int position) {
                showCurrentJobActivity();
            }
        });

        // Specify recyclerview and layout manager
        mJobsQueueRecyclerView = (RecyclerView) findViewById(R.id.jobHistoryRecyclerView);
        mJobsQueueLayoutManager = new LinearLayoutManager(this);
        // Reverse layout draws adapter position 0, where handleJob inserts new jobs, at the bottom
        // of the list instead of the top.
        mJobsQueueLayoutManager.setReverseLayout(true);
        mJobsQueueLayoutManager.setStackFromEnd(true);
        mJobsQueueRecyclerView.setLayoutManager(mJobsQueueLayoutManager);
        mJobsQueueRecyclerView.setAdapter(mAdapter);
        mJobsQueueRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // A fixed US locale keeps the month-day-year pattern independent of the device language.
        dateFormatter = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        txtTotalAmountOfJobs = (TextView) findViewById(R.id.txtTotalAmountOfJobs);
        getSupportActionBar().setTitle("Upcoming Jobs");
    }

    private void getQueue() {
        // Clearing first means jobs no longer in the server's queue disappear on each refresh
        // instead of lingering.
        mAdapter.clear();
        txtTotalAmountOfJobs.setText("0");
        ApiDriver apiDriver = new ApiDriver(this);
        apiDriver.getQueue(new ApiJob.ApiJobsCallback() {
            @Override
            public void onComplete(JobObject[] jobs) {
                for (int i = 0; i < jobs.length; i++) {
                    handleJob(jobs[i]);
                    // Set to the array length on each pass, so 3 jobs show "3"; an empty array
                    // skips the loop and leaves the "0" set above.
                    txtTotalAmountOfJobs.setText(String.valueOf(jobs.length));
                }
            }
        });
    }

    /**
     * A linear scan by job id means a job already in the list is updated in place at its index
     * rather than added twice; the comparison calls equals on the existing entry's id.
     */
    public void handleJob(JobObject job) {
        boolean jobExists = false;

        for(int i = 0; i < mAdapter.getItemCount(); i++) {
            JobObject obj = mAdapter.get(i);
            if (obj.getJobId().equals(job.getJobId())) {
                mAdapter.update(i, job);
                jobExists = true;
                break;
            }
        }

        if (!jobExists) {
            mAdapter.add(0, job);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up queue changes made while another screen was open.
        getQueue();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onBackPressed() {
        // The main screen is started before the base back handling runs for this one.
        showMainActivity();
        super.onBackPressed();
    }
}
