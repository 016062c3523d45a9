/*
 * Represents points in time as millisecond counts from a monotonic clock
 * (TimestampGwtEmulation.getNow), not wall-clock time. The static block captures one pair of
 * readings, SYNC_TIMESTAMP_LONG from that clock and SYNC_TIME_MILLIS from
 * System.currentTimeMillis. Every conversion to or from epoch millis or DateTime shifts a value by
 * the gap between those two readings. Instances are immutable, so addInterval and subtractInterval
 * return new instances.
 */
package de.galberex.base;

public final class Timestamp {

    // Public Fields *******************************************************************************

    public static final Timestamp MIN_VALUE = new Timestamp(Long.MIN_VALUE);

    public static final Timestamp MAX_VALUE = new Timestamp(Long.MAX_VALUE);

    // Public Methods ******************************************************************************

    public static long now() {
        return TimestampGwtEmulation.getNow();
    }

    public static Timestamp newNowInstance() {
        return new Timestamp(TimestampGwtEmulation.getNow());
    }

    /**
     * Maps wall-clock millis onto this clock by keeping the offset from the sync point. For
     * example, with SYNC_TIME_MILLIS 1_000_000 and SYNC_TIMESTAMP_LONG 5_000, a DateTime at
     * 1_002_000 gives interval 2_000 and timestamp 7_000.
     */
    public static Timestamp newInstance(DateTime dateTime) {
        Arguments.checkNotNull(dateTime, "dateTime");
        long timeMillis = dateTime.getTimestamp();
        long interval = Longs.subSaturating(timeMillis, SYNC_TIME_MILLIS);
        long timestamp = Longs.addSaturating(SYNC_TIMESTAMP_LONG, interval);
        return new Timestamp(timestamp);
    }

    // Member Fields *******************************************************************************

    private final long value;

    // Member Methods ******************************************************************************

    private Timestamp(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    /**
     * Inverse of newInstance(DateTime): timestamp 7_000 from that example maps back to 1_002_000.
     * Only the sync pair is used, so a system clock change after class initialization is not
     * reflected.
     */
    public long toEpoch() {
        long interval = Longs.subSaturating(value, SYNC_TIMESTAMP_LONG);
        return Longs.addSaturating(SYNC_TIME_MILLIS, interval);
    }

    public Timestamp addInterval(TimeInterval timeInterval) {
        Arguments.checkNotNull(timeInterval, "timeInterval");
        return new Timestamp(Longs.addSaturating(value, timeInterval.getValue()));
    }

    public Timestamp subtractInterval(TimeInterval timeInterval) {
        Arguments.checkNotNull(timeInterval, "timeInterval");
        return new Timestamp(Longs.subSaturating(value, timeInterval.getValue()));
    }

    public DateTime toDateTime() {
        long interval = Longs.subSaturating(value, SYNC_TIMESTAMP_LONG);
        long timeMillis = Longs.addSaturating(SYNC_TIME_MILLIS, interval);
        return DateTime.newInstance(timeMillis);
    }

    public TimeInterval intervalFromStartTimestamp(Timestamp startTimestamp) {
        Arguments.checkNotNull(startTimestamp, "startTimestamp");
        return startTimestamp.intervalToEndTimestamp(this);
    }

    /**
     * Returns end minus this, clamped. An end earlier than this gives zero. A difference that
     * isSubOk rejects, such as from MIN_VALUE to MAX_VALUE whose true difference exceeds a long,
     * gives Long.MAX_VALUE.
     */
    public TimeInterval intervalToEndTimestamp(Timestamp endTimestamp) {
        Arguments.checkNotNull(endTimestamp, "endTimestamp");

        if(endTimestamp.getValue() < value) {
            return TimeInterval.newInstance(0L);
        }

        if(!Longs.isSubOk(endTimestamp.getValue(), value)) {
            return TimeInterval.newInstance(Long.MAX_VALUE);
        }

        return TimeInterval.newInstance(endTimestamp.getValue() - value);
    }

    /**
     * Interval from now until this timestamp; it is zero if this timestamp has already passed.
     */
    public TimeInterval intervalFromNow() {
        return intervalFromStartTimestamp(newNowInstance());
    }

    public TimeInterval intervalToNow() {
        return intervalToEndTimestamp(newNowInstance());
    }

    @Override
    public int hashCode() {
        // Same fold of the high and low 32 bits as Long.hashCode, consistent with equals comparing
        // only value.
        return (int) (value ^ (value >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Timestamp)) {
            return false;
        }

        Timestamp other = (Timestamp) obj;

        if (value != other.value) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }

    // Synchronization Fields **********************************************************************

    public static final long SYNC_TIMESTAMP_LONG;

    public static final long SYNC_TIME_MILLIS;

    public static final Timestamp SYNC_TIMESTAMP;

    public static final DateTime SYNC_DATE_TIME;

    static {
        // MIN_VALUE and MAX_VALUE are declared earlier and built first, which works because the
        // constructor reads no sync field. Both clocks are sampled back to back, so their offset
        // describes nearly one instant.
        SYNC_TIMESTAMP_LONG = TimestampGwtEmulation.getNow(); // as soon as possible ...
        SYNC_TIME_MILLIS = System.currentTimeMillis();
        SYNC_TIMESTAMP = new Timestamp(SYNC_TIMESTAMP_LONG);
        SYNC_DATE_TIME = DateTime.newInstance(SYNC_TIME_MILLIS);
    }

}
