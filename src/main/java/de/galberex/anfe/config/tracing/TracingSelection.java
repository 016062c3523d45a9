/*
 * Names the two tracing selections, FILE and SPLIT, and parses either one back from text without
 * regard to case.
 */
package de.galberex.anfe.config.tracing;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Provides the different possiblities for the tracing selection.
 */
public enum TracingSelection {
    
    FILE("FILE"),
    SPLIT("SPLIT");
    
    @Override
    public String toString() {
        return this.name;
    }
    
    public static PbOptional<TracingSelection> fromString(final String value) {
        PbArguments.checkNotNull(value, "value");
        
        for (final TracingSelection enumValue : TracingSelection.values()) {
            // Matches against the stored name, so "split" or "Split" yields SPLIT; text that
            // matches no constant gives an empty result rather than an exception.
            if (enumValue.toString().equalsIgnoreCase(value)) {
                return PbOptional.of(enumValue);
            }
        }
        
        return PbOptional.empty();
    }
    
    public static PbOptional<TracingSelection> fromString(final PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");
        
        // An absent input short-circuits to an empty result; a present one is parsed by the String
        // overload above.
        return value.isPresent() ? fromString(value.get()) : PbOptional.<TracingSelection>empty();
    }
    
    private final String name;
    
    private TracingSelection(final String name) {
        this.name = name;
    }
}
