/*
 * Enumerates Java operator tokens, each holding the exact source text that toString returns. Some
 * texts are shared: ADDITION and UNARY_PLUS are both "+", and SUBSTRACTION and UNARY_MINUS are
 * both "-", so the text alone does not identify the constant. The lexer input keeps one mark, and
 * reset clears it, so every reset in tryTokenize needs a mark set before it.
 */
package de.galberex.pb.java_lang;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * An operator may operate on one, two, or three operands, and indicates an action to be performed on the operand(s).
 * The closure arrow "{@code ->}" is included here as well.
 * 
 */
public enum PbJavaLangOperator implements PbJavaLangToken {

    ASSIGNMENT("="),

    ADDITION("+"), ADDITION_ASSIGNMENT("+="), SUBSTRACTION("-"), SUBSTRACTION_ASSIGNMENT("-="),
    MULTIPLICATION("*"), MULTIPLICATION_ASSIGNMENT("*="), DIVISION("/"), DIVISION_ASSIGNMENT("/="), REMAINDER("%"),
    REMAINDER_ASSIGNMENT("%="), UNARY_PLUS("+"), UNARY_MINUS("-"), INCREMENT("++"), DECREMENT("--"),

    LOGICAL_COMPLEMENT("!"), EQUAL("=="), NOT_EQUAL("!="), GREATER_THAN(">"), GREATER_THAN_OR_EQUAL(">="),
    LESS_THAN("<"), LESS_THAN_OR_EQUAL("<="), LOGICAL_AND("&&"), LOGICAL_OR("||"),

    TERNARY_IF("?"), TERNARY_THEN(":"),

    BITWISE_COMPLEMENT("~"), LEFT_SHIFT("<<"), LEFT_SHIFT_ASSIGNMENT("<<="), RIGHT_SHIFT(">>"),
    RIGHT_SHIFT_ASSIGNMENT(">>="), UNSIGNED_RIGHT_SHIFT(">>>"), UNSIGNED_RIGHT_SHIFT_ASSIGNMENT(">>>="),
    BITWISE_AND("&"), BITWISE_AND_ASSIGNMENT("&="), BITWISE_OR("|"), BITWISE_OR_ASSIGNMENT("|="), BITWISE_XOR("^"),
    BITWISE_XOR_ASSIGNMENT("^="),

    CLOSURE("->");

    public static PbOptional<PbJavaLangOperator> tryTokenize(PbJavaLangLexerInput lexerInput)
        throws PbJavaLangLexerException {
        PbArguments.checkNotNull(lexerInput, "lexerInput");
        // The first character may itself be a decoded Unicode escape; end of input here throws
        // instead of giving an empty result.
        lexerInput.mark();
        char ch = lexerInput.next();
        PbJavaLangOperator operator = null;
        switch (ch) {
            case '=': {
                // This second mark replaces the one set above, because the input keeps a single
                // mark, so later resets rewind only to just after the first '='.
                lexerInput.mark();
                try {
                    ch = lexerInput.next();
                } catch (PbJavaLangLexerException e) {
                    lexerInput.reset();
                    operator = ASSIGNMENT;
                    return null;
                }
                switch (ch) {
                    case '=':
                        operator = EQUAL;
                        // This reset restores the inner mark and clears it.
                        lexerInput.reset();
                        return null;
                    default:
                        lexerInput.reset();
                        operator = ASSIGNMENT;
                        return null;
                }
            }
        }
        // Characters other than '=' reach this reset, which rewinds to the mark set before the
        // first read.
        lexerInput.reset();
        return null;
    }

    /**
     * Exact source spelling, never null because the constructor checks it.
     */
    private final String operatorStr;

    private PbJavaLangOperator(String operator) {
        PbArguments.checkNotNull(operator, "operator");
        this.operatorStr = operator;
    }

    @Override
    public String toString() {
        return operatorStr;
    }

}
