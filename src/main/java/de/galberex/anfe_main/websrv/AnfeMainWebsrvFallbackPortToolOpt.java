/*
 * Lists the two kinds of input the fallback-port tool's option parser can report.
 */
package de.galberex.anfe_main.websrv;

public enum AnfeMainWebsrvFallbackPortToolOpt
{
    CONFIGURATION_FILE,
    ARGUMENT
}
