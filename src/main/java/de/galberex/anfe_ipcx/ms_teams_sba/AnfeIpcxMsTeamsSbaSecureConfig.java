/*
 * Holds an immutable pair of optional strings, application and secret, and converts it to and from
 * a PbStore. The secret is written as "****" when the store options equal TO_STRING_INSTANCE,
 * which is what toString uses; with any other options it is written as it is. The nested Builder
 * collects the values, restore reads them back through it, and hashCode is computed once and
 * cached in hash, which equals also uses as an early rejection.
 */
package de.galberex.anfe_ipcx.ms_teams_sba;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxMsTeamsSbaSecureConfig
implements PbToStoreConvertible {
	
	/**
	 * Keys for the two string entries; each name becomes a PbStoreAddress once, when the enum is
	 * initialised.
	 */
	private enum Values
	implements PbStoreField {
		
		APPLICATION (
				"application" ),
		
		SECRET (
				"secret" );
		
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
	 * Both fields are empty, so store writes no entries for the default instance.
	 */
	private static final AnfeIpcxMsTeamsSbaSecureConfig DEFAULT_INSTANCE = new AnfeIpcxMsTeamsSbaSecureConfig ( Builder.newInstance () );
	
	/**
	 * @return The default {@link AnfeIpcxMsTeamsSbaSecureConfig instance}
	 */
	public static AnfeIpcxMsTeamsSbaSecureConfig getDefaultInstance () {
		
		return DEFAULT_INSTANCE;
		
	}
	
	/**
	 * @param store The {@link PbStore}
	 * @return The restored {@link AnfeIpcxMsTeamsSbaSecureConfig instance}
	 */
	public static AnfeIpcxMsTeamsSbaSecureConfig restore (
			final PbStore store ) {
		
		// Both entries are plain strings, so restoring cannot fail on content and no
		// PbRestorationException is declared; missing keys leave the fields empty.
		return Builder.restore ( store ).build ();
		
	}
	
	private final PbOptional < String > application;
	
	private final PbOptional < String > secret;
	
	/**
	 * Lazily filled by hashCode, with 0 meaning "not computed"; a real hash of 0 is recomputed on
	 * every call.
	 */
	private int hash;
	
	/**
	 * @param builder The Builder
	 */
	public AnfeIpcxMsTeamsSbaSecureConfig (
			final Builder builder ) {
		
		PbArguments.checkNotNull ( builder, "builder" );
		
		application = builder.application;
		secret = builder.secret;
		
	}
	
	/**
	 *
	 * @return application
	 */
	public PbOptional < String > getApplication () {
		
		return application;
		
	}
	
	/**
	 *
	 * @return secret
	 */
	public PbOptional < String > getSecret () {
		
		return secret;
		
	}
	
	@Override
	public PbStore store (
			final PbStoreOptions options ) {
		
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance ();
		
		if ( application.isPresent () ) {
			
			storeBuilder.setValue ( Values.APPLICATION.getAddress (), application.get () );
			
		}
		// Masking depends on equals with TO_STRING_INSTANCE, so null or any other options write
		// the real secret. With secret "abc", toString shows "****" while store with other options
		// writes "abc". Restoring a masked store yields the literal secret "****".
		if ( secret.isPresent () ) {
			
			if ( PbStoreOptions.TO_STRING_INSTANCE.equals ( options ) ) {
				
				storeBuilder.setValue ( Values.SECRET.getAddress (), "****" );
				
			} else {
				
				storeBuilder.setValue ( Values.SECRET.getAddress (), secret.get () );
				
			}
			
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
		
		// With field hashes h1 and h2 the result is 31*(31 + h1) + h2 = 961 + 31*h1 + h2, where
		// int overflow wraps around.
		if ( result == 0 ) {
			
			final int prime = 31;
			
			// CHECKSTYLE:OFF
			result = 1;
			result = prime * result + application.hashCode ();
			result = prime * result + secret.hashCode ();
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
		if ( ! ( obj instanceof AnfeIpcxMsTeamsSbaSecureConfig ) ) {
			
			return false;
			
		}
		
		final AnfeIpcxMsTeamsSbaSecureConfig other = (AnfeIpcxMsTeamsSbaSecureConfig)obj;
		
		// Different cached hashes prove the objects are unequal; the check is skipped unless both
		// hashes have already been computed, and equal hashes still go on to compare the fields.
		if ( ( this.hash != 0 ) && ( other.hash != 0 ) ) {
			
			if ( this.hash != other.hash ) {
				
				return false;
				
			}
			
		}
		
		// CHECKSTYLE:OFF
		if ( ! application.equals ( other.application ) ) {
			
			return false;
			
		} else if ( ! secret.equals ( other.secret ) ) {
			
			return false;
			
		}
		// CHECKSTYLE:ON
		
		return true;
		
	}
	
	@Override
	public String toString () {
		
		// Always uses TO_STRING_INSTANCE, so text output, including that of any Builder, never
		// shows the real secret.
		return store ( PbStoreOptions.TO_STRING_INSTANCE ).toString ();
		
	}
	
	/**
	 * <b>Builder for {@link AnfeIpcxMsTeamsSbaSecureConfig}</b>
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
		 * @return A new Builder based on the given {@link AnfeIpcxMsTeamsSbaSecureConfig}
		 */
		public static Builder copyOf (
				final AnfeIpcxMsTeamsSbaSecureConfig source ) {
			
			return new Builder ( source );
			
		}
		
		/**
		 * @param store
		 * @return The Builder instance
		 */
		public static Builder restore (
				final PbStore store ) {
			
			// Only keys that are present are copied into the Builder; a masked "****" value is
			// taken as it is.
			PbArguments.checkNotNull ( store, "store" );
			
			final Builder builder = newInstance ();
			
			{	// application
				
				final PbOptional < String > value = store.getValue ( Values.APPLICATION.getAddress () );
				
				if ( value.isPresent () ) {
					
					builder.setApplication ( value.get () );
					
				}
				
			}
			
			{	// secret
				
				final PbOptional < String > value = store.getValue ( Values.SECRET.getAddress () );
				
				if ( value.isPresent () ) {
					
					builder.setSecret ( value.get () );
					
				}
				
			}
			
			return builder;
			
		}
		
		private PbOptional < String > application;
		
		private PbOptional < String > secret;
		
		private Builder () {
			
			application = PbOptional.empty ();
			secret = PbOptional.empty ();
			
		}
		
		private Builder (
				final AnfeIpcxMsTeamsSbaSecureConfig source ) {
			
			PbArguments.checkNotNull ( source, "source" );
			
			// Shares the source's references; the setters later replace them rather than change
			// them, so the source is not affected.
			application = source.application;
			secret = source.secret;
			
		}
		
		/**
		 *
		 * @return application
		 */
		public PbOptional < String > getApplication () {
			
			return application;
			
		}
		
		/**
		 *
		 * @param application
		 * @return This builder instance
		 */
		public Builder setApplication (
				final PbOptional < String > application ) {
			
			PbArguments.checkNotNull ( application, "application" );
			
			this.application = application;
			
			return this;
			
		}
		
		/**
		 *
		 * @param application
		 * @return This builder instance
		 */
		public Builder setApplication (
				final String application ) {
			
			return setApplication ( PbOptional.of ( application ) );
			
		}
		
		/**
		 *
		 * @return secret
		 */
		public PbOptional < String > getSecret () {
			
			return secret;
			
		}
		
		/**
		 *
		 * @param secret
		 * @return This builder instance
		 */
		public Builder setSecret (
				final PbOptional < String > secret ) {
			
			// A null optional is rejected; use PbOptional.empty() to clear the secret.
			PbArguments.checkNotNull ( secret, "secret" );
			
			this.secret = secret;
			
			return this;
			
		}
		
		/**
		 *
		 * @param secret
		 * @return This builder instance
		 */
		public Builder setSecret (
				final String secret ) {
			
			return setSecret ( PbOptional.of ( secret ) );
			
		}
		
		/**
		 * @return The built {@link AnfeIpcxMsTeamsSbaSecureConfig}
		 */
		public AnfeIpcxMsTeamsSbaSecureConfig build () {
			
			return new AnfeIpcxMsTeamsSbaSecureConfig ( this );
			
		}
		
		/**
		 * @param options
		 * @return A {@link PbStore} representing this Builder
		 * @see AnfeIpcxMsTeamsSbaSecureConfig#store(PbStoreOptions)
		 */
		public PbStore store (
				final PbStoreOptions options ) {
			
			return build ().store ( options );
			
		}
		
		@Override
		public int hashCode () {
			
			// Built fresh on each call, so the value follows every setter change and is never
			// cached.
			return build ().hashCode ();
			
		}
		
		@Override
		public boolean equals (
				final Object obj ) {
			
			if ( this == obj ) {
				
				return true;
				
			}
			if ( ! ( obj instanceof AnfeIpcxMsTeamsSbaSecureConfig.Builder ) ) {
				
				return false;
				
			}
			
			final AnfeIpcxMsTeamsSbaSecureConfig.Builder other = (AnfeIpcxMsTeamsSbaSecureConfig.Builder)obj;
			
			// Equality is decided by the field values of the instances the two Builders would
			// build.
			return build ().equals ( other.build () );
			
		}
		
		@Override
		public String toString () {
			
			return build ().toString ();
			
		}
		
	}
	
}
