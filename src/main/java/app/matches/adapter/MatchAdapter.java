/*
 * Lists matches with their details, a join button and a live countdown to each match's start.
 * onCreateViewHolder inflates match_item. onBindViewHolder fills the row, picks the join button's
 * label and enabled state from registration, status and free spots, and wires the click handlers:
 * the row opens MatchDetails, the join button opens JoinActivity, the join layout opens a
 * room-details dialog, and the prize layout opens a bottom sheet. Each holder owns at most one
 * CountDownTimer. startCountdown cancels the old timer before starting a new one, and
 * onViewRecycled cancels it too. The type string from the constructor feeds both the squad check
 * and the details screen.
 */
package app.matches.adapter;

import androidx.core.content.ContextCompat;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.velbeto.kheladhulabd.Activity.JoinActivity;
import com.velbeto.kheladhulabd.Activity.MatchActivity;
import com.velbeto.kheladhulabd.Activity.MatchDetails;

import androidx.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import match.MatchInfo;
import match.RoomDetailsBottomSheet;
import match.RoomDetailsDialogHelper;
import com.velbeto.kheladhulabd.R;

public class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.MatchViewHolder> {

    /**
     * Held by reference. Positions passed to onBindViewHolder index straight into this list.
     */
    private List<MatchInfo> matches;
    /**
     * List kind. It is compared with "freefirecs" in isSquadMatch and passed on as the "type"
     * extra to MatchDetails.
     */
    private String type;
    /**
     * Needed as the host for the room-details dialog and for its fragment manager when showing the
     * prize bottom sheet.
     */
    private final MatchActivity activity;

    public MatchAdapter(List<MatchInfo> matches, MatchActivity activity, String type) {
        this.matches = matches;
        this.activity = activity;  // Initialize the activity reference
        this.type = type;
    }

    /**
     * Parses date + " " + time as a 12-hour clock with an AM/PM marker, in the device locale, so
     * the marker text in the data must match that locale. One instance is shared by every holder
     * and is used only from startCountdown.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.getDefault());

    public class MatchViewHolder extends RecyclerView.ViewHolder {
        private TextView matchTitleTextView, timeAndDate, matchMap, matchType, status, entry_fee,
                perkillfee, spotsLeftText, matchSlot;
        public ProgressBar matchSlotBar;
        private ImageView gameImage;
        private MaterialButton btnJoin;
        private TextView matchTime;
        /**
         * Belongs to this holder only. It stays null until a bind finds a start time in the
         * future.
         */
        private CountDownTimer countDownTimer;
        private TextView matchId, winPrize;

        private LinearLayout bannerLayout, detailsLayout, joinLayout,WinPrizeLayout;
        private ImageView coverPhoto;


        public MatchViewHolder(@NonNull View itemView) {
            super(itemView);

            matchTitleTextView = itemView.findViewById(R.id.match_title);
            timeAndDate = itemView.findViewById(R.id.timeanddate);
            matchSlot = itemView.findViewById(R.id.matchslot);
            matchSlotBar = itemView.findViewById(R.id.matchPlayers);
            gameImage = itemView.findViewById(R.id.gameImage);
            btnJoin = itemView.findViewById(R.id.btnJoin);
            matchId = itemView.findViewById(R.id.matchId);
            winPrize = itemView.findViewById(R.id.winPrize);
            matchTime = itemView.findViewById(R.id.matchTime);
            matchMap = itemView.findViewById(R.id.matchMap);
            matchType = itemView.findViewById(R.id.matchType);
            entry_fee = itemView.findViewById(R.id.entry_fee);
            perkillfee = itemView.findViewById(R.id.perkill_txt);
            bannerLayout = itemView.findViewById(R.id.linearLayout7);
            detailsLayout = itemView.findViewById(R.id.detailsLayout);
            joinLayout = itemView.findViewById(R.id.joinLayout);
            WinPrizeLayout = itemView.findViewById(R.id.WinPrizelayoutJoin);
            coverPhoto = itemView.findViewById(R.id.coverPhoto2);
            status = itemView.findViewById(R.id.status);
            spotsLeftText = itemView.findViewById(R.id.spotsLeftText);
        }
    }

    /**
     * Room id and password reach the details screen only when both are non-blank. Otherwise the
     * "roomid" extra is an empty string, so half a pair is never shown.
     */
    private void showMatchDetails(MatchInfo match, View v) {
        String displayRoomId = "";
        if (match.roomId != null && !match.roomId.trim().isEmpty() &&
                match.password != null && !match.password.trim().isEmpty()) {
            displayRoomId = "Room ID: " + match.roomId + "\nPassword: " + match.password;
        }
        Intent intent = new Intent(v.getContext(), MatchDetails.class);
        intent.putExtra("Title", match.matchTitle);
        intent.putExtra("entry", match.matchEntryFee);
        intent.putExtra("perkill", match.perKill);
        intent.putExtra("map", match.map);
        intent.putExtra("matchno", match.matchNo);
        intent.putExtra("type", type);
        intent.putExtra("roomid", displayRoomId);
        intent.putExtra("gametype_id", match.gameType);
        intent.putExtra("match_status", match.status);
        intent.putExtra("version", match.version);
        intent.putExtra("winprize", match.winPrize);
        intent.putExtra("entrytype", getDisplayEntryType(match));
        // Built the same way as the row's date line, so the list and the details screen show the
        // same text.
        intent.putExtra("timeanddate", match.date + " at " + match.time);
        v.getContext().startActivity(intent);
    }

    /**
     * Delegates to RoomDetailsDialogHelper with the activity as host, passing the match number,
     * game type, title and status.
     */
    private void showJoinDialog(MatchInfo match, View v) {
        RoomDetailsDialogHelper.showRoomDetailsDialog(
                activity,
                match.matchNo,
                match.gameType,
                match.matchTitle,
                match.status
        );
    }

    /**
     * Needs only the clicked view's context. It sends the match number as "id" and the game type
     * as "gametype".
     */
    private static void startJoinActivity(MatchInfo match, View v) {
        Intent intent = new Intent(v.getContext(), JoinActivity.class);
        intent.putExtra("id", match.matchNo);
        intent.putExtra("gametype", match.gameType);
        v.getContext().startActivity(intent);
    }

    /**
     * Squad matches are always labelled "Squad Entry", whatever matchType says. The row and the
     * details screen both call this, so they agree.
     */
    private String getDisplayEntryType(MatchInfo match) {
        if (isSquadMatch(match)) {
            return "Squad Entry";
        }
        return match.matchType;
    }

    /**
     * Either condition alone makes a match a squad match: this list's type is "freefirecs", or the
     * match's gameType is 2.
     */
    private boolean isSquadMatch(MatchInfo match) {
        return "freefirecs".equals(type) || match.gameType == 2;
    }

    @Override
    public void onBindViewHolder(@NonNull MatchViewHolder holder, int position) {
        MatchInfo match = matches.get(position);

        boolean isSquadMatch = isSquadMatch(match);

        holder.winPrize.setText(String.valueOf(match.winPrize) + " TK");
        holder.matchTitleTextView.setText(match.matchTitle);
        holder.timeAndDate.setText(match.date + " at " + match.time);
        holder.matchMap.setText(match.map);
        holder.matchId.setText("#" + match.matchNo);
        holder.entry_fee.setText(String.valueOf(match.matchEntryFee) + " TK");
        holder.perkillfee.setText(String.valueOf(match.perKill) + " TK");
        holder.matchType.setText(getDisplayEntryType(match));

        // Example: a limit of 50 with 47 joined gives 3 spots left, the slot text "47/50", and a
        // bar of max 50 at progress 47.
        int spotsLeft = match.limitPlayers - match.joined;
        holder.spotsLeftText.setText("Only " + spotsLeft + " spots are left");
        holder.matchSlot.setText(match.joined + "/" + match.limitPlayers);
        holder.matchSlotBar.setMax(match.limitPlayers);
        holder.matchSlotBar.setProgress(match.joined);

        // Reset on every bind, so a recycled row always starts with the banner shown and the cover
        // hidden.
        holder.bannerLayout.setVisibility(View.VISIBLE);
        holder.coverPhoto.setVisibility(View.GONE);

        setGameImage(holder, match.gameType);

        // When registration is closed, the button is disabled either way, reading "Joined" for a
        // match already joined and "Registration Closed" otherwise.
        if (!match.registration) {
            if ("Already joined".equals(match.status)) {
                holder.btnJoin.setText("Joined");
                holder.btnJoin.setEnabled(false);
            } else {
                holder.btnJoin.setEnabled(false);
                holder.btnJoin.setText("Registration Closed");
            }
        } else {
            holder.btnJoin.setEnabled(true);
            // Checks run in order: already joined, then a squad with fewer than 4 spots, then
            // full, then Join. Because the squad check comes first, a squad match with 3 spots
            // left reads "Squad Closed", while a non-squad match with 3 spots left can still be
            // joined.
            if ("Already joined".equals(match.status)) {
                holder.btnJoin.setText("Joined");
                holder.btnJoin.setEnabled(false);
            } else if (isSquadMatch && spotsLeft < 4) {
                // A squad needs four free spots to join
                holder.btnJoin.setText("Squad Closed");
                holder.btnJoin.setEnabled(false);
            } else if (spotsLeft == 0) {
                holder.btnJoin.setText("Match Full");
                holder.btnJoin.setEnabled(false);
            } else {
                // Only this branch sets a button listener. Disabled buttons deliver no clicks, so
                // a listener left from an earlier bind of this holder cannot fire in the other
                // branches.
                holder.btnJoin.setText("Join");
                holder.btnJoin.setEnabled(true);
                holder.btnJoin.setOnClickListener(v -> startJoinActivity(match, v));
            }
        }

        // All listeners are set again on every bind, so each captures the match now shown rather
        // than one from an earlier bind of this recycled holder.
        holder.itemView.setOnClickListener(v -> showMatchDetails(match, v));
        holder.WinPrizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet shows totalWinPrize, not the per-row winPrize, under the fixed label
                // "Total WinPrize".
                RoomDetailsBottomSheet bottomSheet = new RoomDetailsBottomSheet(match.matchTitle, match.totalWinPrize, "Total WinPrize");
                bottomSheet.show(activity.getSupportFragmentManager(), "exampleBottomSheet");
            }
        });
        holder.detailsLayout.setVisibility(View.VISIBLE);
        holder.joinLayout.setOnClickListener(v -> showJoinDialog(match, v));
        // Runs last, after all text is set. It owns the status view from here on.
        startCountdown(holder, match);
    }

    @NonNull
    @Override
    public MatchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.match_item, parent, false);
        return new MatchViewHolder(view);
    }

    /**
     * Game types 1 to 5 each have their own drawable. Types 0 and 6, and any unknown value, get
     * game_default.
     */
    private void setGameImage(MatchViewHolder holder, int gameType) {
        switch (gameType) {
            case 0:
                holder.gameImage.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.game_default));
                break;
            case 1:
                holder.gameImage.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.game_type_1));
                break;
            case 2:
                holder.gameImage.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.game_type_2));
                break;
            case 3:
                holder.gameImage.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.game_type_3));
                break;
            case 4:
                holder.gameImage.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.game_type_4));
                break;
            case 5:
                holder.gameImage.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.game_type_5));
                break;
            case 6:
                holder.gameImage.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.game_default));
                break;
            default:
                holder.gameImage.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.game_default));
                break;
        }
    }

    private void startCountdown(@NonNull MatchViewHolder holder, MatchInfo match) {
        // The holder may still run a timer from its previous match. Cancelling it first keeps two
        // timers from writing into the same status view.
        if (holder.countDownTimer != null) {
            holder.countDownTimer.cancel();
        }

        // Joined with a single space to match the "yyyy-MM-dd hh:mm a" pattern of dateFormat.
        String dateTimeString = match.date + " " + match.time;

        try {
            Date matchDate = dateFormat.parse(dateTimeString);
            long matchTimeInMillis = matchDate.getTime();
            long currentTime = System.currentTimeMillis();
            long timeDifference = matchTimeInMillis - currentTime;

            // Only a start in the future gets a timer. A start now or in the past shows "Match
            // Started" at once.
            if (timeDifference > 0) {
                // Ticks once a second and counts down the exact time left.
                holder.countDownTimer = new CountDownTimer(timeDifference, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {


                        // Example: 90,061,000 ms left is 1 day (86,400,000 ms), and the remaining
                        // 3,661,000 ms is 1 h, 1 m and 1 s, shown as "01d 01h:01m:01s".
                        long days = millisUntilFinished / (1000 * 60 * 60 * 24);
                        long hours = (millisUntilFinished / (1000 * 60 * 60) % 24);
                        long minutes = (millisUntilFinished / (1000 * 60) % 60);
                        long seconds = (millisUntilFinished / 1000) % 60;


                        StringBuilder timeLeftBuilder = new StringBuilder();
                        // Days appear only when non-zero. Hours appear when days or hours are
                        // non-zero, so under an hour the text is just minutes and seconds, e.g.
                        // "05m:09s".
                        if (days > 0) {
                            timeLeftBuilder.append(String.format(Locale.getDefault(), "%02dd ", days));
                        }
                        if (days > 0 || hours > 0) {
                            timeLeftBuilder.append(String.format(Locale.getDefault(), "%02dh:", hours));
                        }
                        timeLeftBuilder.append(String.format(Locale.getDefault(), "%02dm:%02ds", minutes, seconds));


                        holder.status.setText(timeLeftBuilder.toString());
                    }

                    @Override
                    public void onFinish() {

                        holder.status.setText("Match Started");
                    }
                }.start();
            } else {

                holder.status.setText("Match Started");
            }
        } catch (ParseException e) {
            e.printStackTrace();

            holder.status.setText("Invalid Time");
        }
    }

    /**
     * A holder that goes back to the pool, as every row does when the list is let go, stops its
     * timer; binding it again starts a new one.
     */
    @Override
    public void onViewRecycled(@NonNull MatchViewHolder holder) {
        if (holder.countDownTimer != null) {
            holder.countDownTimer.cancel();
        }
    }

    @Override
    public int getItemCount() {
        return matches.size();
    }
}
