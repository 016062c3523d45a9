/*
 * Sets the web server fallback port in the stored configuration from the command line, and returns
 * without saving when the stored port already matches. run reads the arguments through
 * AnfeMainWebsrvFallbackPortToolOptSeq: an optional configuration file and one positional port. It
 * loads the configuration from that file, or from the default location if none is given, and
 * applies a table update. It then reaches the module's config store through modules and the module
 * name, restores WebBackendOptions from it and replaces the port. Finally it rebuilds each
 * enclosing store from the inside out and saves the result to the same place it loaded from.
 */
package de.galberex.anfe_main.websrv;

import de.galberex.anfe.web_application_server.WebApplicationServerOptions;
import de.galberex.anfe.web_backend.WebBackendOptions;
import de.galberex.anfe_main.AnfeMain;
import de.galberex.cs.config.jna.CsConfigJna;
import de.galberex.cs.update.jna.CsUpdateJna;
import de.galberex.in.tcp.InTcpPortInvalidException;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.base.Signal;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbToolSwitch;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.base.refcount.References;

public class AnfeMainWebsrvFallbackPortTool
{
    /**
     * Tool entry point. argv holds only this tool's own arguments. abortSignal is accepted but
     * never read here.
     */
    public static class Function implements PbToolSwitch.ToolFunction
    {
        @Override
        public void run(PbStringList argv, PbOptional<Signal> abortSignal)
                throws PbException
        {
            // A null value means "not given". A null configurationFile selects the default
            // configuration storage for both the load and the save.
            String configurationFile = null;
            TcpPort fallbackPort = null;

            // The sequence follows AnfeMainWebsrvFallbackPortToolOptDef. It reports
            // --configuration-file as CONFIGURATION_FILE and each positional word as ARGUMENT,
            // both carrying their text in getArg.
            AnfeMainWebsrvFallbackPortToolOptSeq optSeq = AnfeMainWebsrvFallbackPortToolOptSeq.newInstance(argv);
            while (optSeq.hasNext())
            {
                AnfeMainWebsrvFallbackPortToolOpt opt = optSeq.next();

                switch (opt)
                {
                    case CONFIGURATION_FILE:
                    {
                        PbAsserts.assertPresent(optSeq.getArg(), "optSeq.getArg()");
                        configurationFile = optSeq.getArg().get();
                        break;
                    }
                    case ARGUMENT:
                    {
                        PbAsserts.assertPresent(optSeq.getArg(), "optSeq.getArg()");
                        try
                        {
                            // Each ARGUMENT overwrites fallbackPort, so if several positional
                            // words are parsed, the last one wins.
                            fallbackPort = TcpPort.fromStringOrFail(optSeq.getArg().get());
                        }
                        catch (InTcpPortInvalidException e)
                        {
                            // The parse failure is wrapped as a PbException with the original
                            // exception as its cause, so the caller sees one tool error type.
                            throw PbException.newInstance("Fallback port is invalid.", e);
                        }
                        break;
                    }
                    default:
                    {
                        // This catches any constant that is added to the enum without a matching
                        // case here.
                        throw new UnimplementedEnumError(opt);
                    }
                }
            }

            // The port is the only required input. It is checked after the loop because the
            // positional word may appear anywhere among the options.
            if (fallbackPort == null)
            {
                throw PbException.newInstance("Fallback port is required.");
            }

            /* Load configuration
             */
            final PbOptional<PbJnaStore> configStoreJna;

            if (configurationFile != null)
            {
                // The native string exists only for the load call, and the finally block cleans it
                // up even if loading throws.
                PbJnaString cfJna = PbJnaString.createFrom(configurationFile);
                try
                {
                    configStoreJna =
                            CsConfigJna.storeLoadFromFile(PbJnaReturnType.USE, cfJna);
                }
                finally
                {
                    References.cleanup(cfJna);
                }
            }
            else
            {
                configStoreJna = CsConfigJna.storeLoad(PbJnaReturnType.USE);
            }

            PbStore configStore;
            try
            {
                if (configStoreJna.isPresent())
                {
                    // current() is read after tableUpdate(), so the store used from here on is the
                    // updated one. The update handle is cleaned up before the loaded store is.
                    final CsUpdateJna update = CsUpdateJna.create(configStoreJna.get());
                    try
                    {
                        update.tableUpdate();
                        configStore = update.current();
                    }
                    finally
                    {
                        References.cleanup(update);
                    }
                }
                else
                {
                    // If nothing could be loaded, an empty store is used instead. The saved result
                    // then holds only the settings written by this tool.
                    configStore = PbStore.getEmptyInstance();
                }
            }
            finally
            {
                References.cleanup(configStoreJna);
            }

            /* Insert fallback port
             */
            PbStore modulesStore = configStore.getStore("modules").orElse(PbStore.getEmptyInstance());
            // Each missing level becomes an empty store. This lets a first-time configuration
            // restore default options and still build the full path back up below.
            PbStore moduleStore =
                    modulesStore.getStore(AnfeMain.module().name()).orElse(PbStore.getEmptyInstance());
            PbStore moduleConfigStore =
                    moduleStore.getStore("config").orElse(PbStore.getEmptyInstance());

            WebBackendOptions webBackendOptions =
                    WebBackendOptions.restore(
                            moduleConfigStore,
                            PbRestoreOptions.SERIALIZATION_INSTANCE);

            WebApplicationServerOptions webServer = webBackendOptions.getWebServer();
            // An absent port is mapped to null, so a configuration without a port never counts as
            // unchanged. For example, if 8080 is stored and the argument is "8080", run returns
            // without saving or printing anything.
            TcpPort fallbackPortOld = webServer.getFallbackPort().orElse(null);

            if (fallbackPortOld != null && fallbackPortOld.equals(fallbackPort))
            {
                /* Fallback port unchanged.
                 */
                return;
            }

            {
                // The options are replaced through builders rather than changed in place: first
                // the web server options, then the backend options that contain them.
                final WebApplicationServerOptions.Builder propBuilder = webServer.newBuilder();
                propBuilder.setFallbackPort(fallbackPort);
                webServer = propBuilder.build();
            }
            {
                final WebBackendOptions.Builder propBuilder = webBackendOptions.newBuilder();
                propBuilder.setWebServer(webServer);
                webBackendOptions = propBuilder.build();
            }

            moduleConfigStore = webBackendOptions.store(PbStoreOptions.SERIALIZATION_INSTANCE);

            {
                // The write-back runs from the inside out: config into the module, the module into
                // modules, then modules into the root. Skipping any level would leave the old
                // value in the tree that gets saved.
                final PbStore.Builder propBuilder = moduleStore.newBuilder();
                propBuilder.setStore("config", moduleConfigStore);
                moduleStore = propBuilder.build();
            }
            {
                final PbStore.Builder propBuilder = modulesStore.newBuilder();
                propBuilder.setStore(AnfeMain.module().name(), moduleStore);
                modulesStore = propBuilder.build();
            }
            {
                final PbStore.Builder propBuilder = configStore.newBuilder();
                propBuilder.setStore("modules", modulesStore);
                configStore = propBuilder.build();
            }

            /* Save configuration
             */
            final boolean success;
            // The save goes to the same destination the load came from, chosen by whether a
            // configuration file was given.
            if (configurationFile != null)
            {
                success = CsConfigJna.storeSaveToFile(configStore, configurationFile);
            }
            else
            {
                success = CsConfigJna.storeSave(configStore);
            }

            if (!success)
            {
                throw PbException.newInstance("Saving configuration failed.");
            }

            // This is printed only after the save has reported success.
            System.out.println("Setting fallback port successful. New Port: " + fallbackPort);
        }
    }
}
