/*
 * Turns one match record from a server JSON object into a plain, mutable holder whose public
 * fields callers read directly. fromJson reads every key by name. If a required key is missing or
 * has the wrong type, the whole call throws JSONException, so a record is either fully filled or
 * not created.
 */
package match;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchInfo {
    public int matchId;
    public String date;
    public int joined;
    public int gameType;
    public String image;
    public boolean isLive;
    public boolean isResult;
    public boolean isTournament;
    public int limitPlayers;
    public String map;
    public int matchEntryFee;
    public String matchTitle;
    public String matchType;
    public int perKill;
    public boolean registration;
    public String time;
    public String totalWinPrize;
    public String version;
    public String whatsappLink;
    public int winPrize;
    public int matchNo;
    public String roomId;
    public String password;
    public String status;

    /**
     * Only image, roomid, password and status may be absent. Every other key read here is
     * required.
     */
    public static MatchInfo fromJson(JSONObject jsonObject) throws JSONException {
        MatchInfo matchInfo = new MatchInfo();
        matchInfo.matchId = jsonObject.getInt("id");
        matchInfo.date = jsonObject.getString("date");
        matchInfo.joined = jsonObject.getInt("joined");
        matchInfo.gameType = jsonObject.getInt("gametype");
        matchInfo.image = jsonObject.optString("image", null);
        // Flags arrive as numbers: 1 maps to true and any other number, such as 0 or 2, maps to
        // false. The same rule holds for isResult, isTournament and registration.
        matchInfo.isLive = jsonObject.getInt("isLive") == 1;
        matchInfo.isResult = jsonObject.getInt("isResult") == 1;
        matchInfo.isTournament = jsonObject.getInt("isTournament") == 1;
        matchInfo.limitPlayers = jsonObject.getInt("limit_players");
        matchInfo.map = jsonObject.getString("map");
        matchInfo.matchEntryFee = jsonObject.getInt("matchentryfee");
        matchInfo.matchTitle = jsonObject.getString("matchtitle");
        matchInfo.matchType = jsonObject.getString("matchtype");
        matchInfo.perKill = jsonObject.getInt("perkill");
        matchInfo.registration = jsonObject.getInt("registration") == 1;
        matchInfo.time = jsonObject.getString("time");
        matchInfo.totalWinPrize = jsonObject.getString("totalwinprize");
        matchInfo.version = jsonObject.getString("version");
        matchInfo.whatsappLink = jsonObject.getString("whatsapplink");
        matchInfo.winPrize = jsonObject.getInt("winprize");
        matchInfo.matchNo = jsonObject.getInt("matchno");
        // Room id and password become null both when the key is absent and when it holds JSON
        // null, so callers test for null rather than for an empty string.
        matchInfo.roomId = jsonObject.has("roomid") && !jsonObject.isNull("roomid") ? jsonObject.getString("roomid") : null;
        matchInfo.password = jsonObject.has("password") && !jsonObject.isNull("password") ? jsonObject.getString("password") : null;
        // A missing status falls back to the default join text given here.
        matchInfo.status = jsonObject.optString("status", "Join in a match");
        return matchInfo;
    }
}
