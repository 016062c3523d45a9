package de.galberex.base.java_lang;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;

import java.util.NoSuchElementException;

/**
 * Reads source text one character at a time with unicode escapes already translated, and supports
 * a single mark for backtracking.
 */
public final class JavaLangLexerInput {

  public static JavaLangLexerInput newInstance(String str) {
    PbArguments.checkNotNull(str, "str");
    return new JavaLangLexerInput(str);
  }

  private final String text;
  private int pos;
  private int backslashCount;
  private boolean lastCharWasUnicodeEscaped;
  /**
   * Once set, every later next call rethrows this error until a reset restores an earlier state.
   */
  private JavaLangLexerException error;

  /**
   * @param str not null.
   */
  private JavaLangLexerInput(String str) {
    this.text = str;
  }

  /**
   * -1 means no mark is set.
   */
  private int markPos = -1;
  private int markBackslashCount;
  private boolean markLastCharWasUnicodeEscaped;
  private JavaLangLexerException markError;

  /**
   * Whether the {@link #next next} method of this input can return a character.
   * 
   * @return {@code true} if the input has at least one character left; {@code false} otherwise.
   */
  public boolean hasNext() {
    return hasNextChar() && this.error == null;
  }

  /**
   * Processes unicode escapes and returns the next character of the input. Note that even when this
   * method throws an exception the input position is still advanced.
   * 
   * @return The next character.
   * @throws JavaLangLexerException
   *           An error while processing a unicode escape.
   */
  public char next() throws JavaLangLexerException {
    if (this.error != null) {
      throw this.error;
    }
    try {
      // try to get next character and return it if it isn't a backslash
      // because that is the common case
      char firstCharacter = nextChar();
      if (firstCharacter != '\\') {
        this.lastCharWasUnicodeEscaped = false;
        this.backslashCount = 0;
        return firstCharacter;
      }

      // determine whether next character is an eligible unicode escape backslash
      // was the last character a unicode escaped backslash
      // or has an even number of backslashes preceded backslash
      boolean eligibleUnicodeEscapeBackslash;
      // A backslash produced by an escape does not pair with a following raw one, so the following
      // one may still start an escape.
      eligibleUnicodeEscapeBackslash =
          this.lastCharWasUnicodeEscaped || this.backslashCount % 2 == 0;
      PbIntegers.assertAddOk(this.backslashCount, "backslashCount", 1, "1");
      this.backslashCount += 1;

      // if backslash is eligible then the next character may be a unicode escape
      if (!eligibleUnicodeEscapeBackslash) {
        this.lastCharWasUnicodeEscaped = false;
        return firstCharacter;
      }
      if (!hasNextChar()) {
        this.lastCharWasUnicodeEscaped = false;
        return firstCharacter;
      }
      // A backslash not followed by 'u' stays a plain backslash; the backslash count is kept so
      // the pairing rule still applies.
      if (peekChar() != 'u') {
        return firstCharacter;
      }
      char secondCharacter = nextChar();
      while (secondCharacter == 'u') {
        if (!hasNextChar()) {
          throw JavaLangLexerUnicodeEscapeInvalidException.newInstance();
        }
        secondCharacter = nextChar();
      }
      char[] hexCharacters = new char[4];
      if (!JavaLangLexicalUtils.isHexDigit(secondCharacter)) {
        throw JavaLangLexerUnicodeEscapeInvalidException.newInstance();
      }
      hexCharacters[0] = secondCharacter;
      if (!hasNextChar()) {
        throw JavaLangLexerUnicodeEscapeInvalidException.newInstance();
      }
      secondCharacter = nextChar();
      if (!JavaLangLexicalUtils.isHexDigit(secondCharacter)) {
        throw JavaLangLexerUnicodeEscapeInvalidException.newInstance();
      }
      hexCharacters[1] = secondCharacter;
      if (!hasNextChar()) {
        throw JavaLangLexerUnicodeEscapeInvalidException.newInstance();
      }
      secondCharacter = nextChar();
      if (!JavaLangLexicalUtils.isHexDigit(secondCharacter)) {
        throw JavaLangLexerUnicodeEscapeInvalidException.newInstance();
      }
      hexCharacters[2] = secondCharacter;
      if (!hasNextChar()) {
        throw JavaLangLexerUnicodeEscapeInvalidException.newInstance();
      }
      secondCharacter = nextChar();
      if (!JavaLangLexicalUtils.isHexDigit(secondCharacter)) {
        throw JavaLangLexerUnicodeEscapeInvalidException.newInstance();
      }
      hexCharacters[3] = secondCharacter;
      int firstDigit = Character.digit(hexCharacters[0], 16);
      int secondDigit = Character.digit(hexCharacters[1], 16);
      int thirdDigit = Character.digit(hexCharacters[2], 16);
      int fourthDigit = Character.digit(hexCharacters[3], 16);
      // Four hex digits form one UTF-16 code unit, e.g. "00e9" gives 0*4096 + 0*256 + 14*16 + 9 =
      // 233.
      int result =
          ((firstDigit * 16 + secondDigit) * 16 + thirdDigit) * 16
              + fourthDigit;
      secondCharacter = (char) result;
      this.lastCharWasUnicodeEscaped = true;
      // An escaped backslash keeps the count so it can pair with the next raw backslash.
      if (secondCharacter != '\\') {
        this.backslashCount = 0;
      }
      return secondCharacter;
    } catch (final JavaLangLexerException e) {
      // Storing the error makes it sticky; the position has already moved past the consumed
      // characters.
      this.error = e;
      throw this.error;
    }
  }

  /**
   * Marks the current input position, error results are stored. Resets marks done before.
   */
  public void mark() {
    // Only one mark exists, so a nested mark overwrites the outer one and the outer reset point is
    // lost.
    this.markPos = this.pos;
    this.markBackslashCount = this.backslashCount;
    this.markLastCharWasUnicodeEscaped = this.lastCharWasUnicodeEscaped;
    this.markError = this.error;
  }

  /**
   * Resets the current input position and error results to marked ones and removes the mark.
   * 
   * @throws IllegalStateException
   *           If there is no mark.
   */
  public void reset() {
    // A second reset without a fresh mark fails because the mark is cleared after use.
    if (this.markPos == -1) {
      throw new IllegalStateException();
    }
    this.pos = this.markPos;
    this.backslashCount = this.markBackslashCount;
    this.lastCharWasUnicodeEscaped = this.markLastCharWasUnicodeEscaped;
    this.error = this.markError;
    this.markPos = -1;
    this.markBackslashCount = 0;
    this.markLastCharWasUnicodeEscaped = false;
    this.markError = null;
  }

  private boolean hasNextChar() {
    return this.pos != this.text.length();
  }

  private char nextChar() throws JavaLangLexerEofException {
    if (this.pos == this.text.length()) {
      throw JavaLangLexerEofException.newInstance();
    }
    char nextChar = this.text.charAt(this.pos);
    this.pos += 1;
    return nextChar;
  }

  private char peekChar() {
    if (!hasNextChar()) {
      throw new NoSuchElementException();
    }
    return this.text.charAt(this.pos);
  }

}
