/*
 * Holds either a column-name token or an unsigned count, stored as two PbOptional fields. The
 * public factories fill one field and leave the other empty, and the shared empty instance leaves
 * both empty. fromString and isOk test the text first as a UsrdbValueToken and then as a
 * PbIntUnsigned. toString prints whichever field is present.
 */
package de.galberex.xzwo.usrdb.telsipreg;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.usrdb.UsrdbMarker;
import de.galberex.xzwo.usrdb.UsrdbValueToken;

public class UsrdbValueTokenOrCount {
    /**
     * Has neither a token nor a count, so toString returns an empty string and both getters return
     * empty optionals.
     */
    private static final UsrdbValueTokenOrCount EMPTY_INSTANCE = new UsrdbValueTokenOrCount(PbOptional.<UsrdbValueToken>empty(), PbOptional.<PbIntUnsigned>empty());

    public static UsrdbValueTokenOrCount getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static UsrdbValueTokenOrCount valueOf(int intValue) {
        return newInstance(PbIntUnsigned.valueOf(intValue));
    }

    public static UsrdbValueTokenOrCount newInstance(String columnName, UsrdbMarker usrdbMarker) {
        return newInstance(UsrdbValueToken.newInstance(columnName, usrdbMarker));
    }

    public static UsrdbValueTokenOrCount newInstance(UsrdbValueToken columnName) {
        return new UsrdbValueTokenOrCount(PbOptional.of(columnName), PbOptional.<PbIntUnsigned>empty());
    }

    public static UsrdbValueTokenOrCount newInstance(PbIntUnsigned count) {
        return new UsrdbValueTokenOrCount(PbOptional.<UsrdbValueToken>empty(), PbOptional.of(count));
    }

    public static PbOptional<UsrdbValueTokenOrCount> fromString(PbOptional<String> str, UsrdbMarker usrdbMarker) {
        checkNotNull(str, "str");
        if (str.isPresent())
            return fromString(str.get(), usrdbMarker);
        else
            return PbOptional.empty();
    }

    /**
     * The token check runs first, so text that passes both checks becomes a column-name token
     * rather than a count. Text that passes neither gives an empty optional instead of an
     * exception.
     */
    public static PbOptional<UsrdbValueTokenOrCount> fromString(String str, UsrdbMarker usrdbMarker) {
        checkNotNull(str, "str");

        if (UsrdbValueToken.isOk(str, usrdbMarker))
            return PbOptional.of(newInstance(UsrdbValueToken.newInstance(str, usrdbMarker)));
        else if (PbIntUnsigned.isOk(str))
            return PbOptional.of(newInstance(PbIntUnsigned.fromString(str).get()));
        else
            return PbOptional.empty();
    }

    /**
     * Applies the same two checks as fromString, without its null check, so it tells whether
     * fromString would return a present value.
     */
    public static boolean isOk(String value, UsrdbMarker usrdbMarker) {
        return UsrdbValueToken.isOk(value, usrdbMarker) || PbIntUnsigned.isOk(value);
    }

    private final PbOptional<UsrdbValueToken> columnName;
    private final PbOptional<PbIntUnsigned> count;

    /**
     * Both optionals must be non-null; no instance reachable through the factories has both
     * present.
     */
    private UsrdbValueTokenOrCount(PbOptional<UsrdbValueToken> columnName, PbOptional<PbIntUnsigned> count) {
        checkNotNull(columnName, "columnName");
        checkNotNull(count, "count");

        this.columnName = columnName;
        this.count = count;
    }

    /**
     * Present only when the value was built from a token; a count-based value returns empty here.
     */
    public PbOptional<UsrdbValueToken> getColumnName() {
        return columnName;
    }

    public PbOptional<PbIntUnsigned> getCount() {
        return count;
    }

    @Override
    public String toString() {
        if (columnName.isPresent())
            return columnName.get().toString();
        else if (count.isPresent())
            return count.get().toString();
        else
            return "";
    }
}
