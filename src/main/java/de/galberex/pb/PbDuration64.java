/*
 * Immutable non-negative long duration with no fixed unit; each formatter reads the value as
 * minutes, seconds or milliseconds. valueOf shares cached instances for 0 to 99 and allocates new
 * ones beyond that, so equality must use equals, not identity. Constructing a negative value
 * throws, while fromLong reports it as an empty optional. add saturates at Long.MAX_VALUE and sub
 * clamps at zero rather than failing.
 */
package de.galberex.pb;

public final class PbDuration64 implements Comparable<PbDuration64> {

    private static final PbDuration64[] CACHE = new PbDuration64[100];

    static {
        for (int i = 0; i < CACHE.length; i++) {
            CACHE[i] = new PbDuration64(i);
        }
    }

    public static PbDuration64 valueOf(long duration) {
        if (0 <= duration && duration < CACHE.length) {
            return CACHE[(int) duration];
        } else {
            return new PbDuration64(duration);
        }
    }

    /**
     * An absent input and a negative value both yield empty.
     */
    public static PbOptional<PbDuration64> fromLong(PbOptional<Long> longValue) {
        PbArguments.checkNotNull(longValue, "longValue");

        if (!longValue.isPresent()) {
            return PbOptional.empty();
        }

        return fromLong(longValue.get());
    }

    public static PbOptional<PbDuration64> fromLong(long longValue) {
        if (!isOk(longValue)) {
            return PbOptional.empty();
        }

        return PbOptional.of(valueOf(longValue));
    }

    public static boolean isOk(long duration) {
        return duration >= 0;
    }

    private final long value;

    private PbDuration64(long duration) {
        checkOk(duration);

        this.value = duration;
    }

    public long longValue() {
        return value;
    }

    public PbDuration64 add(PbDuration64 duration) {
        PbArguments.checkNotNull(duration, "duration");

        return add(duration.longValue());
    }

    /**
     * A negative argument throws, and a sum beyond the long range returns Long.MAX_VALUE instead.
     */
    public PbDuration64 add(long duration) {
        checkOk(duration);

        if (PbLongs.isAddOk(value, duration)) {
            return valueOf(value + duration);
        } else {
            return valueOf(Long.MAX_VALUE);
        }
    }

    public PbDuration64 sub(PbDuration64 duration) {
        PbArguments.checkNotNull(duration, "duration");

        return sub(duration.longValue());
    }

    /**
     * A result that would be negative, as in 5 minus 8, becomes 0.
     */
    public PbDuration64 sub(long duration) {
        checkOk(duration);

        if (PbLongs.isSubOk(value, duration) && value - duration > 0) {
            return valueOf(value - duration);
        } else {
            return valueOf(0);
        }
    }

    @Override
    public int hashCode() {
        return PbLongs.hashCode(value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof PbDuration64)) {
            return false;
        }

        PbDuration64 other = (PbDuration64) obj;

        if (value != other.value) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }

    /**
     * Reads the value as minutes. Hours are shown whenever days are, even when zero: 1500 gives
     * "1d 1h 0min", 1440 gives "1d 0h 0min" and 45 gives "45min".
     */
    public String asMinutesToDaysHoursMinutesString() {
        long value = this.value;

        int minutes = (int) (value % 60);

        value /= 60;
        int hours = (int) (value % 24);

        value /= 24;
        long days = value;

        StringBuilder sb = new StringBuilder();

        if (days != 0) {
            sb.append(days).append("d ");
        }

        if (days != 0 || hours != 0) {
            sb.append(hours).append("h ");
        }

        sb.append(minutes).append("min");

        return sb.toString();
    }

    /**
     * Reads the value as seconds and pads each field below 10 with a zero. Hours do not wrap at
     * 24, so 3725 gives "01:02:05" and 90000 gives "25:00:00".
     */
    public String asSecondsToHoursMinutesSecondsString() {
        long value = this.value;

        int seconds = (int) (value % 60);

        value /= 60;
        int minutes = (int) (value % 60);

        value /= 60;
        long hours = value;

        StringBuilder sb = new StringBuilder();

        if (hours < 10) {
            sb.append(0);
        }
        
        sb.append(hours).append(':');
        
        if (minutes < 10) {
            sb.append(0);
        }

        sb.append(minutes).append(':');

        if (seconds < 10) {
            sb.append(0);
        }

        sb.append(seconds);

        return sb.toString();
    }

    /**
     * Reads the value as seconds. Each unit is printed once any larger unit is non-zero, and
     * seconds are always printed: 3605 gives "1h 0min 5s" and 42 gives "42s".
     */
    public String asSecondsToSignificantDaysHoursMinutesSecondsString() {
        long value = this.value;

        int seconds = (int) (value % 60);

        value /= 60;
        int minutes = (int) (value % 60);

        value /= 60;
        int hours = (int) (value % 24);

        value /= 24;
        long days = value;

        StringBuilder sb = new StringBuilder();

        if (days != 0) {
            sb.append(days).append("d ");
        }

        if (days != 0 || hours != 0) {
            sb.append(hours).append("h ");
        }

        if (days != 0 || hours != 0 || minutes != 0) {
            sb.append(minutes).append("min ");
        }

        sb.append(seconds).append("s");

        return sb.toString();
    }

    /**
     * Uses the same layout as the seconds form after integer division by 1000, so the sub-second
     * remainder is dropped; 61500 gives "1min 1s".
     */
    public String asMillisecondsToSignificantDaysHoursMinutesSecondsString() {
        long value = this.value;

        value /= 1000;
        int seconds = (int) (value % 60);

        value /= 60;
        int minutes = (int) (value % 60);

        value /= 60;
        int hours = (int) (value % 24);

        value /= 24;
        long days = value;

        StringBuilder sb = new StringBuilder();

        if (days != 0) {
            sb.append(days).append("d ");
        }

        if (days != 0 || hours != 0) {
            sb.append(hours).append("h ");
        }

        if (days != 0 || hours != 0 || minutes != 0) {
            sb.append(minutes).append("min ");
        }

        sb.append(seconds).append("s");

        return sb.toString();
    }

    @Override
    public int compareTo(PbDuration64 o) {
        return PbLongs.compare(value, o.value);
    }

    /**
     * Shared by the constructor, add and sub to reject negative inputs with
     * IllegalArgumentException.
     */
    private void checkOk(long duration) {
        if (!isOk(duration)) {
            throw new IllegalArgumentException("Invalid duration: " + duration);
        }
    }

}
