package de.galberex.anfe.configuration.file_upload;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Decision about how to handle a duplicate object with which this object does not fully match.
 */
public enum ImportObjectDuplicateAnswer {
    /**
     * Clone object
     */
    CLONE("clone"),
    /**
     * Override object
     */
    OVERRIDE("override"),
    /**
     * Cancel import
     */
    CANCEL("cancel"),
    /**
     * Skip import of this object
     */
    SKIP("skip");

    /**
     * Wire name of the answer, which differs in case from the constant name; toString returns it,
     * so lookups by string go by this value.
     */
    private final String name;

    private ImportObjectDuplicateAnswer(String iName) {
        PbArguments.checkNotNull(iName, "name");
        name = iName;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Converts a String to an ImportObjectDuplicateAnswer if possible.
     *
     * @param string Name of ImportObjectDuplicateAnswer
     * @return Optional object with ImportObjectDuplicateAnswer or empty
     */
    public static PbOptional<ImportObjectDuplicateAnswer> fromString(String string) {
        // A null string is rejected here, while an unknown name gives an empty Optional instead of
        // failing.
        PbArguments.checkNotNull(string, "value");
        return Enums.fromString(string, ImportObjectDuplicateAnswer.values());
    }

    /**
     * Converts a String to an ImportObjectDuplicateAnswer if possible.
     *
     * @param string Optional object with the name of ImportObjectDuplicateAnswer
     * @return Optional object with ImportObjectDuplicateAnswer or empty
     */
    public static PbOptional<ImportObjectDuplicateAnswer> fromString(PbOptional<String> string) {
        // Only the Optional itself must be non-null; an empty Optional is passed on to the lookup.
        PbArguments.checkNotNull(string, "value");
        return Enums.fromString(string, ImportObjectDuplicateAnswer.values());
    }
}
