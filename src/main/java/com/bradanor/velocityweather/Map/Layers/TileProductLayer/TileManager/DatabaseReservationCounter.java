package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * helper class which closes the database when the reservation counter goes to zero
 */
class DatabaseReservationCounter {
    public class Reservation {
        private boolean released = false;

        public Reservation() throws ReservationBusyException {
            acquire();
        }

        /**
         * release the reserve, the database is closed if there are no more reservations
         */
        public void release() {
            if (released) return;
            released = true;
            // The released flag makes a second release a no-op, so one reservation never lowers
            // the count twice.
            release2();
        }
    }

    private int count = 0;
    private boolean closed = false;
    private final SQLiteOpenHelper helper;

    public DatabaseReservationCounter(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    private synchronized void acquire() throws ReservationBusyException {
        // Once the count has hit zero and the helper is closed, new reservations are refused for
        // good rather than reopening the database.
        if (closed) throw new ReservationBusyException();
        ++count;
    }

    private synchronized void release2() {
        // Only the release that drops the count to zero closes the helper, and only once.
        if (--count == 0 && !closed) {
            helper.close();
            closed = true;
        }
    }

    /**
     * create a database reservation, or return null if the database
     * is currently closed
     *
     * @return reservation, or null if the database is closed
     */
    public Reservation reserve() {
        try {
            // The constructor acquires the count, so a reservation that is never released keeps
            // the database open.
            return new Reservation();
        } catch (ReservationBusyException e) {
            return null;
        }
    }
}
