/*
 * Carries out the create-options command. It reads an optional configuration-file argument and
 * loads the configuration store from that file, or through storeLoad without a path. It runs the
 * store through the table update and takes this module's config section. A non-empty section is
 * restored as WebBackendOptions, otherwise an absent value is used. The result goes to
 * Anfe.updateShortcutOptions, where a false return becomes a PbException and success prints a
 * message.
 */
package de.galberex.anfe_main.shortcut;

import de.galberex.anfe.Anfe;
import de.galberex.anfe.web_backend.WebBackendOptions;
import de.galberex.anfe_main.AnfeMain;
import de.galberex.cs.config.jna.CsConfigJna;
import de.galberex.cs.update.jna.CsUpdateJna;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.base.Signal;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbToolSwitch;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.base.refcount.References;

public class AnfeMainShortcutCreateOptionsTool {
    public static class Function implements PbToolSwitch.ToolFunction {
        @Override
        public void run(PbStringList argv, PbOptional<Signal> abortSignal) throws PbException {
            String configurationFile = null;

            AnfeMainShortcutCreateOptionsToolOptSeq optSeq = AnfeMainShortcutCreateOptionsToolOptSeq.newInstance(argv);

            while (optSeq.hasNext()) {
                AnfeMainShortcutCreateOptionsToolOpt opt = optSeq.next();
                switch (opt) {
                case CONFIGURATION_FILE:
                    // The definition marks this option as taking an argument, and getArg is
                    // asserted present before its value is read.
                    PbAsserts.assertPresent(optSeq.getArg(), "optSeq.getArg()");
                    configurationFile = optSeq.getArg().get();
                    break;
                default:
                    // Any enum constant without a case here fails at once, so a new option must be
                    // added to this switch.
                    throw new UnimplementedEnumError(opt);
                }
            }

            PbOptional<PbJnaStore> configStoreJna;
            if (configurationFile != null) {
                PbJnaString configurationFileJna = PbJnaString.createFrom(configurationFile);
                try {
                    configStoreJna = CsConfigJna.storeLoadFromFile(PbJnaReturnType.USE, configurationFileJna);
                } finally {
                    References.cleanup(configurationFileJna);
                }
            } else {
                configStoreJna = CsConfigJna.storeLoad(PbJnaReturnType.USE);
            }

            // Assigned exactly once on each branch; the JNA store handle is released in the outer
            // finally even if the update throws.
            final PbStore configStore;
            try {
                if (configStoreJna.isPresent()) {
                    // The loaded store is passed through the table update, its current result is
                    // taken, and the update handle is released afterwards.
                    CsUpdateJna updateJna = CsUpdateJna.create(configStoreJna.get());
                    try {
                        updateJna.tableUpdate();
                        configStore = updateJna.current();
                    } finally {
                        References.cleanup(updateJna);
                    }
                }
                else {
                    configStore = PbStore.getEmptyInstance();
                }
            } finally {
                References.cleanup(configStoreJna);
            }

            // Each missing level falls back to an empty store, so a missing modules, module or
            // config entry all end in an empty config store.
            PbStore modulesStore = configStore.getStore("modules").orElse(PbStore.getEmptyInstance());
            PbStore moduleStore = modulesStore.getStore(AnfeMain.module().name()).orElse(PbStore.getEmptyInstance());
            PbStore moduleConfigStore = moduleStore.getStore("config").orElse(PbStore.getEmptyInstance());

            PbOptional<WebBackendOptions> config = PbOptional.empty();

            // Example: entries under modules, then this module's name, then config give present
            // options; an empty or missing config leaves PbOptional.empty().
            if (!moduleConfigStore.isEmpty()) {
                config = PbOptional.of(
                        WebBackendOptions.restore(
                                moduleConfigStore,
                                PbRestoreOptions.SERIALIZATION_INSTANCE));
            }

            boolean success = Anfe.updateShortcutOptions(config);
            if (!success) {
                throw PbException.newInstance("Updating shortcut options failed.");
            } else {
                System.out.println("Updating shortcut options successful.");
            }
        }
    }
}
