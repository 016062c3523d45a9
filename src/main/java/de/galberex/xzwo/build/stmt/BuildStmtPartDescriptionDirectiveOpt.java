/*
 * Lists the one option kind that description parsing handles: a plain argument.
 */
package de.galberex.xzwo.build.stmt;

public enum BuildStmtPartDescriptionDirectiveOpt {

    OPTION_ARG

}
