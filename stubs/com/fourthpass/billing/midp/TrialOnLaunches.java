package com.fourthpass.billing.midp;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Stands in for the launch trial of the billing SDK, which no package registry serves. It counts
 * launches in a record store and reports the trial as expired once LAUNCHES are used up. It never
 * reports a purchase, and nothing resets or skips the count.
 */
public final class TrialOnLaunches {

    /** Launches the trial allows. */
    private static final int LAUNCHES = 5;

    private static final String STORE = "trialLaunches";

    private TrialOnLaunches() {
    }

    /**
     * Counts this launch. Returns true (expired) once the trial's launches are used up, after
     * showing the midlet a screen that says so; false while a launch is left.
     */
    public static boolean expirationOnLaunches(MIDlet midlet) {
        int used = LAUNCHES;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(STORE, true);
            used = store.getNumRecords() == 0 ? 0 : store.getRecord(1)[0];
            if (used < LAUNCHES) {
                byte[] count = { (byte) (used + 1) };
                if (store.getNumRecords() == 0) {
                    store.addRecord(count, 0, 1);
                } else {
                    store.setRecord(1, count, 0, 1);
                }
            }
        } catch (Exception e) {
            used = LAUNCHES; // a count that cannot be read or written is no launch left
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
        if (used < LAUNCHES) {
            return false;
        }
        Alert over = new Alert("Trial over", "The trial's " + LAUNCHES + " launches are used up.",
                null, AlertType.INFO);
        over.setTimeout(Alert.FOREVER);
        Display.getDisplay(midlet).setCurrent(over);
        return true;
    }

    /** Called once the check passed; the launch was counted there, so nothing is left to do. */
    public static void aptxsCheckedExpiration() {
    }
}
