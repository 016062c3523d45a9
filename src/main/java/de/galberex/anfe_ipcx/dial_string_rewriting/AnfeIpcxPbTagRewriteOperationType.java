package de.galberex.anfe_ipcx.dial_string_rewriting;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.tag.PbTagRewriteOperationType;

/**
 * <h1>Structure of an Anfe IPCentrex PbTag rewrite operation type</h1>
 * 
 * <li>An <i>operation type</i> can be an enumerated <i>String</i></li>
 * <li>An <i>operation type</i> can be an enumerated <i>long</i></li>
 * 
 */
public enum AnfeIpcxPbTagRewriteOperationType implements PbIdEnum {

    /**
     * The text used in stores is "add" for SET and "keep" for PASSTHROUGH, not the constant names;
     * fromString parses these texts.
     */
    SET("add", PbTagRewriteOperationType.SET, 0L),
    DELETE("delete", PbTagRewriteOperationType.DELETE, 1L),
    PASSTHROUGH("keep", PbTagRewriteOperationType.PASSTHROUGH, 2L);

    private final String name;

    private final PbTagRewriteOperationType pbTagRewriteOperationType;

    private final long id;

    /**
     * @param name the textual representation.
     * @param pbTagRewriteOperationType corresponding to this operation.
     * 
     * @param id the numeric identifier.
     */
    AnfeIpcxPbTagRewriteOperationType(String name, PbTagRewriteOperationType pbTagRewriteOperationType, long id) {
        this.name = name;
        this.pbTagRewriteOperationType = pbTagRewriteOperationType;
        this.id = id;
    }

    @Override
    public String toString() {
        // Returns the store text, not name(), so "add" and "keep" round-trip through fromString.
        return name;
    }

    /**
     * @return the corresponding PbTagRewriteOperationType.
     */
    public PbTagRewriteOperationType getPbTagRewriteOperationType() {
        return pbTagRewriteOperationType;
    }

    @Override
    public long id() {
        return id;
    }

    /**
     * @param pbTagRewriteOperationType to convert.
     * @return the corresponding AnfeIpcxPbTagRewriteOperationType.
     */
    public static AnfeIpcxPbTagRewriteOperationType fromPbTagRewriteOperationType(PbTagRewriteOperationType pbTagRewriteOperationType) {
        PbArguments.checkNotNull(pbTagRewriteOperationType, "pbTagRewriteOperationType");

        // Every current PbTagRewriteOperationType constant is mapped; a constant added there later
        // reaches the default branch and throws an Error, not an exception.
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
     * @param value to convert.
     * @return the corresponding AnfeIpcxPbTagRewriteOperationType; absent if no
     *         corresponding AnfeIpcxPbTagRewriteOperationType exists.
     */
    public static PbOptional<AnfeIpcxPbTagRewriteOperationType> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * @param value to convert; should contain a PbIdEnum name.
     * @return the corresponding PbOptional.
     */
    public static PbOptional<AnfeIpcxPbTagRewriteOperationType> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * @param values to normalize.
     * @return Set of unique elements.
     */
    public static ImmutableSet<AnfeIpcxPbTagRewriteOperationType> normalize(Iterable<AnfeIpcxPbTagRewriteOperationType> values) {
        PbArguments.checkNotNull(values, "values");

        // Duplicates are dropped and the result follows declaration order, not input order.
        return Sets.immutableEnumSet(values);
    }

}
