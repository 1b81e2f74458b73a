/*
 * Screen where the user pays through one of three mobile payment methods and submits the
 * transaction id for verification. onCreate binds the views, then loadPaymentInstructions fills
 * the receiving numbers both from a network fetch and from a locally cached row, and then wires
 * the copy, verify and method-card listeners. Tapping a method card sets selectedMethod and shows
 * only that method's details. A verify button passes its own method string to startVerification,
 * which proceeds only if that string matches the selected card and then posts the id to the auto
 * add-money endpoint. A single non-cancelable progress dialog spans each verification and is
 * dismissed by the response and error handlers.
 */
package com.velbeto.kheladhulabd.Activity;

import network.RequestQueueProvider;
import com.android.volley.toolbox.JsonObjectRequest;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;

import androidx.core.graphics.Insets;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.kheladhulabd.Model.NativeUtils;
import com.velbeto.kheladhulabd.Model.PaymentDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.velbeto.kheladhulabd.R;

import z4.PaymentDao;
import z4.PaymentInstructions;
import z4.PaymentInstructionsLoader;

/**
 * Holds all view references and request state as fields, so the listeners set up in onCreate share
 * them.
 */
public class AddMoneyPage extends AppCompatActivity {

    public CardView copyBkashButton,copyNagadButton,copyRocketButton,bkashVerifyButton,nagadVerifyButton, rocketVerifyButton;
    public MaterialCardView bkashMethodCard, rocketMethodCard,nagadMethodCard;
    public TextView bkashNumberText,nagadNumberText,rocketNumberText;
    public TextInputEditText bkashTxnInput,bkashAmountInput,nagadTxnInput,nagadAmountInput,rocketTxnInput,rocketAmountInput;
    public ClipboardManager clipboardManager;
    public ClipData clipData;
    public LinearLayout bkashDetails, nagadDetails, rocketDetails;
    public Toolbar toolbar;
    public SharedPreferences preferences;
    /**
     * Stays null until a method card is tapped; startVerification refuses to proceed while it is
     * null.
     */
    public String selectedMethod = null;
    /**
     * Built in the field initializer, so this endpoint is composed when the activity object is
     * created, before onCreate runs.
     */
    public String addMoneyAutoUrl = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/addmoneyauto.php";
    public int userId;
    public String userPassword;
    public ProgressDialog verifyProgressDialog;
    public PaymentDao paymentDao;
    public PaymentDatabase paymentDatabase;
    public String pendingTxnId, pendingMethod;

    public Calendar calendar;
    public SimpleDateFormat dateFormat,timeFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.kd_activity_add_money_page);
        View rootView = findViewById(R.id.main);
        // Pads the root view by the system-bar insets so content drawn edge to edge is not hidden
        // under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        verifyProgressDialog = new ProgressDialog(this);
        verifyProgressDialog.setMessage("Verifying ....");
        // With cancelling disabled the user cannot close the dialog, so each verification path has
        // to dismiss it itself.
        verifyProgressDialog.setCancelable(false);
        verifyProgressDialog.setCanceledOnTouchOutside(false);

        preferences = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);

        // -1 and an empty password are the fallbacks when nothing is stored under these keys; both
        // are still sent in the requests below.
        userId = preferences.getInt("user_id", -1);
        userPassword = preferences.getString("password", "");

        // The DAO must exist before loadPaymentInstructions, which both observes and writes the
        // cached instructions.
        paymentDatabase = PaymentDatabase.getInstance(this);
        paymentDao = paymentDatabase.paymentDao();


        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        copyBkashButton = findViewById(R.id.copy_bkash_button);
        copyNagadButton = findViewById(R.id.copy_nagad_button);
        copyRocketButton = findViewById(R.id.copy_rocket_button);

        bkashMethodCard = findViewById(R.id.bkash_method_card);
        rocketMethodCard = findViewById(R.id.rocket_method_card);
        nagadMethodCard = findViewById(R.id.nagad_method_card);

        bkashDetails = findViewById(R.id.bkash_details);
        nagadDetails = findViewById(R.id.nagad_details);
        rocketDetails = findViewById(R.id.rocket_details);

        bkashVerifyButton = findViewById(R.id.bkash_verify_button);
        nagadVerifyButton = findViewById(R.id.nagad_verify_button);
        rocketVerifyButton = findViewById(R.id.rocket_verify_button);

        bkashNumberText = findViewById(R.id.bkash_number_text);
        nagadNumberText = findViewById(R.id.nagad_number_text);
        rocketNumberText = findViewById(R.id.rocket_number_text);

        bkashTxnInput = findViewById(R.id.bkash_txn_input);
        bkashAmountInput = findViewById(R.id.bkash_amount_input);
        nagadTxnInput = findViewById(R.id.nagad_txn_input);
        nagadAmountInput = findViewById(R.id.nagad_amount_input);
        rocketTxnInput = findViewById(R.id.rocket_txn_input);
        rocketAmountInput = findViewById(R.id.rocket_amount_input);

        // Runs after every findViewById above because its callbacks write into the number
        // TextViews.
        loadPaymentInstructions();

        setupCopyButtons();
        setupVerifyButtons();
        setupMethodCards();

    }

    public final void setupCopyButtons() {
        copyBkashButton.setOnClickListener(this::copyBkashNumber);
        copyNagadButton.setOnClickListener(this::copyNagadNumber);
        copyRocketButton.setOnClickListener(this::copyRocketNumber);
    }

    public final void setupMethodCards() {
        // The three card listeners keep the selection exclusive, with one card checked and one
        // details panel visible. The string stored in selectedMethod must equal, ignoring case,
        // the one the matching verify handler passes to startVerification.
        bkashMethodCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMethod = "bkash";

                bkashMethodCard.setChecked(true);
                rocketMethodCard.setChecked(false);
                nagadMethodCard.setChecked(false);
                bkashDetails.setVisibility(View.VISIBLE);
                rocketDetails.setVisibility(View.GONE);
                nagadDetails.setVisibility(View.GONE);
            }
        });
        rocketMethodCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMethod = "ROCKET";

                rocketMethodCard.setChecked(true);
                bkashMethodCard.setChecked(false);
                nagadMethodCard.setChecked(false);
                rocketDetails.setVisibility(View.VISIBLE);
                bkashDetails.setVisibility(View.GONE);
                nagadDetails.setVisibility(View.GONE);


            }
        });
        nagadMethodCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMethod = "Nagad";

                nagadMethodCard.setChecked(true);
                rocketMethodCard.setChecked(false);
                bkashMethodCard.setChecked(false);
                nagadDetails.setVisibility(View.VISIBLE);
                bkashDetails.setVisibility(View.GONE);
                rocketDetails.setVisibility(View.GONE);
            }
        });
    }

    public final void loadPaymentInstructions() {
        // onError is empty, so after a failed fetch the numbers shown come only from the cached
        // row observed below.
        PaymentInstructionsLoader.load(this, new PaymentInstructionsLoader.LoadCallback() {
            @Override
            public void onError(String error) {

            }

            @Override
            public void onSuccess(JSONArray paymentInfoList) {
                try {
                    // Only the first element is used, and an empty array leaves the texts and the
                    // cache untouched. A missing key makes getString throw; the catch below then
                    // prints it, and any texts already set stay as they are.
                    if (paymentInfoList.length() > 0) {
                        // Get the first payment instruction
                        JSONObject instruction = paymentInfoList.getJSONObject(0);
                        bkashNumberText.setText(instruction.getString("bkash_number"));
                        nagadNumberText.setText(instruction.getString("nagad_number"));
                        rocketNumberText.setText(instruction.getString("rocket_number"));

                        PaymentInstructions instructions = new PaymentInstructions(
                                instruction.getString("bkash_number"),
                                instruction.getString("nagad_number"),
                                instruction.getString("rocket_number"),
                                instruction.getString("addmoney"),
                                instruction.getString("roomid"),
                                instruction.getString("matchjoin")
                        );
                        // The cache write runs on a new thread rather than on the thread that
                        // delivers this callback.
                        new Thread(() -> saveInstructions(instructions)).start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // replaces the cached instructions with the fetched ones
            public final void saveInstructions(PaymentInstructions i) {
                // Deleting before inserting leaves a single cached row holding the latest
                // instructions.
                paymentDao.deleteAll();
                paymentDao.insert(i);
            }
        });
        // Tied to this activity as the lifecycle owner. Each delivered row overwrites the three
        // number texts, so whichever of this and the fetch above arrives last decides what is
        // shown.
        paymentDao.getApi().observe(this, new Observer<PaymentInstructions>() {
            @Override
            public void onChanged(PaymentInstructions paymentInstructions) {
                // Null means nothing is cached yet, so the texts are left as they are.
                if (paymentInstructions != null) {
                    bkashNumberText.setText(paymentInstructions.bkashNumber);
                    nagadNumberText.setText(paymentInstructions.nagadNumber);
                    rocketNumberText.setText(paymentInstructions.rocketNumber);

                }
            }
        });
    }

    public final void setupVerifyButtons() {
        bkashVerifyButton.setOnClickListener(this::verifyBkashPayment);
        nagadVerifyButton.setOnClickListener(this::verifyNagadPayment);
        rocketVerifyButton.setOnClickListener(this::verifyRocketPayment);
    }

    /**
     * Copies whatever the TextView currently holds, which depends on whether the fetch or the
     * cache has filled it yet.
     */
    public final void copyBkashNumber(View v) {
        CharSequence text = bkashNumberText.getText();
        copyToClipboard(text.toString());

    }

    public final void copyNagadNumber(View v) {
        CharSequence text = nagadNumberText.getText();
        copyToClipboard(text.toString());

    }

    public final void copyRocketNumber(View v) {
        CharSequence text = rocketNumberText.getText();
        copyToClipboard(text.toString());

    }

    /**
     * Only the transaction id is read and trimmed; the amount inputs are not used on this path.
     */
    public final void verifyBkashPayment(View v) {
        String txnId = bkashTxnInput.getText().toString().trim();
        startVerification("bkash", txnId);
    }


    public final void verifyNagadPayment(View v) {
        String txnId = nagadTxnInput.getText().toString().trim();

        startVerification("Nagad", txnId);
    }

    public final void verifyRocketPayment(View v) {
        String txnId = rocketTxnInput.getText().toString().trim();
        startVerification("ROCKET", txnId);

    }

    /**
     * Posts a JSON body with a fixed type of AddMoney; if building the body throws, a toast is
     * shown and nothing is sent.
     */
    public final void submitAddMoneyRequest(String paymentMethod, String txnId, int amount) {
        String url = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/addmoney_request.php";

        // Create JSON object for the request body
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("user_id", userId);
            requestBody.put("amount", amount);
            requestBody.put("txnid", txnId);
            requestBody.put("method", paymentMethod);
            requestBody.put("type", "AddMoney");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error creating request data", Toast.LENGTH_SHORT).show();
            return;
        }

        // Create the request
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                requestBody,
                response -> handleAddMoneyResponse(response),
                error -> handleNetworkError(error)
        ) {
            // getHeaders is overridden so every send carries the JSON content type and the API-Key
            // header, decrypted each time the headers are built.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                return headers;
            }
        };

        // Add request to Volley queue
        RequestQueueProvider.getInstance(this).addToRequestQueue(request);

    }

    public final void handleAddMoneyResponse(JSONObject response) {
        // optBoolean defaults to false and optString to an empty string, so a response with
        // neither field is treated as a failure with an empty error text.
        boolean success = response.optBoolean("success", false);
        String message = response.optString("message");
        String error = response.optString("error");
        if (success) {
            Toast.makeText(this, "Request submitted successfully: " + message, Toast.LENGTH_SHORT).show();
            verifyProgressDialog.dismiss();
        } else {
            Toast.makeText(this, "Error: " + error, Toast.LENGTH_LONG).show();
            verifyProgressDialog.dismiss();
        }
    }

    public final void handleNetworkError(VolleyError error) {
        Toast.makeText(this, "Network error: " + error.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * The dialog is shown first and dismissed on each early return, so it stays up only while a
     * request is in flight.
     */
    public final void startVerification(String method, String txid) {
        verifyProgressDialog.show();
        if (selectedMethod == null) {
            verifyProgressDialog.dismiss();
            Toast.makeText(this, "Please select a payment method.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Case is ignored in the comparison. Cards and buttons use the same literals, so this
        // fails only when the tapped verify button belongs to a different method than the checked
        // card.
        if (!selectedMethod.equalsIgnoreCase(method)) {
            verifyProgressDialog.dismiss();
            Toast.makeText(this, "Selected method does not match. Please select the correct payment method.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Proceed
        submitVerification(userId, txid, method);

    }


    /**
     * The userId parameter is sent, not the field. A failure while filling the body is only
     * printed, and the request still goes out with whatever fields were put so far.
     */
    public final void submitVerification(int userId, String txid, String method) {
        JSONObject body = new JSONObject();
        try {
            body.put("user_id", userId);
            body.put("txnid", txid);
            body.put("method", method);
            body.put("password", this.userPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                addMoneyAutoUrl,
                body,
                this::handleVerifyResponse,
                this::handleVerifyError
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        RequestQueueProvider.getInstance(this).addToRequestQueue(request);

    }

    /**
     * The branch is chosen by which key is present, and the value under success is not read. A
     * response with neither key shows no toast, and the finally block dismisses the dialog in
     * every case.
     */
    public final void handleVerifyResponse(JSONObject response) {
        try {
            if (response.has("success")) {
                Toast.makeText(this, "Successfully Added Your Money", Toast.LENGTH_SHORT).show();
                // finish closes the screen after a successful verification.
                finish();
            } else if (response.has("error")) {
                Toast
                        .makeText(this, "ভুল ট্রানজেকশন নাম্বার অথবা আপনার আপনার টাকা পাঠানো " +
                                "সফল হইনি", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Parsing error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            if (verifyProgressDialog != null && verifyProgressDialog.isShowing()) {
                verifyProgressDialog.dismiss();
            }
        }
    }

    /**
     * Shows the raw body when the server replied, decoded with the platform default charset;
     * without a network response it shows Unknown Error.
     */
    public final void handleVerifyError(VolleyError error) {
        String errorBody = "Unknown Error";

        if (error.networkResponse != null) {
            errorBody = new String(error.networkResponse.data);
        }

        Toast.makeText(this, errorBody, Toast.LENGTH_LONG).show();
        verifyProgressDialog.dismiss();
    }

    /**
     * Puts the text, labelled text, on the clipboard as its primary clip, replacing what was
     * there; the clipData field keeps the last clip.
     */
    public final void copyToClipboard(String s) {

        clipData = ClipData.newPlainText("text", s);

        clipboardManager.setPrimaryClip(clipData);

        Toast.makeText(this, "Copied", Toast.LENGTH_SHORT).show();
    }
}
