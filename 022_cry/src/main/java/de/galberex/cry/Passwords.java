package de.galberex.cry;

import de.galberex.pb.PbArguments;

public final class Passwords {
    // ----------------------------------------------------------
    // Static methods
    // ----------------------------------------------------------

    // Compares without an early exit so the running time does not depend on where the strings differ.
    public static boolean equal(final String password1, final String password2) {
        PbArguments.checkNotNull(password1, "password1");
        PbArguments.checkNotNull(password2, "password2");

        // A length mismatch is folded into diff, so strings where one is a prefix of the other
        // compare unequal.
        int diff = password1.length() ^ password2.length();
        // The loop runs to the shorter length; differing lengths are already recorded in diff.
        for (int i = 0; i < password1.length() && i < password2.length(); i++) {
            diff |= password1.charAt(i) ^ password2.charAt(i);
        }
        return diff == 0;
    }

    // ----------------------------------------------------------
    // Utility class
    // ----------------------------------------------------------
    private Passwords() {
        // Utility class
    }
}
