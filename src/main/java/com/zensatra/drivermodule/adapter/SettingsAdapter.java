/*
 * Renders each ApplicationSettings entry as a title above a radio group built from its options,
 * and writes the driver's choice back into that entry. The list handed to the constructor is kept,
 * and getItems returns that same list. The owner can therefore read the selections straight from
 * the model objects once the driver is done.
 */
package com.zensatra.drivermodule.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zensatra.drivermodule.R;
import com.zensatra.drivermodule.model.ApplicationSettings;
import com.zensatra.drivermodule.model.SettingsOption;
import com.zensatra.drivermodule.services.SessionService;

import java.util.ArrayList;

/**
 * Specify an adapter and pass it the ArrayList!
 */
public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ViewHolder> {
    private ArrayList<ApplicationSettings> mData = null;
    private Context mContext;

    private ItemClickCallback itemClickCallback;

    SessionService sessionService;

    public void setItemClickCallback(final ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    //SettingsAdapter constructor, assigning our data to the mData.
    public SettingsAdapter(Context context, ArrayList<ApplicationSettings> data) {
        // The list is stored as given, not copied.
        this.mData = data;
        this.mContext = context;

        sessionService = SessionService.getInstance(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemViewType) {
        //Inflating recycle view item layout
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_settings_item, viewGroup, false);

        //Creating ViewHolder and passing the object of type view
        return new ViewHolder(itemLayoutView);
    }

    //The ViewHolder class holds the widgets of the layout to be inflated.
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textTitle;
        public RadioGroup radioGroupSettings;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            textTitle = (TextView) itemLayoutView.findViewById(R.id.textTitle);
            radioGroupSettings = (RadioGroup) itemLayoutView.findViewById(R.id.radiogroup_settings);
        }
    }

    public interface ItemClickCallback {
        void onItemClick(int p);
    }

    public ApplicationSettings get(int position){
        return mData.get(position);
    }


    //This method set(overrrides) the value of the above created views
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final ApplicationSettings settings = mData.get(position);
        if (settings != null) {
            holder.textTitle.setText(settings.getSettingsTitle());

            // Option buttons are built only when the entry has at least one option.
            if (settings.getOptionArray() != null && settings.getOptionArray().size() > 0) {

                // When there is no selection, or only whitespace, the first option's value is
                // written into the model, so the default is both shown and saved.
                if (settings.getSelectedOption() == null || settings.getSelectedOption().trim().length() <= 0) {
                    settings.setSelectedOption(settings.getOptionArray().get(0).getOptionValue());
                }

                // A recycled holder still carries the buttons of its previous binding
                holder.radioGroupSettings.removeAllViews();

                // Buttons are created fresh on each bind, one per option, in list order.
                for (int i=0 ; i< settings.getOptionArray().size() ; ++i) {
                    final SettingsOption option = settings.getOptionArray().get(i);

                    RadioButton radioButton = new RadioButton(mContext);
                    radioButton.setText(option.getOptionTitle());
                    // The ids are the option indexes 0 to n-1, unique within the group; the
                    // RadioGroup uses them to track the checked button and uncheck the others.
                    radioButton.setId(i);

                    // Only a button becoming checked updates the model; the uncheck event of the
                    // previously checked button is ignored.
                    radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            if (isChecked) {
                                settings.setSelectedOption(option.getOptionValue());
                                // settings and mData.get(position) are the same entry at bind
                                // time, so this writes the same value again through the list.
                                mData.get(position).setSelectedOption(option.getOptionValue());
                            }
                        }
                    });

                    // Matching on value rather than title checks the button for the stored
                    // selection; setChecked here also fires the listener above, which stores the
                    // same value.
                    if (option.getOptionValue().equals(settings.getSelectedOption())) {
                        radioButton.setChecked(true);
                    }

                    holder.radioGroupSettings.addView(radioButton);
                }
            }
        }
    }

    /**
     * Returns the live list, including the selections made in the views.
     */
    public ArrayList<ApplicationSettings> getItems() {
        return mData;
    }

    //Returns the total number of items in the data set hold by the adapter.
    @Override
    public int getItemCount() {
        return mData.size();
    }
}
