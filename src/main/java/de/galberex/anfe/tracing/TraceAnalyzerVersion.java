/*
 * Names the two trace analyzer builds and resolves the request's version text to a constant via
 * Enums.fromString over all values; each constant's name is also what TraceAnalyzerDownloadJob
 * looks for inside resource file names.
 */
package de.galberex.anfe.tracing;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Mögliche Versionen (x32/x64) des Trace-Analysators.
 */
public enum TraceAnalyzerVersion
{
    X32("x32"),
    X64("x64");

    // Fixe Argumente
    private final String name;

    private TraceAnalyzerVersion(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        // Namen zurückliefern
        return this.name;
    }

    public String getName()
    {
        // Namen zurückliefern
        return this.name;
    }

    /**
     * The PbOptional overload below lets a caller pass a possibly absent parameter directly.
     */
    public static PbOptional<TraceAnalyzerVersion> fromString(String value)
    {
        // String-Argument konvertieren
        return Enums.fromString(value, values());
    }

    public static PbOptional<TraceAnalyzerVersion> fromString(PbOptional<String> value)
    {
        // String-Argument konvertieren
        return Enums.fromString(value, values());
    }
}
