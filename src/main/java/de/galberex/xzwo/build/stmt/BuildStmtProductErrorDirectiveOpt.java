/*
 * Lists the option kinds an error directive can take: only its positional argument.
 */
package de.galberex.xzwo.build.stmt;

public enum BuildStmtProductErrorDirectiveOpt {
  OPTION_ARG
}
