/*
 * Chooses the parser for a product-section directive from its keyword and passes the arguments,
 * file and line straight through to it.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbStringList;
import de.galberex.xzwo.build.BuildFile;

public interface BuildStmtProductDirective
  extends BuildStmtDirective, BuildStmtProductStatement {
  /**
   * A null keyword is rejected first, because a switch on a null String would throw a bare
   * NullPointerException. Each case calls the matching directive's static parse, so adding a
   * directive needs both a case here and a parse method there.
   */
  static BuildStmtProductDirective parse(final String p_keyword, final PbStringList p_argv, final BuildFile< ?, ? > p_file, final int p_line)
    throws PbException {
    PbArguments.checkNotNull(p_keyword, "directive");
    switch (p_keyword) {
    case BuildStmtProductNameDirective.KEYWORD:
      return BuildStmtProductNameDirective.parse(p_argv, p_file, p_line);

    case BuildStmtProductFriendlyDirective.KEYWORD:
      return BuildStmtProductFriendlyDirective.parse(p_argv, p_file, p_line);

    case BuildStmtProductVersionDirective.KEYWORD:
      return BuildStmtProductVersionDirective.parse(p_argv, p_file, p_line);

    case BuildStmtProductVendorDirective.KEYWORD:
      return BuildStmtProductVendorDirective.parse(p_argv, p_file, p_line);

    case BuildStmtProductCopyrightDirective.KEYWORD:
      return BuildStmtProductCopyrightDirective.parse(p_argv, p_file, p_line);

    case BuildStmtProductPartDirective.KEYWORD:
      return BuildStmtProductPartDirective.parse(p_argv, p_file, p_line);

    // The info directive has no Product prefix but is also accepted in this section.
    case BuildStmtInfoDirective.KEYWORD:
      return BuildStmtInfoDirective.parse(p_argv, p_file, p_line);

    case BuildStmtProductErrorDirective.KEYWORD:
      return BuildStmtProductErrorDirective.parse(p_argv, p_file, p_line);

    case BuildStmtProductRequireBuildDirective.KEYWORD:
      return BuildStmtProductRequireBuildDirective.parse(p_argv, p_file, p_line);

    // Any other keyword fails with a message naming the keyword, the file and the line.
    default:
      throw PbException.newInstanceFmt(
        "Product directive is invalid. Directive: '%s', File: '%s', Line: %d",
        p_keyword,
        p_file,
        p_line);
    }
  }
}
