/*
 * Holds an immutable set of status codes from 400 to 999 as a 600-entry boolean mask, where index
 * equals code minus 400. Sets are made through the nested Builder, which parses comma-separated
 * range text such as "404,500-502", reads JSON arrays or PbStore values, or takes individual codes
 * and ranges, and then copies its mask into a new set on build. For output, toRangesList
 * compresses the mask into ascending single-code and "from-to" strings, and these feed toString,
 * toJson and store, so a stored or serialized set parses back to an equal set. Equality and
 * hashing compare the masks only.
 */
package de.galberex.xzwo.sipsn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStringList;
import de.galberex.base.JsonArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class SipsnStatusCodeFrom400To999Set
    implements Iterable<SipsnStatusCodeFrom400To999>
{

    /**
     * Shared set built from a fresh Builder, so every mask entry is false.
     */
    private static final SipsnStatusCodeFrom400To999Set
        EMPTY_INSTANCE
        = new SipsnStatusCodeFrom400To999Set
            ( Builder.newInstance());

    public static SipsnStatusCodeFrom400To999Set getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    public static SipsnStatusCodeFrom400To999Set newInstance
        ( final String rangesStr)
    {
        // Throws IllegalArgumentException through Builder.newInstance when any comma-separated
        // piece fails to parse.
        return Builder.newInstance( rangesStr).build();
    }

    public static PbOptional<SipsnStatusCodeFrom400To999Set> fromString
        ( final PbOptional<String> rangesStr)
    {
        PbArguments.checkNotNull( rangesStr, "rangesStr");
        if ( ! rangesStr.isPresent())
        {
            return PbOptional.empty();
        }
        // An absent input gives an absent result, while a present one follows the same parsing as
        // the String overload.
        return fromString( rangesStr.get());
    }

    public static PbOptional<SipsnStatusCodeFrom400To999Set> fromString
        ( final String rangesStr)
    {
        // Parsing is all-or-nothing: one bad piece makes the whole result empty, whereas a blank
        // or whitespace-only string gives a present empty set.
        final
        PbOptional<Builder> builder
            = Builder.fromString( rangesStr);
        if ( ! builder.isPresent())
        {
            return PbOptional.empty();
        }
        return PbOptional.of( builder.get().build());
    }

    public static SipsnStatusCodeFrom400To999Set fromJson
        ( final JsonArray jsonArray)
    {
        // Unlike fromString, entries that fail to parse are silently skipped rather than rejecting
        // the whole array.
        return Builder.fromJson( jsonArray).build();
    }

    public static SipsnStatusCodeFrom400To999Set restore
        ( final PbStore store)
    {
        // Reads every value of the store as a range string, skipping any that fail to parse, which
        // matches the format that store writes.
        return Builder.restore( store).build();
    }

    /**
     * Entry i says whether code i + 400 is a member, so 400 is index 0 and 999 is index 599. It is
     * never changed after construction.
     */
    private final boolean[] mask;

    /**
     * Lazily cached hashCode result; 0 means not yet computed, so a mask whose hash really is 0 is
     * recomputed on each call.
     */
    private int hash;

    private SipsnStatusCodeFrom400To999Set
        ( final Builder builder)
    {
        PbArguments.checkNotNull( builder, "builder");
        // Copies into a new array, so later changes to the builder cannot reach this set.
        mask = new boolean[ 600];
        System.arraycopy( builder.mask, 0, mask, 0, builder.mask.length);
    }

    public boolean isEmpty()
    {
        // A linear scan of all 600 entries that stops at the first member.
        for (int i = 0; i < mask.length; i++)
        {
            if (mask[i])
            {
                return false;
            }
        }
        return true;
    }

    public boolean contains
        ( final SipsnStatusCodeFrom400To999 statusCode)
    {
        PbArguments.checkNotNull( statusCode, "statusCode");
        // Looks up the mask at value minus 400, relying on the code object holding a value from
        // 400 to 999.
        return mask[ statusCode.intValue() - 400];
    }

    public PbStore store()
    {
        final
        PbStore.Builder storeBuilder
            = PbStore.Builder.newInstance();
        final
        PbStringList.Builder rangesList
            = toRangesList();
        // Each range string goes into the store under a PbStoreAddress built from its position and
        // the total count, in ascending order.
        int i = 0;
        for (final String range : rangesList)
        {
            storeBuilder.setValue
                ( PbStoreAddress.fromIndex( i++, rangesList.size()), range);
        }
        return storeBuilder.build();
    }

    public JsonArray toJson()
    {
        final
        JsonArray.Builder builder
            = JsonArray.Builder.newInstance();
        final
        PbStringList.Builder rangesList
            = toRangesList();
        int i = 0;
        for (final String range : rangesList)
        {
            // One JSON string per range, in the same order as toRangesList, for example
            // ["404","500-502"].
            builder.setString( i++, range);
        }
        return builder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf( this);
    }

    @Override
    public int hashCode()
    {
        int result = this.hash;
        if (result == 0)
        {
            // Arrays.hashCode over the mask gives equal hashes for equal masks, consistent with
            // equals.
            result = Arrays.hashCode( this.mask);
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals( final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if ( ! (obj instanceof SipsnStatusCodeFrom400To999Set))
        {
            return false;
        }
        final
        SipsnStatusCodeFrom400To999Set
            other
            = (SipsnStatusCodeFrom400To999Set) obj;
        // A quick rejection is used only when both hashes are already cached, because 0 can also
        // mean not computed.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
        {
            return false;
        }
        return Arrays.equals( this.mask, other.mask);
    }

    @Override
    public String toString()
    {
        final
        StringBuilder sb
            = new StringBuilder();
        final
        PbStringList.Builder rangesList
            = toRangesList();
        // Joins the ranges with commas and no spaces, so an empty set gives "" and fromString
        // parses the result back to an equal set.
        for (int i = 0; i < rangesList.size(); i++)
        {
            if (i > 0)
            {
                sb.append(",");
            }
            sb.append( rangesList.get( i));
        }
        return sb.toString();
    }

    /**
     * Scans codes upward and merges each run of consecutive members into one entry. For members
     * 404, 500, 501 and 502: at A=404, B stops at 405 = A + 1, giving "404". At A=500, B runs to
     * 503, giving "500-502". Scanning then resumes at 503.
     */
    private PbStringList.Builder toRangesList()
    {
        final
        PbStringList.Builder
            result
            = PbStringList.Builder.newInstance();

        int
            statusCodeA
            = 400;
        while (statusCodeA <= 999)
        {
            // Non-members are skipped one code at a time until the start of a run.
            if ( ! mask[ statusCodeA - 400])
            {
                statusCodeA++;
                continue;
            }
            int
                statusCodeB
                = statusCodeA + 1;
            // B ends one past the last member of the run, or at 1000 when the run reaches 999.
            while (statusCodeB <= 999 && mask[ statusCodeB - 400])
            {
                statusCodeB++;
            }
            // A run of length one is written as a single code rather than "A-A".
            if (statusCodeB == statusCodeA + 1)
            {
                result.add( Integer.toString( statusCodeA));
            }
            else
            {
                result.add(
                    Integer.toString( statusCodeA)
                        + "-"
                        + Integer.toString( statusCodeB - 1));
            }
            // Resumes at B, which is either a non-member or 1000, so no code is visited twice.
            statusCodeA = statusCodeB;
        }
        return result;
    }

    @Override
    public Iterator<SipsnStatusCodeFrom400To999> iterator()
    {
        // Iteration runs over a snapshot list of new code objects in ascending order. Removing
        // through the iterator changes only that list, not the set.
        final
        ArrayList<SipsnStatusCodeFrom400To999>
            delegate
            = new ArrayList<>();
        for (int i = 0; i < mask.length; i++)
        {
            if (mask[ i])
            {
                delegate.add( SipsnStatusCodeFrom400To999.newInstance( i + 400));
            }
        }
        return delegate.iterator();
    }

    /**
     * Mutable counterpart of the set that holds its own 600-entry mask with the same index scheme.
     * Its add and remove methods return this for chaining, and build copies the mask, so one
     * builder can produce several independent sets.
     */
    public static final class Builder
    {

        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder fromJson
            ( final JsonArray jsonArray)
        {
            PbArguments.checkNotNull( jsonArray, "jsonArray");
            PbStringList.Builder
                rangesList
                = PbStringList.Builder.newInstance();
            // Entries for which getString yields no value are left out rather than failing the
            // conversion.
            for (int i = 0; i < jsonArray.size(); i++)
            {
                final
                PbOptional<String> range
                    = jsonArray.getString( i);
                if (range.isPresent())
                {
                    rangesList.add( range.get());
                }
            }
            return Builder.fromRangesList( rangesList);
        }

        public static Builder newInstance
            ( final String rangesStr)
        {
            PbArguments.checkNotNull( rangesStr, "rangesStr");
            final
            PbOptional<Builder> builder
                = fromString( rangesStr);
            if ( ! builder.isPresent())
            {
                throw new IllegalArgumentException( "Invalid ranges string: " + rangesStr);
            }
            return builder.get();
        }

        public static Builder copyOf
            ( final SipsnStatusCodeFrom400To999Set source)
        {
            return new Builder( source);
        }

        public static PbOptional<Builder> fromString
            ( final PbOptional<String> rangesStr)
        {
            PbArguments.checkNotNull( rangesStr, "rangesStr");
            if ( ! rangesStr.isPresent())
            {
                return PbOptional.empty();
            }
            return fromString( rangesStr.get());
        }

        public static PbOptional<Builder> fromString
            ( final String rangesStr)
        {
            PbArguments.checkNotNull( rangesStr, "rangesStr");
            final Builder builder = newInstance();
            // Pieces are trimmed and blank ones are skipped, so "404, ,500" adds 404 and 500.
            final String[] ranges = rangesStr.split( ",");
            for (final String str : ranges)
            {
                final String range = str.trim();
                if (range.isEmpty())
                {
                    continue;
                }
                try
                {
                    builder.addRangeStr( range);
                }
                catch ( final PbParsingException e)
                {
                    // Any unparsable piece discards the whole builder, including ranges already
                    // added from earlier pieces.
                    return PbOptional.empty();
                }
            }
            return PbOptional.of( builder);
        }

        public static Builder restore
            ( final PbStore store)
        {
            PbArguments.checkNotNull( store, "store");
            // Copies the store values into a string list and parses them with the tolerant
            // fromRangesList.
            return fromRangesList( PbStringList.Builder.copyOf( store.values()));
        }

        private static Builder fromRangesList
            ( final PbStringList.Builder rangesList)
        {
            PbArguments.checkNotNull( rangesList, "rangesList");
            final Builder builder = newInstance();
            for (final String range : rangesList)
            {
                try
                {
                    // Entries that fail to parse are dropped so the rest of the list still loads.
                    builder.addRangeStr( range);
                }
                catch ( final PbParsingException e)
                {
                    // ignore;
                }
            }
            return builder;
        }

        private final boolean[] mask;

        private Builder()
        {
            mask = new boolean[ 600];
        }

        private Builder
            ( final SipsnStatusCodeFrom400To999Set source)
        {
            PbArguments.checkNotNull( source, "source");
            mask = new boolean[ 600];
            System.arraycopy( source.mask, 0, mask, 0, source.mask.length);
        }

        public boolean isEmpty()
        {
            for (int i = 0; i < mask.length; i++)
            {
                if (mask[i])
                {
                    return false;
                }
            }
            return true;
        }

        public boolean contains
            ( final SipsnStatusCodeFrom400To999 statusCode)
        {
            PbArguments.checkNotNull( statusCode, "statusCode");
            return mask[ statusCode.intValue() - 400];
        }

        public Builder add
            ( final SipsnStatusCodeFrom400To999 statusCode)
        {
            PbArguments.checkNotNull( statusCode, "statusCode");
            this.mask[ statusCode.intValue() - 400] = true;
            return this;
        }

        public Builder addRange
            ( final SipsnStatusCodeFrom400To999 statusCodeA, final SipsnStatusCodeFrom400To999 statusCodeB)
        {
            PbArguments.checkNotNull( statusCodeA, "statusCodeA");
            PbArguments.checkNotNull( statusCodeB, "statusCodeB");
            // Bounds may come in either order, and both ends are inclusive: (502, 500) marks 500,
            // 501 and 502, the same as (500, 502).
            if (statusCodeA.compareTo( statusCodeB) <= 0)
            {
                for (int i = statusCodeA.intValue(); i <= statusCodeB.intValue(); i++)
                {
                    this.mask[ i - 400] = true;
                }
            }
            else
            {
                for (int i = statusCodeB.intValue(); i <= statusCodeA.intValue(); i++)
                {
                    this.mask[ i - 400] = true;
                }
            }
            return this;
        }

        public Builder addRangeStr
            ( final String rangeStr)
                throws PbParsingException
        {
            // A limit of 2 splits only at the first dash, so "500-502" gives "500" and "502", and
            // any later dash stays in the second part and must then pass the full-length parse
            // check.
            final String[] parts = rangeStr.split( "-", 2);

            String part = parts[0].trim();
            PbOptional<PbIntegers.ParseResult> parseResult = PbIntegers.parse( part);
            // A part is rejected when it does not parse, when the parser stops before the end of
            // the trimmed part (so trailing characters are refused), or when the value fails the
            // status-code range check.
            if ( ! parseResult.isPresent()
                || parseResult.get().getCharsRead() != part.length()
                || ! SipsnStatusCodeFrom400To999.isOk( parseResult.get().intValue()))
            {
                throw PbParsingException.newInstance( "Invalid first part: " + part);
            }
            final int statusCodeA = parseResult.get().intValue();

            final int statusCodeB;

            // A single number such as "404" is stored as the range 404 to 404.
            if (parts.length == 1)
            {
                statusCodeB = statusCodeA;
            }
            else
            {
                part = parts[1].trim();
                parseResult = PbIntegers.parse( part);
                if ( ! parseResult.isPresent()
                    || parseResult.get().getCharsRead() != part.length()
                    || ! SipsnStatusCodeFrom400To999.isOk( parseResult.get().intValue()))
                {
                    throw PbParsingException.newInstance( "Invalid second part: " + part);
                }
                statusCodeB = parseResult.get().intValue();
            }

            // Reversed text ranges such as "502-500" are accepted, because addRange orders the
            // bounds.
            addRange(
                SipsnStatusCodeFrom400To999.newInstance( statusCodeA),
                SipsnStatusCodeFrom400To999.newInstance( statusCodeB));
            return this;
        }

        public Builder remove
            ( final SipsnStatusCodeFrom400To999 statusCode)
        {
            PbArguments.checkNotNull( statusCode, "statusCode");
            this.mask[ statusCode.intValue() - 400] = false;
            return this;
        }

        public Builder removeRange
            ( final SipsnStatusCodeFrom400To999 statusCodeA, final SipsnStatusCodeFrom400To999 statusCodeB)
        {
            PbArguments.checkNotNull( statusCodeA, "statusCodeA");
            PbArguments.checkNotNull( statusCodeB, "statusCodeB");
            // Clears an inclusive range in either bound order, mirroring addRange.
            if (statusCodeA.compareTo( statusCodeB) <= 0)
            {
                for (int i = statusCodeA.intValue(); i <= statusCodeB.intValue(); i++)
                {
                    this.mask[ i - 400] = false;
                }
            }
            else
            {
                for (int i = statusCodeB.intValue(); i <= statusCodeA.intValue(); i++)
                {
                    this.mask[ i - 400] = false;
                }
            }
            return this;
        }

        public Builder removeAll
            ( final SipsnStatusCodeFrom400To999Set statusCodes)
        {
            PbArguments.checkNotNull( statusCodes, "statusCodes");
            // Clears each member of the given set. Codes that are not members here are unaffected.
            for (final SipsnStatusCodeFrom400To999 statusCode : statusCodes)
            {
                this.mask[ statusCode.intValue() - 400] = false;
            }
            return this;
        }

        public SipsnStatusCodeFrom400To999Set build()
        {
            // Each call makes a new immutable set. The builder stays usable afterwards.
            return new SipsnStatusCodeFrom400To999Set( this);
        }

        public PbStore store()
        {
            return build().store();
        }

        @Override
        public int hashCode()
        {
            // Builds a snapshot each time, copying the mask, so builders with equal content hash
            // like their built sets.
            return build().hashCode();
        }

        @Override
        public boolean equals( final Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if ( ! (obj instanceof Builder))
            {
                return false;
            }
            final Builder other = (Builder) obj;
            // Two builders are equal when their current masks match, compared through freshly
            // built sets.
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }

    }

}
