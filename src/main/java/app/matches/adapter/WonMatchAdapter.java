/*
 * Shows one numbered row per Match, with title, join time, entry fee, match id and won amount.
 * onCreateViewHolder inflates won_match_item, the holder caches its six text views, and
 * onBindViewHolder fills them from the Match at that position. The list is held by reference, so
 * the rows follow its order.
 */
package app.matches.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import java.util.List;

import model.Match;
import com.velbeto.kheladhulabd.R;

public class WonMatchAdapter extends RecyclerView.Adapter<WonMatchAdapter.WonMatchViewHolder> {

    private List<Match> items;


    public WonMatchAdapter(List<Match> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public WonMatchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.won_match_item, parent, false);
        return new WonMatchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WonMatchViewHolder holder, int position) {
        Match match = items.get(position);
        holder.titleText.setText(match.getMatchTitle());
        holder.dateText.setText(match.getJoinTime());
        // The fee carries the currency as a prefix, while the won amount carries it as a suffix.
        // For example, a fee of 20 and a win of 150 read "TK 20" and "Won Amount: 150 TK".
        holder.entryFeeText.setText("TK " + String.valueOf(match.getEntryFee()));
        holder.matchIdText.setText("#" + match.getMatchId());
        // The 1-based position, not a field of the match, so it reflects list order only.
        holder.numberText.setText(String.valueOf(position+1));
        holder.winAmountText.setText("Won Amount: "+String.valueOf(match.getWonAmount())+ " TK");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the six text views of one won_match_item row once, so each bind only sets their
     * text.
     */
    public class WonMatchViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText, numberText, dateText, matchIdText, entryFeeText, winAmountText;

        public WonMatchViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.won_match_title);
            numberText = itemView.findViewById(R.id.number);
            dateText = itemView.findViewById(R.id.date);
            matchIdText = itemView.findViewById(R.id.won_match_id);
            entryFeeText = itemView.findViewById(R.id.won_entry_fee);
            winAmountText = itemView.findViewById(R.id.winAmount);
        }

    }
}
