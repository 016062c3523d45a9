/*
 * Sends the shortcut command on to a subcommand chosen by name; create-options is the only one
 * registered here.
 */
package de.galberex.anfe_main.shortcut;

import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbToolSwitch;

public class AnfeMainShortcutTool {

    public static class Function implements PbToolSwitch.ToolFunction {
        @Override
        public void run(PbStringList argv, PbOptional<Signal> abortSignal) throws PbException {
            PbToolSwitch ts = PbToolSwitch.newInstance();
            // A fresh switch is built on each call, and argv and the abort signal go unchanged to
            // runTool, which selects among the registered tools.
            ts.putTool("create-options", new AnfeMainShortcutCreateOptionsTool.Function());
            ts.runTool(argv, abortSignal);
        }
    }
}
