/*
 * Compares two non-null passwords by folding the length difference and every character difference
 * into one accumulator, instead of returning at the first mismatch.
 */
package de.galberex.crypt;

import de.galberex.pb.PbArguments;

public final class Passwords {
    
    public static boolean equal(String password1, String password2) {
        PbArguments.checkNotNull(password1, "password1");
        PbArguments.checkNotNull(password2, "password2");
        int diff = password1.length() ^ password2.length();
        for (int i = 0; i < password1.length() && i < password2.length(); i++) {
            diff |= password1.charAt(i) ^ password2.charAt(i);
        }
        return diff == 0;
    }
    
    private Passwords() {
    }
}
