package de.galberex.xzwo.build.stmt;

/**
 * <p>
 * Options of {@link BuildStmtPartNameDirective}.
 * </p>
 */
public enum BuildStmtPartNameDirectiveOpt {

    /**
     * The only option; the definition gives each plain argument of the part directive this value.
     */
    OPTION_ARG,

    ;

}
