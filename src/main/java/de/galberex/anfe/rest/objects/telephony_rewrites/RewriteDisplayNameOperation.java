/*
 * Converts display-name rewrite operations between their REST names, numeric ids and the
 * TelRewriteDisplayNameOperation values of the xzwo layer. Each constant holds all three as fixed
 * fields, so toString, id and getXzwoType just read them. fromXzwo goes the other way through a
 * switch that must mirror the constructor arguments, so that PREPEND and APPEND come back as
 * ADD_PREFIX and ADD_SUFFIX.
 */
package de.galberex.anfe.rest.objects.telephony_rewrites;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.tel.rewrite.TelRewriteDisplayNameOperation;

public enum RewriteDisplayNameOperation implements PbIdEnum
{
    /**
     * Ids are given explicitly instead of taken from ordinal(), so reordering constants leaves
     * id() unchanged.
     */
    CLEAR         ("clear",     TelRewriteDisplayNameOperation.CLEAR  , 0L),
    SET           ("set",       TelRewriteDisplayNameOperation.SET    , 1L),
    ADD_PREFIX    ("addPrefix", TelRewriteDisplayNameOperation.PREPEND, 2L),
    ADD_SUFFIX    ("addSuffix", TelRewriteDisplayNameOperation.APPEND , 3L) ;
    
    private final String                        name;
    private final TelRewriteDisplayNameOperation xzwoType;
    private final long                          id;

    RewriteDisplayNameOperation(String name, TelRewriteDisplayNameOperation xzwoType, long id)
    {
        this.name          = name;
        this.xzwoType      = xzwoType;
        this.id            = id;
    }

    @Override
    public String toString()
    {
        // Returns the REST name, not the constant name, so ADD_PREFIX prints as "addPrefix".
        return name;
    }
    
    public TelRewriteDisplayNameOperation getXzwoType()
    {
        return xzwoType;
    }
    
    @Override
    public long id()
    {
        return id;
    }
    
    public static PbOptional<RewriteDisplayNameOperation> fromString(String value)
    {
        // Both overloads hand every constant to PbIdEnums for the lookup.
        return PbIdEnums.fromString(value, RewriteDisplayNameOperation.values());
    }

    public static PbOptional<RewriteDisplayNameOperation> fromString(PbOptional<String> value)
    {
        return PbIdEnums.fromString(value, RewriteDisplayNameOperation.values());
    }

    public static ImmutableSet<RewriteDisplayNameOperation> normalize(Iterable<RewriteDisplayNameOperation> values)
    {
        PbArguments.checkNotNull(values, "values");
        // Guava's enum set drops duplicates and iterates in declaration order, so [SET, CLEAR,
        // SET] gives {CLEAR, SET}, and an empty input gives an empty set.
        return Sets.immutableEnumSet(values);
    }
    
    public static PbOptional<RewriteDisplayNameOperation> fromXzwo(PbOptional<TelRewriteDisplayNameOperation> xzwoType)
    {
        PbArguments.checkNotNull(xzwoType, "xzwoType");
        if (xzwoType.isPresent())
        {
            // Any xzwo constant not listed here reaches default and throws.
            switch (xzwoType.get())
            {
                case APPEND:
                    return PbOptional.of(RewriteDisplayNameOperation.ADD_SUFFIX);
                case CLEAR:
                    return PbOptional.of(RewriteDisplayNameOperation.CLEAR);
                case PREPEND:
                    return PbOptional.of(RewriteDisplayNameOperation.ADD_PREFIX);
                case SET:
                    return PbOptional.of(RewriteDisplayNameOperation.SET);
                default:
                    throw new UnimplementedEnumError(xzwoType.get());
            }
        }
        else
        {
            // An empty input maps to an empty result, not an error.
            return PbOptional.empty();
        }
    }
}
