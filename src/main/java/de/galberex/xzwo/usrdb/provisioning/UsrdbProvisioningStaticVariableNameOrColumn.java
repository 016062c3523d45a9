/*
 * Holds either a column token or a static variable name, and serves as the key of a provisioning
 * static variable. Strings are parsed by first trying the column token form under the given
 * marker, then the plain name form. A string that is valid in both forms therefore becomes a
 * column. The factories that take a typed value set exactly one of the two optionals, and toString
 * and compareTo depend on that.
 */
package de.galberex.xzwo.usrdb.provisioning;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.xzwo.usrdb.UsrdbMarker;
import de.galberex.xzwo.usrdb.UsrdbValueToken;

public class UsrdbProvisioningStaticVariableNameOrColumn
        implements Comparable<UsrdbProvisioningStaticVariableNameOrColumn> {

    /**
     * Present only when the key was built from a static variable name. In that case columnName is
     * empty.
     */
    private final PbOptional<UsrdbProvisioningStaticVariableName> staticVariableName;

    private final PbOptional<UsrdbValueToken> columnName;

    /**
     * Returns empty both for an absent input and for a string that neither form accepts. It does
     * not throw in either case.
     */
    public static PbOptional<UsrdbProvisioningStaticVariableNameOrColumn> fromString(final PbOptional<String> str,
                                                                                     final UsrdbMarker usrdbMarker) {
        PbArguments.checkNotNull(str, "str");
        if (!str.isPresent()) {
            return PbOptional.empty();
        }
        // The column check comes before the name check, so a string accepted by both forms is
        // stored as a column token.
        if (UsrdbValueToken.isOk(str.get(),usrdbMarker)) {
            return PbOptional.of(newInstance(UsrdbValueToken.newInstance(str.get(), usrdbMarker)));
        }
        if (UsrdbProvisioningStaticVariableName.isOk(str.get())) {
            return PbOptional.of(newInstance(UsrdbProvisioningStaticVariableName.newInstance(str.get())));
        }
        return PbOptional.empty();
    }

    /**
     * Accepts the same strings that the parsing factories accept; a plain OR is enough here
     * because only the result matters, not which form wins.
     */
    public static boolean isOk(final String str, final UsrdbMarker usrdbMarker) {
        PbArguments.checkNotNull(str, "str");
        return UsrdbProvisioningStaticVariableName.isOk(str) ||
               UsrdbValueToken.isOk(str,usrdbMarker);
    }

    public static UsrdbProvisioningStaticVariableNameOrColumn newInstance(final String str,
                                                                          final UsrdbMarker usrdbMarker) {
        PbArguments.checkNotNull(str, "str");
        PbArguments.checkNotNull(usrdbMarker, "usrdbMarker");
        if (UsrdbValueToken.isOk(str,usrdbMarker)) {
            return newInstance(UsrdbValueToken.newInstance(str,usrdbMarker));
        }
        if (UsrdbProvisioningStaticVariableName.isOk(str)) {
            return newInstance(UsrdbProvisioningStaticVariableName.newInstance(str));
        }
        // Reached only when neither form accepts the string. Unlike fromString, this factory
        // throws instead of returning empty.
        throw new IllegalArgumentException("Invalid value: " + str);
    }

    public static UsrdbProvisioningStaticVariableNameOrColumn newInstance(final UsrdbProvisioningStaticVariableName staticVariableName) {
        return new UsrdbProvisioningStaticVariableNameOrColumn(PbOptional.of(staticVariableName),
                PbOptional.empty());
    }

    public static UsrdbProvisioningStaticVariableNameOrColumn newInstance(final UsrdbValueToken columnName) {
        return new UsrdbProvisioningStaticVariableNameOrColumn(PbOptional.empty(),
                PbOptional.of(columnName));
    }

    /**
     * The constructor checks only that both optionals are non-null. The public factories are what
     * ensure that exactly one of them is present.
     */
    private UsrdbProvisioningStaticVariableNameOrColumn(
            final PbOptional<UsrdbProvisioningStaticVariableName> staticVariableName,
            final PbOptional<UsrdbValueToken> columnName) {
        PbArguments.checkNotNull(staticVariableName, "staticVariableName");
        PbArguments.checkNotNull(columnName, "columnName");

        this.staticVariableName = staticVariableName;
        this.columnName = columnName;
    }

    public PbOptional<UsrdbProvisioningStaticVariableName> getStaticVariableName() {
        return this.staticVariableName;
    }

    public PbOptional<UsrdbValueToken> getColumnName() {
        return this.columnName;
    }

    @Override
    public String toString() {
        if (this.columnName.isPresent()) {
            return this.columnName.get().toString();
        }
        if (this.staticVariableName.isPresent()) {
            return this.staticVariableName.get().toString();
        }
        // Can only be reached if both optionals are empty, and the public factories never build
        // such a key.
        throw new PbUnreachableCodeError();
    }

    @Override
    public int compareTo(final UsrdbProvisioningStaticVariableNameOrColumn other) {
        // Two keys of the same kind compare by their own values.
        if (this.columnName.isPresent() && other.columnName.isPresent()) {
            return this.columnName.get().compareTo(other.columnName.get());
        }
        if (this.staticVariableName.isPresent() && other.staticVariableName.isPresent()) {
            return this.staticVariableName.get().compareTo(other.staticVariableName.get());
        }
        // For mixed kinds, a column compared with a name gives 1 and a name compared with a column
        // gives -1, so static names sort before columns. The final 0 is left for keys that have
        // neither value.
        if(this.columnName.isPresent() && !other.columnName.isPresent()) {
            return 1;
        }
        if(!this.columnName.isPresent() && other.columnName.isPresent()) {
            return -1;
        }
        return 0;
    }


}
