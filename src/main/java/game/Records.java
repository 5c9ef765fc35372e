/*
 * Holds the saved game bytes in state and in record 1 of the record store NDGE: cinitclone reads
 * them when the class initialises and save writes them.
 */
package game;

import javax.microedition.rms.RecordStore;

/**
 * The saved state of the game, record 1 of the record store "NDGE".
 */
public final class Records
{
    public static byte[] state;

    public static void save(byte[] data)
    {
        // Set first so memory holds the new state even when writing the store fails.
        state = data;
        try
        {
            RecordStore store = RecordStore.openRecordStore("NDGE", true);
            // A fresh store gets the record added, which RMS numbers 1; later saves overwrite it.
            if (store.getNumRecords() > 0)
            {
                store.setRecord(1, data, 0, data.length);
            }
            else
            {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }

    public static void cinitclone()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore("NDGE", false);
            state = store.getRecord(1);
            store.closeRecordStore();
        }
        catch (Exception e)
        {
            // No store or no record leaves state null.
            state = null;
        }
    }

    public static void clears()
    {
        state = null;
    }

    static
    {
        Static.regClass(7);
        cinitclone();
    }
}
