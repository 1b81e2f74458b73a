/*
 * Sends one Volley GET to the decrypted base URL plus the instructions path, with a decrypted
 * API-Key header, and hands either the JSON array or an error message to the caller's callback;
 * nothing is cached here, so every load call makes a new request.
 */
package z4;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.kheladhulabd.Model.NativeUtils;

import java.util.HashMap;
import java.util.Map;

import network.RequestQueueProvider;

import org.json.JSONArray;

/**
 * Fetches the payment instructions (one object a set) with one request to the server.
 */
public final class PaymentInstructionsLoader {

    public interface LoadCallback {
        void onError(String error);

        void onSuccess(JSONArray paymentInfoList);
    }

    public static void load(Context context, LoadCallback callback) {
        String url = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL()) + "/get_payment_instructions.php";
        // The null argument means the GET sends no body; a failure's message can be null, and
        // String.valueOf turns that into the text "null", so onError never receives null.
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                callback::onSuccess,
                error -> callback.onError(String.valueOf(error.getMessage()))) {
            @Override
            public Map<String, String> getHeaders() {
                // Volley asks for the headers when it sends the request, so the key is decrypted
                // again for each send rather than kept in memory.
                Map<String, String> headers = new HashMap<>();
                headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                return headers;
            }
        };
        RequestQueueProvider.getInstance(context).addToRequestQueue(request);
    }
}
