package de.galberex.anfe.rest.objects.telephony_rewrites;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.tag.PbTagRewriteOperationType;

/**
 * The REST-facing operation types. The string names ("add", "delete", "keep") are the JSON values,
 * which differ from the constant names; SET is written as "add".
 */
public enum PbTagRewriteOperationTypeRest implements PbIdEnum {
    SET("add", PbTagRewriteOperationType.SET, 0),
    DELETE("delete", PbTagRewriteOperationType.DELETE, 1),
    PASSTHROUGH("keep", PbTagRewriteOperationType.PASSTHROUGH, 2);

    private final String name;
    private final PbTagRewriteOperationType pbTagRewriteOperationType;
    private final long id;

    private PbTagRewriteOperationTypeRest(final String name, final PbTagRewriteOperationType pbTagRewriteOperationType, final long id) {
        this.name = name;
        this.pbTagRewriteOperationType = pbTagRewriteOperationType;
        this.id = id;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public PbTagRewriteOperationType getPbTagRewriteOperationType() {
        return this.pbTagRewriteOperationType;
    }

    @Override
    public long id() {
        return this.id;
    }

    @SuppressWarnings("synthetic-access")
    public static PbTagRewriteOperationTypeRest fromPbTagRewriteOperationType(final PbTagRewriteOperationType pbTagRewriteOperationType) {
        PbArguments.checkNotNull(pbTagRewriteOperationType, "pbTagRewriteOperationType");
        // Any constant added to PbTagRewriteOperationType without a case here ends in
        // UnimplementedEnumError.
        switch (pbTagRewriteOperationType) {
            case DELETE:
                return DELETE;
            case PASSTHROUGH:
                return PASSTHROUGH;
            case SET:
                return SET;
            default:
                throw new UnimplementedEnumError(pbTagRewriteOperationType);
        }
    }

    /**
     * Creates a PbTagRewriteOperationTypeRest from the passed in <code>value</code>.
     *
     * @param value
     *            - value
     * @return either the {@link PbTagRewriteOperationTypeRest} that corresponds to <code>value</code>, or
     *         {@link Optional#empty()}, if no enum matches
     */
    public static PbOptional<PbTagRewriteOperationTypeRest> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Creates a PbTagRewriteOperationTypeRest from the passed in <code>value</code>.
     *
     * @param value
     *            - optional value
     * @return either the {@link PbTagRewriteOperationTypeRest} that corresponds to <code>value</code>, or
     *         {@link Optional#empty()}, if value is not present or no enum matches
     */
    @SuppressWarnings("boxing")
    public static PbOptional<PbTagRewriteOperationTypeRest> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    public static ImmutableSet<PbTagRewriteOperationTypeRest> normalize(final Iterable<PbTagRewriteOperationTypeRest> values) {
        PbArguments.checkNotNull(values, "values");
        // Removes duplicates and yields an enum set that iterates in declaration order, for
        // example {DELETE, SET, DELETE} becomes {SET, DELETE}.
        return Sets.immutableEnumSet(values);
    }
}
