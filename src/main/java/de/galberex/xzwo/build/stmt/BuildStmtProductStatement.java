/*
 * Parses one line as a product statement. The shared BuildStmtStatement parser handles the line
 * and passes each directive name and its arguments to BuildStmtProductDirective.parse, together
 * with the file and line number captured from this call, and the result is cast to the product
 * statement type.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStringList;
import de.galberex.xzwo.build.BuildFile;

public interface BuildStmtProductStatement
  extends BuildStmtStatement
{

  public static PbOptional<? extends BuildStmtProductStatement> parse(
    final String line, final BuildFile<?, ?> file, final int lineNum
  ) throws PbException
  {

    final PbOptional<? extends BuildStmtProductStatement> result = (PbOptional<? extends BuildStmtProductStatement>) BuildStmtStatement.parse(
      line, file, lineNum, (final String directive, final PbStringList argv, final BuildFile<?, ?> _file, final int _lineNum) -> {
        return BuildStmtProductDirective.parse(directive, argv, file, lineNum);
      }
    );

    return result;
  }

}
