/*
 * Binds the library's option sequence to this tool's definition singleton and enum. run walks it
 * with hasNext, next and getArg.
 */
package de.galberex.anfe_main.websrv;

import de.galberex.pb.PbOptSeq;
import de.galberex.pb.PbStringList;

public final class AnfeMainWebsrvFallbackPortToolOptSeq extends
        PbOptSeq<AnfeMainWebsrvFallbackPortToolOpt, AnfeMainWebsrvFallbackPortToolOptDef>
{
    public static AnfeMainWebsrvFallbackPortToolOptSeq newInstance(PbStringList argv)
    {
        return new AnfeMainWebsrvFallbackPortToolOptSeq(argv);
    }

    private AnfeMainWebsrvFallbackPortToolOptSeq(PbStringList argv)
    {
        super(AnfeMainWebsrvFallbackPortToolOptDef.getInstance(),
                argv,
                AnfeMainWebsrvFallbackPortToolOpt.class);
    }
}
