package de.galberex.xzwo.build.stmt;

/**
 * The only option kind is the plain argument; each one is a part name.
 */
public enum BuildStmtProductPartDirectiveOpt {

	/**
	 * Option arg ({@code non-option real arg}).
	 */
	OPTION_ARG,

}
