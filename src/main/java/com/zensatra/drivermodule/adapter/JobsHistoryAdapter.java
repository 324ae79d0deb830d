package com.zensatra.drivermodule.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensatra.drivermodule.R;
import com.zensatra.drivermodule.model.JobObject;
import com.zensatra.drivermodule.services.SessionService;

import java.util.ArrayList;

/**
 * Adapter for past jobs. Card taps are passed to the registered callback by position.
 */
public class JobsHistoryAdapter extends RecyclerView.Adapter<JobsHistoryAdapter.ViewHolder> {

    // Member object to hold the data object
    private ArrayList<JobObject> mData = null;

    // Member object to hold the context object
    private Context mContext;

    /**
     * The list is kept by reference, so changes here also reach the caller's list.
     */
    public JobsHistoryAdapter(Context context, ArrayList<JobObject> data) {
        mData = data;
        mContext = context;
    }

    public void add(int index, JobObject item) {
        mData.add(index, item);
        notifyItemInserted(index);
    }

    public void remove(int index) {
        mData.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Replaces only the first job with the same id, and does nothing if none matches.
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
        public TextView txtJobNumber;
        public TextView txtPickupLocation;
        public TextView txtDropoffLocation;
        public TextView txtPickupDate;
        public TextView txtDropoffDate;
        public TextView txtPrice;
        public CardView historyCardContainer;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            historyCardContainer = (CardView)itemLayoutView.findViewById(R.id.historyCardContainer);
            txtJobNumber = (TextView)itemLayoutView.findViewById(R.id.txtJobNumber);
            txtPickupLocation = (TextView)itemLayoutView.findViewById(R.id.txtPickupLocation);
            txtDropoffLocation = (TextView)itemLayoutView.findViewById(R.id.txtDropoffLocation);
            txtPickupDate = (TextView)itemLayoutView.findViewById(R.id.txtPickupDate);
            txtDropoffDate = (TextView)itemLayoutView.findViewById(R.id.txtDropoffDate);
            txtPrice = (TextView)itemLayoutView.findViewById(R.id.txtPrice);
        }
    }

    // Callback for clicks on history items
    public interface ItemClickCallback
    {
        /**
         * Receives the row's adapter position at the time of the tap.
         */
        void onItemClick(int p);
    }

    private ItemClickCallback itemClickCallback;

    public void setItemClickCallback(final ItemClickCallback itemClickCallback)
    {
        this.itemClickCallback = itemClickCallback;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public JobsHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemLayoutView = inflater.inflate(R.layout.job_history_listview_item_row, parent, false);

        return new JobsHistoryAdapter.ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final JobsHistoryAdapter.ViewHolder holder, final int position) {
        final JobObject jobObject = mData.get(position);

        // Job number and eventual pickup location must be non-null here; neither is checked.
        holder.txtJobNumber.setText(jobObject.getJobNumber().toString());
        holder.txtPickupLocation.setText(jobObject.getEventualPickupLocation().getShortName());
        holder.txtPickupDate.setText(jobObject.getPickupDate());
        if (jobObject.getEventualDropoffLocation() != null && jobObject.getEventualDropoffLocation().getShortName() != null) {
            holder.txtDropoffLocation.setVisibility(View.VISIBLE);
            holder.txtDropoffLocation.setText(jobObject.getEventualDropoffLocation().getShortName());
            // The dropoff date is shown only alongside a named dropoff location.
            holder.txtDropoffDate.setVisibility(View.VISIBLE);
            holder.txtDropoffDate.setText(jobObject.getDropoffDate());
        }
        else {
            holder.txtDropoffLocation.setVisibility(View.GONE);
            holder.txtDropoffDate.setVisibility(View.GONE);
        }

        // Price is shown only when above zero and the company allows pricing details, so a zero
        // fare stays hidden.
        if (jobObject.getActualPrice() > 0 && showPricingDetails()) {
            holder.txtPrice.setVisibility(View.VISIBLE);
            holder.txtPrice.setText(jobObject.getActualPriceString());
        } else {
            holder.txtPrice.setVisibility(View.GONE);
        }

        // attach listener to respond to CardView item clicks
        holder.historyCardContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A callback must be set before any card is tapped. The position is read at tap
                // time, since rows shift when others are added or removed.
                int tappedPosition = holder.getAdapterPosition();
                if (tappedPosition != RecyclerView.NO_POSITION) {
                    itemClickCallback.onItemClick(tappedPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    // Determines if fare details should be visible.
    private boolean showPricingDetails() {
        // With no company loaded, pricing stays hidden.
        if (SessionService.getInstance(mContext).getCompany() == null)
            return false;

        return SessionService.getInstance(mContext).getCompany().settingShowPricingDetails();
    }
}
