/*
 * Validates and holds one domain name as text, splitting it into IDNA labels on the ASCII full
 * stop and the three Unicode full-stop forms. Each instance passes isOk in its constructor, so
 * creation either throws or yields a name whose labels IdnaLabel accepted with unassigned code
 * points allowed and STD3 rules off. The fromString methods check first and return an empty
 * optional instead of throwing, while newInstance throws; empty input maps to one shared instance.
 * Equality, hashing and ordering compare the stored text exactly, with separate case-insensitive
 * variants.
 */
package de.galberex.xzwo.in.dns.simplification;

import de.galberex.pb.PbArguments;
import de.galberex.base.EncodingException;
import de.galberex.pb.PbOptional;
import de.galberex.in.dns.IdnaLabel;
import de.galberex.in.dns.IdnaLabelList;

public final class IdnaDomainName implements Comparable<IdnaDomainName>
{

    // ------------------------------------------------------------------------
    // Static
    // ------------------------------------------------------------------------
    private static final IdnaDomainName EMPTY_INSTANCE = new IdnaDomainName("");

    /**
     * No ASCII check happens here; any text fromString accepts, including non-ASCII labels, is
     * returned as a name.
     */
    public static PbOptional<IdnaDomainName> fromAscii(final String asciiDomainName)
    {
        return fromString(asciiDomainName);
    }

    /**
     * Uses the same flags as split() so a name accepted here splits the same way later; only
     * IllegalArgumentException counts as invalid, and any other exception propagates.
     */
    public static boolean isOk(final String domainName)
    {
        try
        {
            split(domainName, true, false);
            return true;
        } catch (final IllegalArgumentException e)
        {
            return false;
        }
    }

    /**
     * The shared instance is built from "", which split turns into an empty label list before any
     * label is created, so it always passes validation.
     */
    public static IdnaDomainName getEmptyInstance()
    {
        // Puts the shared instance's text back to "" if it differs, then returns that one object.
        if (!EMPTY_INSTANCE.domainName.isEmpty())
        {
            EMPTY_INSTANCE.domainName = "";
        }
        return EMPTY_INSTANCE;
    }

    /**
     * Invalid text makes the constructor throw IllegalArgumentException instead of returning.
     */
    public static IdnaDomainName newInstance(final String domainName)
    {
        PbArguments.checkNotNull(domainName, "domainName");

        if (domainName.isEmpty())
        {
            return getEmptyInstance();
        }

        return new IdnaDomainName(domainName);
    }

    public static PbOptional<IdnaDomainName> fromString(final String domainName)
    {
        PbArguments.checkNotNull(domainName, "domainName");

        // The text is validated here and again in the constructor; checking first lets this method
        // return empty instead of throwing.
        if (isOk(domainName))
        {
            return PbOptional.of(newInstance(domainName));
        }

        return PbOptional.empty();
    }

    public static PbOptional<IdnaDomainName> fromString(final PbOptional<String> domainName)
    {
        PbArguments.checkNotNull(domainName, "domainName");

        if (domainName.isPresent())
        {
            return fromString(domainName.get());
        }

        return PbOptional.empty();
    }

    private static IdnaLabelList split(final String domainName, final boolean allowUnassigned,
            final boolean useStd3AsciiRules)
    {
        PbArguments.checkNotNull(domainName, "domainName");

        if (domainName.isEmpty())
        {
            return IdnaLabelList.getEmptyInstance();
        }

        final IdnaLabelList.Builder builder = IdnaLabelList.Builder.newInstance();
        String labelStr;
        int offset = 0;

        for (int i = 0; i < domainName.length(); ++i)
        {
            final char c = domainName.charAt(i);
            if ((c == '.') || (c == 0x3002) || (c == 0xFF0E) || (c == 0xFF61))
            {
                labelStr = domainName.substring(offset, i);
                builder.add(IdnaLabel.newInstance(labelStr, allowUnassigned, useStd3AsciiRules));
                offset = i + 1;
            }
        }

        // The text after the last separator is always added, so "a." ends with an empty label and
        // a name without separators becomes a single label.
        labelStr = domainName.substring(offset, domainName.length());
        builder.add(IdnaLabel.newInstance(labelStr, allowUnassigned, useStd3AsciiRules));

        return builder.build();
    }

    // ------------------------------------------------------------------------
    // Instance
    // ------------------------------------------------------------------------
    private String domainName;

    private IdnaDomainName(final String domainName)
    {
        if (!isOk(domainName))
        {
            throw new IllegalArgumentException("Illegal domain name: " + domainName);
        }

        this.domainName = domainName;
    }

    public boolean isEmpty()
    {
        return domainName.isEmpty();
    }

    /**
     * Returns the stored text as it was given; no encoding step runs here.
     */
    public String toAscii() throws EncodingException
    {
        return domainName;
    }

    public IdnaLabelList split()
    {
        return split(domainName, true, false);
    }

    /**
     * Only the flags true/false were checked at construction, so other flag values depend on
     * IdnaLabel accepting each label again and may throw.
     */
    public IdnaLabelList split(final boolean allowUnassigned, final boolean useStd3AsciiRules)
    {
        return split(domainName, allowUnassigned, useStd3AsciiRules);
    }

    /**
     * Hashes the exact text, matching equals, which is case-sensitive.
     */
    @Override
    public int hashCode()
    {
        return domainName.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof IdnaDomainName))
        {
            return false;
        }
        final IdnaDomainName other = (IdnaDomainName) obj;
        if (!domainName.equals(other.domainName))
        {
            return false;
        }

        return true;
    }

    /**
     * Compares with String.equalsIgnoreCase, so "Example.org" and "example.ORG" match here but not
     * in equals; null or another type gives false.
     */
    public boolean equalsIgnoreCase(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof IdnaDomainName))
        {
            return false;
        }
        final IdnaDomainName other = (IdnaDomainName) obj;
        if (!domainName.equalsIgnoreCase(other.domainName))
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        return domainName;
    }

    /**
     * Orders by the UTF-16 code units of the stored text, consistent with equals.
     */
    @Override
    public int compareTo(final IdnaDomainName other)
    {
        return domainName.compareTo(other.domainName);
    }

    public int compareToIgnoreCase(final IdnaDomainName other)
    {
        return domainName.compareToIgnoreCase(other.domainName);
    }
}
