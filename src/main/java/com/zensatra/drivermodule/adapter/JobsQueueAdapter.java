/*
 * Shows queued driver jobs as cards in a RecyclerView and lets the driver start one. The adapter
 * keeps the caller's JobObject list and pairs each edit made through add, remove, update and clear
 * with the matching RecyclerView notification. Binding fills each card from its job and hides rows
 * that have no data. It shows the start button only on the last row, once that job's start date
 * has passed. A tap calls ApiJob.startQueuedJob, and when that completes, the row position is
 * handed to the ItemClickCallback set by the owner.
 */
package com.zensatra.drivermodule.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.zensatra.drivermodule.R;
import com.zensatra.drivermodule.api.ApiJob;
import com.zensatra.drivermodule.api.callback.ApiJobCallback;
import com.zensatra.drivermodule.model.JobObject;
import com.zensatra.drivermodule.services.SessionService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Specify an adapter and pass it the ArrayList!
 */
public class JobsQueueAdapter extends RecyclerView.Adapter<JobsQueueAdapter.ViewHolder> {
    /**
     * This is the list object the caller passed in, stored without copying, so the adapter and the
     * caller see each other's changes.
     */
    private ArrayList<JobObject> mData = null;
    private Context mContext;
    private ItemClickCallback itemClickCallback;

    /**
     * Job start date strings must follow this pattern; a start date in any other form fails to
     * parse and its card gets no start button.
     */
    SimpleDateFormat simpleDateFormat;
    /**
     * Read at bind time only, to choose the start button's label.
     */
    SessionService sessionService;

    /**
     * The callback may stay unset; the click path checks for null before calling it.
     */
    public void setItemClickCallback(final ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    //JobsQueueAdapter constructor, assigning our data to the mData.
    public JobsQueueAdapter(Context context, ArrayList<JobObject> data) {
        this.mData = data;
        this.mContext = context;
        simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy 'at' hh:mm a");

        sessionService = SessionService.getInstance(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemViewType) {
        //Inflating recycle view item layout
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.job_queue_listview_item_row, viewGroup, false);

        //Creating ViewHolder and passing the object of type view
        return new ViewHolder(itemLayoutView);
    }

    //The ViewHolder class holds the widgets of the layout to be inflated.
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CardView historyCardContainer;
        public TextView txtJobNumber;
        public TextView txtDropoffLocation;
        public TextView txtPickupLocation;
        public TextView txtPickupDate;
        public TextView txtStartDate;
        public Button btnStartJob;
        public TextView txtContactName;
        public TextView txtDriverNote;

        public TableRow tableRowContact;
        public TableRow tableDriverNote;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            historyCardContainer = (CardView) itemLayoutView.findViewById(R.id.historyCardContainer);
            txtJobNumber = (TextView) itemLayoutView.findViewById(R.id.txtJobNumber);
            txtPickupLocation = (TextView) itemLayoutView.findViewById(R.id.txtPickupLocation);
            txtDropoffLocation = (TextView) itemLayoutView.findViewById(R.id.txtDropoffLocation);
            txtPickupDate = (TextView) itemLayoutView.findViewById(R.id.txtPickupDate);
            txtStartDate = (TextView) itemLayoutView.findViewById(R.id.txtStartDate);
            btnStartJob = (Button) itemLayoutView.findViewById(R.id.btnStartQueuedJob);
            txtContactName = (TextView) itemLayoutView.findViewById(R.id.txtContact);
            txtDriverNote = (TextView) itemLayoutView.findViewById(R.id.txtNotes);
            tableRowContact = (TableRow) itemLayoutView.findViewById(R.id.tbrow_contact_name);
            tableDriverNote = (TableRow) itemLayoutView.findViewById(R.id.tbrow_notes);
        }
    }

    /**
     * Receives the adapter position of a row whose start request has completed.
     */
    public interface ItemClickCallback {
        void onItemClick(int p);
    }

    /**
     * ArrayList.add throws IndexOutOfBoundsException for a position beyond the current size.
     * Example: adding at 3 to a list of three makes the size four, so 3 equals size minus one and
     * row 2, the former last row, is rebound and loses its start button.
     */
    public void add(int position, JobObject job){
        mData.add(position,job);
        notifyItemInserted(position);
        // Only the last row may start, so the row that was last is bound again.
        if (position > 0 && position == mData.size() - 1) {
            notifyItemChanged(position - 1);
        }
    }

    /**
     * Example: removing position 3 from four items leaves three, so 3 equals the new size and row
     * 2 is rebound.
     */
    public void remove(int position){
        mData.remove(position);
        notifyItemRemoved(position);
        // The row that is now last is bound again, as it may start.
        if (position > 0 && position == mData.size()) {
            notifyItemChanged(position - 1);
        }
    }

    /**
     * Finds the job by comparing job ids with equals, replaces only the first match and rebinds
     * that row; when no id matches, nothing changes.
     */
    public void update(JobObject job){
        for (int i=0 ; i < mData.size() ; ++i) {
            JobObject item = mData.get(i);
            if (item.getJobId().equals(job.getJobId())) {
                mData.set(i, job);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Replaces by index without checking ids; the position must lie within the list.
     */
    public void update(int position, JobObject job){
        mData.set(position, job);
        notifyItemChanged(position);
    }

    /**
     * Empties the shared list, so the caller's list becomes empty too.
     */
    public void clear(){
        mData.clear();
        notifyDataSetChanged();
    }

    public JobObject get(int position){
        return mData.get(position);
    }

    //This method set(overrrides) the value of the above created views
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Every view is either set or hidden on each bind because holders are reused; a branch
        // that left a view untouched would show the previous job's data.
        final JobObject jobObject = mData.get(position);
        // The job number is not a String, so it is converted before display.
        holder.txtJobNumber.setText(jobObject.getJobNumber().toString());
        holder.txtPickupLocation.setText(jobObject.getEventualPickupLocation().getShortName());
        holder.txtPickupDate.setText(jobObject.getPickupDate());

        // Both the location and its short name must be present, otherwise the dropoff line is
        // hidden.
        if (jobObject.getEventualDropoffLocation() != null && jobObject.getEventualDropoffLocation().getShortName() != null) {
            holder.txtDropoffLocation.setVisibility(View.VISIBLE);
            holder.txtDropoffLocation.setText(jobObject.getEventualDropoffLocation().getShortName());
        } else {
            holder.txtDropoffLocation.setVisibility(View.GONE);
        }

        if (jobObject.getStartDate() != null) {
            holder.txtStartDate.setText(jobObject.getStartDate());
        } else {
            holder.txtStartDate.setText("");
        }

        // Contact and note rows are hidden when their value is null or empty.
        if (jobObject.getContactName() != null && !jobObject.getContactName().isEmpty()) {
            holder.tableRowContact.setVisibility(View.VISIBLE);
            holder.txtContactName.setText(jobObject.getContactName());
        } else {
            holder.tableRowContact.setVisibility(View.GONE);
        }

        if (jobObject.getDriverNotes() != null && !jobObject.getDriverNotes().isEmpty()) {
            holder.tableDriverNote.setVisibility(View.VISIBLE);
            holder.txtDriverNote.setText(jobObject.getDriverNotes());
        } else {
            holder.tableDriverNote.setVisibility(View.GONE);
        }

        try {
            // A null start date, or one not matching the pattern, throws here, and the catch below
            // then hides the button.
            Date startDate = simpleDateFormat.parse(jobObject.getStartDate());
            Date now = Calendar.getInstance().getTime();
            // Only the last queued job can be started, and only once its start time is reached
            if ((now.equals(startDate) || now.after(startDate)) && position == mData.size() - 1) {
                // Only the label depends on the session; the click listener below is attached in
                // both cases.
                if (sessionService.hasCurrentJob()) {
                    holder.btnStartJob.setText("You have a job in-progress");
                } else {
                    holder.btnStartJob.setText("Start Job");
                }
                holder.btnStartJob.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Log.d("Starting queued job:", jobObject.toJson());
                        ApiJob apiJob = new ApiJob(mContext);
                        // onComplete may deliver a null job, which is logged only when present;
                        // the owner is notified either way.
                        apiJob.startQueuedJob(jobObject, new ApiJobCallback() {
                            @Override
                            public void onComplete(JobObject jobObject) {

                                if (jobObject != null) {
                                    Log.d("API RESPONSE:", jobObject.toString());
                                }

                                if (itemClickCallback != null) {
                                    // This is the position captured when the row was bound.
                                    itemClickCallback.onItemClick(position);
                                }
                            }
                        });
                    }
                });
                holder.btnStartJob.setVisibility(View.VISIBLE);
            } else {
                // Hidden explicitly so a recycled holder cannot keep a button from an earlier
                // bind.
                holder.btnStartJob.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.btnStartJob.setVisibility(View.GONE);
        }
    }

    //Returns the total number of items in the data set hold by the adapter.
    @Override
    public int getItemCount() {
        return mData.size();
    }
}
