package de.galberex.pb;

/**
 * AssertionError carrying a fixed message that the called method cannot run on an immutable
 * instance.
 */
public class PbImmutableInstanceError extends AssertionError {
    public PbImmutableInstanceError() {
        super("The method of this class cannot be executed because the instance is immutable.");
    }
}
