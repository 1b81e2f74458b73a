/*
 * Shows participants as numbered rows. onCreateViewHolder inflates participant_item, and
 * onBindViewHolder writes the 1-based position and the player's name from the Participant at that
 * position.
 */
package app.matches.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import java.util.List;

import model.Participant;
import com.velbeto.kheladhulabd.R;

public class ParticipantAdapter extends RecyclerView.Adapter<ParticipantAdapter.ParticipantViewHolder> {

    /**
     * Held by reference, so its order sets the numbering shown.
     */
    private List<Participant> items;

    public ParticipantAdapter(List<Participant> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ParticipantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.participant_item, parent, false);
        return new ParticipantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ParticipantViewHolder holder, int position) {
        Participant participant = items.get(position);
        // Numbering comes from the position, not from the participant. The first entry reads "1",
        // and re-sorting the list renumbers the rows.
        holder.numberText.setText(String.valueOf(position + 1));
        holder.playerNameText.setText(participant.getPlayerName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the number and name views of one participant_item row so that binding does not look
     * them up again.
     */
    public class ParticipantViewHolder extends RecyclerView.ViewHolder {
        private TextView numberText, playerNameText;

        public ParticipantViewHolder(@NonNull View itemView) {
            super(itemView);
            numberText = itemView.findViewById(R.id.participant_number);
            playerNameText = itemView.findViewById(R.id.player_name);
        }
    }
}
