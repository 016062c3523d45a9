package de.galberex.coding.rfc;

import de.galberex.pb.PbArguments;
import de.galberex.base.Scanner;

/**
 * RFC 4512 LDAP Directory Information Models
 * 
 */
public final class Rfc4512 {

    /**
     * Section 1.4.1
     */
    public static int skipDescr(Scanner scanner) {
        return skipKeyString(scanner);
//        descr               = keystring
    }
    
    /**
     * section 1.4.1
     */
    public static int skipKeyString(Scanner scanner) {
        // Scanner positions are read through getPosition and getProceededCount, so the return
        // value is the number of characters consumed.
        PbArguments.checkNotNull(scanner, "scanner");
        
        final int startPosition = scanner.getPosition();
        // An empty input consumes nothing and returns 0.
        if (scanner.hasChar()) {
            final char ch = scanner.getChar();
            
            
//                keystring           = leadkeychar *keychar
            if (!isLeadKeyChar(ch)) {
                // If the first character is not a letter nothing is consumed, so a keystring never
                // starts with a digit or hyphen.
                return scanner.getProceededCount(startPosition);
            }
            scanner.proceed();
        }


        // This loop is reached also when the scanner was empty on entry; it then just does not
        // iterate.
        while (scanner.hasChar()) {
            final char ch = scanner.getChar();
            if (!isKeyChar(ch)) {
                break;
            }
            scanner.proceed();
        }
        // The scanner is left after the last key character, so callers continue from there.
        return scanner.getProceededCount(startPosition);
    }
    
    
    /**
     * Section 1.4 and RFC 4511 section 4.5.1.3 AttributeDescription
     */
//        leadkeychar         = ALPHA
    public static boolean isLeadKeyChar(char ch) {
        return isAlpha(ch);
    }
    
    /**
     * //        keychar            = ALPHA / DIGIT / HYPHEN
     */
    public static boolean isKeyChar(char ch) {
        // Hyphen and digits are allowed after the first character, so "cn-2" is accepted whole.
        return isAlpha(ch) || isDigit(ch) || isHypen(ch);
    }
    
    /**
     * RFC 4512 section 1.4
     */
    public static boolean isAlpha(char ch) {
//        ALPHA               = %x41-5A / %x61-7A   ; "A"-"Z" / "a"-"z"
        return ('A' <= ch && ch <= 'Z') || ('a' <= ch && ch <= 'z');
    }

    /**
     * RFC 4512 section 1.4
     */
    public static boolean isDigit(char ch) {
//        DIGIT               = %x30              ; zero (0)
//                            / LDIGIT ; 1-9
        return '0' == ch || isLDigit(ch);
    }

    /**
     * RFC 4512 section 1.4 LDIGIT 1-9
     */
    public static boolean isLDigit(char ch) {
//        LDIGIT              = %x31-39 
        return '1' <= ch && ch <= '9';
    }

    /**
     * RFC 4512 section 1.3
     * 
     * HEX = DIGIT / %x41-46 / %x61-66 ; A-F / a-f
     */
    public static boolean isHex(char ch) {
//        HEX                 = DIGIT / %x41-46 / %x61-66 ; "A"-"F" / "a"-"f"
        return isDigit(ch)
                || ('A' <= ch && ch <= 'F')
                || ('a' <= ch && ch <= 'f');
    }
    
    /**
     * RFC 4512 section 1.4 HYPHEN
     */
    public static boolean isHypen(char ch) {
//        HYPHEN              = %x2D   ; hyphen ("-")
        return '-' == ch;
    }
    
    
    
    /**
     * Static helpers only; no instances.
     */
    private Rfc4512() {
        super();
    }
}
