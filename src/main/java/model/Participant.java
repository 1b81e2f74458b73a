/*
 * Filled once by its constructor; only the player name has a getter.
 */
package model;

/**
 * One registered player of a match, as the participants list returns it.
 */
public class Participant {
    private final String playerName;
    private final int userId;
    private final String status;
    private final int wonAmount;
    private final int totalKill;

    /**
     * Values are stored exactly as given, with no check or conversion.
     */
    public Participant(String playerName, int userId, String status, int wonAmount, int totalKill) {
        this.playerName = playerName;
        this.userId = userId;
        this.status = status;
        this.wonAmount = wonAmount;
        this.totalKill = totalKill;
    }

    public String getPlayerName() {
        return playerName;
    }
}
