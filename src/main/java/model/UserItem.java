/*
 * A name and an integer amount, set once by the constructor and never changed.
 */
package model;

/**
 * One row of the top players list.
 */
public class UserItem {
    private final String username;
    private final int amountWon;

    public UserItem(String username, int amountWon) {
        this.username = username;
        this.amountWon = amountWon;
    }

    public String getUsername() {
        return username;
    }

    public int getAmountWon() {
        return amountWon;
    }
}
