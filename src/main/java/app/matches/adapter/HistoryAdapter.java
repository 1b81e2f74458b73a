/*
 * Shows payment records as numbered rows in a RecyclerView. onCreateViewHolder inflates
 * history_item, and the holder looks up its text views once. onBindViewHolder then fills them from
 * the PaymentItem at that position. The item's type decides whether a detail line appears. Its
 * status decides the status label and the colour of both the status and the amount.
 */
package app.matches.adapter;

import androidx.core.content.ContextCompat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import java.util.List;

import model.PaymentItem;
import com.velbeto.kheladhulabd.R;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    /**
     * Kept by reference, so the rows shown and getItemCount follow whatever this list holds when
     * the adapter is next asked to bind.
     */
    private List<PaymentItem> items;


    public HistoryAdapter(List<PaymentItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        PaymentItem item = items.get(position);
        // The row number comes from the position, not from any field of the item, so the first row
        // reads "1" and re-ordering the list renumbers the rows.
        holder.numberText.setText(String.valueOf(position + 1));
        holder.amountText.setText("TK " + String.valueOf(item.getAmount()));
        holder.dateText.setText(item.getTimeanddate());
        holder.methodText.setText(item.getMethod());
        holder.statusText.setText(item.getStatus());

        // Holders are reused, so the detail line is hidden first on every bind. Without this, a
        // recycled row that last showed a Withdraw or AddMoney item would keep that old detail
        // line.
        holder.detailText.setVisibility(View.GONE);
        // getMobilenumber() and getType() are called directly, so both must be non-null. A
        // Withdraw item shows its number only when that number is non-empty.
        if(!item.getMobilenumber().isEmpty() && item.getType().equals("Withdraw")){

            holder.detailText.setVisibility(View.VISIBLE);
            holder.detailText.setText("A/N: "+item.getMobilenumber());
        }

        // Type matching is exact and case-sensitive. An AddMoney item always shows its transaction
        // id, whatever its mobile number.
        if(item.getType().equals("AddMoney")){

            holder.detailText.setVisibility(View.VISIBLE);
            holder.detailText.setText("TxnID: "+item.getTxnid());
        }


        // Statuses are matched exactly. "credited", "success" and "debited" also replace the label
        // with a signed form, e.g. "debited" becomes " - debited". "pending" and "rejected" keep
        // the raw text. For any other status no colour is set here, so the views keep the colour
        // they last held.
        if (item.getStatus().equals("pending")) {
            holder.statusText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.status_pending));
            holder.amountText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.status_pending));
        } else if (item.getStatus().equals("credited")) {
            holder.statusText.setText(" + credited");
            holder.statusText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.status_positive));
            holder.amountText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.status_positive));
        }else if (item.getStatus().equals("success")) {
            holder.statusText.setText(" + success");
            holder.statusText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.status_positive));
            holder.amountText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.status_positive));
        }else if (item.getStatus().equals("debited")) {
            holder.statusText.setText(" - debited");
            holder.statusText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.status_negative));
            holder.amountText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.status_negative));
        } else if (item.getStatus().equals("rejected")) {
            holder.statusText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.status_negative));
            holder.amountText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.status_negative));
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the six text views of one history_item row so that binding does not search the view
     * tree each time.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView amountText, dateText, numberText, statusText, methodText, detailText;

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            amountText = itemView.findViewById(R.id.amount);
            dateText = itemView.findViewById(R.id.date);
            numberText = itemView.findViewById(R.id.number);
            statusText = itemView.findViewById(R.id.payment_status);
            methodText = itemView.findViewById(R.id.paymentmethod);
            detailText = itemView.findViewById(R.id.detail);
        }
    }
}
