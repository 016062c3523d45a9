package de.galberex.anfe_main;

import de.galberex.anfe.Anfe;
import de.galberex.anfe_main.shortcut.AnfeMainShortcutTool;
import de.galberex.anfe_main.websrv.AnfeMainWebsrvTool;
import de.galberex.base.Signal;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbToolSwitch;
import de.galberex.pb.jna.PbJnaModule;

/**
 * Command-line tools of the anynodefe program: "websrv" and "shortcut". The tools work on the
 * configuration of the anfe module, whose config store holds the web backend options.
 */
public final class AnfeMain {

    /**
     * Returns the module whose configuration the tools read and write.
     *
     * @return the module
     */
    public static PbJnaModule module() {
        return Anfe.module();
    }

    /**
     * Runs the tool named by the first argument with the remaining arguments.
     */
    public static void runTool(PbStringList argv, PbOptional<Signal> abortSignal) throws PbException {
        // A new switch is built on each call, so only the two names registered below can be run; a
        // new tool is reachable from the command line only once it is added here.
        final PbToolSwitch ts = PbToolSwitch.newInstance();
        ts.putTool("websrv", new AnfeMainWebsrvTool.Function());
        ts.putTool("shortcut", new AnfeMainShortcutTool.Function());
        // The first element of argv selects the tool, and the abort signal is passed through to it
        // unchanged.
        ts.runTool(argv, abortSignal);
    }

    /** Instantiation not possible. */
    private AnfeMain() {
    }
}
