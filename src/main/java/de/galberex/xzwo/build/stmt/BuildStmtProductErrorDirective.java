/*
 * Parses and holds a product error directive that takes at most one message argument. Parsing
 * walks the option sequence, keeps the first positional argument and fails on a second; equality,
 * hashing and printing all depend only on that optional message.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStringList;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.build.BuildFile;
import de.galberex.xzwo.build.parser.BuildParser;

public class BuildStmtProductErrorDirective
  implements BuildStmtProductDirective {
  /**
   * The keyword that selects this parser and begins the printed form.
   */
  public static final String KEYWORD = "error";

  private final PbOptional< String > m_value;

  public static BuildStmtProductErrorDirective newInstance(final PbOptional< String > p_value) {
    return new BuildStmtProductErrorDirective(p_value);
  }

  public static BuildStmtProductErrorDirective parse(final PbStringList p_argv, final BuildFile< ?, ? > p_file, final int p_line)
    throws PbException {
    /* options */ String error = null;
    // The sequence is created in the loop header and lasts only for this parse.
    for (final BuildStmtProductErrorDirectiveOptSeq optSeq = BuildStmtProductErrorDirectiveOptSeq.newInstance(p_argv);
      optSeq.hasNext();
    ) {
      BuildStmtProductErrorDirectiveOpt opt;
      try {
        // A failure here is rethrown as a new exception that names the file and line.
        opt = optSeq.next();
      } catch (final PbException p_ex) {
        throw PbException.newInstanceFmt(
          "Getting next option failed. File: '%s', Line: %d",
          p_file,
          p_line);
      }
      switch (opt) {
      // For example, arguments ["stop"] give the value "stop", no arguments give an empty value,
      // and ["a", "b"] fail on "b".
      case OPTION_ARG:
        PbAsserts.assertPresent(optSeq.getArg(), "optSeq.getArg()");
        if (error != null) {
          throw PbException.newInstanceFmt(
            "Error directive expects exactly up to one argument. File: '%s', Line: %d",
            p_file,
            p_line);
        }
        error = optSeq.getArg().get();
        break;
          
      // The option enum has only OPTION_ARG, so this branch is reached only if a new constant is
      // added without handling it here.
      default:
        throw new UnimplementedEnumError(opt);
      }
    }

    /* instantiate */
    return new BuildStmtProductErrorDirective(PbOptional.ofNullable(error));
  }

  @Override
  public String getKeyword() {
    return KEYWORD;
  }

  private BuildStmtProductErrorDirective(final PbOptional< String > p_value) {
    super();
    PbArguments.checkNotNull(p_value, "value");
    m_value = p_value;
  }

  public PbOptional< String > getValue() {
    return m_value;
  }

  @Override
  public final int hashCode() {
    // The hash comes only from the value, matching equals below.
    return m_value.hashCode();
  }

  @Override
  public final boolean equals(final Object p_other) {
    if (this == p_other) {
      return true;
    }
    if (!(p_other instanceof BuildStmtProductErrorDirective)) {
      return false;
    }
    final BuildStmtProductErrorDirective other = (BuildStmtProductErrorDirective)p_other;
    if (!m_value.equals(other.m_value)) {
      return false;
    }
    return true;
  }

  @Override
  public final String toString() {
    if (m_value.isPresent()) {
      // Prints the keyword, two tabs and the escaped message; with no message only the keyword is
      // printed.
      return KEYWORD + "\t\t" + BuildParser.escape(m_value.get());
    }
    return KEYWORD;
  }
}
