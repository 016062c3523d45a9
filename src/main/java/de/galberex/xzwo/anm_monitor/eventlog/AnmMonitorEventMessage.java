/*
 * Holds one immutable eventlog message, made of an int id, an entry type, a text and four optional
 * string parameters, and converts it to and from a PbStore keyed by the addresses in Values.
 * Builder supplies a default for every field, so newInstance and restore both succeed on partial
 * or empty input, and the shared default instance is just a builder with nothing set. store writes
 * a parameter only when it is present and restore sets one only when it is found, so an absent
 * parameter stays absent across a round trip. The builder's hashCode, equals, toString and store
 * delegate to a freshly built message.
 */
package de.galberex.xzwo.anm_monitor.eventlog;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnmMonitorEventMessage {

	/**
	 * Returns one shared message with the builder defaults: id -1, type INFORMATION, empty text
	 * and no parameters.
	 */
	public static AnmMonitorEventMessage getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Unlike restoring an AnmMonitorEvent, this never throws for missing fields; each absent field
	 * keeps its builder default.
	 */
	public static AnmMonitorEventMessage restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Fixed store addresses for each field; P1 to P4 are written and read only when present.
	 */
	private enum Values implements PbStoreField {
		ID("id"), //$NON-NLS-1$

		TYPE("type"), //$NON-NLS-1$

		TEXT("text"), //$NON-NLS-1$

		P1("p1"), //$NON-NLS-1$

		P2("p2"), //$NON-NLS-1$

		P3("p3"), //$NON-NLS-1$

		P4("p4"); //$NON-NLS-1$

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

	/**
	 * Id of the message.
	 */
	private final int id;

	/**
	 * Type of the message.
	 */
	private final AnmMonitorEventlogEntryType type;

	/**
	 * Message text.
	 */
	private final String text;

	/**
	 * Optional AnmMonitor parameter #1.
	 */
	private final PbOptional<String> p1;

	/**
	 * Optional AnmMonitor parameter #2.
	 */
	private final PbOptional<String> p2;

	/**
	 * Optional AnmMonitor parameter #3.
	 */
	private final PbOptional<String> p3;

	/**
	 * Optional AnmMonitor parameter #4.
	 */
	private final PbOptional<String> p4;
	/**
	 * Cached hashCode result; 0 means not yet computed.
	 */
	private int hash;

	/**
	 * Built during class initialisation from a fresh default builder, through the private
	 * constructor.
	 */
	private static final AnmMonitorEventMessage DEFAULT_INSTANCE = new AnmMonitorEventMessage(Builder.newInstance());

	/**
	 * The builder's setters reject null and its defaults are non-null, so every reference field
	 * copied here is non-null, which equals and hashCode depend on.
	 */
	private AnmMonitorEventMessage(Builder builder) {
		super();

		PbArguments.checkNotNull(builder, "builder"); //$NON-NLS-1$

		this.id = builder.id;
		this.type = builder.type;
		this.text = builder.text;
		this.p1 = builder.p1;
		this.p2 = builder.p2;
		this.p3 = builder.p3;
		this.p4 = builder.p4;
	}

	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// The id, type and text are always written; each parameter below is written only if
		// present, so an empty parameter leaves no entry in the store.
		storeBuilder.setValueInt(Values.ID.getAddress(), this.id);
		storeBuilder.setValue(Values.TYPE.getAddress(), this.type);
		storeBuilder.setValue(Values.TEXT.getAddress(), this.text);

		/* p1 */
		if (this.p1.isPresent()) {
			storeBuilder.setValue(Values.P1.getAddress(), this.p1.get());
		}
		/* p2 */
		if (this.p2.isPresent()) {
			storeBuilder.setValue(Values.P2.getAddress(), this.p2.get());
		}
		/* p3 */
		if (this.p3.isPresent()) {
			storeBuilder.setValue(Values.P3.getAddress(), this.p3.get());
		}
		/* p4 */
		if (this.p4.isPresent()) {
			storeBuilder.setValue(Values.P4.getAddress(), this.p4.get());
		}

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	public int getId() {
		return this.id;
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

	@Override
	public int hashCode() {
		int h = this.hash;
		if (h == 0) {
			// Combines the fields in declaration order with multiplier 31 and caches the result in
			// hash for later calls.
			final int prime = 31;
			h = 1;
			h = prime * h + (this.id ^ (this.id >>> 32));
			h = prime * h + this.type.hashCode();
			h = prime * h + this.text.hashCode();
			h = prime * h + this.p1.hashCode();
			h = prime * h + this.p2.hashCode();
			h = prime * h + this.p3.hashCode();
			h = prime * h + this.p4.hashCode();
			this.hash = h;
		}
		return h;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnmMonitorEventMessage)) {
			return false;
		}
		AnmMonitorEventMessage other = (AnmMonitorEventMessage) obj;
		// Differing cached hashes prove inequality early; if either hash is still 0 the fields are
		// compared one by one.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		// The id is compared as a primitive; the remaining fields use equals and are never null.
		if (this.id != other.id) {
			return false;
		}
		if (!this.type.equals(other.type)) {
			return false;
		}
		if (!this.text.equals(other.text)) {
			return false;
		}
		if (!this.p1.equals(other.p1)) {
			return false;
		}
		if (!this.p2.equals(other.p2)) {
			return false;
		}
		if (!this.p3.equals(other.p3)) {
			return false;
		}
		if (!this.p4.equals(other.p4)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(AnmMonitorEventMessage source) {
			return new Builder(source);
		}

		/**
		 * For a store holding only a text entry, the resulting builder has id -1, type
		 * INFORMATION, that text and no parameters.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store"); //$NON-NLS-1$

			Builder builder = newInstance();

			/* id */
			PbOptional<Integer> id = store.getValueInt(Values.ID.getAddress());
			if (id.isPresent()) {
				builder.setId(id.get());
			}

			/* type */
			final PbOptional<AnmMonitorEventlogEntryType> type = AnmMonitorEventlogEntryType
					.fromString(store.getValue(Values.TYPE.getAddress()));
			if (type.isPresent()) {
				builder.setType(type.get());
			}

			/* text */
			PbOptional<String> text = store.getValue(Values.TEXT.getAddress());
			if (text.isPresent()) {
				builder.setText(text.get());
			}

			/* p1 */
			PbOptional<String> p1 = store.getValue(Values.P1.getAddress());
			// Uses the String overload, so a found value is wrapped with PbOptional.of and marks
			// parameter 1 present.
			if (p1.isPresent()) {
				builder.setP1(p1.get());
			}

			/* p2 */
			PbOptional<String> p2 = store.getValue(Values.P2.getAddress());
			if (p2.isPresent()) {
				builder.setP2(p2.get());
			}

			/* p3 */
			PbOptional<String> p3 = store.getValue(Values.P3.getAddress());
			if (p3.isPresent()) {
				builder.setP3(p3.get());
			}

			/* p4 */
			PbOptional<String> p4 = store.getValue(Values.P4.getAddress());
			if (p4.isPresent()) {
				builder.setP4(p4.get());
			}

			return builder;
		}

		private Builder() {
			super();
		}

		/**
		 * Id of the message.
		 */
		private int id = -1;

		/**
		 * Type of the message.
		 */
		private AnmMonitorEventlogEntryType type = AnmMonitorEventlogEntryType.INFORMATION;

		/**
		 * Message text.
		 */
		private String text = ""; //$NON-NLS-1$

		/**
		 * Optional AnmMonitor parameter #1.
		 */
		private PbOptional<String> p1 = PbOptional.empty();

		/**
		 * Optional AnmMonitor parameter #2.
		 */
		private PbOptional<String> p2 = PbOptional.empty();

		/**
		 * Optional AnmMonitor parameter #3.
		 */
		private PbOptional<String> p3 = PbOptional.empty();

		/**
		 * Optional AnmMonitor parameter #4.
		 */
		private PbOptional<String> p4 = PbOptional.empty();

		/**
		 * Copies every field of an existing message so that newBuilder can change some of them and
		 * build a new message; the source itself stays unchanged.
		 */
		private Builder(AnmMonitorEventMessage source) {
			super();

			PbArguments.checkNotNull(source, "source"); //$NON-NLS-1$

			this.id = source.id;
			this.type = source.type;
			this.text = source.text;
			this.p1 = source.p1;
			this.p2 = source.p2;
			this.p3 = source.p3;
			this.p4 = source.p4;
		}

		public int getId() {
			return this.id;
		}

		/**
		 * Accepts any int, including the -1 default, without checks.
		 */
		public Builder setId(int id) {
			this.id = id;
			return this;
		}

		public AnmMonitorEventlogEntryType getType() {
			return this.type;
		}

		public Builder setType(AnmMonitorEventlogEntryType type) {
			PbArguments.checkNotNull(type, "type"); //$NON-NLS-1$
			this.type = type;
			return this;
		}

		public String getText() {
			return this.text;
		}

		public Builder setText(String text) {
			PbArguments.checkNotNull(text, "text"); //$NON-NLS-1$
			this.text = text;
			return this;
		}

		public PbOptional<String> getP1() {
			return this.p1;
		}

		/**
		 * Passing PbOptional.empty() clears parameter 1, which the String overload cannot do.
		 */
		public Builder setP1(PbOptional<String> p1) {
			PbArguments.checkNotNull(p1, "p1"); //$NON-NLS-1$
			this.p1 = p1;
			return this;
		}

		public Builder setP1(String p1) {
			return setP1(PbOptional.of(p1));
		}

		public PbOptional<String> getP2() {
			return this.p2;
		}

		/**
		 * As with setP1, an empty optional removes parameter 2 so that store omits it.
		 */
		public Builder setP2(PbOptional<String> p2) {
			PbArguments.checkNotNull(p2, "p2"); //$NON-NLS-1$
			this.p2 = p2;
			return this;
		}

		public Builder setP2(String p2) {
			return setP2(PbOptional.of(p2));
		}

		public PbOptional<String> getP3() {
			return this.p3;
		}

		/**
		 * An empty optional removes parameter 3 so that store omits it.
		 */
		public Builder setP3(PbOptional<String> p3) {
			PbArguments.checkNotNull(p3, "p3"); //$NON-NLS-1$
			this.p3 = p3;
			return this;
		}

		public Builder setP3(String p3) {
			return setP3(PbOptional.of(p3));
		}

		public PbOptional<String> getP4() {
			return this.p4;
		}

		/**
		 * An empty optional removes parameter 4 so that store omits it.
		 */
		public Builder setP4(PbOptional<String> p4) {
			PbArguments.checkNotNull(p4, "p4"); //$NON-NLS-1$
			this.p4 = p4;
			return this;
		}

		public Builder setP4(String p4) {
			return setP4(PbOptional.of(p4));
		}

		/**
		 * Each call makes a new immutable message; the builder stays usable and can be changed and
		 * built again.
		 */
		public AnmMonitorEventMessage build() {
			return new AnmMonitorEventMessage(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a new message per call, so the result changes whenever a setter changes a field.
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
