/*
 * Parses one build-file line into a part statement. BuildStmtStatement.parse does the general line
 * handling and calls back with a directive name and its arguments, which are then resolved through
 * BuildStmtPartDirective.parse.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStringList;
import de.galberex.xzwo.build.BuildFile;

public interface BuildStmtPartStatement 
extends BuildStmtStatement
{
	static PbOptional<? extends BuildStmtPartStatement> parse(
		final String line,
		final BuildFile<?, ?> file, 
		final int lineNum) 
	throws PbException 
	{
		final PbOptional<? extends BuildStmtPartStatement> result = (PbOptional<? extends BuildStmtPartStatement>) BuildStmtStatement.parse(
			line, file, lineNum,
			
			(final String directive, final PbStringList argv, final BuildFile<?, ?> stmtFile, final int stmtLineNum) -> {				
				return BuildStmtPartDirective.parse(directive, argv, file, lineNum);						
			});
		
		return result;
	}
}
