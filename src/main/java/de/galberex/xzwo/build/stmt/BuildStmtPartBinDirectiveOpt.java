/*
 * Lists every option a bin directive accepts: three select the binary type, and the rest carry a
 * value.
 */
package de.galberex.xzwo.build.stmt;

public enum BuildStmtPartBinDirectiveOpt {
	
	OPTION_TYPE_MODULE,
	OPTION_TYPE_LIBRARY,
	OPTION_TYPE_EXECUTABLE,
	OPTION_BASE_NAME,
	OPTION_EXTENDS,
	OPTION_VERSION,
	OPTION_C_COMPILER_ARGUMENT,
	OPTION_CXX_COMPILER_ARGUMENT,
	OPTION_LINKER_ARGUMENT,
	OPTION_LINKER_SYSTEM_LIBRARY;
	
}
