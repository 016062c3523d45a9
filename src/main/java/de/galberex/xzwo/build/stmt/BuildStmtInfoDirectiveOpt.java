/*
 * Kinds of option that parse dispatches on while reading an info directive.
 */
package de.galberex.xzwo.build.stmt;

public enum BuildStmtInfoDirectiveOpt {
	OPTION_TYPE_RUN_TIME_DEPENDENCY,
	OPTION_TYPE_BUILD_TIME_DEPENDENCY,
	OPTION_TYPE_NAMED_VALUE;
}
