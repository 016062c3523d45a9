/*
 * Option kinds of the directory directive: unrestricted flag, plain argument.
 */
package de.galberex.xzwo.build.stmt;

public enum BuildStmtPartDirectoryDirectiveOpt {
	OPTION_UNRESTRICTED,
	OPTION_ARG
}
