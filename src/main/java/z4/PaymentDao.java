/*
 * Room DAO over the payment_instructions table: insert adds a row, deleteAll empties the table,
 * and getApi emits the first row as LiveData, which Room re-emits whenever the table changes.
 */
package z4;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

@Dao
public interface PaymentDao {
    @Insert
    void insert(PaymentInstructions paymentInstructions);

    @Query("DELETE FROM payment_instructions")
    void deleteAll();

    /** The cached instructions; the screen keeps one row. */
    @Query("SELECT * FROM payment_instructions LIMIT 1")
    LiveData<PaymentInstructions> getApi();
}
