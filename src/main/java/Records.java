/*
 * Keeps the championship table, each track's lap record and one saved championship in a
 * RecordStore, and serves them to the screens from static arrays. Every public method first calls
 * load, which reads the store once and fills the arrays, or leaves them at their empty defaults
 * when the store cannot be read. Changes edit the arrays and then serialise them through
 * DataOutputStream into a fixed record id; write first pads the store with empty records until
 * that id exists. A saved championship is kept as its raw bytes and decoded only by
 * loadChampionship, so its write order and read order must match field for field.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The records kept in the phone's RecordStore: ten championship records, each track's lap record
 * and who drove it, and the saved championship that Resume Game continues. The store is read once
 * into static caches on first use, so the getters that the screens call every frame never open
 * it; every change is written back at once. Record 1 of the store holds the championship and lap
 * records, record 2 the saved championship (empty when there is none). A failure to read or write
 * is printed and otherwise ignored, so the game goes on with what is in the caches.
 */
public final class Records
{
    /**
     * Name of an empty record slot, also given for a track without a lap record.
     */
    private static final String EMPTY = "XXX";

    private static final String STORE_NAME = "RaceRecords";
    /**
     * RecordStore ids start at 1 and are handed out in order, so these ids are reached by padding
     * with empty records (see write).
     */
    private static final int RECORDS_ID = 1;
    private static final int SAVED_ID = 2;
    private static final int TRACKS = 6;

    /**
     * Set before any I/O in load, so a store that fails to read is never retried and the defaults
     * stay in use.
     */
    private static boolean loaded;
    /**
     * names and scores are parallel arrays, best first, and are serialised in pairs in that order.
     */
    private static String[] names = new String[10];
    private static int[] scores = new int[10];
    private static String[] lapNames = new String[TRACKS];
    private static long[] lapTimes = new long[TRACKS];
    /**
     * The saved championship as stored, or null when none is saved.
     */
    private static byte[] saved;

    /**
     * Name in the i-th championship record (0 = best), "XXX" for an empty slot.
     */
    public static String recordName(int i)
    {
        load();
        return names[i];
    }

    /**
     * Points of the i-th championship record (0 = best), 0 for an empty slot.
     */
    public static int recordScore(int i)
    {
        load();
        return scores[i];
    }

    /**
     * Enters a championship total into the ten records, before the first record it beats or in
     * the first empty slot, so that they stay ordered best first; the last record drops out.
     * Returns whether the total entered.
     */
    public static boolean addChampionship(String name, int score)
    {
        load();
        int slot = 0;
        // Stops at the first empty slot whatever the score, or at the first record the score beats
        // strictly; a tie goes below the existing record. Example: scores 50, 40, then empty; 45
        // passes 50 and stops at slot 1.
        while (slot < names.length && !names[slot].equals(EMPTY) && score <= scores[slot])
        {
            slot++;
        }
        // All ten slots are full and hold totals at least as high, so nothing changes and nothing
        // is written.
        if (slot == names.length)
        {
            return false;
        }
        // Shifts from the bottom up so that each record is copied before it is overwritten; the
        // old tenth record is lost.
        for (int i = names.length - 1; i > slot; i--)
        {
            names[i] = names[i - 1];
            scores[i] = scores[i - 1];
        }
        // A null name is stored as "", since writeUTF cannot write null.
        names[slot] = name == null ? "" : name;
        scores[slot] = score;
        saveRecords();
        return true;
    }

    /**
     * Who drove the track's lap record, "XXX" when the track has none.
     */
    public static String championName(int track)
    {
        load();
        return lapNames[track];
    }

    /**
     * The track's lap record in ms, 0 when it has none.
     */
    public static long lapRecordTime(int track)
    {
        load();
        return lapTimes[track];
    }

    /**
     * Makes a lap time (ms) the track's lap record when it is faster than the record or the track
     * has none. Returns whether it did.
     */
    public static boolean offerLapRecord(int track, String name, long time)
    {
        load();
        // An equal time is not a new record. A zero stored time means the track has none, so any
        // positive time beats it.
        if (time <= 0 || track < 0 || track >= TRACKS
                || (lapTimes[track] != 0 && time >= lapTimes[track]))
        {
            return false;
        }
        lapNames[track] = name == null ? "" : name;
        lapTimes[track] = time;
        saveRecords();
        return true;
    }

    /**
     * Saves the championship so that Resume Game goes on with the track nextTrack: the player's
     * name, the laps chosen, the player's points and place, the weather and the other drivers'
     * names and points in their table order.
     */
    public static void saveChampionship(GameCanvas game, int nextTrack)
    {
        load();
        try
        {
            // Field order: name, laps, next track, total, place, weather, driver count, then name
            // and points per driver. loadChampionship reads in exactly this order.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(Crash.playerName);
            out.writeInt(GameCanvas.selectedLaps);
            out.writeInt(nextTrack);
            out.writeInt(game.totalScore);
            out.writeInt(game.place);
            out.writeUTF(game.weather);
            out.writeInt(RaceView.driverNames.length);
            for (int i = 0; i < RaceView.driverNames.length; i++)
            {
                out.writeUTF(RaceView.driverNames[i]);
                out.writeInt(RaceView.driverScores[i]);
            }
            out.close();
            // The cache is set before the store write, so Resume Game works for the rest of the
            // run even if the write then fails.
            saved = bytes.toByteArray();
        }
        catch (Exception e)
        {
            System.out.println("Records save " + e);
            return;
        }
        write(SAVED_ID, saved);
    }

    /**
     * Restores the saved championship into the game: player's name, laps (selectedLaps and
     * trackLength), the next track as game.track, points, place, weather and the drivers'
     * table. Returns false, changing nothing, when no championship is saved.
     */
    public static boolean loadChampionship(GameCanvas game)
    {
        load();
        if (saved == null)
        {
            return false;
        }
        try
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(saved));
            String name = in.readUTF();
            int laps = in.readInt();
            int track = in.readInt();
            int total = in.readInt();
            int place = in.readInt();
            String weather = in.readUTF();
            int count = in.readInt();
            // count comes from the stored bytes; the arrays are sized from it before the pairs are
            // read.
            String[] drivers = new String[count];
            int[] points = new int[count];
            for (int i = 0; i < count; i++)
            {
                drivers[i] = in.readUTF();
                points[i] = in.readInt();
            }
            // Nothing is assigned until every field has been read, so a read failure returns false
            // and leaves the game as it was.
            Crash.playerName = name;
            GameCanvas.selectedLaps = laps;
            // Both lap fields take the saved lap count.
            GameCanvas.trackLength = laps;
            game.track = track;
            game.totalScore = total;
            game.place = place;
            game.weather = weather;
            RaceView.driverNames = drivers;
            RaceView.driverScores = points;
            return true;
        }
        catch (Exception e)
        {
            System.out.println("Records resume " + e);
            return false;
        }
    }

    /**
     * Forgets the saved championship, so Resume Game finds none.
     */
    public static void clearChampionship()
    {
        load();
        saved = null;
        // An empty record, rather than a deleted one, keeps id 2 in place; load treats zero length
        // as no save.
        write(SAVED_ID, new byte[0]);
    }

    /**
     * Fills the caches from the store the first time it is called; later calls do nothing.
     */
    private static void load()
    {
        if (loaded)
        {
            return;
        }
        loaded = true;
        // Defaults that stay when the store is new, empty or unreadable; lap times and scores stay
        // at 0.
        for (int i = 0; i < names.length; i++)
        {
            names[i] = EMPTY;
        }
        for (int i = 0; i < TRACKS; i++)
        {
            lapNames[i] = EMPTY;
        }
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(STORE_NAME, true);
            int next = store.getNextRecordID();
            // Record 1 exists only once the next id passed it. An empty record can come back as
            // null or zero length; both mean there are no stored records yet.
            byte[] data = next > RECORDS_ID ? store.getRecord(RECORDS_ID) : null;
            if (data != null && data.length > 0)
            {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                for (int i = 0; i < names.length; i++)
                {
                    // Reads the same pairs saveRecords writes: ten name and score pairs, then six
                    // name and time pairs.
                    names[i] = in.readUTF();
                    scores[i] = in.readInt();
                }
                for (int i = 0; i < TRACKS; i++)
                {
                    lapNames[i] = in.readUTF();
                    lapTimes[i] = in.readLong();
                }
            }
            data = next > SAVED_ID ? store.getRecord(SAVED_ID) : null;
            // A missing or empty record 2 means no saved championship.
            saved = data != null && data.length > 0 ? data : null;
        }
        catch (Exception e)
        {
            System.out.println("Records load " + e);
        }
        // Runs after a failure too, so the store opened here is always closed.
        close(store);
    }

    /**
     * Writes the championship and lap records to the store.
     */
    private static void saveRecords()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < names.length; i++)
            {
                out.writeUTF(names[i]);
                out.writeInt(scores[i]);
            }
            for (int i = 0; i < TRACKS; i++)
            {
                out.writeUTF(lapNames[i]);
                out.writeLong(lapTimes[i]);
            }
            out.close();
            write(RECORDS_ID, bytes.toByteArray());
        }
        catch (Exception e)
        {
            System.out.println("Records write " + e);
        }
    }

    /**
     * Stores data as the record id, first adding empty records until that id exists.
     */
    private static void write(int id, byte[] data)
    {
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(STORE_NAME, true);
            // Example: a new store has next id 1; for id 2 two empty records are added (ids 1 and
            // 2) before setRecord.
            while (store.getNextRecordID() <= id)
            {
                store.addRecord(new byte[0], 0, 0);
            }
            // Replaces the whole record with data.
            store.setRecord(id, data, 0, data.length);
        }
        catch (Exception e)
        {
            System.out.println("Records write " + e);
        }
        close(store);
    }

    private static void close(RecordStore store)
    {
        try
        {
            if (store != null)
            {
                store.closeRecordStore();
            }
        }
        catch (Exception e)
        {
            System.out.println("Records close " + e);
        }
    }
}
