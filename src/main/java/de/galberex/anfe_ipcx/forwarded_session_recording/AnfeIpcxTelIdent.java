/*
 * A value object that describes a call by up to seven optional items: a SIP call ID, local and
 * remote tags, a user-agent dialog identifier, an SDP origin, and an m-line address and port. It
 * converts these to and from a PbStore. Each field is a PbOptional; the no-argument Builder starts
 * every field as empty, and the setters that take an optional reject null. store writes only the
 * present fields. restore reads each key on its own, leaves absent keys empty, and throws
 * PbRestorationException when a present value does not parse. As in AnfeIpcxSetMuteData, the hash
 * is cached, and DEFAULT_INSTANCE is the all-empty value.
 */
package de.galberex.anfe_ipcx.forwarded_session_recording;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.xzwo.sdp.SdpAddress;
import de.galberex.xzwo.sdp.SdpOrigin;
import de.galberex.xzwo.sdp.SdpValuePort;
import de.galberex.xzwo.sipsn.SipsnCallId;
import de.galberex.xzwo.sipsn.SipsnTag;

public class AnfeIpcxTelIdent implements PbToStoreConvertible {

	/**
	 * Store keys for the seven fields; each string is the address used both when writing in store
	 * and when reading back in Builder.restore.
	 */
	private enum Values implements PbStoreField {
		SIP_CALL_ID("sipCallId"), SIP_LOCAL_TAG("sipLocalTag"), SIP_REMOTE_TAG("sipRemoteTag"), SIP_USER_AGENT_DIALOG(
				"sipUserAgentDialog"), SDP_ORIGIN("sdpOrigin"), SDP_M_LINE_ADDRESS(
						"sdpMLineAddress"), SDP_M_LINE_PORT("sdpMLinePort");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Shared instance with all seven fields empty; storing it writes no keys, and restoring an
	 * empty store yields a value equal to it.
	 */
	private static final AnfeIpcxTelIdent DEFAULT_INSTANCE = new AnfeIpcxTelIdent(Builder.newInstance());

	public static AnfeIpcxTelIdent getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Fails only for values that are present but unparsable; a store with none of the keys
	 * restores to an all-empty instance.
	 */
	public static AnfeIpcxTelIdent restore(PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	/**
	 * An empty optional means the item is unknown, and store leaves it out of the stored form.
	 */
	private final PbOptional<SipsnCallId> sipCallId;
	private final PbOptional<SipsnTag> sipLocalTag;
	private final PbOptional<SipsnTag> sipRemoteTag;
	private final PbOptional<PbIdentifier> sipUserAgentDialog;
	private final PbOptional<SdpOrigin> sdpOrigin;
	private final PbOptional<SdpAddress> sdpMLineAddress;
	private final PbOptional<SdpValuePort> sdpMLinePort;

	/**
	 * Lazily cached hashCode result, where 0 means not yet computed, so a real hash of 0 is
	 * recomputed on every call.
	 */
	private int hash;

	private AnfeIpcxTelIdent(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.sipCallId = builder.sipCallId;
		this.sipLocalTag = builder.sipLocalTag;
		this.sipRemoteTag = builder.sipRemoteTag;
		this.sipUserAgentDialog = builder.sipUserAgentDialog;
		this.sdpOrigin = builder.sdpOrigin;
		this.sdpMLineAddress = builder.sdpMLineAddress;
		this.sdpMLinePort = builder.sdpMLinePort;
	}

	public PbOptional<SipsnCallId> getSipCallId() {
		return this.sipCallId;
	}

	public PbOptional<SipsnTag> getSipLocalTag() {
		return this.sipLocalTag;
	}

	public PbOptional<SipsnTag> getSipRemoteTag() {
		return this.sipRemoteTag;
	}

	public PbOptional<PbIdentifier> getSipUserAgentDialog() {
		return this.sipUserAgentDialog;
	}

	public PbOptional<SdpOrigin> getSdpOrigin() {
		return this.sdpOrigin;
	}

	public PbOptional<SdpAddress> getSdpMLineAddress() {
		return this.sdpMLineAddress;
	}

	public PbOptional<SdpValuePort> getSdpMLinePort() {
		return this.sdpMLinePort;
	}

	@Override
	public PbStore store(PbStoreOptions aOptions) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (sipCallId.isPresent()) {
			storeBuilder.setValue(Values.SIP_CALL_ID.getAddress(), sipCallId.get().toString());
		}
		if (sipLocalTag.isPresent()) {
			storeBuilder.setValue(Values.SIP_LOCAL_TAG.getAddress(), sipLocalTag.get().toString());
		}
		if (sipRemoteTag.isPresent()) {
			storeBuilder.setValue(Values.SIP_REMOTE_TAG.getAddress(), sipRemoteTag.get().toString());
		}
		if (sipUserAgentDialog.isPresent()) {
			storeBuilder.setValue(Values.SIP_USER_AGENT_DIALOG.getAddress(), sipUserAgentDialog.get().toString());
		}
		if (sdpOrigin.isPresent()) {
			storeBuilder.setValue(Values.SDP_ORIGIN.getAddress(), sdpOrigin.get().toString());
		}
		if (sdpMLineAddress.isPresent()) {
			storeBuilder.setValue(Values.SDP_M_LINE_ADDRESS.getAddress(), sdpMLineAddress.get().encode());
		}
		if (sdpMLinePort.isPresent()) {
			storeBuilder.setValueInt(Values.SDP_M_LINE_PORT.getAddress(), sdpMLinePort.get().intValue());
		}
		return storeBuilder.build();

	}

	/**
	 * Provides a builder that is initialized with the data of this instance.
	 * 
	 * @return a builder
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Folds the seven optionals' hashes in declaration order with the factor 31, starting from
		// 1. Example: if the first two fields hash to 2 and 3, the running value goes 31*1+2 = 33,
		// then 31*33+3 = 1026, and then continues through the remaining five fields.
		int hashTemp = this.hash;

		if (hashTemp == 0) {
			final int prime = 31;
			hashTemp = 1;
			hashTemp = prime * hashTemp + this.sipCallId.hashCode();
			hashTemp = prime * hashTemp + this.sipLocalTag.hashCode();
			hashTemp = prime * hashTemp + this.sipRemoteTag.hashCode();
			hashTemp = prime * hashTemp + this.sipUserAgentDialog.hashCode();
			hashTemp = prime * hashTemp + this.sdpOrigin.hashCode();
			hashTemp = prime * hashTemp + this.sdpMLineAddress.hashCode();
			hashTemp = prime * hashTemp + this.sdpMLinePort.hashCode();

			this.hash = hashTemp;
		}

		return hashTemp;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof AnfeIpcxTelIdent)) {
			return false;
		}

		final AnfeIpcxTelIdent other = (AnfeIpcxTelIdent) obj;
		// A quick mismatch test on the cached hashes, used only when both are already computed;
		// equal hashes still need the field-by-field comparison below.
		final int hashOwn = this.hash;
		final int hashOther = other.hash;

		if (hashOwn != 0 && hashOther != 0) {
			if (hashOwn != hashOther) {
				return false;
			}
		}

		// Compares the fields in declaration order and returns false at the first one that
		// differs.
		if (!this.sipCallId.equals(other.sipCallId)) {
			return false;
		}
		if (!this.sipLocalTag.equals(other.sipLocalTag)) {
			return false;
		}
		if (!this.sipRemoteTag.equals(other.sipRemoteTag)) {
			return false;
		}
		if (!this.sipUserAgentDialog.equals(other.sipUserAgentDialog)) {
			return false;
		}
		if (!this.sdpOrigin.equals(other.sdpOrigin)) {
			return false;
		}
		if (!this.sdpMLineAddress.equals(other.sdpMLineAddress)) {
			return false;
		}
		if (!this.sdpMLinePort.equals(other.sdpMLinePort)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static final class Builder {

		/**
		 * Starts with every field empty; restore relies on this for keys the store does not
		 * contain.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(AnfeIpcxTelIdent source) {
			return new Builder(source);
		}

		/**
		 * Each key is handled independently. An absent key leaves its field empty. A present but
		 * unparsable value aborts the whole restore with an invalid-value exception that names the
		 * raw text and the address, so the caller never gets a partly filled builder.
		 */
		public static Builder restore(PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			// Optional
			PbOptional<String> sipCallIdStr = store.getValue(Values.SIP_CALL_ID.getAddress());
			if (sipCallIdStr.isPresent()) {
				PbOptional<SipsnCallId> sipCallId = SipsnCallId.fromString(sipCallIdStr);

				if (!sipCallId.isPresent()) {
					throw PbRestorationException.newInvalidValueInstance(sipCallIdStr.get(),
							Values.SIP_CALL_ID.getAddress());
				}
				builder.setSipCallId(sipCallId);
			}

			// Optional
			PbOptional<String> sipLocalTagStr = store.getValue(Values.SIP_LOCAL_TAG.getAddress());
			if (sipLocalTagStr.isPresent()) {
				PbOptional<SipsnTag> sipLocalTag = SipsnTag.fromString(sipLocalTagStr);

				if (!sipLocalTag.isPresent()) {
					throw PbRestorationException.newInvalidValueInstance(sipLocalTagStr.get(),
							Values.SIP_LOCAL_TAG.getAddress());
				}
				builder.setSipLocalTag(sipLocalTag);
			}

			// Optional
			PbOptional<String> sipRemoteTagStr = store.getValue(Values.SIP_REMOTE_TAG.getAddress());
			if (sipRemoteTagStr.isPresent()) {
				PbOptional<SipsnTag> sipRemoteTag = SipsnTag.fromString(sipRemoteTagStr.get());

				if (!sipRemoteTag.isPresent()) {
					throw PbRestorationException.newInvalidValueInstance(sipRemoteTagStr.get(),
							Values.SIP_REMOTE_TAG.getAddress());
				}
				builder.setSipRemoteTag(sipRemoteTag);
			}

			// Optional
			PbOptional<String> sipUserAgentDialogStr = store.getValue(Values.SIP_USER_AGENT_DIALOG.getAddress());
			if (sipUserAgentDialogStr.isPresent()) {
				PbOptional<PbIdentifier> sipUserAgentDialog = PbIdentifier.fromString(sipUserAgentDialogStr.get());

				if (!sipUserAgentDialog.isPresent()) {
					throw PbRestorationException.newInvalidValueInstance(sipUserAgentDialogStr.get(),
							Values.SIP_USER_AGENT_DIALOG.getAddress());
				}
				builder.setSipUserAgentDialog(sipUserAgentDialog);
			}

			// Optional
			PbOptional<String> sdpOriginStr = store.getValue(Values.SDP_ORIGIN.getAddress());
			// SdpOrigin and SdpAddress signal bad text by throwing PbParsingException instead of
			// returning an empty optional, so the exception is turned into the same invalid-value
			// restoration error the other fields use.
			if (sdpOriginStr.isPresent()) {
				SdpOrigin sdpOrigin;
				try {
					sdpOrigin = SdpOrigin.decode(sdpOriginStr.get());
				} catch (PbParsingException e) {
					throw PbRestorationException.newInvalidValueInstance(sdpOriginStr.get(),
							Values.SDP_ORIGIN.getAddress());
				}

				builder.setSdpOrigin(sdpOrigin);
			}

			// Optional
			PbOptional<String> sdpMLineAddressStr = store.getValue(Values.SDP_M_LINE_ADDRESS.getAddress());
			if (sdpMLineAddressStr.isPresent()) {
				SdpAddress sdpMLineAddress;
				try {
					sdpMLineAddress = SdpAddress.decode(sdpMLineAddressStr.get());
				} catch (PbParsingException e) {
					throw PbRestorationException.newInvalidValueInstance(sdpMLineAddressStr.get(),
							Values.SDP_M_LINE_ADDRESS.getAddress());
				}

				builder.setSdpMLineAddress(sdpMLineAddress);
			}

			// Optional
			PbOptional<Integer> sdpMLinePortInt = store.getValueInt(Values.SDP_M_LINE_PORT.getAddress());
			if (sdpMLinePortInt.isPresent()) {
				PbOptional<SdpValuePort> sdpMLinePort = SdpValuePort.fromInt(sdpMLinePortInt.get());

				if (!sdpMLinePort.isPresent()) {
					throw PbRestorationException.newInvalidValueInstance(sdpMLinePortInt.get().toString(),
							Values.SDP_M_LINE_PORT.getAddress());
				}
				builder.setSdpMLinePort(sdpMLinePort);
			}

			return builder;
		}

		/**
		 * Mutable working copies of the seven fields, which start empty or are copied from a
		 * source instance and are handed to the constructor by build.
		 */
		private PbOptional<SipsnCallId> sipCallId;
		private PbOptional<SipsnTag> sipLocalTag;
		private PbOptional<SipsnTag> sipRemoteTag;
		private PbOptional<PbIdentifier> sipUserAgentDialog;
		private PbOptional<SdpOrigin> sdpOrigin;
		private PbOptional<SdpAddress> sdpMLineAddress;
		private PbOptional<SdpValuePort> sdpMLinePort;

		private Builder() {
			this.sipCallId = PbOptional.empty();
			this.sipLocalTag = PbOptional.empty();
			this.sipRemoteTag = PbOptional.empty();
			this.sipUserAgentDialog = PbOptional.empty();
			this.sdpOrigin = PbOptional.empty();
			this.sdpMLineAddress = PbOptional.empty();
			this.sdpMLinePort = PbOptional.empty();
		}

		/**
		 * Copies the optional references from the source; the setters later replace whole fields
		 * rather than changing the shared optionals.
		 */
		private Builder(AnfeIpcxTelIdent source) {
			PbArguments.checkNotNull(source, "source");
			this.sipCallId = source.sipCallId;
			this.sipLocalTag = source.sipLocalTag;
			this.sipRemoteTag = source.sipRemoteTag;
			this.sipUserAgentDialog = source.sipUserAgentDialog;
			this.sdpOrigin = source.sdpOrigin;
			this.sdpMLineAddress = source.sdpMLineAddress;
			this.sdpMLinePort = source.sdpMLinePort;
		}

		public PbOptional<SipsnCallId> getSipCallId() {
			return this.sipCallId;
		}

		/**
		 * Accepts an empty optional to clear the field; a null argument is rejected by
		 * checkNotNull.
		 */
		public Builder setSipCallId(PbOptional<SipsnCallId> sipCallId) {
			PbArguments.checkNotNull(sipCallId, "sipCallId");
			this.sipCallId = sipCallId;

			return this;
		}

		/**
		 * Convenience overload that wraps the value with PbOptional.of and delegates to the
		 * optional-taking setter; each of the other six fields has the same pair of setters.
		 */
		public Builder setSipCallId(SipsnCallId sipCallId) {
			return setSipCallId(PbOptional.of(sipCallId));
		}

		public PbOptional<SipsnTag> getSipLocalTag() {
			return this.sipLocalTag;
		}

		public Builder setSipLocalTag(PbOptional<SipsnTag> sipLocalTag) {
			PbArguments.checkNotNull(sipLocalTag, "sipLocalTag");
			this.sipLocalTag = sipLocalTag;

			return this;
		}

		public Builder setSipLocalTag(SipsnTag sipLocalTag) {
			return setSipLocalTag(PbOptional.of(sipLocalTag));
		}

		public PbOptional<SipsnTag> getSipRemoteTag() {
			return this.sipRemoteTag;
		}

		public Builder setSipRemoteTag(PbOptional<SipsnTag> sipRemoteTag) {
			PbArguments.checkNotNull(sipRemoteTag, "sipRemoteTag");
			this.sipRemoteTag = sipRemoteTag;

			return this;
		}

		public Builder setSipRemoteTag(SipsnTag sipRemoteTag) {
			return setSipRemoteTag(PbOptional.of(sipRemoteTag));
		}

		public PbOptional<PbIdentifier> getSipUserAgentDialog() {
			return this.sipUserAgentDialog;
		}

		public Builder setSipUserAgentDialog(PbOptional<PbIdentifier> sipUserAgentDialog) {
			PbArguments.checkNotNull(sipUserAgentDialog, "sipUserAgentDialog");
			this.sipUserAgentDialog = sipUserAgentDialog;

			return this;
		}

		public Builder setSipUserAgentDialog(PbIdentifier sipUserAgentDialog) {
			return setSipUserAgentDialog(PbOptional.of(sipUserAgentDialog));
		}

		public PbOptional<SdpOrigin> getSdpOrigin() {
			return this.sdpOrigin;
		}

		public Builder setSdpOrigin(PbOptional<SdpOrigin> sdpOrigin) {
			PbArguments.checkNotNull(sdpOrigin, "sdpOrigin");
			this.sdpOrigin = sdpOrigin;

			return this;
		}

		public Builder setSdpOrigin(SdpOrigin sdpOrigin) {
			return setSdpOrigin(PbOptional.of(sdpOrigin));
		}

		public PbOptional<SdpAddress> getSdpMLineAddress() {
			return this.sdpMLineAddress;
		}

		public Builder setSdpMLineAddress(PbOptional<SdpAddress> sdpMLineAddress) {
			PbArguments.checkNotNull(sdpMLineAddress, "sdpMLineAddress");
			this.sdpMLineAddress = sdpMLineAddress;

			return this;
		}

		public Builder setSdpMLineAddress(SdpAddress sdpMLineAddress) {
			return setSdpMLineAddress(PbOptional.of(sdpMLineAddress));
		}

		public PbOptional<SdpValuePort> getSdpMLinePort() {
			return this.sdpMLinePort;
		}

		public Builder setSdpMLinePort(PbOptional<SdpValuePort> sdpMLinePort) {
			PbArguments.checkNotNull(sdpMLinePort, "sdpMLinePort");
			this.sdpMLinePort = sdpMLinePort;

			return this;
		}

		public Builder setSdpMLinePort(SdpValuePort sdpMLinePort) {
			return setSdpMLinePort(PbOptional.of(sdpMLinePort));
		}

		/**
		 * Creates a new instance on each call, so the builder stays usable and later changes do
		 * not reach instances already built.
		 */
		public AnfeIpcxTelIdent build() {
			return new AnfeIpcxTelIdent(this);
		}

		public PbStore store(PbStoreOptions options) {
			return build().store(options);
		}

		/**
		 * Builds a fresh instance on each call and hashes it, so the builder's hash always follows
		 * its current fields.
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

			// Two builders are equal exactly when the instances they would currently build are
			// equal.
			return build().equals(other.build());
		}

		/**
		 * Shows the stored form of the instance the builder would currently build.
		 */
		@Override
		public String toString() {
			return build().toString();
		}
	}
}
