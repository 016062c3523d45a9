/*
 * Holds eight immutable DetailLevel values for a node, one general level plus seven topic levels,
 * and converts them to and from a PbStore. Instances come only from the nested Builder, which can
 * start every level at LOW, copy an existing instance, or restore levels from a store. build()
 * passes the builder's values to the private constructor. store() writes each level under its
 * address from the Values enum, and Builder.restore reads the same addresses back. Setting general
 * on the builder resets all other levels, so general has to be applied before any specific level.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class NodeDetailLevels {

    /**
     * Built from a fresh Builder, so all eight levels are LOW; isDefault compares against this
     * instance.
     */
    private static final NodeDetailLevels DEFAULT_INSTANCE = new NodeDetailLevels(Builder.newInstance());

    public static NodeDetailLevels getDefaultInstance() {

        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore(store).build(). A level for which fromString yields no value
     * keeps the builder's default.
     */
    public static NodeDetailLevels restore(PbStore store) {

        return Builder.restore(store).build();
    }

    /**
     * None of the eight fields is ever null, because the Builder starts them at LOW and every
     * setter rejects null. hashCode and equals depend on this, since they call methods on each
     * field without checking.
     */
    private final DetailLevel general;
    private final DetailLevel object;
    private final DetailLevel limits;
    private final DetailLevel policyBasedSessionProcessing;
    private final DetailLevel tonesAndAnnouncements;
    private final DetailLevel elin;
    private final DetailLevel dtmfViaSipInfo;
    private final DetailLevel replication;

    /**
     * Lazily cached hash code, where 0 means not yet computed. If the computed hash is itself 0,
     * it is recomputed on every call.
     */
    private int hash;

    private NodeDetailLevels(Builder builder) {

        // The levels are copied out of the builder here, so later setter calls on that builder do
        // not change this instance.
        PbArguments.checkNotNull(builder, "builder");

        this.general = builder.general;
        this.object = builder.object;
        this.limits = builder.limits;
        this.policyBasedSessionProcessing = builder.policyBasedSessionProcessing;
        this.tonesAndAnnouncements = builder.tonesAndAnnouncements;
        this.elin = builder.elin;
        this.dtmfViaSipInfo = builder.dtmfViaSipInfo;
        this.replication = builder.replication;
    }

    public DetailLevel getGeneral() {

        return this.general;
    }

    public DetailLevel getObject() {

        return this.object;
    }

    public DetailLevel getLimits() {

        return this.limits;
    }

    public DetailLevel getPolicyBasedSessionProcessing() {

        return this.policyBasedSessionProcessing;
    }

    public DetailLevel getTonesAndAnnouncements() {

        return this.tonesAndAnnouncements;
    }

    public DetailLevel getElin() {

        return this.elin;
    }

    public DetailLevel getDtmfViaSipInfo() {

        return this.dtmfViaSipInfo;
    }

    public DetailLevel getReplication() {

        return this.replication;
    }

    /**
     * True only when every level is LOW, because DEFAULT_INSTANCE holds LOW in all eight fields.
     */
    public boolean isDefault() {

        return this.equals(DEFAULT_INSTANCE);
    }

    /**
     * Writes each level under its Values address. Builder.restore reads the same eight addresses,
     * so a stored instance restores to an equal one whenever fromString accepts what is written
     * here.
     */
    public PbStore store() {

        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
        storeBuilder.setValue(Values.LIMITS.getAddress(), this.limits);
        storeBuilder.setValue(Values.POLICY_BASED_SESSION_PROCESSING.getAddress(),
                this.policyBasedSessionProcessing);
        storeBuilder.setValue(Values.TONES_AND_ANNOUNCEMENTS.getAddress(), this.tonesAndAnnouncements);
        storeBuilder.setValue(Values.ELIN.getAddress(), this.elin);
        storeBuilder.setValue(Values.DTMF_VIA_SIP_INFO.getAddress(), this.dtmfViaSipInfo);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);

        return storeBuilder.build();
    }

    /**
     * Returns a builder preloaded with this instance's levels, so a caller can change a few of
     * them and build a new instance.
     */
    public Builder newBuilder() {

        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {

        // The cache is read once into a local, so the zero check and the returned value see the
        // same number.
        int result = hash;

        if (0 == result) {

            final int prime = 31;

            result = 1;

            // Fields are combined in a fixed order with base 31. With field hashes h1..h8 the
            // result is 31^8 + 31^7*h1 + ... + 31*h7 + h8, with int arithmetic wrapping on
            // overflow.
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + limits.hashCode();
            result = prime * result + policyBasedSessionProcessing.hashCode();
            result = prime * result + tonesAndAnnouncements.hashCode();
            result = prime * result + elin.hashCode();
            result = prime * result + dtmfViaSipInfo.hashCode();
            result = prime * result + replication.hashCode();

            // Stored so that later hashCode calls and the shortcut in equals can reuse it.
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;
        if (!(obj instanceof NodeDetailLevels))
            return false;

        NodeDetailLevels other = (NodeDetailLevels) obj;

        // Shortcut: if both hashes are cached and differ, the levels cannot all match. If either
        // side is still 0 (uncomputed), this test is skipped and the field comparisons decide.
        if ((0 != hash) && (0 != other.hash) && (hash != other.hash))
            return false;

        // Levels are compared in the same order as in hashCode, and the first mismatch returns
        // false.
        if (!general.equals(other.general))
            return false;

        if (!object.equals(other.object))
            return false;

        if (!limits.equals(other.limits))
            return false;

        if (!policyBasedSessionProcessing.equals(other.policyBasedSessionProcessing))
            return false;

        if (!tonesAndAnnouncements.equals(other.tonesAndAnnouncements))
            return false;

        if (!elin.equals(other.elin))
            return false;

        if (!dtmfViaSipInfo.equals(other.dtmfViaSipInfo))
            return false;

        if (!replication.equals(other.replication))
            return false;

        return true;
    }

    @Override
    public String toString() {

        // The text form is whatever the PbStore prints, so it shows the same keys that store()
        // writes.
        return this.store().toString();
    }

    /**
     * Mutable collector of the eight levels. Setters return the builder for chaining, and build()
     * can be called repeatedly, each time giving a new immutable instance.
     */
    public static final class Builder {

        public static Builder newInstance() {

            return new Builder();
        }

        public static Builder copyOf(NodeDetailLevels source) {

            return new Builder(source);
        }

        /**
         * Starts from a LOW-filled builder and applies only the levels that fromString can produce
         * from the store.
         */
        public static Builder restore(PbStore store) {

            PbArguments.checkNotNull(store, "store");

            Builder builder = Builder.newInstance();

            // General is applied first because setGeneral overwrites the other seven levels; the
            // blocks below then override single levels. For example, a store holding general and
            // elin gives every level the general value except elin. A store holding only elin
            // gives elin its value and LOW everywhere else.
            PbOptional<DetailLevel> general = DetailLevel
                    .fromString(store.getValue(Values.GENERAL.getAddress()));

            if (general.isPresent())
                builder.setGeneral(general.get());

            PbOptional<DetailLevel> object = DetailLevel
                    .fromString(store.getValue(Values.OBJECT.getAddress()));

            if (object.isPresent())
                builder.setObject(object.get());

            PbOptional<DetailLevel> limits = DetailLevel
                    .fromString(store.getValue(Values.LIMITS.getAddress()));

            if (limits.isPresent())
                builder.setLimits(limits.get());

            PbOptional<DetailLevel> policyBasedSessionProcessing = DetailLevel
                    .fromString(store.getValue(Values.POLICY_BASED_SESSION_PROCESSING.getAddress()));

            if (policyBasedSessionProcessing.isPresent())
                builder.setPolicyBasedSessionProcessing(policyBasedSessionProcessing.get());

            PbOptional<DetailLevel> tonesAndAnnouncements = DetailLevel
                    .fromString(store.getValue(Values.TONES_AND_ANNOUNCEMENTS.getAddress()));

            if (tonesAndAnnouncements.isPresent())
                builder.setTonesAndAnnouncements(tonesAndAnnouncements.get());

            PbOptional<DetailLevel> elin = DetailLevel
                    .fromString(store.getValue(Values.ELIN.getAddress()));

            if (elin.isPresent())
                builder.setElin(elin.get());

            PbOptional<DetailLevel> dtmfViaSipInfo = DetailLevel
                    .fromString(store.getValue(Values.DTMF_VIA_SIP_INFO.getAddress()));

            if (dtmfViaSipInfo.isPresent())
                builder.setDtmfViaSipInfo(dtmfViaSipInfo.get());

            PbOptional<DetailLevel> replication = DetailLevel
                    .fromString(store.getValue(Values.REPLICATION.getAddress()));

            if (replication.isPresent())
                builder.setReplication(replication.get());

            return builder;
        }

        private DetailLevel general;
        private DetailLevel object;
        private DetailLevel limits;
        private DetailLevel policyBasedSessionProcessing;
        private DetailLevel tonesAndAnnouncements;
        private DetailLevel elin;
        private DetailLevel dtmfViaSipInfo;
        private DetailLevel replication;

        /**
         * Every level starts at LOW, which is what DEFAULT_INSTANCE and restore build on.
         */
        private Builder() {
            this.general = DetailLevel.LOW;
            this.object = DetailLevel.LOW;
            this.limits = DetailLevel.LOW;
            this.policyBasedSessionProcessing = DetailLevel.LOW;
            this.tonesAndAnnouncements = DetailLevel.LOW;
            this.elin = DetailLevel.LOW;
            this.dtmfViaSipInfo = DetailLevel.LOW;
            this.replication = DetailLevel.LOW;
        }

        /**
         * Takes the source's current levels; later setter calls change only this builder, never
         * the source.
         */
        private Builder(NodeDetailLevels source) {

            PbArguments.checkNotNull(source, "source");

            this.general = source.general;
            this.object = source.object;
            this.limits = source.limits;
            this.policyBasedSessionProcessing = source.policyBasedSessionProcessing;
            this.tonesAndAnnouncements = source.tonesAndAnnouncements;
            this.elin = source.elin;
            this.dtmfViaSipInfo = source.dtmfViaSipInfo;
            this.replication = source.replication;
        }

        public DetailLevel getGeneral() {

            return this.general;
        }

        /**
         * Sets general and also overwrites all seven other levels with the same value. Any
         * specific level set before this call is lost, so set specific levels afterwards.
         */
        public Builder setGeneral(DetailLevel general) {

            PbArguments.checkNotNull(general, "general");

            this.general = general;

            this.object = general;
            this.limits = general;
            this.policyBasedSessionProcessing = general;
            this.tonesAndAnnouncements = general;
            this.elin = general;
            this.dtmfViaSipInfo = general;
            this.replication = general;

            return this;
        }

        public DetailLevel getObject() {

            return this.object;
        }

        /**
         * Changes only object; general and the other levels stay as they are. The setters below
         * follow the same rule for their own level.
         */
        public Builder setObject(DetailLevel object) {

            PbArguments.checkNotNull(object, "object");

            this.object = object;

            return this;
        }

        public DetailLevel getLimits() {

            return this.limits;
        }

        public Builder setLimits(DetailLevel limits) {

            PbArguments.checkNotNull(limits, "limits");

            this.limits = limits;

            return this;
        }

        public DetailLevel getPolicyBasedSessionProcessing() {

            return this.policyBasedSessionProcessing;
        }

        public Builder setPolicyBasedSessionProcessing(DetailLevel policyBasedSessionProcessing) {

            PbArguments.checkNotNull(policyBasedSessionProcessing, "policyBasedSessionProcessing");

            this.policyBasedSessionProcessing = policyBasedSessionProcessing;

            return this;
        }

        public DetailLevel getTonesAndAnnouncements() {

            return this.tonesAndAnnouncements;
        }

        public Builder setTonesAndAnnouncements(DetailLevel tonesAndAnnouncements) {

            PbArguments.checkNotNull(tonesAndAnnouncements, "tonesAndAnnouncements");

            this.tonesAndAnnouncements = tonesAndAnnouncements;

            return this;
        }

        public DetailLevel getElin() {

            return this.elin;
        }

        public Builder setElin(DetailLevel elin) {

            PbArguments.checkNotNull(elin, "elin");

            this.elin = elin;

            return this;
        }

        public DetailLevel getDtmfViaSipInfo() {

            return this.dtmfViaSipInfo;
        }

        public Builder setDtmfViaSipInfo(DetailLevel dtmfViaSipInfo) {

            PbArguments.checkNotNull(dtmfViaSipInfo, "dtmfViaSipInfo");

            this.dtmfViaSipInfo = dtmfViaSipInfo;

            return this;
        }

        public DetailLevel getReplication() {

            return this.replication;
        }

        /**
         * Like the other specific setters, this rejects null and leaves general unchanged, so
         * general can differ from the values it once spread.
         */
        public Builder setReplication(DetailLevel replication) {

            PbArguments.checkNotNull(replication, "replication");

            this.replication = replication;

            return this;
        }

        /**
         * Each call creates a new instance from the current values, with its hash cache still at
         * 0.
         */
        public NodeDetailLevels build() {

            return new NodeDetailLevels(this);
        }

        /**
         * Serializes the current state by building an intermediate instance first.
         */
        public PbStore store() {

            return this.build().store();
        }

        @Override
        public int hashCode() {

            // Delegates to a freshly built instance, so the hash is recomputed on every call and
            // changes whenever a setter changes a level.
            return this.build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {

            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;

            Builder other = (Builder) obj;

            // Two builders are equal when they would build equal instances, however they got their
            // values.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {

            return this.build().toString();
        }

    }

    /**
     * Names the PbStore address for each level. store() and restore both use these names, so
     * renaming one means restore no longer finds values written under the old name.
     */
    private static enum Values implements PbStoreField {

        GENERAL("general"),
        OBJECT("object"),
        LIMITS("limits"),
        POLICY_BASED_SESSION_PROCESSING("policyBasedSessionProcessing"),
        TONES_AND_ANNOUNCEMENTS("tonesAndAnnouncements"),
        ELIN("elin"),
        DTMF_VIA_SIP_INFO("dtmfViaSipInfo"),
        REPLICATION("replication"),
        ;

        private final PbStoreAddress address;

        private Values(String address) {

            PbArguments.checkNotNull(address, "address");

            // The key text is turned into a PbStoreAddress once, when the constant is created, and
            // reused by every store and restore call.
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {

            return address;
        }
    }
}
