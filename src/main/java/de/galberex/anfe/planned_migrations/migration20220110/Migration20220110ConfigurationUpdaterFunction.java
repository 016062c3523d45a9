/*
 * Sorts inbound filters for the 20220110 migration by writing a requirement value into each
 * filter's "anynodefe" metadata store. At module startup an updater wrapping this function is
 * registered, and at shutdown one built from a new instance is deregistered. During update, each
 * filter is checked in turn. A filter with no readable requirement gets NEED_ADJUSTMENT if any of
 * its entries is in DEPRECATED_ENTRIES, otherwise DONE, and is replaced in an object table
 * builder. That builder is created on the first change and written back to the configuration only
 * if it exists.
 */
package de.galberex.anfe.planned_migrations.migration20220110;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.in.filter.InFilter;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryFlag;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo_system.CsConfigurationUpdater;
import de.galberex.xzwo_system.CsConfigurationUpdaters;

public final class Migration20220110ConfigurationUpdaterFunction implements CsConfigurationUpdater.ConfigurationUpdaterFunction {

    /**
     * Registers an updater that wraps a fresh instance, so update runs whenever the registered
     * updaters are applied.
     */
    public static final PbRuntimeModule.StartupFunction MODULE_STARTUP = new PbRuntimeModule.StartupFunction() {
        @Override
        protected void startup() {
            CsConfigurationUpdaters.register(CsConfigurationUpdater.newInstance(new Migration20220110ConfigurationUpdaterFunction()));
        }
    };

    /**
     * Deregisters using an updater built around a new instance, not the one registered at startup.
     */
    public static final PbRuntimeModule.ShutdownFunction MODULE_SHUTDOWN = new PbRuntimeModule.ShutdownFunction() {
        @Override
        protected void shutdown() {
            CsConfigurationUpdaters.deregister(CsConfigurationUpdater.newInstance(new Migration20220110ConfigurationUpdaterFunction()));
        }
    };

    // Filter entries whose presence marks a filter as needing adjustment.
    static final InFilterEntryList DEPRECATED_ENTRIES;
    static {
        // The initial capacity of 15 matches the fifteen entries added below, each with the same
        // ADDRESS and DNS_QUERY_ADDRESSES flags.
        InFilterEntryList.Builder entriesBuilder = InFilterEntryList.Builder.newInstance(15);

        entriesBuilder.add(InFilterEntry.Builder.newInstance("sip-all.pstnhub.microsoft.com").setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());
        entriesBuilder.add(InFilterEntry.Builder.newInstance("52.114.7.24").setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());
        entriesBuilder.add(InFilterEntry.Builder.newInstance("52.114.14.70").setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());
        entriesBuilder.add(InFilterEntry.Builder.newInstance("52.114.16.74").setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());
        entriesBuilder.add(InFilterEntry.Builder.newInstance("52.114.20.29").setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());
        entriesBuilder.add(InFilterEntry.Builder.newInstance("52.114.32.169").setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());
        entriesBuilder.add(InFilterEntry.Builder.newInstance("52.114.36.156").setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());
        entriesBuilder.add(InFilterEntry.Builder.newInstance("52.114.75.24").setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());
        entriesBuilder.add(InFilterEntry.Builder.newInstance("52.114.76.76").setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());
        entriesBuilder.add(InFilterEntry.Builder.newInstance("52.114.132.46").setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());
        entriesBuilder.add(InFilterEntry.Builder.newInstance("52.114.148.0").setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());
        entriesBuilder.add(InFilterEntry.Builder.newInstance("52.127.64.33").setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());
        entriesBuilder.add(InFilterEntry.Builder.newInstance("52.127.68.34").setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());
        entriesBuilder.add(InFilterEntry.Builder.newInstance("52.127.88.59").setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());
        entriesBuilder.add(InFilterEntry.Builder.newInstance("52.127.92.64").setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).build());

        // Built once in the static initializer and shared read-only by every update call.
        DEPRECATED_ENTRIES = entriesBuilder.build();
    }

    /**
     * Private, so instances are only created by the startup and shutdown functions above.
     */
    private Migration20220110ConfigurationUpdaterFunction() {
        super();
    }

    /**
     * Changes only filters that lack a requirement and leaves those that already hold one
     * unchanged.
     */
    @Override
    public void update(TraceStream trs, CsConfiguration.Builder configuration) {
        PbArguments.checkNotNull(trs, "trs");
        PbArguments.checkNotNull(configuration, "configuration");
        String trsMethod = "update";

        // Stays null until a filter actually changes, so a configuration that needs nothing keeps
        // its existing object table and setObjects is never called.
        CsObjectTable.Builder objectsBuilder = null;

        for (InFilter inFilter : configuration.getObjects().inFilters()) {
            PbStore metaData = inFilter.getMetaData();
            // A filter without an "anynodefe" store is treated as if the store were empty, so the
            // requirement lookup is absent and the filter is classified.
            PbStore anynodefeMetaData = metaData.getStore("anynodefe").orElse(PbStore.getEmptyInstance());

            PbOptional<Migration20220110Requirement> requirement = Migration20220110Requirement.fromString(anynodefeMetaData.getValue("migration20220110Requirement"));
            // Only filters whose value is missing or does not map to a constant are classified, so
            // filters set by an earlier run are skipped.
            if (!requirement.isPresent()) {
                // The description is used only in the trace line, with the comment in parentheses
                // when one exists, for example "name (comment)".
                String objectDescription;
                if (inFilter.getComment().isPresent()) {
                    objectDescription = inFilter.getName().toString() + " (" + inFilter.getComment().get() + ")";
                } else {
                    objectDescription = inFilter.getName().toString();
                }

                // Starts as DONE, and the first entry found in DEPRECATED_ENTRIES switches it to
                // NEED_ADJUSTMENT and stops the scan. A filter with no entries stays DONE.
                Migration20220110Requirement newRequirement = Migration20220110Requirement.DONE;
                for (InFilterEntry inFilterEntry : inFilter.getConfig().getEntries()) {
                    if (DEPRECATED_ENTRIES.contains(inFilterEntry)) {
                        newRequirement = Migration20220110Requirement.NEED_ADJUSTMENT;
                        break;
                    }
                }

                trs.append(getClass(), trsMethod, "Object " + objectDescription + " did not contain information for migration20220110. Set to " + newRequirement);

                // The immutable stores are rebuilt from the inside out: the "anynodefe" store with
                // the new value, then the metadata holding that store, then the filter holding
                // that metadata.
                anynodefeMetaData = anynodefeMetaData.newBuilder().setValue("migration20220110Requirement", newRequirement).build();
                InFilter newInfilter = inFilter.newBuilder().setMetaData(metaData.newBuilder().setStore("anynodefe", anynodefeMetaData).build()).build();

                // The builder is made from the current objects the first time only, so
                // replacements from later filters build on the earlier ones.
                if (objectsBuilder == null) {
                    objectsBuilder = configuration.getObjects().newBuilder();
                }

                objectsBuilder.inFilters().replace(newInfilter);
            }
        }

        // Writes the objects back once, after every filter has been handled.
        if (objectsBuilder != null) {
            configuration.setObjects(objectsBuilder.build());
        }
    }
}
