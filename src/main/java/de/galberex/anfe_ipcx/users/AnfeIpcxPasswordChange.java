/*
 * Names the three levels of need for a password change and converts each level to and from its
 * exact upper-case text.
 */
package de.galberex.anfe_ipcx.users;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxPasswordChange {

    NOT_NECESSARY,

    RECOMMENDED,

    REQUIRED,

    ;

    /**
     * Matching is exact and case-sensitive; an absent string or any other text, such as
     * "required", gives an empty result instead of an error.
     */
    static PbOptional<AnfeIpcxPasswordChange> fromString(PbOptional<String> str) {
        PbArguments.checkNotNull(str, "str");
        if (str.isPresent()) {
            switch (str.get()) {
            case "NOT_NECESSARY":
                return PbOptional.of(NOT_NECESSARY);
            case "RECOMMENDED":
                return PbOptional.of(RECOMMENDED);
            case "REQUIRED":
                return PbOptional.of(REQUIRED);

            }
        }
        return PbOptional.empty();
    }

    static PbOptional<AnfeIpcxPasswordChange> fromString(String str) {
        return fromString(PbOptional.of(str));
    }

    @Override
    public String toString() {
        // Each constant returns its own name, so the default branch is reached by no current
        // constant.
        switch (this) {
        case NOT_NECESSARY:
            return "NOT_NECESSARY";
        case RECOMMENDED:
            return "RECOMMENDED";
        case REQUIRED:
            return "REQUIRED";

        default:
            return super.toString();
        }
    }
}
