/*
 * Walks the options in an argument list against the single shared create-options definition, and
 * the tool reads each option and its argument from it in turn.
 */
package de.galberex.anfe_main.shortcut;

import de.galberex.pb.PbOptSeq;
import de.galberex.pb.PbStringList;

public final class AnfeMainShortcutCreateOptionsToolOptSeq extends PbOptSeq<AnfeMainShortcutCreateOptionsToolOpt, AnfeMainShortcutCreateOptionsToolOptDef> {
    public static AnfeMainShortcutCreateOptionsToolOptSeq newInstance(PbStringList argv) {
        return new AnfeMainShortcutCreateOptionsToolOptSeq(argv);
    }

    private AnfeMainShortcutCreateOptionsToolOptSeq(PbStringList argv) {
        // The enum class is passed along with the definition and argv to the base sequence.
        super(AnfeMainShortcutCreateOptionsToolOptDef.getInstance(), argv, AnfeMainShortcutCreateOptionsToolOpt.class);
    }
}
