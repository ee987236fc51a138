/**
 * The records kept in the phone's RecordStore: ten championship records, each track's lap record
 * and who drove it, and the saved championship that Resume Game continues.
 */
public final class Records
{
    public static String recordName(int i)
    {
        return "XXX";
    }

    public static int recordScore(int i)
    {
        return 0;
    }

    public static String championName(int track)
    {
        return "";
    }

    public static long lapRecordTime(int track)
    {
        return 0L;
    }
}
