/*
 * Represents a product directive that carries one friendly name. parse walks an option sequence
 * over argv, requires exactly one plain argument and validates it into a BuildProductFriendlyName;
 * the instance keeps that value for equality, hashing and writing back as a tab-separated line.
 * Every parse error names the build file and line given by the caller.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbStringList;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.build.BuildFile;
import de.galberex.xzwo.build.BuildProductFriendlyName;
import de.galberex.xzwo.build.BuildProductFriendlyNameInvalidException;
import de.galberex.xzwo.build.parser.BuildParser;

public class BuildStmtProductFriendlyDirective
  implements BuildStmtProductDirective {
  public static final String KEYWORD = "friendly";
  
  private final BuildProductFriendlyName value;

  public static BuildStmtProductFriendlyDirective newInstance(
    final BuildProductFriendlyName value) {
    return new BuildStmtProductFriendlyDirective(value);
  }

  /* -------------------- parse -------------------- */
  
  public static BuildStmtProductFriendlyDirective parse(
    final PbStringList argv, final BuildFile<?,?> file, final int line)
      throws PbException {
    // Stays null until the first argument is accepted. The null check then catches a second
    // argument inside the loop and a missing one after it.
    BuildProductFriendlyName productFriendly = null;

    final BuildStmtProductFriendlyDirectiveOptSeq optSeq =
        BuildStmtProductFriendlyDirectiveOptSeq.newInstance(argv);

    while (optSeq.hasNext()) {
      final BuildStmtProductFriendlyDirectiveOpt opt;

      // A failure from next() is rethrown as a new PbException naming the file and line.
      try {
        opt = optSeq.next();
      } catch (final PbException err) {
        throw PbException.newInstanceFmt("Getting next option failed. File: '%s', Line: %d"
                                        ,file,line);
      }

      switch (opt) {
      case OPTION_ARG: {
        // Example: two arguments produce OPTION_ARG twice. The second finds productFriendly
        // already set and throws, so exactly one argument is allowed.
        if (productFriendly != null) {
          throw PbException.newInstanceFmt("Product friendly directive expects exactly one argument. File: '%s', Line: %d"
                                          ,file,line);
        }

        // getArg() must hold a value for an OPTION_ARG before get() is called on it below.
        PbAsserts.assertPresent(optSeq.getArg(), "optSeq.getArg()");

        try {
          productFriendly =
            BuildProductFriendlyName.fromStringOrFail(optSeq.getArg().get());
        } catch (final BuildProductFriendlyNameInvalidException err) {
          // The name validation error err is passed to newInstanceFmt together with file and line.
          throw PbException.newInstanceFmt("Product friendly is invalid. File: '%s', Line: %d"
                                          ,err,file,line);
        }
      } break;

      default:
        // Reached only if the option enum gains a constant that this switch does not handle.
        throw new UnimplementedEnumError(opt);
      }
    }

    // An empty argument list never enters the loop and ends here with the missing error.
    if (productFriendly == null) {
      throw PbException.newInstanceFmt("Product friendly is missing. File: '%s', Line: %d"
                                      ,file,line);
    }

    return new BuildStmtProductFriendlyDirective(productFriendly);
  }

  /* -------------------- BuildStmtProductDirective -------------------- */
  
  @Override public String getKeyword() { return KEYWORD; }

  /**
   * Null is rejected here, so value is never null and hashCode and equals use it without checks.
   */
  private BuildStmtProductFriendlyDirective(
      final BuildProductFriendlyName value) {
    PbArguments.checkNotNull(value,"value");
    
    this.value = value;
  }

  public BuildProductFriendlyName getValue() { return value; }
  
  /* -------------------- object overrides -------------------- */
  
  @Override public final int hashCode() { return value.hashCode(); }

  /**
   * Equality depends only on value, and hashCode hashes the same field, keeping the two
   * consistent. Both are final, so a subclass cannot change them.
   */
  @Override public final boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof BuildStmtProductFriendlyDirective)) {
      return false;
    }

    final BuildStmtProductFriendlyDirective other =
        (BuildStmtProductFriendlyDirective) obj;

    if (!value.equals(other.value)) {
      return false;
    }

    return true;
  }

  @Override public final String toString() {
    // Writes the keyword, a tab, then the value escaped by BuildParser.escape. For example, a name
    // N prints as friendly, a tab, then escape(N).
    return   KEYWORD
            + "\t"
            + BuildParser.escape(value.toString());
  }
}
