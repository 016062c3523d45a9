/*
 * Holds an immutable server-side authentication policy made of an optional stack name and an
 * outgoing flag, created, copied or restored through its Builder. store() writes the name only
 * when present and always writes the flag, and Builder.restore reads both back, keeping the
 * defaults (empty name, false) for entries that are missing. The policy's equals and hashCode
 * compare the two fields, and hashCode caches its result in a field that equals also uses. Builder
 * equality, hashing and text all go through a freshly built policy.
 */
package de.galberex.anfe.config.sip_dialogs;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Provides server-side authentication policy for the SIP framework.
 */
public final class SipDialogsServerAuthenticationPolicy {
	
	/**
	 * this holds the default authentication policy
	 */
	private static final SipDialogsServerAuthenticationPolicy DEFAULT_INSTANCE = new SipDialogsServerAuthenticationPolicy(Builder.newInstance());
	
	/**
	 * Empty when no name was set or restored; store() then writes no entry for it at all.
	 */
	private final PbOptional<CsObjectRecordName> sipAuthenticationStackName;
	/**
	 * False unless set, because the no-argument Builder constructor leaves the Java default in
	 * place.
	 */
	private final boolean outgoing;


	/**
	 * Addresses under which store() writes and Builder.restore reads the two fields;
	 * restoreUnknownOptions removes exactly these addresses.
	 */
	@SuppressWarnings("deprecation")
	public static enum Values implements PbStoreField {
		
		SIP_AUTHENTICATION_STACK_NAME("sipAuthenticationStackName"),
		OUTGOING("outgoing")
				/** end delimiter, terminates the enum */
				;
		
		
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
	 * Returns the default {@link SipDialogsServerAuthenticationPolicy} instance.
	 * 
	 * @return the default {@link SipDialogsServerAuthenticationPolicy} instance
	 */
	public static SipDialogsServerAuthenticationPolicy getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Restore method.
	 * 
	 * @param store
	 *            Store with the fields of the SipDialogsServerAuthenticationPolicy
	 * @return new Instance of SipDialogsServerAuthenticationPolicy
	 */
	public static SipDialogsServerAuthenticationPolicy restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	/**
	 * Method to restore fields of Store that are not part of the Instance.
	 * 
	 * @param store
	 *            Store with the fields of the SipDialogsServerAuthenticationPolicy
	 * @return Store with the fields that are not part of the
	 *         SipDialogsServerAuthenticationPolicy instance.
	 */
	public static PbStore restoreUnknownOptions(PbStore store) {
		PbArguments.checkNotNull(store, "store");
		final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
		// Only value addresses are deleted because this policy has no nested store fields, so any
		// nested stores in the input stay in the result.
		for (Values field: Values.values()) {
			unknownOptionsBuilder.delValue(field.getAddress());
		}
		return unknownOptionsBuilder.build();
	}
	
	
	private SipDialogsServerAuthenticationPolicy(Builder builder) {
		
		PbArguments.checkNotNull(builder, "builder");
		
		sipAuthenticationStackName = builder.sipAuthenticationStackName;
		outgoing = builder.outgoing;
	}
	
	
	public PbOptional<CsObjectRecordName> getSipAuthenticationStackName() {
		return sipAuthenticationStackName;
	}
	
	public boolean isOutgoing() {
		return outgoing;
	}
	
	
	public PbStore store() {
		
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		if (this.sipAuthenticationStackName.isPresent()) {
			final CsObjectRecordName value = this.sipAuthenticationStackName.get();
			storeBuilder.setValue(Values.SIP_AUTHENTICATION_STACK_NAME.getAddress(), value);
		}
		// The flag is written even when false, so the stored default policy still carries an
		// outgoing entry and restoring it yields an equal policy.
		storeBuilder.setValueBool(Values.OUTGOING.getAddress(), this.outgoing);
		
		return storeBuilder.build();
	}
	
	
	/**
	 * @return a newBuilder representing this
	 *         {@link SipDialogsServerAuthenticationPolicy}.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	
	/**
	 * Cached hash, 0 until hashCode first runs; a computed result of 0 is simply recomputed on
	 * each call.
	 */
	private int hash;
	
	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Expands to 961 + 31 * nameHash + flagHash, so two equal policies always produce the
			// same value.
			result = prime * result + this.sipAuthenticationStackName.hashCode();
			result = prime * result + Booleans.hashCode(this.outgoing);
			this.hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof SipDialogsServerAuthenticationPolicy)) return false;
		final SipDialogsServerAuthenticationPolicy other = (SipDialogsServerAuthenticationPolicy) obj;
		// Two cached, differing hashes prove inequality without comparing fields; if either hash
		// is still 0, the fields decide.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) return false;
		if (!this.sipAuthenticationStackName.equals(other.sipAuthenticationStackName)) return false;
		if (this.outgoing != other.outgoing) return false;
		return true;
	}
	
	@Override
	public String toString() {
		return store().toString();
	}
	
	
	/**
	 * {@link Builder}.
	 */
	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(SipDialogsServerAuthenticationPolicy source) {
			return new Builder(source);
		}
		
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			
			// When fromString yields empty, the builder keeps its empty default instead of
			// receiving an explicit value.
			final PbOptional<CsObjectRecordName> sipAuthenticationStackName = CsObjectRecordName.fromString(store.getValue(SipDialogsServerAuthenticationPolicy.Values.SIP_AUTHENTICATION_STACK_NAME.getAddress()));
			if (sipAuthenticationStackName.isPresent()) {
				builder.setSipAuthenticationStackName(sipAuthenticationStackName);
			}
			// A missing flag leaves the builder at false, the same value as the default instance.
			final PbOptional<Boolean> outgoing = store.getValueBool(Values.OUTGOING.getAddress());
			if (outgoing.isPresent()) {
				builder.setOutgoing(outgoing.get());
			}
			
			return builder;
		}
		
		
		private PbOptional<CsObjectRecordName> sipAuthenticationStackName;
		private boolean outgoing;
		
		private Builder() {
			sipAuthenticationStackName = PbOptional.empty();
		}
		
		private Builder(SipDialogsServerAuthenticationPolicy source) {
			PbArguments.checkNotNull(source, "source");
			sipAuthenticationStackName = source.sipAuthenticationStackName;
			outgoing = source.outgoing;
		}
		
		
		public PbOptional<CsObjectRecordName> getSipAuthenticationStackName() {
			return sipAuthenticationStackName;
		}
		
		public Builder setSipAuthenticationStackName(PbOptional<CsObjectRecordName> sipAuthenticationStackName) {
			PbArguments.checkNotNull(sipAuthenticationStackName, "sipAuthenticationStackName");
			this.sipAuthenticationStackName = sipAuthenticationStackName;
			return this;
		}
		
		public Builder setSipAuthenticationStackName(CsObjectRecordName sipAuthenticationStackName) {
			return setSipAuthenticationStackName(PbOptional.of(sipAuthenticationStackName));
		}
		
		/**
		 * Wraps the text through CsObjectRecordName.newInstance and then PbOptional.of, ending in
		 * the checked optional setter.
		 */
		public Builder setSipAuthenticationStackName(String sipAuthenticationStackName) {
			return setSipAuthenticationStackName(CsObjectRecordName.newInstance(sipAuthenticationStackName));
		}
		
		
		public boolean isOutgoing() {
			return outgoing;
		}
		
		public Builder setOutgoing(boolean outgoing) {
			this.outgoing = outgoing;
			return this;
		}
		
		
		public SipDialogsServerAuthenticationPolicy build() {
			return new SipDialogsServerAuthenticationPolicy(this);
		}
		
		public PbStore store() {
			return build().store();
		}
		
		
		/**
		 * Each call builds a new policy, so two builders holding the same fields are equal and
		 * hash alike, and the result follows any later setter calls.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof Builder)) return false;
			final Builder other = (Builder) obj;
			return this.build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
		
	}
	
}
