/*
 * Binds a list of incoming jobs to rows, each showing a pickup name, distance and duration, car
 * types and pickup notes. Each row also has an accept button and an ignore button. The accept
 * button's label, icon and tap action come from the first failing check in a fixed chain. When
 * every check passes, it becomes an opt-in button that marks the job as added to the pool and
 * sends an accept request. Ignoring records the job id in the session and drops the row. The job
 * list passed in is used directly, and the company settings, current-job state and logged-in user
 * are read from the SessionService singleton on every bind.
 */
package com.zensatra.drivermodule.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.zensatra.drivermodule.DriverModuleController;
import com.zensatra.drivermodule.R;
import com.zensatra.drivermodule.api.ApiJob;
import com.zensatra.drivermodule.model.EmployeeObject;
import com.zensatra.drivermodule.model.JobObject;
import com.zensatra.drivermodule.model.OptionObject;
import com.zensatra.drivermodule.services.JobService;
import com.zensatra.drivermodule.services.SessionService;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class JobsAdapter extends RecyclerView.Adapter<JobsAdapter.ViewHolder> {

    // Member object to hold the data object
    private ArrayList<JobObject> mData = null;

    // Member object to hold the context object
    private Context mContext;

    // Access to the data service
    private SessionService mSession;

    /**
     * Keeps a reference to the caller's list, not a copy, so add, remove and clear here also
     * change that list. The list must not be null, since getItemCount reads its size.
     */
    public JobsAdapter(Context context, ArrayList<JobObject> data) {
        mData = data;
        mContext = context;

        mSession = SessionService.getInstance(mContext);
    }

    /**
     * The index may equal the list size to append at the end. The insertion animation uses the
     * same index.
     */
    public void add(int index, JobObject item) {
        mData.add(index, item);
        notifyItemInserted(index);
    }

    /**
     * Removes by position. Use remove(JobObject) when only the job id is known.
     */
    public void remove(int index) {
        mData.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Matches on job id with equals, so a different JobObject instance for the same job still
     * removes the row. Only the first match is removed, an unknown id changes nothing, and every
     * listed job needs a non-null id.
     */
    public void remove(JobObject jobObject){
        for (int i = 0; i < mData.size(); i++) {
            JobObject existingJob = mData.get(i);
            if (existingJob.getJobId().equals(jobObject.getJobId())) {
                mData.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * Replaces the first row whose job id equals the given one and redraws only that row. An id
     * not in the list leaves the data unchanged.
     */
    public void update(JobObject jobObject) {
        for (int i = 0; i < mData.size(); i++) {
            JobObject existingJob = mData.get(i);
            if (existingJob.getJobId().equals(jobObject.getJobId())) {
                mData.set(i, jobObject);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * The index must be within 0 to size-1, as ArrayList.set requires.
     */
    public void update(int index, JobObject item) {
        mData.set(index, item);
        notifyItemChanged(index);
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    public JobObject get(int index) {
        return mData.get(index);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;
        public TextView txtSubtitle;
        public TextView txtSubtitle2;
        public Button btnAcceptJob;
        public Button btnIgnoreJob;
        public TextView txtPickupNotes;
        public ImageView imgPickupNotesIcon;


        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            txtTitle = (TextView) itemLayoutView.findViewById(R.id.txtTitle);
            txtSubtitle = (TextView) itemLayoutView.findViewById(R.id.txtSubtitle);
            txtSubtitle2 = (TextView) itemLayoutView.findViewById(R.id.txtSubtitle2);
            btnAcceptJob = (Button) itemLayoutView.findViewById(R.id.btnAcceptJob);
            btnIgnoreJob = (Button) itemLayoutView.findViewById(R.id.btnIgnoreJob);
            txtPickupNotes = (TextView)itemLayoutView.findViewById(R.id.txtPickupNotes);
            imgPickupNotesIcon = (ImageView)itemLayoutView.findViewById(R.id.imgPickupNotes);

        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public JobsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemLayoutView = inflater.inflate(R.layout.job_listview_item_row, parent, false);

        return new JobsAdapter.ViewHolder(itemLayoutView);
    }

    /**
     * Every view's visibility and the accept button's full look are set on both sides of each
     * branch, because rows are recycled and would otherwise keep another job's state.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        //Grab data object
        final JobObject jobObject = mData.get(position);

        // With address masking on, the leading run of digits, hyphens and letters is replaced. For
        // example, "123 Main St" becomes "*** Main St", because the space ends the run. A missing
        // short name leaves the title empty. The title is shown again, as a recycled row may have
        // hidden it.
        holder.txtTitle.setVisibility(View.VISIBLE);
        if(SessionService.getInstance(mContext).getCompany() != null && SessionService.getInstance(mContext).getCompany().isSettingTrue("driver_app_mask_home_address") ){
            String pattern ="^[0-9-A-z]+";
            String addr = "";
            if(jobObject.getPickupLocation() != null && !TextUtils.isEmpty(jobObject.getPickupLocation().getShortName())){
                addr = jobObject.getPickupLocation().getShortName();
            }
            addr = addr.replaceAll(pattern,"***");
            holder.txtTitle.setText( addr);
        }else if(jobObject.getPickupLocation() != null && !TextUtils.isEmpty(jobObject.getPickupLocation().getShortName()))
            holder.txtTitle.setText( jobObject.getPickupLocation().getShortName());

        else
            holder.txtTitle.setVisibility(View.INVISIBLE);
        // Second line of text: driver distance and duration
        if(jobObject.getDriverDistance() == null || jobObject.getDriverDuration() == null)
            holder.txtSubtitle.setVisibility(View.GONE);
        else{
            // Reached only when both distance and duration exist, so a half-known figure is never
            // shown. VISIBLE is set again in case a recycled row hid it.
            holder.txtSubtitle.setVisibility(View.VISIBLE);
            holder.txtSubtitle.setText(jobObject.getDriverDistance() + " mi - " + jobObject.getDriverDuration() + " mins");
        }

        // Third line of text: car types
        if(jobObject.getCarTypes() == null)
            holder.txtSubtitle2.setVisibility(View.GONE);
        else {
            // The text comes from the job's delimited car-type string, which is also used in the
            // "Ineligible" toast below.
            holder.txtSubtitle2.setVisibility(View.VISIBLE);
            holder.txtSubtitle2.setText(jobObject.getCarTypesDelimitedString());
        }
        //Set the pickup location notes if provided.
        if(jobObject.getPickupLocationNotes() != null){
            // The note and its icon are shown and hidden together.
            holder.txtPickupNotes.setVisibility(View.VISIBLE);
            holder.imgPickupNotesIcon.setVisibility(View.VISIBLE);
            holder.txtPickupNotes.setText(jobObject.getPickupLocationNotes());
        }else{
            holder.txtPickupNotes.setVisibility(View.GONE);
            holder.imgPickupNotesIcon.setVisibility(View.GONE);
        }
        // Make sure we can still accept the job. Otherwise, enable the button
        // Try to determine an eligible option.
        if (jobObject.getDispatchType() != null && jobObject.getDispatchType().equals("auto_dispatch")) {
            // Auto-dispatched jobs cannot be opted into or ignored. The button only shows a toast,
            // and a null color keeps the current background.
            holder.btnIgnoreJob.setVisibility(View.GONE);
            makeAcceptButtonDisabled(holder.btnAcceptJob, "Auto", "Auto Dispatched Job", R.drawable.ic_grade_white_24dp, null);
        } else {
            //Hide the ignore button only if the company explicitly disabled ignoring jobs.
            if (mSession.getCompany() != null && mSession.getCompany().settingIgnoreJobEnabled() != null && !mSession.getCompany().settingIgnoreJobEnabled()){
                // A null ignore setting or a missing company counts as allowed. Only an explicit
                // false hides the button.
                holder.btnIgnoreJob.setVisibility(View.GONE);
            }
            else {
                makeIgnoreButtonVisible(holder.btnIgnoreJob, jobObject);
            }


            // The checks run in this order, and the first that holds decides the button. For
            // example, a job the driver already opted into shows "Opted In" even if it is also
            // beyond its distance limit. Any open job of the driver's blocks every incoming job.
            if (mSession.hasCurrentJob()) {
                disableAcceptButton(holder.btnAcceptJob, "Has Job", R.drawable.ic_action_time, mContext.getString(R.string.incoming_job_cant_accept_open_job));
            } else if (jobObject.isUserAddedToPool()) {
                disableAcceptButton(holder.btnAcceptJob, "Opted In", R.drawable.ic_action_accept, mContext.getString(R.string.incoming_job_cant_accept_added_to_pool));
            } else if (jobObject.getDriverDistance() == null) {
                // A missing driver distance is shown as "Too Far" with the invalid-location
                // message. It must be checked before the limit comparison below, which unboxes the
                // distance.
                disableAcceptButton(holder.btnAcceptJob, "Too Far", R.drawable.ic_action_about, mContext.getString(R.string.incoming_job_cant_accept_invalid_location));
            } else if (jobObject.getCarTypes() != null && !hasRightVehicleType(SessionService.getInstance(mContext).getLoggedInUser(), jobObject)) {
                // The vehicle check runs only when the job lists car types. Its toast appends
                // those types to the message.
                disableAcceptButton(holder.btnAcceptJob, "Ineligible", R.drawable.ic_action_about, mContext.getString(R.string.incoming_job_cant_accept_wrong_cartype) + " " + jobObject.getCarTypesDelimitedString());
            } else if (jobObject.getJobOptions() != null && !meetsFilterRequirements(SessionService.getInstance(mContext).getLoggedInUser(), jobObject)) {
                // Requirement filtering runs only when the job has options. The toast lists their
                // alternate names.
                disableAcceptButton(holder.btnAcceptJob, "Ineligible", R.drawable.ic_action_about, "You do not meet the job requirements:  " + OptionObject.getDelimitedOptionAlternateNames(jobObject.getJobOptions()));
            } else if (jobObject.getDistanceLimit() != null && jobObject.getDistanceLimit() > 0d && jobObject.getDriverDistance() > jobObject.getDistanceLimit()) {
                // A null, zero or negative limit means no limit. For example, with a limit of 10
                // and a distance of 12.5 the button reads "Too Far".
                disableAcceptButton(holder.btnAcceptJob, "Too Far", R.drawable.ic_action_about, mContext.getString(R.string.incoming_job_cant_accept_too_far));
            } else {
                Log.d("optin " , "" +jobObject.getJobId());
                // The icon, background resource, text and enabled flag are all reset here, because
                // a recycled holder may carry a disabled look from one of the branches above.
                holder.btnAcceptJob.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_action_good, 0, 0);
                holder.btnAcceptJob.setBackgroundResource(R.drawable.button_accept);
                holder.btnAcceptJob.setText(mContext.getResources().getString(R.string.job_opt_in));
                holder.btnAcceptJob.setEnabled(true);
                // Opt in to the job on click
                holder.btnAcceptJob.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Changes the button at once, before any server reply. The flag set next
                        // makes the following rebind take the "Opted In" branch, which redraws the
                        // row with the disabled color and its own toast text.
                        makeAcceptButtonDisabled(holder.btnAcceptJob, "Opted In", "You have been added to the pool", R.drawable.ic_action_accept, "#2ECC71");
                        jobObject.setUserAddedToPool(true);
                        // Rebind just to see if anything else updates
                        notifyDataSetChanged();

                        Log.d("Accepting job:", jobObject.toJson());
                        ApiJob api = new ApiJob(mContext);
                        // Only a success listener is passed. The reply is logged, and the local
                        // opted-in state set above stays as it is whatever the response contains.
                        api.accept(jobObject, new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject json) {
                                try {
                                    Log.d("API RESPONSE:", json.toString());
                                } catch (Exception e) {
                                    Log.e("Json exception:", e.toString());
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Ignoring adds the job id to the comma-separated "ignored_job_ids" session value, for example
     * "12,45" becomes "12,45,78", and then drops the row. An id already in the list is not added
     * again. A job with a null id does nothing.
     */
    public void makeIgnoreButtonVisible(Button btnIgnoreJob, final JobObject jobObject){
        if(btnIgnoreJob != null){
            btnIgnoreJob.setVisibility(View.VISIBLE);
            // Styled with the disabled color, yet enabled and clickable.
            btnIgnoreJob.setBackgroundColor(ContextCompat.getColor(mContext, R.color.ColorDisabled));
            btnIgnoreJob.setEnabled(true);

            btnIgnoreJob.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(jobObject.getJobId() != null){
                        String jobIdList = SessionService.getInstance(mContext).get("ignored_job_ids");
                        if(jobIdList != null && jobIdList.trim().length() > 0)
                        {
                            if (!Arrays.asList(jobIdList.split(",")).contains(String.valueOf(jobObject.getJobId())))
                            {
                                jobIdList = jobIdList + "," + jobObject.getJobId();
                            }

                        }
                        else{
                            jobIdList = String.valueOf(jobObject.getJobId());
                        }

                        // Written back under the same key it was read from. When the id was
                        // already listed, the unchanged string is stored.
                        SessionService.getInstance(mContext).set("ignored_job_ids", jobIdList);

                        //Remove item from mData (list of jobs) and update the views
                        for (int i = 0; i < mData.size(); i++) {
                            if (mData.get(i).getJobId() == jobObject.getJobId()) {
                                mData.remove(i);
                                notifyDataSetChanged();
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * The button is not disabled; a tap only shows message as a short toast. A null buttonText
     * falls back to the job_ineligible string, and a non-null color must be a form
     * Color.parseColor accepts, such as "#2ECC71", or it throws.
     */
    public void makeAcceptButtonDisabled(Button button, String buttonText, final String message, int icon, String color) {
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(0, icon, 0, 0);
        if (color != null)
            button.setBackgroundColor(Color.parseColor(color));
        button.setText(buttonText == null ? mContext.getString(R.string.job_ineligible) : buttonText);

        // Respond to button click events
        button.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        DriverModuleController.getInstance().makeShortToast(message, mContext);
                    }
                });
    }

    /**
     * Unlike makeAcceptButtonDisabled, this always applies the disabled color and uses the label
     * as given. Neither method calls setEnabled(false), so taps still reach the listener and show
     * the toast.
     */
    public void disableAcceptButton(final Button button, final String buttonText, int buttonIcon, final String toastMessage) {
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(0, buttonIcon, 0, 0);
        button.setBackgroundColor(ContextCompat.getColor(mContext, R.color.ColorDisabled));
        button.setText(buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DriverModuleController.getInstance().makeShortToast(toastMessage, mContext);
            }
        });
    }

    /**
     * A new JobService is built on each call, which happens once per bound row that reaches this
     * check. The same applies to meetsFilterRequirements.
     */
    private boolean hasRightVehicleType(EmployeeObject user, JobObject job) {
        JobService jobService = new JobService(mContext);

        return jobService.hasRightVehicleType(user, job);
    }

    private boolean meetsFilterRequirements(EmployeeObject user, JobObject job) {
        JobService jobService = new JobService(mContext);

        return jobService.meetsFilterRequirements(user, job);
    }
}
