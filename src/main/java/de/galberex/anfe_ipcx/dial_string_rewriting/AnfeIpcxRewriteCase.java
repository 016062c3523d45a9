package de.galberex.anfe_ipcx.dial_string_rewriting;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * <h1>Structure of an Anfe IPCentrex rewrite case</h1>
 * 
 * <li>A <i>rewrite case</i> can be an enumerated <i>String</i></li>
 * <li>A <i>rewrite case</i> can be an enumerated <i>long</i></li>
 * 
 */
public enum AnfeIpcxRewriteCase implements PbIdEnum {

    /**
     * The id values are part of the PbIdEnum contract; changing one changes how stored numeric
     * values are matched.
     */
    LOWERCASE("lowercase", 0L),
    UPPERCASE("uppercase", 1L),
    CASE_FOLD("casefold", 2L);

    private final String name;

    private final long id;

    /**
     * @param name the textual representation.
     * 
     * @param id the numeric identifier.
     */
    AnfeIpcxRewriteCase(String name, long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        // Returns the store text; "casefold" differs from the constant name CASE_FOLD.
        return name;
    }

    @Override
    public long id() {
        return id;
    }

    /**
     * @param value to convert.
     * @return the corresponding AnfeIpcxRewriteCase; absent if no corresponding AnfeIpcxRewriteCase exists.
     */
    public static PbOptional<AnfeIpcxRewriteCase> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * @param value to convert; should contain a PbIdEnum name.
     * @return the corresponding PbOptional.
     */
    public static PbOptional<AnfeIpcxRewriteCase> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * @param values to normalize.
     * @return Set of unique elements.
     */
    public static ImmutableSet<AnfeIpcxRewriteCase> normalize(Iterable<AnfeIpcxRewriteCase> values) {
        PbArguments.checkNotNull(values, "values");

        // Duplicates are dropped and the result follows declaration order.
        return Sets.immutableEnumSet(values);
    }

}
