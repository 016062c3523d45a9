/*
 * Holds an immutable service status: an optional state, two optional up-to-date flags and two
 * optional nested request-info records, and converts it to and from a PbStore. Values are
 * collected in the nested Builder, and build() copies its references into a new instance. store
 * writes only the fields that are present, and restore reads the same keys back through
 * Builder.restore. hashCode is computed once and cached in hash, and equals uses the cached hashes
 * to reject unequal objects early. Builder equality, hashing and text all build a temporary
 * instance and delegate to it.
 */
package de.galberex.anfe_ipcx.ms_teams_sba;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxMsTeamsSbaSecureAndGeneralServiceStatus
implements PbToStoreConvertible {
	
	/**
	 * Keys for the scalar entries, read and written with getValue/setValue and their Bool
	 * variants; each name is turned into a PbStoreAddress once, when the enum is initialised.
	 */
	private enum Values
	implements PbStoreField {
		
		STATE (
				"state" ),
		
		SECURE_CONFIG_UP_TO_DATE (
				"secureConfigUpToDate" ),
		
		GENERAL_CONFIG_UP_TO_DATE (
				"generalConfigUpToDate" );
		
		private final PbStoreAddress address;
		
		private Values (
				final String address ) {
			
			PbArguments.checkNotNull ( address, "address" );
			
			this.address = PbStoreAddress.newInstance ( address );
			
		}
		
		@Override
		public PbStoreAddress getAddress () {
			
			return address;
			
		}
		
	}
	
	/**
	 * Keys for the nested entries, written with setStore and read with getStore, so their content
	 * is a whole sub-store rather than a single value.
	 */
	private enum Stores
	implements PbStoreField {
		
		LAST_SECURE_CONFIG_REQUEST_INFO (
				"lastSecureConfigRequestInfo" ),
		
		LAST_GENERAL_CONFIG_REQUEST_INFO (
				"lastGeneralConfigRequestInfo" );
		
		private final PbStoreAddress address;
		
		private Stores (
				final String address ) {
			
			PbArguments.checkNotNull ( address, "address" );
			
			this.address = PbStoreAddress.newInstance ( address );
			
		}
		
		@Override
		public PbStoreAddress getAddress () {
			
			return address;
			
		}
		
	}
	
	/**
	 * Built from an empty Builder, so every field is empty and store writes no entries for it.
	 */
	private static final AnfeIpcxMsTeamsSbaSecureAndGeneralServiceStatus DEFAULT_INSTANCE = new AnfeIpcxMsTeamsSbaSecureAndGeneralServiceStatus ( Builder.newInstance () );
	
	/**
	 * @return The default {@link AnfeIpcxMsTeamsSbaSecureAndGeneralServiceStatus instance}
	 */
	public static AnfeIpcxMsTeamsSbaSecureAndGeneralServiceStatus getDefaultInstance () {
		
		return DEFAULT_INSTANCE;
		
	}
	
	/**
	 * @param store The {@link PbStore}
	 * @return The restored {@link AnfeIpcxMsTeamsSbaSecureAndGeneralServiceStatus instance}
	 * @throws PbRestorationException
	 */
	public static AnfeIpcxMsTeamsSbaSecureAndGeneralServiceStatus restore (
			final PbStore store )
	throws PbRestorationException {
		
		// Any key missing from the store leaves that field empty; a PbRestorationException from
		// restoring a nested request info propagates unchanged.
		return Builder.restore ( store ).build ();
		
	}
	
	/**
	 * The PbOptional fields are never null: the Builder starts them as empty, and every setter
	 * rejects null before assigning.
	 */
	private final PbOptional < AnfeIpcxMsTeamsSbaSecureAndGeneralConfigServiceState > state;
	
	private final PbOptional < Boolean > secureConfigUpToDate;
	
	private final PbOptional < Boolean > generalConfigUpToDate;
	
	private final PbOptional < AnfeIpcxMsTeamsSbaHttpRequestInfo > lastSecureConfigRequestInfo;
	
	private final PbOptional < AnfeIpcxMsTeamsSbaHttpRequestInfo > lastGeneralConfigRequestInfo;
	
	/**
	 * Lazily filled by hashCode; 0 means "not computed yet", so if the real hash happens to be 0
	 * it is recomputed on every call. A race between threads only repeats the same computation,
	 * because every field it reads is final.
	 */
	private int hash;
	
	/**
	 * @param builder The Builder
	 */
	public AnfeIpcxMsTeamsSbaSecureAndGeneralServiceStatus (
			final Builder builder ) {
		
		PbArguments.checkNotNull ( builder, "builder" );
		
		// Only references are copied, and the Builder's setters replace its fields instead of
		// changing them, so later setter calls on the same Builder do not reach this instance.
		state = builder.state;
		secureConfigUpToDate = builder.secureConfigUpToDate;
		generalConfigUpToDate = builder.generalConfigUpToDate;
		lastSecureConfigRequestInfo = builder.lastSecureConfigRequestInfo;
		lastGeneralConfigRequestInfo = builder.lastGeneralConfigRequestInfo;
		
	}
	
	/**
	 *
	 * @return state
	 */
	public PbOptional < AnfeIpcxMsTeamsSbaSecureAndGeneralConfigServiceState > getState () {
		
		return state;
		
	}
	
	/**
	 *
	 * @return secureConfigUpToDate
	 */
	public PbOptional < Boolean > getSecureConfigUpToDate () {
		
		return secureConfigUpToDate;
		
	}
	
	/**
	 *
	 * @return generalConfigUpToDate
	 */
	public PbOptional < Boolean > getGeneralConfigUpToDate () {
		
		return generalConfigUpToDate;
		
	}
	
	/**
	 *
	 * @return lastSecureConfigRequestInfo
	 */
	public PbOptional < AnfeIpcxMsTeamsSbaHttpRequestInfo > getLastSecureConfigRequestInfo () {
		
		return lastSecureConfigRequestInfo;
		
	}
	
	/**
	 *
	 * @return lastGeneralConfigRequestInfo
	 */
	public PbOptional < AnfeIpcxMsTeamsSbaHttpRequestInfo > getLastGeneralConfigRequestInfo () {
		
		return lastGeneralConfigRequestInfo;
		
	}
	
	@Override
	public PbStore store (
			final PbStoreOptions options ) {
		
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance ();
		
		// An absent field writes no key at all, so restore sees it as absent again. The state is
		// written as its toString text and read back by fromString, so these two must stay inverse
		// to each other.
		if ( state.isPresent () ) {
			
			storeBuilder.setValue ( AnfeIpcxMsTeamsSbaSecureAndGeneralServiceStatus.Values.STATE.getAddress (), state.get ().toString () );
			
		}
		if ( secureConfigUpToDate.isPresent () ) {
			
			storeBuilder.setValueBool ( Values.SECURE_CONFIG_UP_TO_DATE.getAddress (), secureConfigUpToDate.get () );
			
		}
		if ( generalConfigUpToDate.isPresent () ) {
			
			storeBuilder.setValueBool ( Values.GENERAL_CONFIG_UP_TO_DATE.getAddress (), generalConfigUpToDate.get () );
			
		}
		// The nested records are stored as sub-stores and receive the same options, so
		// option-dependent output (such as the masked form used by toString) also applies inside
		// them.
		if ( lastSecureConfigRequestInfo.isPresent () ) {
			
			storeBuilder.setStore ( AnfeIpcxMsTeamsSbaSecureAndGeneralServiceStatus.Stores.LAST_SECURE_CONFIG_REQUEST_INFO.getAddress (), lastSecureConfigRequestInfo.get ().store ( options ) );
			
		}
		if ( lastGeneralConfigRequestInfo.isPresent () ) {
			
			storeBuilder.setStore ( AnfeIpcxMsTeamsSbaSecureAndGeneralServiceStatus.Stores.LAST_GENERAL_CONFIG_REQUEST_INFO.getAddress (), lastGeneralConfigRequestInfo.get ().store ( options ) );
			
		}
		
		return storeBuilder.build ();
		
	}
	
	/**
	 * <p>
	 * Create builder based on this instance.
	 *
	 * @return The Builder
	 */
	public Builder newBuilder () {
		
		return Builder.copyOf ( this );
		
	}
	
	@Override
	public int hashCode () {
		
		int result = hash;
		
		// Standard 31-multiplier hash: with field hashes h1..h5 the result is 31^5 + 31^4*h1 +
		// 31^3*h2 + 31^2*h3 + 31*h4 + h5, where 31^5 = 28629151, and int overflow simply wraps
		// around. The field order here does not have to match equals, but every field that equals
		// compares must be included.
		if ( result == 0 ) {
			
			final int prime = 31;
			
			// CHECKSTYLE:OFF
			result = 1;
			result = prime * result + state.hashCode ();
			result = prime * result + secureConfigUpToDate.hashCode ();
			result = prime * result + generalConfigUpToDate.hashCode ();
			result = prime * result + lastSecureConfigRequestInfo.hashCode ();
			result = prime * result + lastGeneralConfigRequestInfo.hashCode ();
			// CHECKSTYLE:ON
			
			hash = result;
			
		}
		
		return result;
		
	}
	
	@Override
	public boolean equals (
			final Object obj ) {
		
		if ( this == obj ) {
			
			return true;
			
		}
		if ( ! ( obj instanceof AnfeIpcxMsTeamsSbaSecureAndGeneralServiceStatus ) ) {
			
			return false;
			
		}
		
		final AnfeIpcxMsTeamsSbaSecureAndGeneralServiceStatus other = (AnfeIpcxMsTeamsSbaSecureAndGeneralServiceStatus)obj;
		
		// The cached hashes are used only when both sides have already computed them. Different
		// hashes prove the objects are unequal, but equal hashes still fall through to the
		// field-by-field comparison.
		if ( ( this.hash != 0 ) && ( other.hash != 0 ) ) {
			
			if ( this.hash != other.hash ) {
				
				return false;
				
			}
			
		}
		
		// CHECKSTYLE:OFF
		if ( ! state.equals ( other.state ) ) {
			
			return false;
			
		} else if ( ! secureConfigUpToDate.equals ( other.secureConfigUpToDate ) ) {
			
			return false;
			
		} else if ( ! generalConfigUpToDate.equals ( other.generalConfigUpToDate ) ) {
			
			return false;
			
		} else if ( ! lastSecureConfigRequestInfo.equals ( other.lastSecureConfigRequestInfo ) ) {
			
			return false;
			
		} else if ( ! lastGeneralConfigRequestInfo.equals ( other.lastGeneralConfigRequestInfo ) ) {
			
			return false;
			
		}
		// CHECKSTYLE:ON
		
		return true;
		
	}
	
	@Override
	public String toString () {
		
		// TO_STRING_INSTANCE is passed so that nested types can render a display form; for
		// example, the secure config masks its secret under these options.
		return store ( PbStoreOptions.TO_STRING_INSTANCE ).toString ();
		
	}
	
	/**
	 * <b>Builder for {@link AnfeIpcxMsTeamsSbaSecureAndGeneralServiceStatus}</b>
	 * <p>
	 */
	public static final class Builder {
		
		/**
		 * @return A new empty Builder instance
		 */
		public static Builder newInstance () {
			
			return new Builder ();
			
		}
		
		/**
		 * @param source
		 * @return A new Builder based on the given {@link AnfeIpcxMsTeamsSbaSecureAndGeneralServiceStatus}
		 */
		public static Builder copyOf (
				final AnfeIpcxMsTeamsSbaSecureAndGeneralServiceStatus source ) {
			
			return new Builder ( source );
			
		}
		
		/**
		 * @param store
		 * @return The Builder instance
		 * @throws PbRestorationException
		 */
		public static Builder restore (
				final PbStore store )
		throws PbRestorationException {
			
			// Starts from an empty Builder and sets only the fields whose keys exist in the store,
			// so extra keys are ignored and missing ones stay empty.
			PbArguments.checkNotNull ( store, "store" );
			
			final Builder builder = newInstance ();
			
			{	// state
				
				// The stored text is converted by fromString; when that yields an empty optional,
				// the state stays empty instead of failing.
				final PbOptional < AnfeIpcxMsTeamsSbaSecureAndGeneralConfigServiceState > value = AnfeIpcxMsTeamsSbaSecureAndGeneralConfigServiceState.fromString ( store.getValue ( AnfeIpcxMsTeamsSbaSecureAndGeneralServiceStatus.Values.STATE.getAddress () ) );
				
				if ( value.isPresent () ) {
					
					builder.setState ( value.get () );
					
				}
				
			}
			
			{	// secureConfigUpToDate
				
				final PbOptional < Boolean > value = store.getValueBool ( Values.SECURE_CONFIG_UP_TO_DATE.getAddress () );
				
				if ( value.isPresent () ) {
					
					builder.setSecureConfigUpToDate ( value.get () );
					
				}
				
			}
			
			{	// generalConfigUpToDate
				
				final PbOptional < Boolean > value = store.getValueBool ( Values.GENERAL_CONFIG_UP_TO_DATE.getAddress () );
				
				if ( value.isPresent () ) {
					
					builder.setGeneralConfigUpToDate ( value.get () );
					
				}
				
			}
			
			{	// lastSecureConfigRequestInfo
				
				// The sub-store is restored by the request-info type itself, which may throw
				// PbRestorationException; no partial Builder is returned in that case.
				final PbOptional < PbStore > valueStore = store.getStore ( AnfeIpcxMsTeamsSbaSecureAndGeneralServiceStatus.Stores.LAST_SECURE_CONFIG_REQUEST_INFO.getAddress () );
				
				if ( valueStore.isPresent () ) {
					
					builder.setLastSecureConfigRequestInfo ( AnfeIpcxMsTeamsSbaHttpRequestInfo.restore ( valueStore.get () ) );
					
				}
				
			}
			
			{	// lastGeneralConfigRequestInfo
				
				final PbOptional < PbStore > valueStore = store.getStore ( AnfeIpcxMsTeamsSbaSecureAndGeneralServiceStatus.Stores.LAST_GENERAL_CONFIG_REQUEST_INFO.getAddress () );
				
				if ( valueStore.isPresent () ) {
					
					builder.setLastGeneralConfigRequestInfo ( AnfeIpcxMsTeamsSbaHttpRequestInfo.restore ( valueStore.get () ) );
					
				}
				
			}
			
			return builder;
			
		}
		
		/**
		 * These fields are mutable and are swapped wholesale by the setters; they are never null.
		 */
		private PbOptional < AnfeIpcxMsTeamsSbaSecureAndGeneralConfigServiceState > state;
		
		private PbOptional < Boolean > secureConfigUpToDate;
		
		private PbOptional < Boolean > generalConfigUpToDate;
		
		private PbOptional < AnfeIpcxMsTeamsSbaHttpRequestInfo > lastSecureConfigRequestInfo;
		
		private PbOptional < AnfeIpcxMsTeamsSbaHttpRequestInfo > lastGeneralConfigRequestInfo;
		
		private Builder () {
			
			state = PbOptional.empty ();
			secureConfigUpToDate = PbOptional.empty ();
			generalConfigUpToDate = PbOptional.empty ();
			lastSecureConfigRequestInfo = PbOptional.empty ();
			lastGeneralConfigRequestInfo = PbOptional.empty ();
			
		}
		
		private Builder (
				final AnfeIpcxMsTeamsSbaSecureAndGeneralServiceStatus source ) {
			
			PbArguments.checkNotNull ( source, "source" );
			
			// Shares the source's references, so a Builder made by newBuilder() starts equal to
			// its source until a setter is called.
			state = source.state;
			secureConfigUpToDate = source.secureConfigUpToDate;
			generalConfigUpToDate = source.generalConfigUpToDate;
			lastSecureConfigRequestInfo = source.lastSecureConfigRequestInfo;
			lastGeneralConfigRequestInfo = source.lastGeneralConfigRequestInfo;
			
		}
		
		/**
		 *
		 * @return state
		 */
		public PbOptional < AnfeIpcxMsTeamsSbaSecureAndGeneralConfigServiceState > getState () {
			
			return state;
			
		}
		
		/**
		 *
		 * @param state
		 * @return This builder instance
		 */
		public Builder setState (
				final PbOptional < AnfeIpcxMsTeamsSbaSecureAndGeneralConfigServiceState > state ) {
			
			// Passing null is rejected; to clear a field, pass PbOptional.empty().
			PbArguments.checkNotNull ( state, "state" );
			
			this.state = state;
			
			return this;
			
		}
		
		/**
		 *
		 * @param state
		 * @return This builder instance
		 */
		public Builder setState (
				final AnfeIpcxMsTeamsSbaSecureAndGeneralConfigServiceState state ) {
			
			// Convenience overload that wraps the value with PbOptional.of and then goes through
			// the null-checked setter above.
			return setState ( PbOptional.of ( state ) );
			
		}
		
		/**
		 *
		 * @return secureConfigUpToDate
		 */
		public PbOptional < Boolean > getSecureConfigUpToDate () {
			
			return secureConfigUpToDate;
			
		}
		
		/**
		 *
		 * @param secureConfigUpToDate
		 * @return This builder instance
		 */
		public Builder setSecureConfigUpToDate (
				final PbOptional < Boolean > secureConfigUpToDate ) {
			
			PbArguments.checkNotNull ( secureConfigUpToDate, "secureConfigUpToDate" );
			
			this.secureConfigUpToDate = secureConfigUpToDate;
			
			return this;
			
		}
		
		/**
		 *
		 * @param secureConfigUpToDate
		 * @return This builder instance
		 */
		public Builder setSecureConfigUpToDate (
				final Boolean secureConfigUpToDate ) {
			
			return setSecureConfigUpToDate ( PbOptional.of ( secureConfigUpToDate ) );
			
		}
		
		/**
		 *
		 * @return generalConfigUpToDate
		 */
		public PbOptional < Boolean > getGeneralConfigUpToDate () {
			
			return generalConfigUpToDate;
			
		}
		
		/**
		 *
		 * @param generalConfigUpToDate
		 * @return This builder instance
		 */
		public Builder setGeneralConfigUpToDate (
				final PbOptional < Boolean > generalConfigUpToDate ) {
			
			PbArguments.checkNotNull ( generalConfigUpToDate, "generalConfigUpToDate" );
			
			this.generalConfigUpToDate = generalConfigUpToDate;
			
			return this;
			
		}
		
		/**
		 *
		 * @param generalConfigUpToDate
		 * @return This builder instance
		 */
		public Builder setGeneralConfigUpToDate (
				final Boolean generalConfigUpToDate ) {
			
			return setGeneralConfigUpToDate ( PbOptional.of ( generalConfigUpToDate ) );
			
		}
		
		/**
		 *
		 * @return lastSecureConfigRequestInfo
		 */
		public PbOptional < AnfeIpcxMsTeamsSbaHttpRequestInfo > getLastSecureConfigRequestInfo () {
			
			return lastSecureConfigRequestInfo;
			
		}
		
		/**
		 *
		 * @param lastSecureConfigRequestInfo
		 * @return This builder instance
		 */
		public Builder setLastSecureConfigRequestInfo (
				final PbOptional < AnfeIpcxMsTeamsSbaHttpRequestInfo > lastSecureConfigRequestInfo ) {
			
			PbArguments.checkNotNull ( lastSecureConfigRequestInfo, "lastSecureConfigRequestInfo" );
			
			this.lastSecureConfigRequestInfo = lastSecureConfigRequestInfo;
			
			return this;
			
		}
		
		/**
		 *
		 * @param lastSecureConfigRequestInfo
		 * @return This builder instance
		 */
		public Builder setLastSecureConfigRequestInfo (
				final AnfeIpcxMsTeamsSbaHttpRequestInfo lastSecureConfigRequestInfo ) {
			
			return setLastSecureConfigRequestInfo ( PbOptional.of ( lastSecureConfigRequestInfo ) );
			
		}
		
		/**
		 *
		 * @return lastGeneralConfigRequestInfo
		 */
		public PbOptional < AnfeIpcxMsTeamsSbaHttpRequestInfo > getLastGeneralConfigRequestInfo () {
			
			return lastGeneralConfigRequestInfo;
			
		}
		
		/**
		 *
		 * @param lastGeneralConfigRequestInfo
		 * @return This builder instance
		 */
		public Builder setLastGeneralConfigRequestInfo (
				final PbOptional < AnfeIpcxMsTeamsSbaHttpRequestInfo > lastGeneralConfigRequestInfo ) {
			
			PbArguments.checkNotNull ( lastGeneralConfigRequestInfo, "lastGeneralConfigRequestInfo" );
			
			this.lastGeneralConfigRequestInfo = lastGeneralConfigRequestInfo;
			
			return this;
			
		}
		
		/**
		 *
		 * @param lastGeneralConfigRequestInfo
		 * @return This builder instance
		 */
		public Builder setLastGeneralConfigRequestInfo (
				final AnfeIpcxMsTeamsSbaHttpRequestInfo lastGeneralConfigRequestInfo ) {
			
			return setLastGeneralConfigRequestInfo ( PbOptional.of ( lastGeneralConfigRequestInfo ) );
			
		}
		
		/**
		 * @return The built {@link AnfeIpcxMsTeamsSbaSecureAndGeneralServiceStatus}
		 */
		public AnfeIpcxMsTeamsSbaSecureAndGeneralServiceStatus build () {
			
			// Each call creates a new instance, and the Builder stays usable afterwards, so it can
			// produce several instances that differ only by later changes.
			return new AnfeIpcxMsTeamsSbaSecureAndGeneralServiceStatus ( this );
			
		}
		
		/**
		 * @param options
		 * @return A {@link PbStore} representing this Builder
		 * @see AnfeIpcxMsTeamsSbaSecureAndGeneralServiceStatus#store(PbStoreOptions)
		 */
		public PbStore store (
				final PbStoreOptions options ) {
			
			// Because this goes through build(), a Builder produces exactly the same store as the
			// instance it would build.
			return build ().store ( options );
			
		}
		
		@Override
		public int hashCode () {
			
			// Builds a throwaway instance, so nothing is cached. The result changes whenever a
			// setter is called, so a Builder must not be changed while it is used as a hash key.
			return build ().hashCode ();
			
		}
		
		@Override
		public boolean equals (
				final Object obj ) {
			
			if ( this == obj ) {
				
				return true;
				
			}
			if ( ! ( obj instanceof AnfeIpcxMsTeamsSbaSecureAndGeneralServiceStatus.Builder ) ) {
				
				return false;
				
			}
			
			final AnfeIpcxMsTeamsSbaSecureAndGeneralServiceStatus.Builder other = (AnfeIpcxMsTeamsSbaSecureAndGeneralServiceStatus.Builder)obj;
			
			// Two Builders are equal when the instances they would build are equal, i.e. when they
			// hold equal field values.
			return build ().equals ( other.build () );
			
		}
		
		@Override
		public String toString () {
			
			return build ().toString ();
			
		}
		
	}
	
}
