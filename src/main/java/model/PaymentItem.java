/*
 * Filled only by fromJson from one history entry; the getters return the fields unchanged.
 */
package model;

import org.json.JSONObject;

/**
 * One money record of the payment history: a top-up, a withdrawal or a match fee.
 */
public class PaymentItem {
    private int amount;
    private String timeanddate;
    private String method;
    private String status;
    private String mobilenumber;
    private String type;
    private String txnid;

    /** Missing text fields read as "", so the history rows never see null. */
    public static PaymentItem fromJson(JSONObject json) {
        PaymentItem item = new PaymentItem();
        // optInt returns 0 when amount is missing and also parses numeric strings, so "150" reads
        // as 150.
        item.amount = json.optInt("amount");
        item.timeanddate = json.optString("timeanddate");
        item.method = json.optString("method");
        item.status = json.optString("status");
        item.mobilenumber = json.optString("mobilenumber");
        item.type = json.optString("type");
        // txnid reads as "" when the entry has none.
        item.txnid = json.optString("txnid");
        return item;
    }

    public int getAmount() {
        return amount;
    }

    public String getTimeanddate() {
        return timeanddate;
    }

    public String getMethod() {
        return method;
    }

    public String getStatus() {
        return status;
    }

    public String getMobilenumber() {
        return mobilenumber;
    }

    public String getType() {
        return type;
    }

    public String getTxnid() {
        return txnid;
    }
}
