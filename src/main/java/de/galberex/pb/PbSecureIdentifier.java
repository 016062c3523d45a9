/*
 * Generates and validates fixed-width identifiers built from two non-negative random longs drawn
 * from one shared SecureRandom, each written in base 36 and left-padded with zeros. _startup
 * creates the generator and _shutdown discards it, so newRandomInstance works only between those
 * calls and otherwise meets a null generator. Every instance, random or parsed, passes isOk, which
 * accepts exactly 26 characters of digits and lowercase letters.
 */
package de.galberex.pb;

import com.google.common.annotations.GwtIncompatible;

import java.security.SecureRandom;

/**
 * Alphanumeric identifier which is guaranteed to be generated with a secure and
 * highly entropic random source.
 * <p>
 * The generated IDs will be based on randomness which is determined via the
 * underlying system libraries, might take a longer time to generate and are
 * usually not predictable.
 */
public final class PbSecureIdentifier implements Comparable<PbSecureIdentifier>
{
    public static void _startup()
    {
        synchronized (secureRandomMonitor)
        {
            secureRandom = new SecureRandom();
        }
    }

    public static void _shutdown()
    {
        synchronized (secureRandomMonitor)
        {
            secureRandom = null;
        }
    }

    // 1 in RESEED_CHANCE generated values triggers a reseed
    private static final long RESEED_CHANCE = 100000L;

    /**
     * Length of Long.MAX_VALUE written in base 36, which is 13, the most digits any non-negative
     * long needs; identifiers are twice this, 26 characters.
     */
    private static final int MAX_LONG_RADIX_36_STRING_LENGTH = Long
            .toString(Long.MAX_VALUE, 36).length();

    private static final Object secureRandomMonitor = new Object();
    private static SecureRandom secureRandom;

    @GwtIncompatible
    public static PbSecureIdentifier newRandomInstance()
    {
        long value1;
        long value2;

        // Drawing, reseeding and formatting all happen under the monitor, so concurrent callers
        // are served one at a time.
        synchronized (secureRandomMonitor)
        {
            do
            {
                value1 = secureRandom.nextLong();
                // Negates a negative draw when PbLongs.isMulOk allows it; a value that is still
                // negative is drawn again, so the loop ends only with a value of 0 or more.
                if (value1 < 0L && PbLongs.isMulOk(value1, -1L))
                {
                    value1 = -value1;
                }
            }
            while (value1 < 0L);

            // Only value1 is checked; on a match, 8 freshly generated seed bytes are added, which
            // for SecureRandom supplements the existing seed rather than replacing it.
            if (value1 % RESEED_CHANCE == 1L)
                secureRandom.setSeed(secureRandom.generateSeed(8));

            do
            {
                value2 = secureRandom.nextLong();
                if (value2 < 0L && PbLongs.isMulOk(value2, -1L))
                {
                    value2 = -value2;
                }
            }
            while (value2 < 0L);

            StringBuilder id = new StringBuilder(2 * MAX_LONG_RADIX_36_STRING_LENGTH);

            for (int i = 0; i < 2; ++i)
            {
                String part = Long.toString(i == 0 ? value1 : value2, 36);
                // Pads each part to 13 characters, so value 35 becomes twelve zeros followed by z
                // and both halves keep fixed positions.
                for (int j = part.length(); j < MAX_LONG_RADIX_36_STRING_LENGTH; ++j)
                {
                    id.append('0');
                }
                id.append(part);
            }

            return new PbSecureIdentifier(id.toString());
        }
    }

    public static PbSecureIdentifier newInstance(String identifier)
    {
        return new PbSecureIdentifier(identifier);
    }

    public static PbOptional<PbSecureIdentifier> fromString(String identifier)
    {
        if (isOk(identifier))
        {
            return PbOptional.of(newInstance(identifier));
        }
        return PbOptional.empty();
    }

    public static PbOptional<PbSecureIdentifier> fromString(PbOptional<String> identifier)
    {
        PbArguments.checkNotNull(identifier, "identifier");

        if (identifier.isPresent())
        {
            return fromString(identifier.get());
        }
        return PbOptional.empty();
    }

    public static final boolean isOk(String identifier)
    {
        PbArguments.checkNotNull(identifier, "identifier");

        if (identifier.length() != 2 * MAX_LONG_RADIX_36_STRING_LENGTH)
        {
            return false;
        }
        for (int i = 0; i < identifier.length(); ++i)
        {
            char ch = identifier.charAt(i);
            if ((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z'))
            {
                continue;
            }
            return false;
        }
        return true;
    }

    private final String identifier;

    /**
     * Invalid text throws IllegalArgumentException here, whereas fromString returns an empty
     * optional for the same input.
     */
    private PbSecureIdentifier(String identifier)
    {
        if (!isOk(identifier))
        {
            throw new IllegalArgumentException("Illegal identifier: " + identifier);
        }
        this.identifier = identifier;
    }

    @Override
    public int hashCode()
    {
        return identifier.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof PbSecureIdentifier))
        {
            return false;
        }
        PbSecureIdentifier other = (PbSecureIdentifier) obj;
        if (!identifier.equals(other.identifier))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return identifier;
    }

    /**
     * Both halves have fixed width, and digits sort before lowercase letters just as base-36
     * digits do, so for generated identifiers the string order equals the numeric order of value1,
     * then value2.
     */
    @Override
    public int compareTo(PbSecureIdentifier other)
    {
        return identifier.compareTo(other.identifier);
    }

    /**
     * Valid identifiers contain no uppercase letters, so this gives the same sign as compareTo.
     */
    public int compareToIgnoreCase(PbSecureIdentifier other)
    {
        return identifier.compareToIgnoreCase(other.identifier);
    }
}
