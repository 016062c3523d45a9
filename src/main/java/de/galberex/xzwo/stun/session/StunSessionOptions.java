/*
 * Holds four STUN session tuning values: retransmit timeout, retransmit count, response timeout
 * and an optional cap on incoming messages. Each is wrapped so that an unset value can be told
 * apart from an explicitly set one. Instances are immutable and come from Builder, which starts
 * empty, copies an existing instance or restores from a PbStore. store writes the values back
 * under fixed addresses and normally skips any that are still unset. An unset value takes the
 * static defaults only when it is read through orDefault.
 */
package de.galberex.xzwo.stun.session;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

public final class StunSessionOptions {

	/**
	 * Store keys: each constant's address string is the key its value is written under and read
	 * back from, so renaming one stops previously stored options from restoring that field.
	 */
	private enum Values implements PbStoreField {
		RETRANSMIT_TIMEOUT("retransmitTimeout"),
		RETRANSMIT_COUNT("retransmitCount"),
		RESPONSE_TIMEOUT("responseTimeout"),
		MAX_INCOMING_MESSAGES("maxIncomingMessages");

		private final PbStoreAddress address;

		private Values(
				final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		} // Values

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	} // Values

	private static final PbIntPositive RETRANSMIT_TIMEOUT_DEFAULT = PbIntPositive
			.valueOf(100);
	private static final PbIntUnsigned RETRANSMIT_COUNT_DEFAULT = PbIntUnsigned
			.valueOf(30);
	private static final PbIntPositive RESPONSE_TIMEOUT_DEFAULT = PbIntPositive
			.valueOf(100);
	/**
	 * An empty optional means no limit on incoming messages; store writes this as -1.
	 */
	private static final PbOptional<PbIntUnsigned> MAX_INCOMING_MESSAGES_DEFAULT = PbOptional
			.empty();

	/**
	 * Built from a fresh Builder, so all four fields are unset and fall back to the static
	 * defaults above.
	 */
	private static final StunSessionOptions DEFAULT_INSTANCE = new StunSessionOptions(
			Builder.newInstance());

	public static StunSessionOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	} // getDefaultInstance

	/**
	 * Shorthand for restoring a builder and building it in one step.
	 */
	public static StunSessionOptions restore(
			final PbStore store) {
		return Builder.restore(store).build();
	} // restore

	public static PbIntPositive getRetransmitTimeoutDefault() {
		return RETRANSMIT_TIMEOUT_DEFAULT;
	} // getRetransmitTimeoutDefault

	public static PbIntUnsigned getRetransmitCountDefault() {
		return RETRANSMIT_COUNT_DEFAULT;
	} // getRetransmitCountDefault

	public static PbIntPositive getResponseTimeoutDefault() {
		return RESPONSE_TIMEOUT_DEFAULT;
	} // getResponseTimeoutDefault

	public static PbOptional<PbIntUnsigned> getMaxIncomingMessagesDefault() {
		return MAX_INCOMING_MESSAGES_DEFAULT;
	} // getMaxIncomingMessagesDefault

	private final PbDefaultable<PbIntPositive> retransmitTimeout;
	private final PbDefaultable<PbIntUnsigned> retransmitCount;
	private final PbDefaultable<PbIntPositive> responseTimeout;
	private final PbDefaultable<PbOptional<PbIntUnsigned>> maxIncomingMessages;
	/**
	 * Lazily cached hash code. A value of 0 means not yet computed, so a real hash of 0 is
	 * recomputed on every call.
	 */
	private int hash;

	private StunSessionOptions(
			final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.retransmitTimeout = builder.retransmitTimeout;
		this.retransmitCount = builder.retransmitCount;
		this.responseTimeout = builder.responseTimeout;
		this.maxIncomingMessages = builder.maxIncomingMessages;
	} // StunSessionOptions

	public PbDefaultable<PbIntPositive> getRetransmitTimeout() {
		return retransmitTimeout;
	} // getRetransmitTimeout

	public PbDefaultable<PbIntUnsigned> getRetransmitCount() {
		return retransmitCount;
	} // getRetransmitCount

	public PbDefaultable<PbIntPositive> getResponseTimeout() {
		return responseTimeout;
	} // getResponseTimeout

	public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxIncomingMessages() {
		return maxIncomingMessages;
	} // getMaxIncomingMessages

	/**
	 * Writes a field only if it was explicitly set or the options ask for defaults; in the second
	 * case the default value is written in its place. Example: with only retransmitTimeout set to
	 * 250 and defaults excluded, the store holds just retransmitTimeout=250. With defaults
	 * included it also holds retransmitCount=30, responseTimeout=100 and maxIncomingMessages=-1.
	 */
	public PbStore store(final PbStoreOptions storeOptions) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		{
			if (!retransmitTimeout.isDefault() || storeOptions
					.isIncludeDefaults()) {
				storeBuilder.setValueInt(Values.RETRANSMIT_TIMEOUT.getAddress(),
						retransmitTimeout
								.orDefault(getRetransmitTimeoutDefault())
								.intValue());
			} // if
		}
		{
			if (!retransmitCount.isDefault() || storeOptions
					.isIncludeDefaults()) {
				storeBuilder.setValueInt(Values.RETRANSMIT_COUNT.getAddress(),
						retransmitCount.orDefault(getRetransmitCountDefault())
								.intValue());
			} // if
		}
		{
			if (!responseTimeout.isDefault() || storeOptions
					.isIncludeDefaults()) {
				storeBuilder.setValueInt(Values.RESPONSE_TIMEOUT.getAddress(),
						responseTimeout.orDefault(getResponseTimeoutDefault())
								.intValue());
			} // if
		}
		{
			if (!maxIncomingMessages.isDefault() || storeOptions
					.isIncludeDefaults()) {
				PbOptional<PbIntUnsigned> value = maxIncomingMessages
						.orDefault(getMaxIncomingMessagesDefault());
				// An empty optional has no number to store, so restore maps the -1 written below
				// back to an explicit empty value.
				if (value.isPresent()) {
					storeBuilder.setValueInt(
							Values.MAX_INCOMING_MESSAGES.getAddress(),
							value.get().intValue());
				} else {
					// -1 marks an explicitly unlimited value
					storeBuilder.setValueInt(
							Values.MAX_INCOMING_MESSAGES.getAddress(),
							-1);
				} // if - else
			} // if
		}
		return storeBuilder.build();
	} // store

	public Builder newBuilder() {
		return Builder.copyOf(this);
	} // newBuilder

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + retransmitTimeout.hashCode();
			result = prime * result + retransmitCount.hashCode();
			result = prime * result + responseTimeout.hashCode();
			result = prime * result + maxIncomingMessages.hashCode();
			hash = result;
		} // if
		return result;
	} // hashCode

	@Override
	public boolean equals(
			final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof StunSessionOptions)) {
			return false;
		}
		StunSessionOptions other = (StunSessionOptions) obj;
		// Two computed hashes that differ prove the objects are unequal without comparing fields.
		// Equal or not-yet-computed hashes fall through to the field checks.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

		if (!retransmitTimeout.equals(other.retransmitTimeout)) {
			return false;
		}
		if (!retransmitCount.equals(other.retransmitCount)) {
			return false;
		}
		if (!responseTimeout.equals(other.responseTimeout)) {
			return false;
		}
		if (!maxIncomingMessages.equals(other.maxIncomingMessages)) {
			return false;
		}
		return true;
	} // equals

	@Override
	public String toString() {
		// Reuses the store format, so the text shows the same keys as persisted options.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	} // toString

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		} // newInstance

		public static Builder copyOf(
				final StunSessionOptions source) {
			return new Builder(source);
		} // copyOf

		/**
		 * Starts from an all-unset builder and copies in only values that are present in the store
		 * and accepted by the typed wrappers. A missing key, or a value that fromInt rejects,
		 * leaves that field unset instead of failing. A value that store wrote with defaults
		 * included comes back as explicitly set, even if it equals the default.
		 */
		public static Builder restore(
				final PbStore store) {

			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			{
				PbOptional<PbIntPositive> retransmitTimeout = PbIntPositive
						.fromInt(store.getValueInt(
								Values.RETRANSMIT_TIMEOUT.getAddress()));
				if (retransmitTimeout.isPresent()) {
					builder.setRetransmitTimeout(retransmitTimeout.get());
				} // if
			}
			{
				PbOptional<PbIntUnsigned> retransmitCount = PbIntUnsigned
						.fromInt(store.getValueInt(
								Values.RETRANSMIT_COUNT.getAddress()));
				if (retransmitCount.isPresent()) {
					builder.setRetransmitCount(retransmitCount.get());
				} // if
			}
			{
				PbOptional<PbIntPositive> responseTimeout = PbIntPositive
						.fromInt(store.getValueInt(
								Values.RESPONSE_TIMEOUT.getAddress()));
				if (responseTimeout.isPresent()) {
					builder.setResponseTimeout(responseTimeout.get());
				} // if
			}
			{
				// This field needs the raw int as well as the typed value, because -1 is not
				// accepted as an unsigned count but is the stored marker for an explicit empty
				// optional. Any other rejected value leaves the field unset.
				PbOptional<Integer> maxIncomingMessagesInt = store.getValueInt(
						Values.MAX_INCOMING_MESSAGES.getAddress());
				if (maxIncomingMessagesInt.isPresent()) {
					PbOptional<PbIntUnsigned> maxIncomingMessages = PbIntUnsigned
							.fromInt(maxIncomingMessagesInt);
					if (maxIncomingMessages.isPresent()) {
						// Passing the optional goes through the PbOptional overload, which wraps
						// it as an explicitly set value.
						builder.setMaxIncomingMessages(maxIncomingMessages);
					} else if (maxIncomingMessagesInt
							.get().intValue() == -1) {
						builder.setMaxIncomingMessages(PbOptional.empty());
					} // if - else if
				} // if
			}
			return builder;
		} // restore

		private PbDefaultable<PbIntPositive> retransmitTimeout = PbDefaultable
				.getDefault();
		private PbDefaultable<PbIntUnsigned> retransmitCount = PbDefaultable
				.getDefault();
		private PbDefaultable<PbIntPositive> responseTimeout = PbDefaultable
				.getDefault();
		private PbDefaultable<PbOptional<PbIntUnsigned>> maxIncomingMessages = PbDefaultable
				.getDefault();

		private Builder() {
		} // Builder

		/**
		 * Takes the source's four wrappers as they are, so the copy starts with the same set and
		 * unset state.
		 */
		private Builder(
				final StunSessionOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.retransmitTimeout = source.retransmitTimeout;
			this.retransmitCount = source.retransmitCount;
			this.responseTimeout = source.responseTimeout;
			this.maxIncomingMessages = source.maxIncomingMessages;
		} // Builder

		public PbDefaultable<PbIntPositive> getRetransmitTimeout() {
			return retransmitTimeout;
		} // getRetransmitTimeout

		public Builder setRetransmitTimeout(
				final PbDefaultable<PbIntPositive> retransmitTimeout) {
			PbArguments.checkNotNull(retransmitTimeout, "retransmitTimeout");
			this.retransmitTimeout = retransmitTimeout;
			return this;
		} // setRetransmitTimeout

		/**
		 * These convenience overloads all end in the PbDefaultable setter, which marks the field
		 * as explicitly set. The int form goes through PbIntPositive.valueOf, which decides what
		 * happens to a number out of its range.
		 */
		public Builder setRetransmitTimeout(
				final PbIntPositive retransmitTimeout) {
			return setRetransmitTimeout(
					PbDefaultable.of(retransmitTimeout));
		} // setRetransmitTimeout

		public Builder setRetransmitTimeout(
				final int retransmitTimeout) {
			return setRetransmitTimeout(
					PbIntPositive.valueOf(retransmitTimeout));
		} // setRetransmitTimeout

		public PbDefaultable<PbIntUnsigned> getRetransmitCount() {
			return retransmitCount;
		} // getRetransmitCount

		public Builder setRetransmitCount(
				final PbDefaultable<PbIntUnsigned> retransmitCount) {
			PbArguments.checkNotNull(retransmitCount, "retransmitCount");
			this.retransmitCount = retransmitCount;
			return this;
		} // setRetransmitCount

		public Builder setRetransmitCount(
				final PbIntUnsigned retransmitCount) {
			return setRetransmitCount(
					PbDefaultable.of(retransmitCount));
		} // setRetransmitCount

		public Builder setRetransmitCount(
				final int retransmitCount) {
			return setRetransmitCount(
					PbIntUnsigned.valueOf(retransmitCount));
		} // setRetransmitCount

		public PbDefaultable<PbIntPositive> getResponseTimeout() {
			return responseTimeout;
		} // getResponseTimeout

		public Builder setResponseTimeout(
				final PbDefaultable<PbIntPositive> responseTimeout) {
			PbArguments.checkNotNull(responseTimeout, "responseTimeout");
			this.responseTimeout = responseTimeout;
			return this;
		} // setResponseTimeout

		public Builder setResponseTimeout(
				final PbIntPositive responseTimeout) {
			return setResponseTimeout(
					PbDefaultable.of(responseTimeout));
		} // setResponseTimeout

		public Builder setResponseTimeout(
				final int responseTimeout) {
			return setResponseTimeout(
					PbIntPositive.valueOf(responseTimeout));
		} // setResponseTimeout

		public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxIncomingMessages() {
			return maxIncomingMessages;
		} // getMaxIncomingMessages

		public Builder setMaxIncomingMessages(
				final PbDefaultable<PbOptional<PbIntUnsigned>> maxIncomingMessages) {
			PbArguments.checkNotNull(maxIncomingMessages, "maxIncomingMessages");
			this.maxIncomingMessages = maxIncomingMessages;
			return this;
		} // setMaxIncomingMessages

		public Builder setMaxIncomingMessages(
				final PbOptional<PbIntUnsigned> maxIncomingMessages) {
			return setMaxIncomingMessages(
					PbDefaultable.of(maxIncomingMessages));
		} // setMaxIncomingMessages

		public Builder setMaxIncomingMessages(
				final PbIntUnsigned maxIncomingMessages) {
			return setMaxIncomingMessages(
					PbOptional.of(maxIncomingMessages));
		} // setMaxIncomingMessages

		/**
		 * Goes through PbIntUnsigned.fromInt and then the PbOptional overload, so the field is set
		 * to whatever optional fromInt returns.
		 */
		public Builder setMaxIncomingMessages(
				final int maxIncomingMessages) {
			return setMaxIncomingMessages(
					PbIntUnsigned.fromInt(maxIncomingMessages));
		} // setMaxIncomingMessages

		/**
		 * Each call makes a new snapshot; changing the builder afterwards does not affect
		 * instances already built.
		 */
		public StunSessionOptions build() {
			return new StunSessionOptions(this);
		} // build

		public PbStore store(final PbStoreOptions storeOptions) {
			return build().store(storeOptions);
		} // store

		/**
		 * hashCode, equals and toString build a fresh snapshot on each call. Two builders are
		 * equal exactly when the options they would build are equal, and no snapshot's hash cache
		 * is reused.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		} // hashCode

		@Override
		public boolean equals(
				final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder) obj;
			return build().equals(other.build());
		} // equals

		@Override
		public String toString() {
			return build().toString();
		} // toString
	} // Builder

} // StunSessionOptions
