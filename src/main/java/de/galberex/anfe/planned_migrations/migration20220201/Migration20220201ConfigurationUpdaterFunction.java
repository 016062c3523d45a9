/*
 * Runs as a configuration updater and tags node-wizard SIP plain routes of one preset with a
 * migration20220201Requirement value in their anynodefe metadata. A route is tagged only if it
 * carries no parsed value yet. It is tagged DONE when its flags include OPTIONS_FLOW_ADDRESS and
 * NEED_ADJUSTMENT otherwise. Registration with the updater list happens at module startup and is
 * removed at shutdown.
 */
package de.galberex.anfe.planned_migrations.migration20220201;

import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.node_wizard.algorithms.DeutscheTelekomCompanyFlexSipTrunkUtils;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.siprt.plain.SiprtPlainFlag;
import de.galberex.xzwo.siprt.plain.SiprtPlainOptions;
import de.galberex.xzwo.siprt.plain.SiprtPlainRoute;
import de.galberex.xzwo_system.CsConfigurationUpdater;
import de.galberex.xzwo_system.CsConfigurationUpdaters;

public final class Migration20220201ConfigurationUpdaterFunction
        implements
            CsConfigurationUpdater.ConfigurationUpdaterFunction
{
    // === public ===================================================================================

    public static final PbRuntimeModule.StartupFunction MODULE_STARTUP =
            new PbRuntimeModule.StartupFunction()
            {
                @Override
                protected void startup()
                {
                    CsConfigurationUpdaters.register(
                            CsConfigurationUpdater.newInstance(
                                    new Migration20220201ConfigurationUpdaterFunction()));
                }
            };

    /**
     * Mirror of MODULE_STARTUP, run at module shutdown.
     */
    public static final PbRuntimeModule.ShutdownFunction MODULE_SHUTDOWN =
            new PbRuntimeModule.ShutdownFunction()
            {
                @Override
                protected void shutdown()
                {
                    CsConfigurationUpdaters.deregister(
                            CsConfigurationUpdater.newInstance(
                                    new Migration20220201ConfigurationUpdaterFunction()));
                }
            };

    // === private didnt-want constructor ===========================================================

    private Migration20220201ConfigurationUpdaterFunction()
    {
        // no code.
    }

    // === public for ConfigurationUpdaterFunction ==================================================

    @Override
    public void update(
            final TraceStream trs,
            final CsConfiguration.Builder configuration)
    {
        PbArguments.checkNotNull(trs, "trs");
        PbArguments.checkNotNull(configuration, "configuration");
        final String trsMethod = "update";

        // Built lazily on the first changed route, so a configuration with nothing to tag is never
        // rewritten.
        CsObjectTable.Builder objects = null;
        for (SiprtPlainRoute object : configuration.getObjects().siprtPlainRoutes())
        {
            PbStore meta = object.getMetaData();
            // A route without an anynodefe store gets the empty store, which then has no
            // nodeWizard entry and is skipped.
            PbStore anynodefeMeta = meta.getStore("anynodefe").orElse(PbStore.getEmptyInstance());

            PbOptional<PbStore> nodeWizardMeta = anynodefeMeta.getStore("nodeWizard");
            if (!nodeWizardMeta.isPresent())
            {
                continue;
            }

            PbOptional<TelephonyStackPresetName> preset =
                    TelephonyStackPresetName.fromString(nodeWizardMeta.get().getValue("preset"));
            // Skips routes whose preset fails to parse or differs from the NAME constant of the
            // node wizard SIP trunk utility.
            if (!preset.isPresent()
                    || !preset.get().equals(DeutscheTelekomCompanyFlexSipTrunkUtils.NAME))
            {
                continue;
            }

            PbOptional<Migration20220201Requirement> requirement = Migration20220201Requirement
                    .fromString(anynodefeMeta.getValue("migration20220201Requirement"));
            // Any route that already has a parsed requirement is left alone, so running the
            // updater again changes nothing.
            if (requirement.isPresent())
            {
                continue;
            }

            String objectDescription;
            if (object.getComment().isPresent())
            {
                // Builds the trace label, for example a route named trunk1 with comment main
                // becomes "trunk1 (main)".
                objectDescription = object.getName().toString()
                        + " (" + object.getComment().get() + ")";
            }
            else
            {
                objectDescription = object.getName().toString();
            }

            Migration20220201Requirement newRequirement = Migration20220201Requirement.DONE;
            // Routes with no flags of their own are checked against SiprtPlainOptions' default
            // flags, so the default alone can make them DONE.
            if (!object.getConfig()
                    .getFlags()
                    .orDefault(SiprtPlainOptions.getFlagsDefault())
                    .getKnownFlags()
                    .contains(SiprtPlainFlag.OPTIONS_FLOW_ADDRESS))
            {
                newRequirement = Migration20220201Requirement.NEED_ADJUSTMENT;
            }

            trs.append(
                    getClass(),
                    trsMethod,
                    "Object "
                            + objectDescription
                            + " did not contain information for migration20220201. Set to "
                            + newRequirement);

            // Add to AnyNode Front End meta data to object.
            anynodefeMeta = anynodefeMeta.newBuilder()
                    .setValue("migration20220201Requirement", newRequirement)
                    .build();

            // Writes the updated anynodefe store back under the same key and rebuilds the route
            // with that metadata.
            object = object.newBuilder()
                    .setMetaData(meta.newBuilder().setStore("anynodefe", anynodefeMeta).build())
                    .build();

            if (objects == null)
            {
                objects = configuration.getObjects().newBuilder();
            }
            // The loop keeps reading the original object table; changes go only into this separate
            // builder.
            objects.siprtPlainRoutes().replace(object);
        }

        if (objects != null)
        {
            // The configuration is replaced once, after all routes have been examined.
            configuration.setObjects(objects.build());
        }
    }
}
