/*
 * Option constants for the require-build directive; OPTION_ARG marks its positional argument.
 */
package de.galberex.xzwo.build.stmt;

public enum BuildStmtProductRequireBuildDirectiveOpt
{
    OPTION_ARG
}
