/*
 * A SQLite table keyed by product_id that holds the eleven string fields of GooglePayProduct. save
 * replaces any row for the same product, find rebuilds a product from its row, and delete removes
 * it. All three are synchronized on the store and catch and log database errors, so callers see
 * null or nothing rather than an exception.
 */
package com.welvaren.third.google.core.pay.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvaren.third.google.core.pay.core.model.GooglePayProduct;
import com.welvaren.utils.Ut;

/**
 * The Google orders placed on this device and not yet finished, one per product (a product has at
 * most one unconsumed purchase).
 */
public class OrderStore extends SQLiteOpenHelper {
    private static final String TABLE = "google_order";
    /**
     * The order matters: save pairs these names with its values array by index, and find reads
     * cursor columns 0 to 10 in this order into the eleven-argument constructor.
     */
    private static final String[] COLUMNS = {"product_id", "server_id", "user_id", "role_id", "role_level",
            "order_no", "extra", "token", "c_time", "data_key", "sig"};
    private static OrderStore instance;
    /**
     * The application context this store was opened with; getInstance compares it with the
     * caller's to decide whether to open a new store.
     */
    private final Context app;

    public static synchronized OrderStore getInstance(Context context) {
        // a new application (the app started again) gets its own store; without a context the
        // store only closes
        if (instance == null || (context != null && instance.app != context.getApplicationContext())) {
            instance = new OrderStore(context == null ? null : context.getApplicationContext());
        }
        return instance;
    }

    private OrderStore(Context context) {
        // The database is at version 1, so onCreate builds the table only when the file does not
        // exist yet.
        super(context, "welvaren_google_order.db", null, 1);
        app = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (product_id TEXT PRIMARY KEY, server_id TEXT, user_id TEXT, role_id TEXT,"
                + " role_level TEXT, order_no TEXT, extra TEXT, token TEXT, c_time TEXT, data_key TEXT, sig TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void save(GooglePayProduct p) {
        String[] values = {p.getProductId(), p.getServerId(), p.getUserId(), p.getRoleId(), p.getRoleLevel(),
                p.getOrderNo(), p.getExtraData(), p.getToken(), p.getCTime(), p.getEncodedKey(), p.getSig()};
        ContentValues row = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            row.put(COLUMNS[i], values[i]);
        }
        try {
            // CONFLICT_REPLACE keeps one row per product: a second order for the same product
            // overwrites the first.
            getWritableDatabase().insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Ut.logBaseException("OrderStore save", e);
        }
    }

    /** The stored order of productId, or null. */
    public synchronized GooglePayProduct find(String productId) {
        // try-with-resources closes the cursor. product_id is the primary key, so at most one row
        // can match.
        try (Cursor c = getReadableDatabase().query(TABLE, COLUMNS, "product_id = ?", new String[]{productId}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            return new GooglePayProduct(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                    c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10));
        } catch (Exception e) {
            // An error returns null, the same result as a missing row.
            Ut.logBaseException("OrderStore find", e);
            return null;
        }
    }

    public synchronized void delete(String productId) {
        try {
            getWritableDatabase().delete(TABLE, "product_id = ?", new String[]{productId});
        } catch (Exception e) {
            Ut.logBaseException("OrderStore delete", e);
        }
    }
}
