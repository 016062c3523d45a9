/*
 * Only option kind of the error directive: a plain argument.
 */
package de.galberex.xzwo.build.stmt;

public enum BuildStmtPartErrorDirectiveOpt {
	OPTION_ARG
}
