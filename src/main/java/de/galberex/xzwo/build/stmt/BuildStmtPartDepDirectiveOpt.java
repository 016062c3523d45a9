/*
 * Option kinds for a dep directive: only OPTION_ARG, one per dependency argument.
 */
package de.galberex.xzwo.build.stmt;

public enum BuildStmtPartDepDirectiveOpt {

    OPTION_ARG;

}
