package de.galberex.anfe.config.tracing;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;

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
    
    /**
     * Matching ignores case, so "split", "Split" and "SPLIT" all give SPLIT; an unknown text gives
     * an empty result rather than an exception.
     */
    public static Optional<TracingSelection> fromString(final String value) {
        Arguments.checkNotNull(value, "value");
        
        for (final TracingSelection enumValue : TracingSelection.values()) {
            if (enumValue.toString().equalsIgnoreCase(value)) {
                return Optional.of(enumValue);
            }
        }
        
        return Optional.empty();
    }
    
    /**
     * An absent input yields an empty result instead of failing, matching how a missing store
     * value is reported.
     */
    public static Optional<TracingSelection> fromString(final Optional<String> value) {
        Arguments.checkNotNull(value, "value");
        
        return value.isPresent() ? fromString(value.get()) : Optional.<TracingSelection>empty();
    }
    
    private final String name;
    
    private TracingSelection(final String name) {
        this.name = name;
    }
}
