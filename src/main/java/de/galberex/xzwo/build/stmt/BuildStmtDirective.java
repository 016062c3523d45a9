package de.galberex.xzwo.build.stmt;

/**
 * A statement introduced by a keyword.
 */
public interface BuildStmtDirective extends BuildStmtStatement {
	/**
	 * Get keyword.
	 * @return the keyword.
	 */
	String getKeyword();
}
