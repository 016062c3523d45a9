/*
 * Models an application user as a public wrapper over a reference-counted Imp that does the work.
 * Each wrapper method locks isMonitor, checks the object is not released and delegates to Imp. Imp
 * keeps a fixed key and a retained options provider and checks passwords against the salted digest
 * in the provider's current options. Its task step runImpl subscribes to provider updates and
 * refreshes cached options and the local user name. When the local user name changes it asserts
 * and replaces extLocalUserNameUpdatedSignal.
 */
package de.galberex.usr.app_user;

import de.galberex.pb.PbArguments;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFieldVar;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbOriginator;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.PbVoid;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrBaseUser;
import de.galberex.usr.UsrModule;
import de.galberex.usr.UsrPassword;
import de.galberex.usr.UsrUser;
import de.galberex.usr.UsrUserDisplayName;
import de.galberex.usr.auth.UsrAuthUtils;
import de.galberex.usr.local.UsrLocalCredentials;
import de.galberex.usr.local.UsrLocalUserName;

public final
class UsrAppUser extends UsrBaseUser< UsrAppUserKey > implements UsrUser {
	
	
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance( UsrModule.INSTANCE, UsrAppUser.class );
	
	
	public static
	UsrAppUser newInstance(
			UsrAppUserKey app_user_key,
			UsrAppUserOptionsProvider app_user_options_provider,
			TraceAnchorFactory trace_anchor_factory )
	{
		// The finally drops the reference this method holds on imp even if the wrapper constructor
		// throws; the wrapper keeps only what its base constructor takes.
		UsrAppUser.Imp imp = new UsrAppUser.Imp( app_user_key, app_user_options_provider, trace_anchor_factory );
		try {
			return new UsrAppUser( imp );
		} finally {
			References.cleanup( imp );
		}
	}
	
	
	private
	UsrAppUser( UsrAppUser.Imp imp ) {
		super( UsrAppUser.SORT, imp );
	}
	
	
	/**
	 * Returns the provider without retaining it, so the caller must not clean it up and must not
	 * use it past this user's release.
	 */
	public
	UsrAppUserOptionsProvider optionsProvider() {
		synchronized ( this.isMonitor ) {
			this.checkReleased();
			return this.imp().optionsProvider();
		}
	}
	
	
	/**
	 * Unlike optionsProvider, the caller receives a retained reference and owns the release
	 * through References.cleanup.
	 */
	public
	UsrAppUserOptionsProvider getOptionsProvider() {
		synchronized ( this.isMonitor ) {
			this.checkReleased();
			return this.imp().getOptionsProvider();
		}
	}
	
	
	private
	UsrAppUser.Imp imp()
	{
		// The cast holds because the only constructor is given a UsrAppUser.Imp.
		return (UsrAppUser.Imp)this.imp;
	}
	
	
	protected static final
	class	Imp
	extends	UsrBaseUser.Imp< UsrAppUserKey >
	{
		
		
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
				UsrModule.INSTANCE, UsrAppUser.Imp.class );
		
		
		protected
		Imp( UsrAppUserKey app_user_key,
				UsrAppUserOptionsProvider app_user_options_provider,
				TraceAnchorFactory trace_anchor_factory
		)
		{
			// The base is built before the argument checks run, so a null key or provider fails
			// only after super has returned.
			super( SORT, UsrAppUser.class, trace_anchor_factory );
			
			PbArguments.checkNotNull( app_user_key, "key" );
			PbArguments.checkNotNull( app_user_options_provider, "optionsProvider" );
			
			this.fixKey = app_user_key;
			// Retains the provider; onReleaseImpl passes it to References.cleanup.
			this.fixOptionsProvider = References.retain( app_user_options_provider );
			
		}
		
		
		public
		UsrAppUserOptionsProvider optionsProvider() {
			synchronized ( this.isMonitor ) {
				this.checkReleased();
				return this.fixOptionsProvider;
			}
		}
		
		
		public
		UsrAppUserOptionsProvider getOptionsProvider() {
			synchronized ( this.isMonitor ) {
				this.checkReleased();
				return References.retain( this.fixOptionsProvider );
			}
		}
		
		
		@Override
		public
		UsrAppUserKey getKey() {
			synchronized ( this.isMonitor ) {
				this.checkReleased();
				return this.fixKey;
			}
		}
		
		
		@Override
		public
		UsrUserDisplayName getDisplayName() {
			synchronized ( this.isMonitor ) {
				this.checkReleased();
				// Reads the provider's current value, not the cached intOptions, so it can show a
				// name that runImpl has not yet processed.
				return this.fixOptionsProvider.getValue().getDisplayName();
			}
		}
		
		
		@Override
		public
		PbOptional< UsrLocalUserName > getLocalUserName() {
			synchronized ( this.isMonitor ) {
				this.checkReleased();
				// Returns the cached value, which only runImpl changes.
				return this.intLocalUserName.getValue();
			}
		}
		
		
		@Override
		public
		void addLocalUserNameUpdatedSignalable(	Signalable signalable )
		{
			synchronized ( this.isMonitor ) {
				this.checkReleased();
				// Each registration is one-shot: after a name change runImpl asserts this signal
				// and puts a new, empty one in its place, so a listener must add itself again to
				// hear later changes.
				this.extLocalUserNameUpdatedSignal.addSignalable( signalable );
			}
		}
		
		
		@Override
		public
		void removeLocalUserNameUpdatedSignalable(	Signalable signalable )
		{
			synchronized ( this.isMonitor ) {
				this.checkReleased();
				this.extLocalUserNameUpdatedSignal.removeSignalable( signalable );
			}
		}
		
		
		@Override
		public
		PbFutureResult< PbVoid, PbException > authenticate(
				UsrPassword password, PbOriginator originator )
		{
			
			synchronized ( this.isMonitor ) {
				
				this.checkReleased();
				
				try {
					
					// Reads the provider directly, so a password check sees new credentials before
					// runImpl has run.
					UsrAppUserOptions options = this.fixOptionsProvider.getValue();
					
					if ( !options.getLocalCredentials().isPresent() ) {
						throw PbException.newInstance( "Local credentials are not present." );
					}
					
					// The supplied password is hashed with the stored salt and the result is
					// compared with the stored Base64 digest.
					String password_digest_base_64 =
							UsrAuthUtils.createPasswordDigestBase64WithSha512Rounds10000(
									password, options.getLocalCredentials().get().getPassword().getSalt() );
					
					if ( !UsrAuthUtils.passwordsEqual( password_digest_base_64,
							options.getLocalCredentials().get().getPassword().getDigestBase64() ) )
					{
						throw PbException.newInstance( "Password digests do not match." );
					}
					
					return ConstFutureResult.newInstance( PbVoid.getInstance() );
					
				} catch ( PbException e ) {
					
					// Every PbException from the steps above, including missing credentials and a
					// digest mismatch, is returned as an already completed failed result wrapping
					// its cause, not thrown.
					return ConstFutureResult.newInstance(
							PbException.newInstance( "Application user authentication failed.", e ) );
					
				}
				
			}
			
		}
		
		
		@Override
		protected
		void runImpl()
		{
			
			// A halt request ends the task before any more refreshing.
			if ( this.extHalt ) {
				
				this.haltTask();
				return;
			
			}
			
			// The signal is created and registered with the provider before the provider is read,
			// so an update that arrives during the read asserts it and wakes the task again. An
			// asserted signal is replaced because it has already fired.
			if ( this.intOptionsUpdatedSignal == null || this.intOptionsUpdatedSignal.isAsserted() ) {
				
				this.intOptionsUpdatedSignal = Signal.newInstance();
				this.intOptionsUpdatedSignal.addSignalable( this.isTask.asSignalable() );
				this.fixOptionsProvider.addValueUpdatedSignalable( this.intOptionsUpdatedSignal.asSignalable() );
				
				// Forces the options to be read again after each new subscription.
				this.intOptions.obsolete();
				
			}
			
			if ( this.intOptions.updateNeeded() ) {
				
				UsrAppUserOptions update_value = this.fixOptionsProvider.getValue();
				if ( this.intOptions.update( update_value ) ) {
					
					// A change to the options updates the tracing configuration and marks the
					// local user name for recomputation, because the name comes from the
					// credentials in the options.
					this.isTrs.setConfiguration( this.intOptions.getValue().store(PbStoreOptions.TRACING_INSTANCE) );
					
					this.intLocalUserName.obsolete();
					
				}
				
			}
			
			if ( this.intLocalUserName.updateNeeded() ) {
				
				// Empty unless the options carry local credentials; otherwise it is the
				// credentials' name.
				PbOptional< UsrLocalUserName > update_value = PbOptional.empty();
				
				final PbOptional< UsrLocalCredentials > intLocalCredentials =
						this.intOptions.getValue().getLocalCredentials();
				if ( intLocalCredentials.isPresent() ) {
					update_value = PbOptional.of( intLocalCredentials.get().getName() );
				}
				
				if ( this.intLocalUserName.update( update_value ) ) {
					
					this.isTrs.setProperty( "localUserName", this.intLocalUserName.getValue() );
					
					// Asserting wakes the listeners registered so far; the fresh signal collects
					// the listeners for the next change.
					this.extLocalUserNameUpdatedSignal.setAsserted();
					this.extLocalUserNameUpdatedSignal = Signal.newInstance();
					
				}
				
			}
			
		}
		
		
		@Override
		protected
		void onReleaseImpl()
		{
			// Drops the provider reference taken in the constructor before the base release runs.
			References.cleanup( this.fixOptionsProvider );
			super.onReleaseImpl();
		}
		
		
		private final
		UsrAppUserKey	fixKey;
		private final
		UsrAppUserOptionsProvider fixOptionsProvider;
		/**
		 * Null until runImpl runs for the first time; after that it is replaced each time it has
		 * fired.
		 */
		private Signal intOptionsUpdatedSignal;
		
		
		/**
		 * Copy of the options as last processed by runImpl; it is the source for the local user
		 * name.
		 */
		private final
		PbFieldVar< UsrAppUserOptions > intOptions = PbFieldVar.newInstance();
		private final
		PbFieldVar< PbOptional< UsrLocalUserName > > intLocalUserName = PbFieldVar.newInstance();
		
		
		/**
		 * Replaced on every local user name change.
		 */
		private Signal extLocalUserNameUpdatedSignal = Signal.newInstance();
		
		
	}
	
	
}
