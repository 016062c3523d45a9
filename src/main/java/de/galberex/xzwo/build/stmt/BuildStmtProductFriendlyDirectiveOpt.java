/*
 * Option kinds of the friendly directive; the only one is a plain argument.
 */
package de.galberex.xzwo.build.stmt;

public enum BuildStmtProductFriendlyDirectiveOpt {
  OPTION_ARG
}
