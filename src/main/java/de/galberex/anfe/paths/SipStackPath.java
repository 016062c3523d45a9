/*
 * Defines the path to a SipStack inside a config-status object record and four nested path types
 * for its children: the up, load-medium and load-high conditions, and the transport options store.
 * Each child path keeps its parent SipStack path and resolves from the top down. It first resolves
 * the SipStack from the given configuration, then reads from the stack's config. The condition
 * paths read a condition name and look it up in the object table's conditions. The transport
 * options path wraps the options object held in the config. Relocation rebuilds the parent path
 * for the new base object and wraps a fresh child path around it.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path to a {@link SipStack} element inside a {@link ConfigStatusObjectRecord}.
 *
 * @param <RE>  Type of the root element.
 * @param <BOE> Type of the base object element.
 * @param <PE>  Type of the parent element.
 */
public interface SipStackPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends ObjectChildPath<RE, BOE, PE, SipStack> {

    /**
     * Narrows the return type so that a relocated path is still a SipStackPath and can still hand
     * out the condition and transport sub-paths.
     */
    @Override
    SipStackPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

    /**
     * Returns the path to the up condition of this SIP stack
     *
     * @return a path to a {@link Condition}.
     */
    SubConditionPath<RE, BOE, SipStack> upConditionPath();

    /**
     * Returns the path to the transport options of this SIP stack
     *
     * @return a path to a {@link SipTransportLayerOptions}.
     */
    SipTransportOptionsPath<RE, BOE, SipStack> transportOptionsPath();

    /**
     * Returns the path to the load medium condition of this SIP stack
     *
     * @return a path to a {@link Condition}.
     */
    SubConditionPath<RE, BOE, SipStack> loadMediumConditionPath();

    /**
     * Returns the path to the load high condition of this SIP stack
     *
     * @return a path to a {@link Condition}.
     */
    SubConditionPath<RE, BOE, SipStack> loadHighConditionPath();

    /**
     * The SipStack only holds the up condition's name, so resolving the Condition takes two steps:
     * read the name from the stack, then look it up in the shared conditions table.
     */
    public final static class UpConditionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubConditionPathImpl<RE, BOE, SipStack> {

        /**
         * Computed once when the class loads, from the address of the up-condition option value;
         * every instance reports this same string as its qualification.
         */
        public final static String QUALIFIER = SipOptions.Values.UP_CONDITION_NAME.getAddress().toString();

        /**
         * Takes any SipStackPath, whatever its own parent element type is, so the same child type
         * works under each kind of SipStack path.
         */
        UpConditionPathImpl(SipStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SipStackPath<RE, BOE, ?> getParentPath() {
            // The constructor only accepts a SipStackPath, and this narrowed type lets getName
            // call getElement and get a SipStack back.
            return (SipStackPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<Condition> getElement(ConfigStatusConfiguration configuration) {
            // The name from getName may be empty and is passed as-is to the conditions lookup, so
            // the object table is fetched even when the SipStack itself is absent.
            return getObjectTable(configuration).conditions().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            // If the SipStack cannot be resolved in this configuration, the result is empty and
            // nothing fails; otherwise it is the stack's up-condition name, which may itself be
            // empty.
            final PbOptional<SipStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getUpConditionName();
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public UpConditionPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
            // The parent is the only state this path carries, so relocating the parent and
            // wrapping it again gives the same child under the new base object.
            final SipStackPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new UpConditionPathImpl<>(newParentPath);
        }
    }


    /**
     * The transport options are a store held in the SipStack config, not a named entry in the
     * object table. For that reason this path has no name lookup and no table access.
     */
    public final static class TransportOptionsPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SipTransportOptionsPathImpl<RE, BOE, SipStack> {

        public final static String QUALIFIER = SipOptions.Stores.TRANSPORT_OPTIONS.getAddress().toString();

        TransportOptionsPathImpl(SipStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SipStackPath<RE, BOE, ?> getParentPath() {
            return (SipStackPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<SipTransportLayerOptions> getElement(ConfigStatusConfiguration configuration) {
            final PbOptional<SipStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // Whether the result is present depends only on whether the SipStack resolves; the
                // options object from the config is wrapped directly.
                return PbOptional.of(parentObject.get().getConfig().getTransportOptions());
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public TransportOptionsPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
            final SipStackPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            // Rebuilt around the relocated parent, so the transport sub-paths reached from it also
            // resolve against the new base object.
            return new TransportOptionsPathImpl<>(newParentPath);
        }
    }


    /**
     * Works like the up-condition path, but follows the stack's load-medium condition name.
     */
    public final static class LoadMediumConditionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubConditionPathImpl<RE, BOE, SipStack> {

        public final static String QUALIFIER = SipOptions.Values.LOAD_MEDIUM_CONDITION_NAME.getAddress().toString();

        LoadMediumConditionPathImpl(SipStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SipStackPath<RE, BOE, ?> getParentPath() {
            return (SipStackPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<Condition> getElement(ConfigStatusConfiguration configuration) {
            return getObjectTable(configuration).conditions().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            final PbOptional<SipStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // Reads the load-medium name from the resolved stack's config; an absent stack
                // gives an empty name, and so an empty lookup key.
                return parentObject.get().getConfig().getLoadMediumConditionName();
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public LoadMediumConditionPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
            final SipStackPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new LoadMediumConditionPathImpl<>(newParentPath);
        }
    }


    /**
     * Works like the up-condition path, but follows the stack's load-high condition name.
     */
    public final static class LoadHighConditionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubConditionPathImpl<RE, BOE, SipStack> {

        public final static String QUALIFIER = SipOptions.Values.LOAD_HIGH_CONDITION_NAME.getAddress().toString();

        LoadHighConditionPathImpl(SipStackPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SipStackPath<RE, BOE, ?> getParentPath() {
            return (SipStackPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<Condition> getElement(ConfigStatusConfiguration configuration) {
            return getObjectTable(configuration).conditions().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            final PbOptional<SipStack> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // Only this line differs from the other two condition paths: it picks the
                // load-high name from the stack's config.
                return parentObject.get().getConfig().getLoadHighConditionName();
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public LoadHighConditionPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
            final SipStackPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new LoadHighConditionPathImpl<>(newParentPath);
        }
    }

}
