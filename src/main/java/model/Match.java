/*
 * Built only through fromJson, which maps the server's lower-case keys onto the fields.
 */
package model;

import org.json.JSONObject;

/**
 * A match the signed-in user joined, as get_my_matches.php lists it.
 */
public class Match {
    private int matchId;
    private String matchTitle;
    private String joinTime;
    private int entryFee;
    private int wonAmount;

    /**
     * Missing keys do not throw: numbers read as 0 and strings as "". For example, an entry
     * without wonamount gives a wonAmount of 0.
     */
    public static Match fromJson(JSONObject json) {
        Match match = new Match();
        match.matchId = json.optInt("matchno");
        match.matchTitle = json.optString("matchtitle");
        match.joinTime = json.optString("jointime");
        match.entryFee = json.optInt("matchentryfee");
        match.wonAmount = json.optInt("wonamount");
        return match;
    }

    public int getMatchId() {
        return matchId;
    }

    public String getMatchTitle() {
        return matchTitle;
    }

    public String getJoinTime() {
        return joinTime;
    }

    public int getEntryFee() {
        return entryFee;
    }

    public int getWonAmount() {
        return wonAmount;
    }
}
