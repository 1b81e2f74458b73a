/*
 * Binds UserItem rows for a RecyclerView. onCreateViewHolder inflates user_item and caches its two
 * TextViews in a UserViewHolder, and onBindViewHolder fills those views by position. getItemCount
 * and binding both read the caller's list. The caller therefore changes that list first and then
 * calls refresh, so the row count and the rows stay in step.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velbeto.kheladhulabd.R;

import java.util.List;

import model.UserItem;

/**
 * Lists the top players, each row the name and the amount won. Keeps the caller's list itself.
 */
public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.UserViewHolder> {

    /**
     * Shared with the caller, not copied. After any change to it, refresh must be called before
     * the next layout, or getItemCount and the rows on screen fall out of step.
     */
    private final List<UserItem> users;

    public UsersAdapter(List<UserItem> users) {
        this.users = users;
    }

    /** Redraws every row after the caller refilled its list. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false, so the row takes the parent's layout params without being added
        // to it; RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_item, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        UserItem user = users.get(position);
        holder.usernameText.setText(user.getUsername());
        // The amount gets a TK suffix, so 250 is shown as "250 TK".
        holder.amountText.setText(user.getAmountWon() + " TK");
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once for each inflated row, so binding never repeats findViewById.
         */
        private final TextView usernameText, amountText;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            usernameText = itemView.findViewById(R.id.username);
            amountText = itemView.findViewById(R.id.amount_won);
        }
    }
}
