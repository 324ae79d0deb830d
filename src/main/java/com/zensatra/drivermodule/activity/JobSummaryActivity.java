/*
 * Shows a single job's details and lets the driver finish it and settle payment. onResume reads
 * the "jobId" extra, and getJobDetails loads that job through ApiJob. handleJob then stores it in
 * the job field, fills the texts and static map, and rebuilds which price and payment controls are
 * visible, depending on whether payment is already completed. Payment is finished either by
 * completeJob, which posts the final price through ApiJob, or through Square Register: openSquare
 * starts a charge intent, onActivityResult parses the outcome, and completeSquareJob records it
 * with the transaction id. Price edits go through a dialog whose availability depends on company
 * settings read from SessionService and on the job's payment state.
 */
package com.zensatra.drivermodule.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zensatra.drivermodule.DriverModuleController;
import com.zensatra.drivermodule.R;
import com.zensatra.drivermodule.api.ApiJob;
import com.zensatra.drivermodule.api.callback.ApiJobCallback;
import com.zensatra.drivermodule.model.CompanyObject;
import com.zensatra.drivermodule.model.JobObject;
import com.zensatra.drivermodule.services.DataFormatter;
import com.zensatra.drivermodule.services.GoogleMapsService;
import com.zensatra.drivermodule.services.SessionService;
import com.squareup.sdk.register.ChargeRequest;
import com.squareup.sdk.register.CurrencyCode;
import com.squareup.sdk.register.RegisterClient;
import com.squareup.sdk.register.RegisterSdk;

/**
 * Job Summary Activity that extends BaseActivity
 */
public class JobSummaryActivity extends BaseActivity {

    public static final String TAG = JobSummaryActivity.class.getSimpleName();

    /**
     * Null until the first load completes; the click handlers, the price dialog and
     * driverCanEditPrice all read this shared field.
     */
    private JobObject job;

    private Button btnCompleteJob;
    private Button btnOpenSquare;
    private Button btnGoBack;
    private TextView txtPickupLocation;
    private TextView txtPickupDate;
    private TextView txtDropoffLocation;
    private TextView txtDropoffDate;
    private TextView txtDistance;
    private TextView txtContactName;
    private TextView txtNotes;
    private TextView txtPaymentMethod;
    private TextView txtPaymentStatus;
    private LinearLayout paymentStatusContainer;
    private LinearLayout finalPriceContainer;
    private LinearLayout suggestedPriceContainer;
    private TextView txtFinalPrice;
    private TextView txtSuggestedPrice;
    private TextView txtTime;
    private ImageView imgMap;
    private ImageView imgEditPrice;
    private RadioButton rdCash;
    private RadioButton rdCredit;
    private RadioGroup rdgPaymentMethod;
    /**
     * Kept in a field so the dialog's own buttons can dismiss it.
     */
    private AlertDialog dlgEditPrice;
    private RegisterClient registerClient;
    /**
     * Tags the Square charge launch so onActivityResult can tell its result apart.
     */
    private static final int CHARGE_REQUEST_CODE = 1;
    /**
     * Set to "cash" or "credit" by onRadioButtonClicked as the radio selection changes.
     */
    private String selectedPaymentMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_summary);
        getSupportActionBar().setTitle("Job Summary");

        txtPickupLocation = (TextView)findViewById(R.id.txtPickupLocation);
        txtPickupDate = (TextView)findViewById(R.id.txtPickupDate);
        txtDropoffLocation = (TextView)findViewById(R.id.txtDropoffLocation);
        txtDropoffDate = (TextView)findViewById(R.id.txtDropoffDate);
        txtSuggestedPrice = (TextView)findViewById(R.id.txtSuggestedPrice);
        txtDistance = (TextView) findViewById(R.id.txtDistance);
        txtFinalPrice = (TextView) findViewById(R.id.txtFinalPrice);
        // The price text and its container only open the editor when driverCanEditPrice allows it
        // at tap time.
        txtFinalPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (driverCanEditPrice()) {
                    handleEditPriceClicked();
                }
            }
        });
        txtPaymentStatus = (TextView)findViewById(R.id.txtPaymentStatus);
        txtPaymentMethod = (TextView)findViewById(R.id.txtPaymentMethod);
        paymentStatusContainer = (LinearLayout)findViewById(R.id.paymentStatusContainer);
        finalPriceContainer = (LinearLayout)findViewById(R.id.finalPriceContainer);
        suggestedPriceContainer = (LinearLayout)findViewById(R.id.suggestedPriceContainer);
        txtTime = (TextView)findViewById(R.id.txtTime);
        imgMap = (ImageView)findViewById(R.id.imgMap);

        finalPriceContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (driverCanEditPrice()) {
                handleEditPriceClicked();
            }
            }
        });

        imgEditPrice = (ImageView)findViewById(R.id.imgEditPrice);
        // No permission check here; access is governed by the icon's visibility, which handleJob
        // and onRadioButtonClicked set.
        imgEditPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleEditPriceClicked();
            }
        });

        rdCash = (RadioButton) findViewById(R.id.rdCash);
        rdCredit = (RadioButton) findViewById(R.id.rdCredit);
        rdgPaymentMethod = (RadioGroup) findViewById(R.id.rdgPaymentMethod);
        // Also fires when handleJob checks a button from code, not only on user taps.
        rdgPaymentMethod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onRadioButtonClicked(checkedId);
            }
        });

        btnCompleteJob = (Button)findViewById(R.id.btnCompleteJob);
        btnOpenSquare = (Button)findViewById(R.id.btnOpenSquare);
        btnGoBack = (Button) findViewById(R.id.btnGoBack);
        // Enter your Square Application ID here to get started with the Square Register SDK.
        registerClient = RegisterSdk.createClient(this, "YOUR_SQUARE_APPLICATION_ID");
    }

    @Override
    protected boolean enableNavDrawer() {
        return false;
    }

    /**
     * The progress dialog is hidden before the null check so it also closes when loading fails; a
     * null result leaves the previous job and views unchanged.
     */
    private void getJobDetails(Integer jobId) {
        showProgressDialog("Loading Job...");
        ApiJob apiJob = new ApiJob(this);
        apiJob.get(jobId, new ApiJobCallback() {
            @Override
            public void onComplete(JobObject job) {
                hideProgressDialog();
                if (job != null) {
                    handleJob(job);
                }
            }
        });
    }

    /**
     * Does nothing until the job is loaded, because both fields are prefilled from it.
     */
    private void handleEditPriceClicked() {
        if (job == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_edit_price, null);

        // Tip and price are edited in separate fields and only combined for display after Done.
        final EditText etxtTip = (EditText) dialogView.findViewById(R.id.etxtTip);
        etxtTip.setText(DataFormatter.formatDecimal(job.getTip()));

        final EditText etxtPrice = (EditText) dialogView.findViewById(R.id.etxtPrice);
        etxtPrice.setText(DataFormatter.formatDecimal(job.getActualPrice()));

        builder.setView(dialogView)
                .setMessage("")
                .setTitle("Edit Price")
                .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String enteredTip = etxtTip.getText().toString();
                        // An empty field counts as 0.00. Text that is not a number is refused and
                        // leaves price and tip as they were.
                        if (enteredTip.isEmpty()) {
                            enteredTip = "0.00";
                        }

                        String enteredPrice = etxtPrice.getText().toString();
                        if (enteredPrice.isEmpty()) {
                            enteredPrice = "0.00";
                        }
                        try {
                            // Parsing the tip into a local before either setter is called keeps
                            // both values untouched when either string fails to parse.
                            Double tip = Double.valueOf(enteredTip);
                            job.setActualPrice(Double.valueOf(enteredPrice));
                            job.setTip(tip);
                        } catch (NumberFormatException e) {
                            DriverModuleController.getInstance().makeShortToast("Invalid price amount", JobSummaryActivity.this);
                        }
                        // Runs even after a refused entry, so the label then shows the unchanged
                        // values; e.g. price 20 and tip 3.5 display the currency form of 23.5.
                        txtFinalPrice.setText(DataFormatter.formatCurrency(job.getActualPrice() + job.getTip()));

                        if (dlgEditPrice != null && dlgEditPrice.isShowing()) {
                            dlgEditPrice.dismiss();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (dlgEditPrice != null  && dlgEditPrice.isShowing()) {
                            dlgEditPrice.dismiss();
                        }
                    }
                });
        dlgEditPrice = builder.create();
        // Hides the soft keyboard whenever the dialog closes, whether by Done, by Cancel or
        // otherwise, using the focused view's window token or null when nothing has focus.
        dlgEditPrice.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow((null == getCurrentFocus()) ? null :
                        getCurrentFocus().getWindowToken(), 0);
                inputManager.hideSoftInputFromInputMethod((null == getCurrentFocus()) ? null :
                        getCurrentFocus().getWindowToken(), 0);
            }
        });

        dlgEditPrice.show();
    }

    /**
     * Returns the shared job field, which is null before the first load.
     */
    private JobObject getJob() {
        return job;
    }

    /**
     * If getFinalPriceWithTip throws, the price is treated as 0.00 instead of aborting.
     */
    private void completeJob(JobObject job) {
        Double finalPrice = 0.00;
        try {
            finalPrice = job.getFinalPriceWithTip();
        } catch (Exception e) {
            finalPrice = 0.00;
        }

        // Non-positive prices are refused only when the driver may edit the price; otherwise the
        // request is sent as is, e.g. a final price of 0 with editing disabled still posts 0.
        if (finalPrice <= 0.00 && driverCanEditPrice()) {
            DriverModuleController.getInstance().makeShortToast("Invalid price amount", this);
        } else {
            ApiJob apiJob = new ApiJob(this);
            apiJob.completePayment(job, finalPrice, new ApiJobCallback() {
                @Override
                public void onComplete(JobObject job) {
                    // Navigation to the main screen happens only when the server returns a job; a
                    // null result leaves the driver on this screen.
                    if (job != null) {
                        showMainActivity();
                    }
                }
            });
        }
    }

    private void completeSquareJob(String confirmation) {
        ApiJob apiJob = new ApiJob(this);
        // The charged amount is re-read from the job here, and "square" plus the Register
        // transaction id are passed along as processor and confirmation.
        apiJob.completePaymentWithProcessor(job, job.getFinalPriceWithTip(), "square", confirmation, new ApiJobCallback() {
            @Override
            public void onComplete(JobObject job) {
                if (job != null) {
                    showMainActivity();
                }
            }
        });
    }

    public void handleJob(JobObject mJob) {
        // Saved before anything else, since driverCanEditPrice and the click handlers read the
        // field.
        this.job = mJob;
        getSupportActionBar().setTitle("Job #" + this.job.getJobNumber() + " - " + this.job.getDropoffDate());

        Glide.with(getApplicationContext())
                .load(GoogleMapsService.getStaticMapUrl(this.job, this))
                .into(imgMap);

        txtPickupLocation.setText(this.job.getPickupLocation().getShortName());
        txtPickupDate.setText(this.job.getPickupDate());

        if (job.getEventualDropoffLocation() != null) {
            txtDropoffLocation.setText(job.getEventualDropoffLocation().getShortName());
            txtDropoffDate.setText(job.getDropoffDate());
        }

        // When a suggested price exists, an actual price of zero or less falls back to it; e.g.
        // actual 0 and suggested 45 become actual 45 before the final price with tip is shown.
        if (this.job.getSuggestedPrice() != null) {
            if (this.job.getActualPrice() <= 0) {
                job.setActualPrice(job.getSuggestedPrice());
            }
            txtSuggestedPrice.setText(DataFormatter.formatCurrency(job.getSuggestedPrice()));
            txtFinalPrice.setText(DataFormatter.formatCurrency(job.getFinalPriceWithTip()));
        } else {
            txtSuggestedPrice.setText("n/a");
            txtFinalPrice.setText("$0.00");
        }

        // Distance and time each fall back to zero when the location history or that total is
        // missing.
        if (job.getLocationHistory() != null && job.getLocationHistory().getTotalDistance()!= null) {
            txtDistance.setText(DataFormatter.formatDecimal(job.getLocationHistory().getTotalDistance()) + " mi");
        } else {
            txtDistance.setText("0 mi");
        }

        if (job.getLocationHistory() != null && job.getLocationHistory().getTotalTime()!= null) {
            txtTime.setText(DataFormatter.formatDecimal(job.getLocationHistory().getTotalTime()) + " min");
        } else {
            txtTime.setText("0 min");
        }

        // Every payment control is hidden first and then reopened for the job's current state, so
        // reloading on each resume leaves nothing visible from an earlier state.
        btnOpenSquare.setVisibility(View.GONE);
        rdgPaymentMethod.setVisibility(View.GONE);
        btnCompleteJob.setVisibility(View.GONE);
        btnGoBack.setVisibility(View.GONE);
        paymentStatusContainer.setVisibility(View.GONE);
        txtPaymentMethod.setVisibility(View.GONE);
        imgEditPrice.setVisibility(View.GONE);
        finalPriceContainer.setVisibility(View.GONE);
        suggestedPriceContainer.setVisibility(View.GONE);

        // With no company in the session, both price containers stay hidden.
        if (showPricingDetails()) {
            finalPriceContainer.setVisibility(View.VISIBLE);
            suggestedPriceContainer.setVisibility(View.VISIBLE);
        }

        if (job.paymentCompleted()) {
            paymentStatusContainer.setVisibility(View.VISIBLE);
            txtPaymentStatus.setText(job.getPaymentStatus().toUpperCase());
            txtPaymentMethod.setText(job.getPaymentMethod().toUpperCase());
            txtPaymentMethod.setVisibility(View.VISIBLE);
            // Once payment is complete, the label shows the actual price without the tip,
            // replacing the total set above.
            txtFinalPrice.setText(DataFormatter.formatCurrency(job.getActualPrice()));
            btnGoBack.setVisibility(View.VISIBLE);
            btnGoBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        } else {
            // Pre-authorized credit removes the cash option; checking rdCredit here triggers
            // onRadioButtonClicked through the group listener.
            if (job.paymentAuthorized() && job.paidWithCredit()) {
                rdCash.setChecked(false);
                rdCash.setEnabled(false);
                rdCash.setVisibility(View.GONE);
                rdCredit.setChecked(true);
                rdCredit.setEnabled(true);
                rdCredit.setText("Credit Pre-authorized");
                // Comes after rdCredit is checked, so it hides the Square button the radio
                // listener may just have shown.
                btnOpenSquare.setVisibility(View.GONE);
            } else {
                // Unchecking credit before checking cash makes the listener end on the cash case,
                // which hides the Square button.
                rdCredit.setChecked(false);
                rdCredit.setEnabled(true);
                rdCredit.setText("Credit");
                rdCash.setVisibility(View.VISIBLE);
                rdCash.setEnabled(true);
                rdCash.setChecked(true);
            }

            rdgPaymentMethod.setVisibility(View.VISIBLE);

            // Decided after the radio buttons are set, so it overrides any edit-icon visibility
            // onRadioButtonClicked just applied.
            if (driverCanEditPrice()) {
                imgEditPrice.setVisibility(View.VISIBLE);
            } else {
                imgEditPrice.setVisibility(View.GONE);
            }

            // The complete button sends the job through completeJob whatever payment method is
            // selected.
            btnCompleteJob.setVisibility(View.VISIBLE);
            btnCompleteJob.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    completeJob(job);
                }
            });
        }
    }

    private void openSquare(JobObject job) {
        // The amount is in cents, rounded to the nearest cent; for example, 12.50 becomes 1250.
        int final_amt = (int) Math.round(job.getFinalPriceWithTip() * 100);
        // Amounts that round to zero are refused too, e.g. 0.004 becomes 0.4 cents and rounds to
        // 0.
        if (final_amt <= 0) {
            DriverModuleController.getInstance().makeShortToast("Invalid final amount. Please enter a final price.", this);
        } else {
            final ChargeRequest request = new ChargeRequest.Builder(final_amt, CurrencyCode.USD).build();
            try {
                Intent intent = registerClient.createChargeIntent(request);
                // The outcome arrives in onActivityResult under CHARGE_REQUEST_CODE.
                startActivityForResult(intent, CHARGE_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                // Square Register is not installed.
                showDialog("Square", "Square Register is not installed", null);
                registerClient.openRegisterPlayStoreListing();
            }
        }
    }

    /**
     * Shared by the Square flows; a null listener gives an OK button that just closes the dialog.
     */
    private void showDialog(String title, String message, DialogInterface.OnClickListener onOkListener) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOkListener)
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing extra gives job id 0; this runs on every resume, so the job also reloads when
        // returning from Square Register.
        Integer jobId = getIntent().getIntExtra("jobId", 0);
        getJobDetails(jobId);
    }

    private void goBack() {
        onBackPressed();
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

    /**
     * Cash hides the Square button, and hides the edit icon unless editing is allowed; credit
     * shows the Square button and edit icon only when squareIsInstalled returns true.
     */
    public void onRadioButtonClicked(int checkedId) {
        if (checkedId == R.id.rdCash) {
            selectedPaymentMethod = "cash";
            btnOpenSquare.setVisibility(View.GONE);

            if (!driverCanEditPrice()) {
                imgEditPrice.setVisibility(View.GONE);
            }
        } else if (checkedId == R.id.rdCredit) {
            selectedPaymentMethod = "credit";
            if (squareIsInstalled()) {
                imgEditPrice.setVisibility(View.VISIBLE);
                btnOpenSquare.setVisibility(View.VISIBLE);
                btnOpenSquare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSquare(job);
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHARGE_REQUEST_CODE) {
            // A null data intent is reported separately from a failed charge.
            if (data == null) {
                showDialog("Square", "Square Register was uninstalled or crashed", null);
            } else if (resultCode == Activity.RESULT_OK) {
                ChargeRequest.Success success = registerClient.parseChargeSuccess(data);
                // Success records the payment with the Register client transaction id.
                completeSquareJob(success.clientTransactionId);
            } else {
                ChargeRequest.Error error = registerClient.parseChargeError(data);
                // A transaction already in progress gets its own message and can reopen Register.
                if (error.code == ChargeRequest.ErrorCode.TRANSACTION_ALREADY_IN_PROGRESS) {
                    String title = "A transaction is already in progress";
                    String message = "Please complete the current transaction in Register.";
                    showDialog(title, message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            registerClient.launchRegister();
                        }
                    });
                } else {
                    showDialog("Square", error.debugDescription, null);
                }
            }
        }
    }

    /**
     * True for null, empty or whitespace-only text, e.g. "  ".
     */
    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * Returns true only when the package is found and enabled; a missing package is caught and
     * gives false.
     */
    private boolean squareIsInstalled() {
        boolean app_installed = false;
        String packageName = "com.squareup";
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = pm.getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return app_installed;
    }

    @Override
    public void onBackPressed() {
        // Finishes this screen, then lets the base back handling run.
        finish();
        super.onBackPressed();
    }

    /**
     * Two routes grant editing: a pre-authorized payment needs both the final-price and
     * pre-authorized-price settings, while a pending payment needs only the final-price setting.
     * Any other state, or a missing company or job, returns false; e.g. a pre-authorized job with
     * only the final-price setting on returns false.
     */
    private boolean driverCanEditPrice() {
        CompanyObject company = SessionService.getInstance(this).getCompany();

        if (company != null && job != null) {
            if (job.paymentIsPreAuthorized() && company.settingAllowDriverToEditFinalPrice() && company.settingAllowDriverToEditPreAuthorizedPrice()) {
                return true;
            } else if (job.paymentPending() && company.settingAllowDriverToEditFinalPrice()) {
                return true;
            }
        }

        return false;
    }

    /**
     * No company in the session hides pricing details.
     */
    private boolean showPricingDetails() {
        CompanyObject company = SessionService.getInstance(this).getCompany();
        if (company == null) {
            return false;
        }
        return company.settingShowPricingDetails();
    }
}
