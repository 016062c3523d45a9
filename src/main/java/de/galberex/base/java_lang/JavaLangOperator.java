/*
 * Enumerates operator tokens, each carrying the source text that toString returns. tryTokenize
 * reads characters from the lexer input and relies on its single mark, marking again as it goes so
 * that a reset gives back only the characters the match did not use.
 */
package de.galberex.base.java_lang;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public enum JavaLangOperator implements JavaLangToken {

  /** Assigment operator. */
  ASSIGNMENT("="),

  /** Addition operator. */
  ADDITION("+"),

  ADDITION_ASSIGNMENT("+="),

  SUBSTRACTION("-"),

  SUBSTRACTION_ASSIGNMENT("-="),

  MULTIPLICATION("*"),

  MULTIPLICATION_ASSIGNMENT("*="),

  DIVISION("/"),

  DIVISION_ASSIGNMENT("/="),

  REMAINDER("%"),

  REMAINDER_ASSIGNMENT("%="),

  UNARY_PLUS("+"),

  UNARY_MINUS("-"),

  INCREMENT("++"),

  DECREMENT("--"),

  LOGICAL_COMPLEMENT("!"),

  EQUAL("=="),

  NOT_EQUAL("!="),

  GREATER_THAN(">"),

  GREATER_THAN_OR_EQUAL(">="),

  LESS_THAN("<"),

  LESS_THAN_OR_EQUAL("<="),

  LOGICAL_AND("&&"),

  LOGICAL_OR("||"),

  TERNARY_IF("?"),

  TERNARY_THEN(":"),

  BITWISE_COMPLEMENT("~"),

  LEFT_SHIFT("<<"),

  LEFT_SHIFT_ASSIGNMENT("<<="),

  RIGHT_SHIFT(">>"),

  RIGHT_SHIFT_ASSIGNMENT(">>="),

  UNSIGNED_RIGHT_SHIFT(">>>"),

  UNSIGNED_RIGHT_SHIFT_ASSIGNMENT(">>>="),

  BITWISE_AND("&"),

  BITWISE_AND_ASSIGNMENT("&="),

  BITWISE_OR("|"),

  BITWISE_OR_ASSIGNMENT("|="),

  BITWISE_XOR("^"),

  BITWISE_XOR_ASSIGNMENT("^="),

  CLOSURE("->");

  /**
   * @param lexerInput not {@code null}.
   */
  public static PbOptional<JavaLangOperator> tryTokenize(JavaLangLexerInput lexerInput)
      throws JavaLangLexerException {
    PbArguments.checkNotNull(lexerInput, "lexerInput");

    JavaLangOperator operator = null;
    char token;

    // The reset at the end restores this position, so an unrecognised first character is left
    // unread.
    lexerInput.mark();
    token = lexerInput.next();
    switch (token) {

      case '=':
        // Replaces the earlier mark, so later resets return to just after the '=' rather than
        // before it.
        lexerInput.mark();
        try {
          // If this read fails, for example at end of input, the single '=' still counts as
          // ASSIGNMENT.
          token = lexerInput.next();
        } catch (JavaLangLexerException e) {
          // [ASSIGNMENT: '=']
          lexerInput.reset();
          operator = ASSIGNMENT;
          return PbOptional.of(operator);
        }
        switch (token) {

          case '=':
            // [EQUAL: "=="]
            operator = EQUAL;
            // No reset here, so both characters of "==" stay consumed.
            return PbOptional.of(operator);
          // For "=x" the reset puts the 'x' back, so only the '=' is consumed.
          default:
            // [ASSIGNMENT: '=']
            lexerInput.reset();
            operator = ASSIGNMENT;
            return PbOptional.of(operator);
        }

      default:
        break;
    }
    lexerInput.reset();
    return PbOptional.empty();
  }

  private final String operatorStr;

  /**
   * @param operatorStr not {@code null}.
   */
  private JavaLangOperator(String operatorStr) {
    PbArguments.checkNotNull(operatorStr, "operator");
    this.operatorStr = operatorStr;
  }

  /**
   * @return not {@code null}.
   */
  @Override
  public String toString() {
    return this.operatorStr;
  }

}
