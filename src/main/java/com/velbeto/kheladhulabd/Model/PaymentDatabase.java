/*
 * Declares one entity table, PaymentInstructions, reached through paymentDao. Keeps a single
 * lazily built instance, stored on disk as payment_database.
 */
package com.velbeto.kheladhulabd.Model;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import z4.PaymentDao;
import z4.PaymentInstructions;

/**
 * The app's Room database; it caches the payment instructions.
 */
@Database(entities = {PaymentInstructions.class}, version = 1, exportSchema = false)
public abstract class PaymentDatabase extends RoomDatabase {
    // Built once; the synchronized getInstance stops two threads from each building a copy.
    private static PaymentDatabase instance;

    public abstract PaymentDao paymentDao();

    public static synchronized PaymentDatabase getInstance(Context context) {
        if (instance == null) {
            // Built on the application context, so the long-lived database never holds on to an
            // activity.
            instance = Room.databaseBuilder(context.getApplicationContext(),
                    PaymentDatabase.class, "payment_database").build();
        }
        return instance;
    }
}
