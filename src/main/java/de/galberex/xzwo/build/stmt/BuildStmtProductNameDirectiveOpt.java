package de.galberex.xzwo.build.stmt;

/**
 * The only option kind is the plain argument, as the directive defines no flags.
 */
public enum BuildStmtProductNameDirectiveOpt {

	/**
	 * Option arg ({@code non-option real arg}).
	 */
	OPTION_ARG,

}
