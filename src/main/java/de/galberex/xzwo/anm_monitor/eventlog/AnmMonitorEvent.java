/*
 * Holds one immutable monitor event, made of an integer id, a severity and a text, and converts it
 * to and from a PbStore keyed by the three addresses in Values. Instances are made only through
 * Builder. newInstance requires an id and a severity, copyOf and newBuilder copy an existing event
 * so it can be modified, and restore reads a store back into a builder. The store output of an
 * event also serves as its toString form. The builder's hashCode, equals, toString and store all
 * go through a freshly built event, so they reflect the builder's current fields.
 */
package de.galberex.xzwo.anm_monitor.eventlog;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.ev.EvSeverityType;

public class AnmMonitorEvent {

	/**
	 * Throws PbRestorationException when the store lacks an id or yields no severity; a missing
	 * text becomes the empty string.
	 */
	public static AnmMonitorEvent restore(final PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	/**
	 * Maps each persisted field to a fixed store address; store and Builder.restore must use the
	 * same constants so that a stored event can be read back.
	 */
	private enum Values implements PbStoreField {
		EVENT_ID("eventId"), //$NON-NLS-1$

		EVENT_SEVERITY("eventSeverity"), //$NON-NLS-1$

		EVENT_TEXT("eventText"); //$NON-NLS-1$

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

	private final Integer eventId;

	private final EvSeverityType eventSeverity;

	private final String eventText;
	/**
	 * Cached hashCode result; 0 means not yet computed, so an event whose hash really is 0
	 * recomputes it on every call.
	 */
	private int hash;

	/**
	 * Every builder path keeps severity and text non-null, and the builder's id is a primitive, so
	 * hashCode and equals can dereference all three fields without checks.
	 */
	private AnmMonitorEvent(Builder builder) {
		super();
		PbArguments.checkNotNull(builder, "builder"); //$NON-NLS-1$
		this.eventId = builder.eventId;
		this.eventSeverity = builder.eventSeverity;
		this.eventText = builder.eventText;

	}

	public int getEventId() {
		return this.eventId;
	}

	public EvSeverityType getEventSeverity() {
		return this.eventSeverity;
	}

	public String getEventText() {
		return this.eventText;
	}

	/**
	 * All three fields are always written, which Builder.restore relies on because it rejects a
	 * store without id or severity.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValueInt(Values.EVENT_ID.getAddress(), this.eventId);
		storeBuilder.setValue(Values.EVENT_SEVERITY.getAddress(), this.eventSeverity);
		storeBuilder.setValue(Values.EVENT_TEXT.getAddress(), this.eventText);

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int h = this.hash;
		if (h == 0) {
			// Standard multiplier-31 combination over id, severity and text in that order; for
			// example, id 5 gives 31 * 1 + 5 = 36 before the severity is mixed in.
			final int prime = 31;
			h = 1;
			h = prime * h + this.eventId.hashCode();
			h = prime * h + this.eventSeverity.hashCode();
			h = prime * h + this.eventText.hashCode();
			this.hash = h;
		}
		return h;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnmMonitorEvent)) {
			return false;
		}
		AnmMonitorEvent other = (AnmMonitorEvent) obj;
		// Two cached hashes that differ prove inequality cheaply; when either is still 0 the check
		// is skipped and the fields decide.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if (!this.eventId.equals(other.eventId)) {
			return false;
		}
		if (!this.eventSeverity.equals(other.eventSeverity)) {
			return false;
		}
		if (!this.eventText.equals(other.eventText)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder {

		public static Builder newInstance(int eventId, EvSeverityType eventSeverity) {
			return new Builder(eventId, eventSeverity);
		}

		public static Builder copyOf(AnmMonitorEvent source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store"); //$NON-NLS-1$

			// The id is mandatory because the builder cannot be created without it.
			PbOptional<Integer> eventId = store.getValueInt(Values.EVENT_ID.getAddress());
			if (!eventId.isPresent()) {
				throw PbRestorationException.newInstance("eventId is missing."); //$NON-NLS-1$
			}

			// The stored severity value is parsed; if the lookup returns empty, restoration fails
			// in the same way as a missing id.
			PbOptional<EvSeverityType> eventSeverity = EvSeverityType
					.fromString(store.getValue(Values.EVENT_SEVERITY.getAddress()));
			if (!eventSeverity.isPresent()) {
				throw PbRestorationException.newInstance("eventSeverity is missing."); //$NON-NLS-1$
			}

			Builder builder = Builder.newInstance(eventId.get(), eventSeverity.get());

			// Text is optional; when it is absent the builder keeps its empty-string default.
			PbOptional<String> eventText = store.getValue(Values.EVENT_TEXT.getAddress());
			if (eventText.isPresent()) {
				builder.setEventText(eventText.get());
			}

			return builder;
		}

		private int eventId;

		private EvSeverityType eventSeverity;

		/**
		 * Defaults to empty so that an event built without setEventText still has a non-null text
		 * for hashCode and equals.
		 */
		private String eventText = ""; //$NON-NLS-1$

		private Builder(int eventId, EvSeverityType eventSeverity) {
			super();
			PbArguments.checkNotNull(eventSeverity, "eventSeverity"); //$NON-NLS-1$
			this.eventId = eventId;
			this.eventSeverity = eventSeverity;
		}

		private Builder(AnmMonitorEvent source) {
			super();
			PbArguments.checkNotNull(source, "source"); //$NON-NLS-1$
			this.eventId = source.eventId;
			this.eventSeverity = source.eventSeverity;
			this.eventText = source.eventText;
		}

		public int getEventId() {
			return this.eventId;
		}

		public Builder setEventId(int eventId) {
			PbArguments.checkNotNull(eventId, "eventId"); //$NON-NLS-1$
			this.eventId = eventId;
			return this;
		}

		public EvSeverityType getEventSeverity() {
			return this.eventSeverity;
		}

		public Builder setEventSeverity(EvSeverityType eventSeverity) {
			PbArguments.checkNotNull(eventSeverity, "eventSeverity"); //$NON-NLS-1$
			this.eventSeverity = eventSeverity;
			return this;
		}

		public String getEventText() {
			return this.eventText;
		}

		public Builder setEventText(String eventText) {
			PbArguments.checkNotNull(eventText, "eventText"); //$NON-NLS-1$
			this.eventText = eventText;
			return this;
		}

		public AnmMonitorEvent build() {
			return new AnmMonitorEvent(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a new event on each call, so the value follows the builder's current fields and
		 * changes after any setter; a builder used as a hash key must not be modified.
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
			Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

}
