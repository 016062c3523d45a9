package de.galberex.xzwo.build.stmt;

/**
 * Option kinds for the version directive; its single constant stands for a positional argument.
 */
public enum BuildStmtProductVersionDirectiveOpt
{
	OPTION_ARG;
}
