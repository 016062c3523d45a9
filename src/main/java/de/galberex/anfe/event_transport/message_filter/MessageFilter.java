/*
 * Holds one event-log message's filter settings as an immutable value: whether the message is
 * selected, its event ID, an optional condition rule set, its entry type, its text and four
 * optional parameters. Instances are made only through the nested Builder. The Builder can start
 * from defaults, from an event message matched against an existing filter list, from a copy, or
 * from a PbStore written by store(). store() and restore() form a round trip in which absent
 * optional parts are not written and stay absent when read back. toEvMessageFilter() reduces the
 * value to its event ID and rule set.
 */
package de.galberex.anfe.event_transport.message_filter;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventMessage;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEntryType;
import de.galberex.xzwo.ev.EvConditionRuleset;
import de.galberex.xzwo.ev.EvMessageFilter;
import de.galberex.xzwo.ev.EvMessageFilterList;

/**
 * An instance of this class represents the filter configuration of a single message.
 */
public class MessageFilter {

    /**
     * Keys for the scalar entries of the stored form; each address is created once when the enum
     * is loaded, so store() and restore() use the same names.
     */
    private enum Values implements PbStoreField {
        SELECTED("selected"), EVENT_ID("eventId"), TYPE("type"), TEXT("text"), P1("p1"), P2("p2"), P3("p3"), P4("p4");

        private final PbStoreAddress address;

        private Values(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Key for the nested store holding the rule set, which is written with setStore rather than
     * setValue.
     */
    private enum Stores implements PbStoreField {
        RULESET("ruleset");

        private final PbStoreAddress address;

        private Stores(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Mutable counterpart of MessageFilter; every setter returns the builder for chaining, and
     * build() snapshots the current fields into a new immutable MessageFilter.
     */
    public static final class Builder {
        public static Builder newInstance(int eventId) {
            return new Builder(eventId);
        }

        /**
         * Copies type, text and all four parameters from the event message, so the parameters
         * become present optionals even where restore() would leave them empty.
         */
        public static Builder fromEventMessage(AnmMonitorEventMessage eventMessage, EvMessageFilterList evMessageFilters) {
            Builder builder = newInstance(eventMessage.getId());
            builder.setType(eventMessage.getType()) //
                    .setText(eventMessage.getText()) //
                    .setP1(eventMessage.getP1()) //
                    .setP2(eventMessage.getP2()) //
                    .setP3(eventMessage.getP3()) //
                    .setP4(eventMessage.getP4());

            // Only the first filter with a matching event ID is used; e.g. with filters for IDs 5,
            // 7 and 7, a message with ID 7 takes the rule set of the first ID-7 filter. With no
            // match the builder keeps selected false and an empty rule set.
            for (EvMessageFilter evMessageFilter : evMessageFilters) {
                if (evMessageFilter.getEventId() == eventMessage.getId()) {
                    builder.setSelected(true) //
                            .setRuleSet(evMessageFilter.getRuleSet());
                    break;
                }
            }

            return builder;
        }

        public static Builder copyOf(MessageFilter source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) throws PbRestorationException {
            checkNotNull(store, "store");
            final PbOptional<Integer> eventIdHolder = store.getValueInt(Values.EVENT_ID.getAddress());
            // The event ID is the only required entry; without it there is no key for the filter,
            // so restoration fails with PbRestorationException.
            if (!eventIdHolder.isPresent()) {
                throw PbRestorationException.newInstance("Event ID is missing.");
            }

            final Builder builder = newInstance(eventIdHolder.get());

            // Every remaining entry is optional: when it is missing, the default set by the int
            // constructor (unselected, empty rule set, INFORMATION, empty text, empty parameters)
            // stays in place.
            final PbOptional<Boolean> selectedHolder = store.getValueBool(Values.SELECTED.getAddress());
            if (selectedHolder.isPresent()) {
                builder.setSelected(selectedHolder.get());
            }

            final PbOptional<PbStore> ruleSetHolder = store.getStore(Stores.RULESET.getAddress());
            if (ruleSetHolder.isPresent()) {
                builder.setRuleSet(EvConditionRuleset.restore(ruleSetHolder.get()));
            }

            // The type is stored as a string; if fromString yields no type, INFORMATION is kept.
            final PbOptional<AnmMonitorEventlogEntryType> typeHolder = AnmMonitorEventlogEntryType.fromString(store.getValue(Values.TYPE.getAddress()));
            if (typeHolder.isPresent()) {
                builder.setType(typeHolder.get());
            }

            final PbOptional<String> textHolder = store.getValue(Values.TEXT.getAddress());
            if (textHolder.isPresent()) {
                builder.setText(textHolder.get());
            }

            final PbOptional<String> p1Holder = store.getValue(Values.P1.getAddress());
            if (p1Holder.isPresent()) {
                builder.setP1(p1Holder.get());
            }

            final PbOptional<String> p2Holder = store.getValue(Values.P2.getAddress());
            if (p2Holder.isPresent()) {
                builder.setP2(p2Holder.get());
            }

            final PbOptional<String> p3Holder = store.getValue(Values.P3.getAddress());
            if (p3Holder.isPresent()) {
                builder.setP3(p3Holder.get());
            }

            final PbOptional<String> p4Holder = store.getValue(Values.P4.getAddress());
            if (p4Holder.isPresent()) {
                builder.setP4(p4Holder.get());
            }

            return builder;
        }

        /**
         * Defaults used both for new filters and for entries missing from a restored store.
         */
        private Builder(int eventId) {
            selected = false;
            ruleSet = PbOptional.empty();
            type = AnmMonitorEventlogEntryType.INFORMATION;
            text = "";
            p1 = PbOptional.empty();
            p2 = PbOptional.empty();
            p3 = PbOptional.empty();
            p4 = PbOptional.empty();
            this.eventId = eventId;
        }

        /**
         * Takes over the source's current values; since the fields are reassigned rather than
         * changed in place, later setter calls do not touch the source.
         */
        private Builder(MessageFilter source) {
            checkNotNull(source, "source");
            selected = source.isSelected();
            eventId = source.getEventId();
            ruleSet = source.getRuleSet();
            type = source.getType();
            text = source.getText();
            p1 = source.getP1();
            p2 = source.getP2();
            p3 = source.getP3();
            p4 = source.getP4();
        }

        private boolean selected;
        /**
         * Held as int here but boxed to Integer when the filter is built, so a built filter's
         * event ID is never null.
         */
        private int eventId;
        private PbOptional<EvConditionRuleset> ruleSet;
        private AnmMonitorEventlogEntryType type;
        private String text;
        private PbOptional<String> p1;
        private PbOptional<String> p2;
        private PbOptional<String> p3;
        private PbOptional<String> p4;

        public boolean isSelected() {
            return this.selected;
        }

        public Builder setSelected(boolean selected) {
            checkNotNull(selected, "selected");
            this.selected = selected;
            return this;
        }

        public Builder setEventId(int eventId) {
            checkNotNull(eventId, "eventId");
            this.eventId = eventId;
            return this;
        }

        public PbOptional<EvConditionRuleset> getRuleSet() {
            return this.ruleSet;
        }

        public Builder setRuleSet(PbOptional<EvConditionRuleset> ruleSet) {
            checkNotNull(ruleSet, "ruleSet");
            this.ruleSet = ruleSet;
            return this;
        }

        /**
         * Convenience overload that wraps the value in a present PbOptional; pass an empty
         * PbOptional to the other overload to clear the rule set.
         */
        public Builder setRuleSet(EvConditionRuleset ruleSet) {
            return setRuleSet(PbOptional.of(ruleSet));
        }

        public AnmMonitorEventlogEntryType getType() {
            return this.type;
        }

        public Builder setType(AnmMonitorEventlogEntryType type) {
            checkNotNull(type, "type");
            this.type = type;
            return this;
        }

        public String getText() {
            return this.text;
        }

        public Builder setText(String text) {
            checkNotNull(text, "text");
            this.text = text;
            return this;
        }

        public PbOptional<String> getP1() {
            return this.p1;
        }

        public Builder setP1(PbOptional<String> p1) {
            checkNotNull(p1, "p1");
            this.p1 = p1;
            return this;
        }

        /**
         * Same wrapping as setRuleSet(EvConditionRuleset); the PbOptional overload is the only way
         * to clear a parameter.
         */
        public Builder setP1(String p1) {
            return setP1(PbOptional.of(p1));
        }

        public PbOptional<String> getP2() {
            return this.p2;
        }

        public Builder setP2(PbOptional<String> p2) {
            checkNotNull(p2, "p2");
            this.p2 = p2;
            return this;
        }

        public Builder setP2(String p2) {
            return setP2(PbOptional.of(p2));
        }

        public PbOptional<String> getP3() {
            return this.p3;
        }

        public Builder setP3(PbOptional<String> p3) {
            checkNotNull(p3, "p3");
            this.p3 = p3;
            return this;
        }

        public Builder setP3(String p3) {
            return setP3(PbOptional.of(p3));
        }

        public PbOptional<String> getP4() {
            return this.p4;
        }

        public Builder setP4(PbOptional<String> p4) {
            checkNotNull(p4, "p4");
            this.p4 = p4;
            return this;
        }

        public Builder setP4(String p4) {
            return setP4(PbOptional.of(p4));
        }

        /**
         * Each call creates a new MessageFilter, so later builder changes do not affect values
         * already built.
         */
        public MessageFilter build() {
            return new MessageFilter(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Equality and hashing go through a freshly built MessageFilter, so two builders are equal
         * exactly when they would build equal filters; each call pays for one build.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    public static MessageFilter restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    public static MessageFilter fromEventMessage(AnmMonitorEventMessage eventMessage, EvMessageFilterList evMessageFilters) {
        return Builder.fromEventMessage(eventMessage, evMessageFilters).build();
    }

    private MessageFilter(Builder builder) {
        checkNotNull(builder, "builder");
        this.selected = builder.isSelected();
        this.eventId = builder.eventId;
        this.ruleSet = builder.getRuleSet();
        this.type = builder.getType();
        this.text = builder.getText();
        this.p1 = builder.getP1();
        this.p2 = builder.getP2();
        this.p3 = builder.getP3();
        this.p4 = builder.getP4();
    }

    private final boolean selected;
    /**
     * Boxed, unlike the builder's int, and therefore compared with equals() rather than ==.
     */
    private final Integer eventId;
    private final PbOptional<EvConditionRuleset> ruleSet;
    private final AnmMonitorEventlogEntryType type;
    private final String text;
    private final PbOptional<String> p1;
    private final PbOptional<String> p2;
    private final PbOptional<String> p3;
    private final PbOptional<String> p4;

    public boolean isSelected() {
        return this.selected;
    }

    public Integer getEventId() {
        return this.eventId;
    }

    public PbOptional<EvConditionRuleset> getRuleSet() {
        return this.ruleSet;
    }

    public AnmMonitorEventlogEntryType getType() {
        return this.type;
    }

    public String getText() {
        return this.text;
    }

    public PbOptional<String> getP1() {
        return this.p1;
    }

    public PbOptional<String> getP2() {
        return this.p2;
    }

    public PbOptional<String> getP3() {
        return this.p3;
    }

    public PbOptional<String> getP4() {
        return this.p4;
    }

    /**
     * Selected flag, event ID, type and text are always written; the rule set and parameters only
     * when present.
     */
    public PbStore store() {
        final PbStore.Builder builder = PbStore.Builder.newInstance();
        builder.setValueBool(Values.SELECTED.getAddress(), this.selected);
        builder.setValueInt(Values.EVENT_ID.getAddress(), this.eventId);
        // Skipping absent optionals makes restore() find them missing and leave them empty, which
        // keeps the round trip exact.
        if (this.ruleSet.isPresent()) {
            builder.setStore(Stores.RULESET.getAddress(), this.ruleSet.get().store());
        }
        builder.setValue(Values.TYPE.getAddress(), this.type);
        builder.setValue(Values.TEXT.getAddress(), this.text);
        if (this.p1.isPresent()) {
            builder.setValue(Values.P1.getAddress(), this.p1.get());
        }
        if (this.p2.isPresent()) {
            builder.setValue(Values.P2.getAddress(), this.p2.get());
        }
        if (this.p3.isPresent()) {
            builder.setValue(Values.P3.getAddress(), this.p3.get());
        }
        if (this.p4.isPresent()) {
            builder.setValue(Values.P4.getAddress(), this.p4.get());
        }

        return builder.build();
    }

    /**
     * Carries only the event ID and rule set; selection, type, text and parameters are not part of
     * the result.
     */
    public EvMessageFilter toEvMessageFilter() {
        return EvMessageFilter.Builder.newInstance(this.eventId) //
                .setRuleSet(this.ruleSet) //
                .build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Cached hash code, where 0 means not yet computed; if the computed value is itself 0, it is
     * recomputed on every call.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + Booleans.hashCode(selected);
            result = prime * result + eventId.hashCode();
            result = prime * result + ruleSet.hashCode();
            result = prime * result + type.hashCode();
            result = prime * result + text.hashCode();
            result = prime * result + p1.hashCode();
            result = prime * result + p2.hashCode();
            result = prime * result + p3.hashCode();
            result = prime * result + p4.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof MessageFilter)) {
            return false;
        }

        final MessageFilter other = (MessageFilter) obj;

        // Equal objects have equal hash codes, so two already-computed but differing hashes prove
        // inequality without comparing fields; a 0 hash on either side skips this shortcut.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        if (selected != other.selected) {
            return false;
        }

        if (!eventId.equals(other.eventId)) {
            return false;
        }

        if (!ruleSet.equals(other.ruleSet)) {
            return false;
        }

        if (!type.equals(other.type)) {
            return false;
        }

        if (!text.equals(other.text)) {
            return false;
        }

        if (!p1.equals(other.p1)) {
            return false;
        }

        if (!p2.equals(other.p2)) {
            return false;
        }

        if (!p3.equals(other.p3)) {
            return false;
        }

        if (!p4.equals(other.p4)) {
            return false;
        }

        return true;
    }

    /**
     * Uses the stored form, so the text shows the same keys that store() writes.
     */
    @Override
    public String toString() {
        return store().toString();
    }

}
