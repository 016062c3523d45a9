package de.galberex.base.java_lang;

import de.galberex.pb.PbArguments;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Character and identifier classes of the lexical structure of the Java language (JLS chapter 3)
 * that the lexer and the package name use.
 */
public final class JavaLangLexicalUtils {

    /**
     * Keywords (JLS 3.9) and the literals true, false and null (JLS 3.10.3, 3.10.7), none of which
     * is an identifier.
     */
    private static final Set<String> RESERVED = new HashSet<>(Arrays.asList(
        "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
        "continue", "default", "do", "double", "else", "enum", "extends", "final", "finally",
        "float", "for", "if", "goto", "implements", "import", "instanceof", "int", "interface",
        "long", "native", "new", "package", "private", "protected", "public", "return", "short",
        "static", "strictfp", "super", "switch", "synchronized", "this", "throw", "throws",
        "transient", "try", "void", "volatile", "while", "_",
        "true", "false", "null"));

    private JavaLangLexicalUtils() {
    }

    /** LineTerminator (JLS 3.4): LF or CR. */
    public static boolean isLineTerminator(char ch) {
        return ch == '\n' || ch == '\r';
    }

    /** InputCharacter (JLS 3.4): any UnicodeInputCharacter but CR and LF. */
    public static boolean isInputCharacter(char ch) {
        return !isLineTerminator(ch);
    }

    /** WhiteSpace (JLS 3.6): SP, HT, FF or a LineTerminator. */
    public static boolean isWhiteSpace(char ch) {
        return ch == ' ' || ch == '\t' || ch == '\f' || isLineTerminator(ch);
    }

    /** NotStar (JLS 3.7): an InputCharacter but '*', or a LineTerminator. */
    public static boolean isNotStar(char ch) {
        // LF and CR also return true here, which covers the grammar's LineTerminator alternative,
        // so only '*' is excluded.
        return ch != '*';
    }

    /** NotStarNotSlash (JLS 3.7): an InputCharacter but '*' or '/', or a LineTerminator. */
    public static boolean isNotStarNotSlash(char ch) {
        // As with NotStar, LF and CR pass, so only '*' and '/' are excluded.
        return ch != '*' && ch != '/';
    }

    /** HexDigit (JLS 3.3): 0-9, a-f, A-F. */
    public static boolean isHexDigit(char ch) {
        return (ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'f') || (ch >= 'A' && ch <= 'F');
    }

    /**
     * Identifier (JLS 3.8): a JavaLetter followed by JavaLetterOrDigits, which is not a keyword, a
     * boolean literal or the null literal.
     */
    public static boolean isIdentifier(String str) {
        PbArguments.checkNotNull(str, "str");
        // Reserved words are made of valid identifier characters, so they have to be rejected
        // here; the scan below would accept them.
        if (str.isEmpty() || RESERVED.contains(str)) {
            return false;
        }
        int i = 0;
        while (i < str.length()) {
            // Reading whole code points lets a supplementary character, stored as two chars, be
            // checked as one unit. i then advances by 1 or 2, so i == 0 only for the first code
            // point.
            final int codePoint = str.codePointAt(i);
            if (i == 0 ? !Character.isJavaIdentifierStart(codePoint) : !Character.isJavaIdentifierPart(codePoint)) {
                return false;
            }
            i += Character.charCount(codePoint);
        }
        return true;
    }
}
