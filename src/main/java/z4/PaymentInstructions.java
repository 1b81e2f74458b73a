/*
 * Room entity for one cached set of payment details; Room maps each public field to a column, and
 * the constructor fills every field except id, which stays 0 until the row is inserted.
 */
package z4;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The payment numbers and notes last fetched from the server, cached for the add-money screen.
 */
@Entity(tableName = "payment_instructions")
public class PaymentInstructions {
    /**
     * With autoGenerate, the 0 the constructor leaves here makes Room assign a new key on insert,
     * so rows with the same content never clash on the key.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String bkashNumber;
    public String nagadNumber;
    public String rocketNumber;
    public String addMoney;
    public String roomId;
    public String matchJoin;

    public PaymentInstructions(String bkashNumber, String nagadNumber, String rocketNumber,
                               String addMoney, String roomId, String matchJoin) {
        this.bkashNumber = bkashNumber;
        this.nagadNumber = nagadNumber;
        this.rocketNumber = rocketNumber;
        this.addMoney = addMoney;
        this.roomId = roomId;
        this.matchJoin = matchJoin;
    }
}
