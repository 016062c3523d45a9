/*
 * Static predicates that test one code point against fixed ASCII character sets, so every
 * non-ASCII value yields false or -1. Larger classes are built from smaller ones: alphanum from
 * alpha and digit, unreserved from alphanum and mark, and paramChar from unreserved plus extra
 * punctuation. getDigit and getHexdig return a numeric value or -1, and isDigit and isHexdig only
 * test for that -1.
 */
package de.galberex.xzwo.sipsn;

public final class SipsnChar {

    public final static boolean isAlpha(int codePoint) {
        return (codePoint >= 'a' && codePoint <= 'z') || (codePoint >= 'A' && codePoint <= 'Z');
    }

    public final static boolean isAlphanum(int codePoint) {
        return isAlpha(codePoint) || isDigit(codePoint);
    }

    public final static boolean isDigit(int codePoint) {
        return getDigit(codePoint) != -1;
    }

    /**
     * Returns 0 to 9, e.g. '7' (55) minus '0' (48) gives 7; -1 marks any other code point.
     */
    public final static int getDigit(int codePoint) {
        if (codePoint >= '0' && codePoint <= '9') {
            return codePoint - '0';
        }
        return -1;
    }

    /**
     * Decimal digits are checked first; letters A to F in either case map to 10 to 15, e.g. 'c'
     * gives 'c' - 'a' + 10 = 12.
     */
    public final static int getHexdig(int codePoint) {
        int digit = getDigit(codePoint);
        if (digit != -1) {
            return digit;
        } else if (codePoint >= 'A' && codePoint <= 'F') {
            return codePoint - 'A' + 10;
        } else if (codePoint >= 'a' && codePoint <= 'f') {
            return codePoint - 'a' + 10;
        } else {
            return -1;
        }
    }

    public final static boolean isHexdig(int codePoint) {
        return getHexdig(codePoint) != -1;
    }

    public final static boolean isHnvUnreserved(int codePoint) {
        return codePoint == '[' || codePoint == ']' || codePoint == '/' || codePoint == '?' || codePoint == ':'
                || codePoint == '+' || codePoint == '$';
    }

    /**
     * Only space and tab count; carriage return and line feed do not.
     */
    public final static boolean isLws(int codePoint) {
        return codePoint == ' ' || codePoint == '\t';
    }

    public final static boolean isMark(int codePoint) {
        return codePoint == '-' || codePoint == '_' || codePoint == '.' || codePoint == '!' || codePoint == '~'
                || codePoint == '*' || codePoint == '\'' || codePoint == '(' || codePoint == ')';
    }

    /**
     * Adds '[', ']', '/', ':', '&', '+', '$' and '%' to the unreserved set, but not ';', '?', '=',
     * ',' or '@'.
     */
    public final static boolean isParamChar(int codePoint) {
        return isUnreserved(codePoint) || codePoint == '[' || codePoint == ']' || codePoint == '/' || codePoint == ':'
                || codePoint == '&' || codePoint == '+' || codePoint == '$' || codePoint == '%';
    }

    public final static boolean isReserved(int codePoint) {
        return codePoint == ';' || codePoint == '/' || codePoint == '?' || codePoint == ':' || codePoint == '@'
                || codePoint == '&' || codePoint == '=' || codePoint == '+' || codePoint == '$' || codePoint == ',';
    }

    public final static boolean isSeparator(int codePoint) {
        return codePoint == '(' || codePoint == ')' || codePoint == '<' || codePoint == '>' || codePoint == '@'
                || codePoint == ',' || codePoint == ';' || codePoint == ':' || codePoint == '\\' || codePoint == '"'
                || codePoint == '/' || codePoint == '[' || codePoint == ']' || codePoint == '?' || codePoint == '='
                || codePoint == '{' || codePoint == '}' || codePoint == ' ' || codePoint == '\t';
    }

    /**
     * Differs from isTokenNodot only by accepting '.'.
     */
    public final static boolean isToken(int codePoint) {
        return isAlphanum(codePoint) || codePoint == '-' || codePoint == '.' || codePoint == '!' || codePoint == '%'
                || codePoint == '*' || codePoint == '_' || codePoint == '+' || codePoint == '`' || codePoint == '\''
                || codePoint == '~';
    }

    public final static boolean isTokenNodot(int codePoint) {
        return isAlphanum(codePoint) || codePoint == '-' || codePoint == '!' || codePoint == '%' || codePoint == '*'
                || codePoint == '_' || codePoint == '+' || codePoint == '`' || codePoint == '\'' || codePoint == '~';
    }

    public final static boolean isUnreserved(int codePoint) {
        return isAlphanum(codePoint) || isMark(codePoint);
    }

    public final static boolean isUserUnreserved(int codePoint) {
        return codePoint == '&' || codePoint == '=' || codePoint == '+' || codePoint == '$' || codePoint == ','
                || codePoint == ';' || codePoint == '?' || codePoint == '/';
    }

    /**
     * Accepts every isToken character plus parentheses, angle brackets, braces, square brackets,
     * ':', '\\', '"', '/' and '?'.
     */
    public final static boolean isWord(int codePoint) {
        return isAlphanum(codePoint) || codePoint == '-' || codePoint == '.' || codePoint == '!' || codePoint == '%'
                || codePoint == '*' || codePoint == '_' || codePoint == '+' || codePoint == '`' || codePoint == '\''
                || codePoint == '~' || codePoint == '(' || codePoint == ')' || codePoint == '<' || codePoint == '>'
                || codePoint == ':' || codePoint == '\\' || codePoint == '"' || codePoint == '/' || codePoint == '['
                || codePoint == ']' || codePoint == '?' || codePoint == '{' || codePoint == '}';
    }

    private SipsnChar() {
        // Only static use.
    }

}
