/*
 * Describes one event to be written to the event log. It holds a required event identifier and
 * three text parameters that default to empty strings, and converts them to and from a PbStore. A
 * Builder cannot be created without an identifier, and build copies all four fields into the final
 * value. restore throws a missing-address exception when no identifier can be obtained from the
 * store, and otherwise fills in each parameter it finds. store always writes all four addresses,
 * so an empty parameter is stored as empty text rather than left out. Equality and hashing cover
 * the four fields in declaration order.
 */
package de.galberex.xzwo.anm_monitor.eventlog;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnynodeMonitorWriteEventLogRequestData {

	private enum Values implements PbStoreField {
		EVENT_IDENTIFIER("eventIdentifier"),
		EVENT_PARAM_1("eventParam1"),
		EVENT_PARAM_2("eventParam2"),
		EVENT_PARAM_3("eventParam3");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	public static final class Builder {
		public static Builder newInstance(
				final AnmMonitorEventlogEventIdentifier eventIdentifier) {
			return new Builder(eventIdentifier);
		}

		public static Builder copyOf(
				final AnynodeMonitorWriteEventLogRequestData source) {
			return new Builder(source);
		}

		/**
		 * Unlike the response types, this restore can throw, because the identifier has no default
		 * to fall back on.
		 */
		public static Builder restore(final PbStore store)
				throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			// fromString receives the store's optional string directly. Any empty result, whether
			// the address is absent or no identifier comes back, is reported as a missing
			// identifier address.
			final PbOptional<AnmMonitorEventlogEventIdentifier> eventIdentifier = AnmMonitorEventlogEventIdentifier
					.fromString(store.getValue(Values.EVENT_IDENTIFIER
							.getAddress()));
			if (!eventIdentifier.isPresent())
				throw PbRestorationException
						.newMissingAddressInstance(Values.EVENT_IDENTIFIER
								.getAddress());

			// The builder is created only after the identifier is known, because its constructor
			// requires one.
			final Builder builder = newInstance(eventIdentifier.get());

			// Each parameter is optional. An absent one keeps its empty-string default, so a store
			// holding only the identifier restores to three empty parameters.
			final PbOptional<String> eventParam1 = store
					.getValue(Values.EVENT_PARAM_1.getAddress());
			if (eventParam1.isPresent())
				builder.setEventParam1(eventParam1.get());

			final PbOptional<String> eventParam2 = store
					.getValue(Values.EVENT_PARAM_2.getAddress());
			if (eventParam2.isPresent())
				builder.setEventParam2(eventParam2.get());

			final PbOptional<String> eventParam3 = store
					.getValue(Values.EVENT_PARAM_3.getAddress());
			if (eventParam3.isPresent())
				builder.setEventParam3(eventParam3.get());

			return builder;
		}

		/**
		 * This field is never null once built: the constructor goes through setEventIdentifier,
		 * and the copy constructor takes it from an already built value.
		 */
		private AnmMonitorEventlogEventIdentifier eventIdentifier;

		/**
		 * These empty-string defaults ensure store always has text to write for every parameter.
		 */
		private String eventParam1 = "";
		private String eventParam2 = "";
		private String eventParam3 = "";

		private Builder(
				final AnmMonitorEventlogEventIdentifier eventIdentifier) {
			// Going through the setter applies its null check, so newInstance(null) fails here.
			setEventIdentifier(eventIdentifier);
		}

		/**
		 * The fields are copied without checks because the source was itself built from checked
		 * values.
		 */
		private Builder(final AnynodeMonitorWriteEventLogRequestData source) {
			PbArguments.checkNotNull(source, "source");
			eventIdentifier = source.eventIdentifier;
			eventParam1 = source.eventParam1;
			eventParam2 = source.eventParam2;
			eventParam3 = source.eventParam3;
		}

		public AnmMonitorEventlogEventIdentifier getEventIdentifier() {
			return eventIdentifier;
		}

		public Builder setEventIdentifier(
				final AnmMonitorEventlogEventIdentifier eventIdentifier) {
			PbArguments.checkNotNull(eventIdentifier, "eventIdentifier");
			this.eventIdentifier = eventIdentifier;
			return this;
		}

		public String getEventParam1() {
			return eventParam1;
		}

		public Builder setEventParam1(final String eventParam1) {
			PbArguments.checkNotNull(eventParam1, "eventParam1");
			this.eventParam1 = eventParam1;
			return this;
		}

		public String getEventParam2() {
			return eventParam2;
		}

		public Builder setEventParam2(final String eventParam2) {
			PbArguments.checkNotNull(eventParam2, "eventParam2");
			this.eventParam2 = eventParam2;
			return this;
		}

		public String getEventParam3() {
			return eventParam3;
		}

		public Builder setEventParam3(final String eventParam3) {
			PbArguments.checkNotNull(eventParam3, "eventParam3");
			this.eventParam3 = eventParam3;
			return this;
		}

		public AnynodeMonitorWriteEventLogRequestData build() {
			return new AnynodeMonitorWriteEventLogRequestData(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Each call builds a new value, so the hash follows every setter call; a builder used
			// as a hash key must not be changed afterwards.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Builder))
				return false;

			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	public static AnynodeMonitorWriteEventLogRequestData restore(
			final PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	private final AnmMonitorEventlogEventIdentifier eventIdentifier;
	private final String eventParam1;
	private final String eventParam2;
	private final String eventParam3;

	private AnynodeMonitorWriteEventLogRequestData(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		eventIdentifier = builder.eventIdentifier;
		eventParam1 = builder.eventParam1;
		eventParam2 = builder.eventParam2;
		eventParam3 = builder.eventParam3;
	}

	public AnmMonitorEventlogEventIdentifier getEventIdentifier() {
		return eventIdentifier;
	}

	public String getEventParam1() {
		return eventParam1;
	}

	public String getEventParam2() {
		return eventParam2;
	}

	public String getEventParam3() {
		return eventParam3;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// All four addresses are written even when a parameter is empty, so restore finds each one
		// present with empty text and the round trip gives an equal value.
		storeBuilder.setValue(Values.EVENT_IDENTIFIER.getAddress(),
				eventIdentifier);
		storeBuilder.setValue(Values.EVENT_PARAM_1.getAddress(), eventParam1);
		storeBuilder.setValue(Values.EVENT_PARAM_2.getAddress(), eventParam2);
		storeBuilder.setValue(Values.EVENT_PARAM_3.getAddress(), eventParam3);
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * A lazily cached hash in which zero means "not yet computed", so a real hash of zero is
	 * recomputed on every call.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + eventIdentifier.hashCode();
			result = prime * result + eventParam1.hashCode();
			result = prime * result + eventParam2.hashCode();
			result = prime * result + eventParam3.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof AnynodeMonitorWriteEventLogRequestData))
			return false;

		final AnynodeMonitorWriteEventLogRequestData other = (AnynodeMonitorWriteEventLogRequestData) obj;
		// This shortcut applies only when both hashes are cached; differing hashes prove the
		// values differ and skip the four field comparisons.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
			return false;
		if (!eventIdentifier.equals(other.eventIdentifier))
			return false;
		if (!eventParam1.equals(other.eventParam1))
			return false;
		if (!eventParam2.equals(other.eventParam2))
			return false;
		if (!eventParam3.equals(other.eventParam3))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// The text form is the store form, so it shows all four addresses, including empty
		// parameters.
		final PbStore store = store();
		return store.toString();
	}
}
