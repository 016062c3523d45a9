package de.galberex.anfe_ipcx.dial_string_rewriting;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.tel.rewrite.TelRewriteDisplayNameOperation;

/**
 * <h1>Structure of an Anfe IPCentrex rewrite display name operation</h1>
 * 
 * <li>A <i>operation</i> can be an enumerated <i>String</i></li>
 * <li>A <i>operation</i> can be an enumerated <i>long</i></li>
 * 
 */
public enum AnfeIpcxRewriteDisplayNameOperation implements PbIdEnum {

    CLEAR("clear", TelRewriteDisplayNameOperation.CLEAR, 0L),
    SET("set", TelRewriteDisplayNameOperation.SET, 1L),
    /**
     * The store texts "addPrefix" and "addSuffix" map to PREPEND and APPEND on the Tel side; keep
     * fromXzwo in step with this mapping.
     */
    ADD_PREFIX("addPrefix", TelRewriteDisplayNameOperation.PREPEND, 2L),
    ADD_SUFFIX("addSuffix", TelRewriteDisplayNameOperation.APPEND, 3L);

    private final String name;

    private final TelRewriteDisplayNameOperation xzwoType;

    private final long id;

    /**
     * @param name the textual representation.
     * @param xzwoType corresponding to this operation.
     * 
     * @param id the numeric identifier.
     */
    AnfeIpcxRewriteDisplayNameOperation(String name, TelRewriteDisplayNameOperation xzwoType, long id) {
        this.name = name;
        this.xzwoType = xzwoType;
        this.id = id;
    }

    @Override
    public String toString() {
        // Returns the store text, which is what fromString parses.
        return name;
    }

    /**
     * @return the corresponding Xzwo value.
     */
    public TelRewriteDisplayNameOperation getXzwoType() {
        return xzwoType;
    }

    @Override
    public long id() {
        return id;
    }

    /**
     * @param value to convert.
     * @return the corresponding AnfeIpcxRewriteDisplayNameOperation; absent if no corresponding AnfeIpcxRewriteDisplayNameOperation exists.
     */
    public static PbOptional<AnfeIpcxRewriteDisplayNameOperation> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * @param value to convert; should contain a PbIdEnum name.
     * @return the corresponding PbOptional.
     */
    public static PbOptional<AnfeIpcxRewriteDisplayNameOperation> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * @param values to normalize.
     * @return Set of unique elements.
     */
    public static ImmutableSet<AnfeIpcxRewriteDisplayNameOperation> normalize(Iterable<AnfeIpcxRewriteDisplayNameOperation> values) {
        PbArguments.checkNotNull(values, "values");

        return Sets.immutableEnumSet(values);
    }

    /**
     * @param xzwoType to convert.
     * @return the corresponding AnfeIpcxRewriteDisplayNameOperation; absent if
     *         the given xzwoType is absent.
     */
    public static PbOptional<AnfeIpcxRewriteDisplayNameOperation> fromXzwo(PbOptional<TelRewriteDisplayNameOperation> xzwoType) {
        // Only null is rejected; an empty PbOptional is valid and gives an empty result.
        PbArguments.checkNotNull(xzwoType, "xzwoType");

        if (xzwoType.isPresent()) {
            // Reverse of the constructor mapping; a new TelRewriteDisplayNameOperation constant
            // reaches the default branch and throws an Error.
            switch (xzwoType.get()) {
                case APPEND:
                    return PbOptional.of(ADD_SUFFIX);
                case CLEAR:
                    return PbOptional.of(CLEAR);
                case PREPEND:
                    return PbOptional.of(ADD_PREFIX);
                case SET:
                    return PbOptional.of(SET);
                default:
                    throw new UnimplementedEnumError(xzwoType.get());
            }
        }

        return PbOptional.empty();
    }

}
