package de.galberex.anfe.config.request_router.wizard;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Where the request router wizard routes to: a node of this system or remote nodes; the name
 * strings are the stored form.
 */
public enum TargetSelection {

    /**
     * The constructor strings, not the constant names, are the stored form, so a constant can be
     * renamed but its string must stay the same.
     */
    LOCAL_NODE("LOCAL_NODE"),
    REMOTE_NODES("REMOTE_NODES");

    private final String name;

    private TargetSelection(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Matching ignores case; an unknown string gives an empty result rather than an exception,
     * while null is rejected.
     */
    public static PbOptional<TargetSelection> fromString(String value) {
        // Null throws; only a non-null string that matches nothing gives an empty result.
        PbArguments.checkNotNull(value, "value");

        for (TargetSelection enumValue : TargetSelection.values()) {
            // Case is ignored, so "remote_nodes" and "Remote_Nodes" both give REMOTE_NODES.
            if (enumValue.toString().equalsIgnoreCase(value)) {
                return PbOptional.of(enumValue);
            }
        }

        return PbOptional.empty();
    }

    /**
     * Lets a Store lookup be passed straight through: an absent value gives an empty result.
     */
    public static PbOptional<TargetSelection> fromString(PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");

        if (value.isPresent()) {
            // A present value goes through the String overload, so the same matching rules apply.
            return TargetSelection.fromString(value.get());
        }

        return PbOptional.empty();
    }
}
