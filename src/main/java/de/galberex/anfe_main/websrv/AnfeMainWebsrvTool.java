/*
 * Dispatches the websrv command to its subtools. "fallback-port" is the only one registered, so
 * PbToolSwitch chooses the tool from argv and forwards argv and abortSignal to it.
 */
package de.galberex.anfe_main.websrv;

import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbToolSwitch;

public class AnfeMainWebsrvTool
{
    public static class Function implements PbToolSwitch.ToolFunction
    {
        @Override
        public void run(PbStringList argv, PbOptional<Signal> abortSignal)
                throws PbException
        {
            // A fresh switch is built on each run, so registration is repeated for every call.
            final PbToolSwitch ts = PbToolSwitch.newInstance();

            ts.putTool("fallback-port", new AnfeMainWebsrvFallbackPortTool.Function());

            ts.runTool(argv, abortSignal);
        }
    }
}
