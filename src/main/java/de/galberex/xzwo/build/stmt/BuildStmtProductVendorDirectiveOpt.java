package de.galberex.xzwo.build.stmt;

/**
 * Option kinds for the vendor directive; its single constant stands for a positional argument.
 */
public enum BuildStmtProductVendorDirectiveOpt
{
	OPTION_ARG;
}
