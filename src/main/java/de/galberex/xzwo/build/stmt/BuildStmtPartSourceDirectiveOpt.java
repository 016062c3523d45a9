/*
 * Lists the options a source directive can carry: nine type options, four dependency options, two
 * copy options, an unrestricted switch, and OPTION_ARG, which parse treats as a source file.
 */
package de.galberex.xzwo.build.stmt;

public
enum
BuildStmtPartSourceDirectiveOpt
{
    OPTION_TYPE_NULL,
    OPTION_TYPE_H,
    OPTION_TYPE_C,
    OPTION_TYPE_CXX,
    OPTION_TYPE_LINK,
    OPTION_TYPE_WINRC,
    OPTION_TYPE_WINMC,
    OPTION_TYPE_WINIDL,
    OPTION_TYPE_WINIMPLIB,


    OPTION_DEP_C,
    OPTION_DEP_CXX,
    OPTION_DEP_LINK,
    OPTION_DEP_WINRC,
    OPTION_COPY_SET_UNIX_X,
    OPTION_COPY_TO,


    OPTION_UNRESTRICTED,


    OPTION_ARG
}
