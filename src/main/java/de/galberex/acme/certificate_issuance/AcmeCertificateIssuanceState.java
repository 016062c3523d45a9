package de.galberex.acme.certificate_issuance;

import de.galberex.acme.session.AcmeSessionState;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceState;
import de.galberex.xzwo.iri.Iri;

/**
 * An immutable {@link CertificateIssuanceState} representing the state of an ACME certificate issuance service.
 */
public final class AcmeCertificateIssuanceState extends CertificateIssuanceState
{
	// access
	public interface Friend
	{
		/**
		 * Registering TYPE with the base class lets CertificateIssuanceState restore this subtype
		 * from a store by its type string. It must run before any such restore.
		 */
		static void startup()
		{
			// register
			CertificateIssuanceState.registerRestoreFactory(TYPE, RESTORE_FACTORY);
		}

		/**
		 * After deregistering, stores carrying TYPE can no longer be restored through the base
		 * class.
		 */
		static void shutdown()
		{
			// deregister
			CertificateIssuanceState.deregisterRestoreFactory(TYPE);
		}
	}

	/**
	 * This factory yields a Builder, not a built state, so the base registry gets something it can
	 * still adjust before building. TYPE is the registry key and the value getType() reports.
	 * Changing it breaks the link to stores already written under it.
	 */
	public static final PbRestoreThrowableFactory<Builder> RESTORE_FACTORY = (PbStore store, PbRestoreOptions options) -> Builder.restore(store, options);

	/**
	 * The type handled by this {@link AcmeCertificateIssuanceState}.
	 */
	public static final String TYPE = "ACME_CERTIFICATE_ISSUANCE_STATE";

	/**
	 * Restores an {@link AcmeCertificateIssuanceState} using the given source {@link Store}.
	 * @param store the source {@link Store}.
	 * @param options the related {@link RestoreOptions}.
	 * @return The restored {@link AcmeCertificateIssuanceState}.
	 * @exception PbRestorationException if the restoration fails.
	 */
	public static AcmeCertificateIssuanceState restore(PbStore store, PbRestoreOptions options) throws PbRestorationException
	{
		// Restoring goes through the builder, so the base fields and this class's fields are both
		// read and checked.
		return Builder.restore(store, options).build();
	}

	/*
	 * Attributes
	 */
	private final PbOptional<Iri> acmeUrl;
	/**
	 * Comment and session are never null. acmeUrl and account use an empty Optional instead of
	 * null.
	 */
	private final String comment;
	private final AcmeSessionState session;
	private final PbOptional<AcmeCertificateIssuanceAccountState> account;

	/** The cached hash code. */
	private int hash;

	private AcmeCertificateIssuanceState(Builder builder)
	{
		// The base part is filled from the same builder first. A null builder reaches the
		// superclass constructor before the check below.
		super(builder);
		PbArguments.checkNotNull(builder, "builder");
		this.acmeUrl = builder.acmeUrl;
		this.comment = builder.comment;
		this.session = builder.session;
		this.account = builder.account;
	}

	/*
	 * Getters.
	 */

	/**
	 * Gets the unique type of this {@linkplain CertificateIssuanceState}.
	 * May be used before restoring a specific issuance state from {@link Store}.
	 * @return The unique type of this {@linkplain CertificateIssuanceState} as specific {@link String}.
	 */
	@Override
	public String getType()
	{
		return TYPE;
	}

	/**
	 * The ACME url was used while creating an {@link AcmeCertificateIssuanceState}.
	 * @return The ACME {@link Iri} (optional).
	 */
	public PbOptional<Iri> getAcmeUrl()
	{
		return acmeUrl;
	}

	/**
	 * A comment that can help to identify the certificate.
	 * @return A comment (possibly empty).
	 */
	public String getComment()
	{
		return comment;
	}

	/**
	 * The ACME session was used while creating an {@link AcmeCertificateIssuanceState}.
	 * @return An {@link AcmeSessionState}.
	 */
	public AcmeSessionState getSession()
	{
		return session;
	}

	/**
	 * The original ACME account state used while creating an issuance state.
	 * @return An {@link AcmeCertificateIssuanceAccountState}.
	 */
	public PbOptional<AcmeCertificateIssuanceAccountState> getAccount()
	{
		return account;
	}

	/*
	 * Store
	 */
	@Override
	public PbStore store(PbStoreOptions options)
	{
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// storeImpl writes the base fields before this class's own, so one flat store holds both
		// levels.
		storeImpl(storeBuilder, options);
		return storeBuilder.build();
	}

	/**
	 * Obtains a {@link Builder} initialized together with this {@link AcmeCertificateIssuanceState}.
	 * @return The {@link Builder}.
	 */
	@Override
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	/*
	 * hash, equals, and toString.
	 */
	@Override
	public int hashCode()
	{
		int result = hash;
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			// The chain starts at the base hash, so base fields count too.
			result = hashCodeImpl(prime, result);
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof AcmeCertificateIssuanceState))
		{
			return false;
		}
		AcmeCertificateIssuanceState other = (AcmeCertificateIssuanceState) obj;
		// The shortcut applies only when both hashes are cached. Otherwise the full comparison
		// decides.
		if ((hash != 0) && (other.hash != 0))
		{
			if (hash != other.hash)
			{
				return false;
			}
		}
		// Any instance of this final class passes the instanceof check. The field comparison,
		// including the base part, is left to equalsImpl.
		if (!equalsImpl(other))
		{
			return false;
		}

		return true;
	}

	@Override
	public String toString()
	{
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/*
	 * Implementation (protected).
	 */

	/**
	 * Stores this {@link AcmeCertificateIssuanceState}'s values and stores in the given {@link Store.Builder}
	 * @param storeBuilder the {@link Store.Builder}.
	 * @param options the {@link StoreOptions}.
	 */
	@Override
	protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options)
	{
		// super
		super.storeImpl(storeBuilder, options);
		// values
		if (acmeUrl.isPresent())
		{
			// An empty URL is not written at all. Restore reads the missing key back as empty.
			storeBuilder.setValue(Values.ACME_URL.getAddress(), acmeUrl.get());
		}
		// The comment is always written, even when empty.
		storeBuilder.setValue(Values.COMMENT.getAddress(), comment);
		// stores
		storeBuilder.setStore(Stores.SESSION.getAddress(), session.store(options));
		if (account.isPresent())
		{
			// An absent account is omitted. Restore then leaves it empty.
			storeBuilder.setStore(Stores.ACCOUNT.getAddress(), account.get().store(options));
		}
	}

	/*
	 * hashCode and equals (protected)
	 */
	@Override
	protected int hashCodeImpl(int prime, int result)
	{
		// Same field order as equalsImpl. Keep the two in step when adding fields.
		result = super.hashCodeImpl(prime, result);
		result = prime * result + acmeUrl.hashCode();
		result = prime * result + comment.hashCode();
		result = prime * result + session.hashCode();
		result = prime * result + account.hashCode();
		return result;
	}

	/**
	 * Compares the two {@link AcmeCertificateIssuanceState}s.
	 * @param other the {@link AcmeCertificateIssuanceState}s to be compared.
	 * @return {@code true}, if both {@link AcmeCertificateIssuanceState}s are equal, {@code false} otherwise.
	 */
	protected boolean equalsImpl(AcmeCertificateIssuanceState other)
	{
		// Base fields are compared first, so a subclass never reports equality that the base level
		// would deny.
		if (!super.equalsImpl(other))
		{
			return false;
		}
		if (!acmeUrl.equals(other.acmeUrl))
		{
			return false;
		}
		if (!comment.equals(other.comment))
		{
			return false;
		}
		if (!session.equals(other.session))
		{
			return false;
		}
		if (!account.equals(other.account))
		{
			return false;
		}

		return true;
	}

	/**
	 * A builder for a {@link AcmeCertificateIssuanceState}.
	 */
	public static final class Builder extends CertificateIssuanceState.Builder
	{
		/*
		 * Static.
		 */

		/**
		 * Constructs a new {@link AcmeCertificateIssuanceState.Builder} with the given {@link AcmeSessionState}.
		 * @param session the {@link AcmeSessionState}.
		 * @return A newly created {@link AcmeCertificateIssuanceState.Builder}.
		 * @exception NullPointerException if one the arguments is null.
		 */
		public static Builder newInstance(AcmeSessionState session)
		{
			return new Builder(session);
		}

		/**
		 * Constructs a {@link AcmeCertificateIssuanceState.Builder} using the given {@link AcmeCertificateIssuanceState}.
		 * @param source the source of the {@link AcmeCertificateIssuanceState}.
		 * @return The {@link AcmeCertificateIssuanceState.Builder} constructed with the given source.
		 * @exception NullPointerException if the source argument is null.
		 */
		public static Builder copyOf(AcmeCertificateIssuanceState source)
		{
			return new Builder(source);
		}

		/**
		 * Restores a {@link AcmeCertificateIssuanceState.Builder} using the given source {@link Store} and related {@link RestoreOptions}.
		 * @param store the source {@link Store}.
		 * @param options the related {@link RestoreOptions}.
		 * @return The restored {@link AcmeCertificateIssuanceState.Builder}.
		 * @exception PbRestorationException if the restoration fails.
		 */
		public static Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException
		{
			PbArguments.checkNotNull(store, "store");
			// builder
			Builder builder = newInstance(restoreSessionImpl(store, options));
			// Base-class fields are restored before this class's optional fields, into the same
			// builder.
			restoreImpl(builder, store, options);
			return builder;
		}

		/*
		 * Restore implementation.
		 */

		private static AcmeSessionState restoreSessionImpl(PbStore store, PbRestoreOptions options) throws PbRestorationException
		{
			// session
			PbOptional<PbStore> sessionStore = store.getStore(Stores.SESSION.getAddress());
			// The session is the only mandatory part of this class's own data.
			if (!sessionStore.isPresent())
			{
				throw PbRestorationException.newMissingAddressInstance(Stores.SESSION.getAddress());
			}
			return AcmeSessionState.restore(sessionStore.get(), options);
		}

		/**
		 * Restores this {@link AcmeCertificateIssuanceState}'s values and stores in the given {@link Builder}
		 * @param builder the {@link Builder}.
		 * @param store the {@link Store}.
		 * @param options the {@link RestoreOptions}.
		 * @exception PbRestorationException if the restoration fails.
		 */
		protected static void restoreImpl(Builder builder, PbStore store, PbRestoreOptions options) throws PbRestorationException
		{
			// super
			CertificateIssuanceState.Builder.restoreImpl(builder, store, options);
			// optional values
			PbOptional<Iri> acmeUrl = Iri.fromString(store.getValue(Values.ACME_URL.getAddress()));
			// An absent or unreadable URL value leaves the default empty Optional.
			if (acmeUrl.isPresent())
			{
				builder.setAcmeUrl(acmeUrl.get());
			}
			PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
			// An absent comment keeps the default "".
			if (comment.isPresent())
			{
				builder.setComment(comment.get());
			}
			// account
			PbOptional<PbStore> accountStore = store.getStore(Stores.ACCOUNT.getAddress());
			if (accountStore.isPresent())
			{
				builder.setAccount(AcmeCertificateIssuanceAccountState.restore(accountStore.get(), options));
			}
		}

		/*
		 * Attributes.
		 */
		private PbOptional<Iri> acmeUrl = PbOptional.empty();
		/**
		 * These defaults make every field except the session optional for both newInstance and
		 * restore.
		 */
		private String comment = "";
		private AcmeSessionState session;
		private PbOptional<AcmeCertificateIssuanceAccountState> account = PbOptional.empty();

		/*
		 * Constructors.
		 */
		private Builder(AcmeSessionState session)
		{
			super();
			setSession(session);
		}

		/**
		 * The subclass fields are copied directly from the source. They were already checked when
		 * the source was built.
		 */
		private Builder(AcmeCertificateIssuanceState source)
		{
			super(source);
			PbArguments.checkNotNull(source, "source");
			this.acmeUrl = source.acmeUrl;
			this.comment = source.comment;
			this.session = source.session;
			this.account = source.account;
		}

		/*
		 * Setters and getters.
		 */

		/**
		 * Gets the unique type of this {@linkplain CertificateIssuanceState}.
		 * May be used before restoring a specific issuance state from {@link Store}.
		 * @return The unique type of this {@linkplain CertificateIssuanceState} as specific {@link String}.
		 */
		@Override
		public String getType()
		{
			return TYPE;
		}

		/**
		 * The ACME url is used while creating an {@link AcmeCertificateIssuanceState}.
		 * @return The ACME {@link Iri} (optional).
		 */
		public PbOptional<Iri> getAcmeUrl()
		{
			return acmeUrl;
		}

		/**
		 * Sets the ACME url that may be used while creating an {@link AcmeCertificateIssuanceState}.
		 * @param acmeUrl the ACME {@link Iri} (optional).
		 * @return {@code this}.
		 * @exception NullPointerException if the given argument is null.
		 */
		public Builder setAcmeUrl(PbOptional<Iri> acmeUrl)
		{
			PbArguments.checkNotNull(acmeUrl, "acmeUrl");
			this.acmeUrl = acmeUrl;
			return this;
		}

		/**
		 * Sets the ACME url that is used while creating an {@link AcmeCertificateIssuanceState}.
		 * @param acmeUrl the ACME {@link Iri}.
		 * @return {@code this}.
		 * @exception NullPointerException if the given argument is null.
		 */
		public Builder setAcmeUrl(Iri acmeUrl)
		{
			// This delegates to the Optional overload, so the same non-null check on the wrapper
			// applies.
			return setAcmeUrl(PbOptional.of(acmeUrl));
		}

		/**
		 * A comment that can help to identify the certificate.
		 * @return A comment (possibly empty).
		 */
		public String getComment()
		{
			return comment;
		}

		/**
		 * Sets the comment that can help to identify the certificate.
		 * @param comment A comment (possibly empty).
		 * @return {@code this}.
		 * @exception NullPointerException if the given argument is null.
		 */
		public Builder setComment(String comment)
		{
			PbArguments.checkNotNull(comment, "comment");
			this.comment = comment;
			return this;
		}

		/**
		 * The ACME session was used while creating an {@link AcmeCertificateIssuanceState}.
		 * @return An {@link AcmeSessionState}.
		 */
		public AcmeSessionState getSession()
		{
			return session;
		}

		/**
		 * Sets the {@link AcmeSessionState} that was used while creating an {@link AcmeCertificateIssuanceState}.
		 * @param session the {@link AcmeSessionState}.
		 * @return {@code this}.
		 * @exception NullPointerException if the given argument is null.
		 */
		public Builder setSession(AcmeSessionState session)
		{
			PbArguments.checkNotNull(session, "session");
			this.session = session;
			return this;
		}

		/**
		 * The original ACME account state used while creating an issuance state.
		 * @return An {@link AcmeCertificateIssuanceAccountState}.
		 */
		public PbOptional<AcmeCertificateIssuanceAccountState> getAccount()
		{
			return account;
		}

		/**
		 * Sets the ACME account state that may be used while creating an {@link AcmeCertificateIssuanceState}.
		 * @param account the ACME account {@link AcmeCertificateIssuanceAccountState}.
		 * @return {@code this}.
		 * @exception NullPointerException if the given argument is null.
		 */
		public Builder setAccount(PbOptional<AcmeCertificateIssuanceAccountState> account)
		{
			PbArguments.checkNotNull(account, "account");
			this.account = account;
			return this;
		}

		/**
		 * Sets the ACME account state that was used while creating an {@link AcmeCertificateIssuanceState}.
		 * @param account the ACME account {@link AcmeCertificateIssuanceAccountState}.
		 * @return {@code this}.
		 * @exception NullPointerException if the given argument is null.
		 */
		public Builder setAccount(AcmeCertificateIssuanceAccountState account)
		{
			// This delegates to the Optional overload. To clear the account, call that overload
			// with an empty Optional.
			return setAccount(PbOptional.of(account));
		}

		/**
		 * Builds a {@link AcmeCertificateIssuanceState} using this {@link Builder}.
		 * @return The {@link AcmeCertificateIssuanceState}.
		 */
		@Override
		public AcmeCertificateIssuanceState build()
		{
			return new AcmeCertificateIssuanceState(this);
		}
	}

	/**
	 * The values that can occur in this {@link AcmeCertificateIssuanceState}'s {@link Store}.
	 */
	private static enum Values implements PbStoreField
	{
		/**
		 * These names are persisted keys. Renaming one loses that field in stores already written.
		 */
		ACME_URL("acmeUrl"),
		COMMENT("comment"),
		;

		private final PbStoreAddress address;

		private Values(String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}

	/**
	 * The stores that can occur in this {@link AcmeCertificateIssuanceState}'s {@link Store}.
	 */
	private static enum Stores implements PbStoreField
	{
		/**
		 * SESSION is required on restore; ACCOUNT is optional. Both names are persisted keys.
		 */
		SESSION("session"),
		ACCOUNT("account"),
		;

		private final PbStoreAddress address;

		private Stores(String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}

}
