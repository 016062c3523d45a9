package de.galberex.xzwo.build.stmt;

/**
 * Only plain arguments exist; this directive defines no named options.
 */
public enum BuildStmtProductCopyrightDirectiveOpt {
	OPTION_ARG,
}
