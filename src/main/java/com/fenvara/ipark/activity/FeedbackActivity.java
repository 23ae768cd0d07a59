/*
 * Collects free-text feedback and sends it to the iPark API, and guards against losing unsent
 * text. The send action checks for a network, Base64-encodes the typed text and queues a Retrofit
 * call. Every send outcome, including no network, goes through feedbackDone. That method stores
 * the result in a field and shows a dialog whose button reads it back. The overridden finish()
 * asks before discarding text. clearTextAndFinish empties the field first, so its own call to
 * finish() closes the screen without asking again.
 */
package com.fenvara.ipark.activity;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.EditText;

import au.com.zalrano.lib.util.Utils;

import butterknife.BindView;

import com.fenvara.ipark.R;
import com.fenvara.ipark.activity.base.BaseSecondLevelActivity;
import com.fenvara.ipark.api.IParkFeedback;
import com.fenvara.ipark.api.RestAPI;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FeedbackActivity extends BaseSecondLevelActivity {
    @BindView(R.id.feedback) EditText feedbackForm;

    /**
     * Set by feedbackDone so the result dialog's click listener, which runs later, knows whether
     * to clear the form and close.
     */
    private boolean apiCallSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        showActionButton(R.string.send);
    }

    @Override
    protected int getScreenTitleStringId() {
        return R.string.feedback;
    }

    @Override
    public void finish() {
        // The back action and any other close path come through here. If the field is empty the
        // screen closes at once; otherwise the user must confirm the discard.
        if (TextUtils.isEmpty(feedbackForm.getText().toString())) {
            super.finish();
        } else {
            // show alert dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.discard_feedback);
            // Both dialog buttons share this listener. Only the positive button acts, so cancel
            // just dismisses the dialog and keeps the text.
            DialogInterface.OnClickListener dialogButtonListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        Timber.d("ok to discard the text and close screen");
                        clearTextAndFinish();
                    }
                }
            };

            builder.setPositiveButton(R.string.ok, dialogButtonListener);
            builder.setNegativeButton(R.string.cancel, dialogButtonListener);
            builder.show();
        }
    }

    @Override
    public void onTextActionButtonClicked() {
        // With no network, nothing is sent and the failure dialog is shown at once, even if the
        // form is empty. With a network but an empty form, the tap does nothing.
        if (Utils.isNetworkAvailable(this)) {
            String feedback = feedbackForm.getText().toString();
            if (!TextUtils.isEmpty(feedback)) {
                // The base action hook runs only when a request is actually about to be sent;
                // onActionDone in feedbackDone follows it once a result is known.
                super.onTextActionButtonClicked();

                // encode to base64
                String feedbackEncoded = Base64.encodeToString(feedback.getBytes(), Base64.DEFAULT);
                IParkFeedback iParkFeedback = new IParkFeedback();
                iParkFeedback.setFeedback(feedbackEncoded);
                // The app version is sent as this fixed string, not read from the package; the OS
                // version is the device's release string.
                iParkFeedback.setAppVersion("1.0.2");
                iParkFeedback.setOsVersion(Build.VERSION.RELEASE);

                Timber.d("Feedback form - %s", iParkFeedback);

                Call<ResponseBody> call = RestAPI.getInstance().getIParkApi().feedback(iParkFeedback);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // A response with a non-2xx status counts as a failure, the same as a
                        // network error in onFailure.
                        feedbackDone(response.isSuccessful());
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Timber.e(t);
                        feedbackDone(false);
                    }
                });
            }
        } else {
            Timber.w("Network (WIFI/3,4G) not available");
            feedbackDone(false);
        }
    }

    /**
     * Called from the Retrofit callbacks, which run on the main thread, and directly when offline.
     * On failure the dialog leaves the text in place so the user can retry.
     */
    private void feedbackDone(boolean apiCallSuccess) {
        this.apiCallSuccess = apiCallSuccess;

        // show dialog
        showDialog(null,
                getString(this.apiCallSuccess ? R.string.send_feedback_success : R.string.send_feedback_failed),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (FeedbackActivity.this.apiCallSuccess) {
                            clearTextAndFinish();
                        }
                    }
                });

        onActionDone();
    }

    private void clearTextAndFinish() {
        // The text is emptied before finish() so the override sees an empty form and closes
        // without showing the discard prompt.
        feedbackForm.setText("");
        finish();
    }
}
