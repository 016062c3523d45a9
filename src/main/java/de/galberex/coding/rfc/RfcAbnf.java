package de.galberex.coding.rfc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbChars;
import de.galberex.base.Scanner;

/**
 * RFC 5234 Augmented BNF for Syntax Specifications: ABNF
 * 
 * 
 */
public final class RfcAbnf {

//ALPHA =  %x41-5A / %x61-7A   ; A-Z / a-z
    /**
     * Tests for an ASCII letter.
     */
    public static boolean isAlpha(char ch) {
        return ('A' <= ch && ch <= 'Z') || ('a' <= ch && ch <= 'z');
    }

    /**
     * See {@link #isAlpha(char)}
     */
    public static boolean isAlpha(int codePoint) {
        // The int overloads first validate the code point and then return false for code points
        // Chars.isOk rejects, before the narrowing cast to char.
        PbChars.checkCodePointOk(codePoint, "codePoint");
        
        if (!PbChars.isOk(codePoint)) {
            return false;
        }
        
        // The cast is reached only for code points that passed Chars.isOk; the char test then
        // decides.
        return isAlpha((char) codePoint);
    }
    
//BIT =  "0" / "1"
    
    
//CHAR =  %x01-7F
//             ; any 7-bit US-ASCII character,
//             ;  excluding NUL
    public static boolean isChar(char ch) {
        return 1 <= ch && ch <= 0x7F;
    }
    
    /**
     * See {@link #isChar(char)}
     */
    public static boolean isChar(int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");
        
        if (!PbChars.isOk(codePoint)) {
            return false;
        }
        
        return isChar((char) codePoint);
    }
    
    
//CR =  %x0D
//             ; carriage return
    public static boolean isCr(char ch) {
        return ch == '\r';
    }
    
    /**
     * See {@link #isCr(char)}
     */
    public static boolean isCr(int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");
        
        if (!PbChars.isOk(codePoint)) {
            return false;
        }
        
        return isCr((char) codePoint);
    }

//CRLF =  CR LF
//             ; Internet standard newline
    
//CTL =  %x00-1F / %x7F
//             ; controls
    public static boolean isCtl(char ch) {
        // The ch >= 0 test always holds for a char, so this accepts 0x00 to 0x1F and 0x7F.
        return ((ch >= 0) && (ch <= 0x1f)) || (ch == 0x7f);
    }
    
    /**
     * See {@link #isCtl(char)}
     */
    public static boolean isCtl(int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");
        
        if (!PbChars.isOk(codePoint)) {
            return false;
        }
        
        return isCtl((char) codePoint);
    }

//DIGIT =  %x30-39
//             ; 0-9
    public static boolean isDigit(char ch) {
        return ('0' <= ch && ch <= '9');
    }
    
    /**
     * See {@link #isDigit(char)}
     */
    public static boolean isDigit(int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");
        
        if (!PbChars.isOk(codePoint)) {
            return false;
        }
        
        return isDigit((char) codePoint);
    }
    
//DQUOTE =  %x22
//             ; " (Double Quote)    
    public static boolean isDQuote(char ch) {
        return ch == '"';
    }
    
    public static boolean isDQuote(int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");
        
        if (!PbChars.isOk(codePoint)) {
            return false;
        }
        
        return isDQuote((char) codePoint);
    }
    
//HEXDIG =  DIGIT / "A" / "B" / "C" / "D" / "E" / "F"
    public static boolean isHexDig(char ch) {
        // Only uppercase A to F count, unlike the RFC 4512 hex test that also accepts lowercase.
        return isDigit(ch) ||
                ('A' <= ch && ch <= 'F');
    }
    
    /**
     * See {@link #isHexDig(char)}
     */
    public static boolean isHexDig(int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");
        
        if (!PbChars.isOk(codePoint)) {
            return false;
        }
        
        return isHexDig((char) codePoint);
    }

//HTAB =  %x09
//             ; horizontal tab
    public static boolean isHTab(char ch) {
        return ch == '\t';
    }
    
    /**
     * See {@link #isHTab(char)}
     */
    public static boolean isHTab(int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");
        
        if (!PbChars.isOk(codePoint)) {
            return false;
        }
        
        return isHTab((char) codePoint);
    }
    
//LF =  %x0A
//             ; linefeed
    public static boolean isLf(char ch) {
        return ch == '\n';
    }
    
    /**
     * See {@link #isLf(char)}
     */
    public static boolean isLf(int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");
        
        if (!PbChars.isOk(codePoint)) {
            return false;
        }
        
        return isLf((char) codePoint);
    }
    
//LWSP =  *(WSP / CRLF WSP)
//             ; Use of this linear-white-space rule
//             ; permits lines containing only white
//             ; space that are no longer legal in
//             ; mail headers and have caused a number
//             ; of problems in protocols
    public static int skipLws(Scanner scanner) {
        PbArguments.checkNotNull(scanner, "scanner");
        
        // The scanner is advanced in place; the count of consumed characters is returned.
        int startPosition = scanner.getPosition();
        while (scanner.hasChar()) {
            // A CR is consumed only as part of CR LF followed by a space or tab, all three at
            // once.
            if (scanner.getChar() == '\r') {
                // Three characters must remain to look ahead; a CR LF at the end of input, or one
                // followed by no white space, stops the scan before the CR.
                if (scanner.getCharCount() >= 3) {
                    if (scanner.getChar(1) == '\n' && 
                            isWsp(scanner.getChar(2))) {
                        // For "\r\n foo" the scan consumes 3 characters and continues with the
                        // following text.
                        scanner.proceed(3);
                        continue;
                    }
                }
            } else {
                // A lone space or tab is consumed one at a time; an LF without a preceding CR ends
                // the scan.
                if (isWsp(scanner.getChar())) {
                    scanner.proceed();
                    continue;
                }
            }
            // Any other character, including an unmatched CR, ends the scan without consuming it.
            break;
        }
        return scanner.getProceededCount(startPosition);
    }
    
//OCTET =  %x00-FF
//             ; 8 bits of data
    
    
//SP =  %x20
    public static boolean isSp(char ch) {
        return ch == ' ';
    }
    
    /**
     * See {@link #isSp(char)}
     */
    public static boolean isSp(int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");
        
        if (!PbChars.isOk(codePoint)) {
            return false;
        }
        
        return isSp((char) codePoint);
    }
    
//VCHAR =  %x21-7E
//             ; visible (printing) characters
    public static boolean isVChar(char ch) {
        // This covers 0x21 to 0x7E, so a space is not a visible character.
        return ('!' <= ch && ch <= '~');
    }
    
    /**
     * See {@link #isVChar(char)}
     */
    public static boolean isVChar(int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");
        
        if (!PbChars.isOk(codePoint)) {
            return false;
        }
        
        return isVChar((char) codePoint);
    }
    
//WSP =  SP / HTAB
//             ; white space
    public static boolean isWsp(char ch) {
        // Only space and horizontal tab count; CR and LF are not white space here.
        return isSp(ch) || isHTab(ch);
    }
    
    /**
     * See {@link #isWsp(char)}
     */
    public static boolean isWsp(int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");
        
        if (!PbChars.isOk(codePoint)) {
            return false;
        }
        
        return isWsp((char) codePoint);
    }
    
    


    private RfcAbnf() {
        super();
    }
    
}
