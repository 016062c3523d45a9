/*
 * Holds HTTP header names as string constants in a nested class.
 */
package de.galberex.acme.protocol;

public final class AcmeHttpHeader {

    public final static class Name {

        /**
         * The {@code Replay-Nonce} header.
         */
        public static final String REPLAY_NONCE = "Replay-Nonce";

        private Name() {
        }
    }

    /**
     * Private constructors keep both classes from being instantiated.
     */
    private AcmeHttpHeader() {
    }
}
