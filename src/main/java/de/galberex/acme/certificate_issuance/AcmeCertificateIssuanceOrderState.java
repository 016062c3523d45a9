package de.galberex.acme.certificate_issuance;

import de.galberex.acme.order.AcmeOrderServiceLifecycleState;
import de.galberex.acme.order.AcmeOrderServiceOrderCreationState;
import de.galberex.acme.order.AcmeOrderServiceOrderRefreshState;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifier;

/**
 * A immutable {@link Storable} implementation representing a ACME certificate issuance order state.
 */
public final class AcmeCertificateIssuanceOrderState implements Storable
{
	/**
	 * The factory for restoring {@link AcmeCertificateIssuanceOrderState} from a {@link Store} and related {@link RestoreOptions}.
	 */
	public static final PbRestoreThrowableFactory<AcmeCertificateIssuanceOrderState> RESTORE_FACTORY = (PbStore store, PbRestoreOptions options) -> restore(store, options);

	/**
	 * Restores a {@link AcmeCertificateIssuanceOrderState} using the given source {@link Store} and related {@link RestoreOptions}.
	 * @param store the source {@link Store}.
	 * @param options the related {@link RestoreOptions}.
	 * @return The restored {@link AcmeCertificateIssuanceOrderState}.
	 * @exception PbRestorationException if the restoration fails.
	 */
	public static AcmeCertificateIssuanceOrderState restore(PbStore store, PbRestoreOptions options) throws PbRestorationException
	{
		// Restoring goes through the builder, so the same non-null checks apply to restored data
		// as to data built in code.
		return Builder.restore(store, options).build();
	}

	/*
	 * Attributes
	 */
	private final PbIdentifier identifier;
	/**
	 * All of these fields are non-null. The builder setters reject null, and the builder starts
	 * comment as "" and authorizations as an empty table.
	 */
	private final String comment;
	private final AcmeOrderServiceOrderCreationState orderCreation;
	private final AcmeOrderServiceOrderRefreshState orderRefresh;
	private final AcmeOrderServiceLifecycleState lifecycle;
	private final AcmeCertificateIssuanceAuthorizationStateTable authorizations;

	/** The hash code. */
	private int hash;

	/*
	 * Constructor
	 */
	private AcmeCertificateIssuanceOrderState(Builder builder)
	{
		// The constructor is private and is only called from build(), which passes the builder
		// itself.
		PbArguments.checkNotNull(builder, "builder");
		this.identifier = builder.identifier;
		this.comment = builder.comment;
		this.orderCreation = builder.orderCreation;
		this.orderRefresh = builder.orderRefresh;
		this.lifecycle = builder.lifecycle;
		this.authorizations = builder.authorizations;
	}

	/*
	 * Getters.
	 */

	/**
	 * The {@link PbIdentifier} of the certificate.
	 * @return The {@link PbIdentifier} of the certificate.
	 */
	public PbIdentifier getPbIdentifier()
	{
		return identifier;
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
	 * The original order creation state used while ordering.
	 * @return A {@link AcmeOrderServiceOrderCreationState}.
	 */
	public AcmeOrderServiceOrderCreationState getOrderCreation()
	{
		return orderCreation;
	}

	/**
	 * The refresh state of the original order creation, usually taken from the answer of an order creation request.
	 * @return A {@link AcmeOrderServiceOrderRefreshState}.
	 */
	public AcmeOrderServiceOrderRefreshState getOrderRefresh()
	{
		return orderRefresh;
	}

	/**
	 * The lifecycle of the order service, that is the process between order creation and certificate holding.
	 * @return A {@link AcmeOrderServiceLifecycleState}.
	 */
	public AcmeOrderServiceLifecycleState getLifecycle()
	{
		return lifecycle;
	}

	/**
	 * The authorizations during this process, if there are any.
	 * @return An {@link AcmeCertificateIssuanceAuthorizationStateTable}.
	 */
	public AcmeCertificateIssuanceAuthorizationStateTable getAuthorizations()
	{
		return authorizations;
	}

	/*
	 * Store
	 */
	@Override
	public PbStore store(PbStoreOptions options)
	{
		// store
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// values
		storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier);
		// The comment is always written, even when empty. On restore, an absent comment also
		// becomes "", so both cases read back the same.
		storeBuilder.setValue(Values.COMMENT.getAddress(), comment);
		// stores
		storeBuilder.setStore(Stores.ORDER_CREATION.getAddress(), orderCreation.store(options));
		storeBuilder.setStore(Stores.ORDER_REFRESH.getAddress(), orderRefresh.store(options));
		storeBuilder.setStore(Stores.LIFECYCLE.getAddress(), lifecycle.store(options));
		// The authorizations table is always written, even when it is the empty instance. Restore
		// accepts it either way.
		storeBuilder.setStore(Stores.AUTHORIZATIONS.getAddress(), authorizations.store(options));
		return storeBuilder.build();
	}

	/**
	 * Obtains a {@link Builder} initialized together with this {@link AcmeCertificateIssuanceOrderState}.
	 * @return The {@link Builder}.
	 */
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
		// A cached value of 0 means "not computed yet". A state whose real hash is 0 is recomputed
		// on every call. Because every field is final, two threads computing at once get the same
		// value, so the unsynchronized write is harmless.
		int result = hash;
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			// The field order here matches equals(). Any field added to one must be added to the
			// other to keep equal objects with equal hashes.
			result = prime * result + identifier.hashCode();
			result = prime * result + comment.hashCode();
			result = prime * result + orderCreation.hashCode();
			result = prime * result + orderRefresh.hashCode();
			result = prime * result + lifecycle.hashCode();
			result = prime * result + authorizations.hashCode();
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
		if (!(obj instanceof AcmeCertificateIssuanceOrderState))
		{
			return false;
		}
		AcmeCertificateIssuanceOrderState other = (AcmeCertificateIssuanceOrderState) obj;
		// Hashes are compared only when both are already cached, so equals() never forces a hash
		// computation. Different hashes prove inequality; equal hashes still fall through to the
		// field checks.
		if ((hash != 0) && (other.hash != 0))
		{
			if (hash != other.hash)
			{
				return false;
			}
		}
		if (!identifier.equals(other.identifier))
		{
			return false;
		}
		if (!comment.equals(other.comment))
		{
			return false;
		}
		if (!orderCreation.equals(other.orderCreation))
		{
			return false;
		}
		if (!orderRefresh.equals(other.orderRefresh))
		{
			return false;
		}
		if (!lifecycle.equals(other.lifecycle))
		{
			return false;
		}
		if (!authorizations.equals(other.authorizations))
		{
			return false;
		}

		return true;
	}

	@Override
	public String toString()
	{
		// The text form is the stored form rendered with the to-string options, so it shows the
		// same fields store() writes.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * A builder for a {@link AcmeCertificateIssuanceOrderState}.
	 */
	public static final class Builder implements Storable
	{
		/*
		 * Static.
		 */

		/**
		 * Constructs a new {@link AcmeCertificateIssuanceOrderState.Builder} with the given certificate {@link PbIdentifier}, {@link AcmeOrderServiceOrderCreationState}, {@link AcmeOrderServiceOrderRefreshState}, and {@link AcmeOrderServiceLifecycleState}.
		 * @param identifier the certificate {@link PbIdentifier}.
		 * @param orderCreation the {@link AcmeOrderServiceOrderCreationState}.
		 * @param orderRefresh the {@link AcmeOrderServiceOrderRefreshState}.
		 * @param lifecycle the {@link AcmeOrderServiceLifecycleState}.
		 * @return A newly created {@link AcmeCertificateIssuanceOrderState.Builder}.
		 * @exception NullPointerException if one the arguments is null.
		 */
		public static Builder newInstance(PbIdentifier identifier, AcmeOrderServiceOrderCreationState orderCreation, AcmeOrderServiceOrderRefreshState orderRefresh, AcmeOrderServiceLifecycleState lifecycle)
		{
			return new Builder(identifier, orderCreation, orderRefresh, lifecycle);
		}

		/**
		 * Constructs a {@link AcmeCertificateIssuanceOrderState.Builder} using the given {@link AcmeCertificateIssuanceOrderState}.
		 * @param source the source of the {@link AcmeCertificateIssuanceOrderState}.
		 * @return The {@link AcmeCertificateIssuanceOrderState.Builder} constructed with the given source.
		 * @exception NullPointerException if the source argument is null.
		 */
		public static Builder copyOf(AcmeCertificateIssuanceOrderState source)
		{
			return new Builder(source);
		}

		/**
		 * Restores a {@link AcmeCertificateIssuanceOrderState.Builder} using the given source {@link Store} and related {@link RestoreOptions}.
		 * @param store the source {@link Store}.
		 * @param options the related {@link RestoreOptions}.
		 * @return The restored {@link AcmeCertificateIssuanceOrderState.Builder}.
		 * @exception PbRestorationException if the restoration fails.
		 */
		public static Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException
		{
			PbArguments.checkNotNull(store, "store");
			// values
			PbOptional<PbIdentifier> identifier = PbIdentifier.fromString(store.getValue(Values.IDENTIFIER.getAddress()));
			if (!identifier.isPresent())
			{
				throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
			}
			// stores
			PbOptional<PbStore> orderCreationStore = store.getStore(Stores.ORDER_CREATION.getAddress());
			if (!orderCreationStore.isPresent())
			{
				throw PbRestorationException.newMissingAddressInstance(Stores.ORDER_CREATION.getAddress());
			}
			PbOptional<PbStore> orderRefreshStore = store.getStore(Stores.ORDER_REFRESH.getAddress());
			if (!orderRefreshStore.isPresent())
			{
				throw PbRestorationException.newMissingAddressInstance(Stores.ORDER_REFRESH.getAddress());
			}
			PbOptional<PbStore> lifecycleStore = store.getStore(Stores.LIFECYCLE.getAddress());
			if (!lifecycleStore.isPresent())
			{
				throw PbRestorationException.newMissingAddressInstance(Stores.LIFECYCLE.getAddress());
			}
			// builder
			Builder builder = newInstance(identifier.get(), AcmeOrderServiceOrderCreationState.restore(orderCreationStore.get(), options), AcmeOrderServiceOrderRefreshState.restore(orderRefreshStore.get(), options), AcmeOrderServiceLifecycleState.restore(lifecycleStore.get(), options));
			// optional values
			PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
			// An absent comment leaves the builder default of "".
			if (comment.isPresent())
			{
				builder.setComment(comment.get());
			}
			// optional stores
			PbOptional<PbStore> authorizationsStore = store.getStore(Stores.AUTHORIZATIONS.getAddress());
			// An absent table leaves the empty instance from the field initializer.
			if (authorizationsStore.isPresent())
			{
				builder.setAuthorizations(AcmeCertificateIssuanceAuthorizationStateTable.restore(authorizationsStore.get(), options));
			}
			return builder;
		}

		/*
		 * Attributes.
		 */
		private PbIdentifier identifier;
		/**
		 * These defaults make comment and authorizations optional for newInstance and for restore.
		 * build() never sees null for them.
		 */
		private String comment = "";
		private AcmeOrderServiceOrderCreationState orderCreation;
		private AcmeOrderServiceOrderRefreshState orderRefresh;
		private AcmeOrderServiceLifecycleState lifecycle;
		private AcmeCertificateIssuanceAuthorizationStateTable authorizations = AcmeCertificateIssuanceAuthorizationStateTable.getEmptyInstance();

		/*
		 * Constructors.
		 */
		private Builder(PbIdentifier identifier, AcmeOrderServiceOrderCreationState orderCreation, AcmeOrderServiceOrderRefreshState orderRefresh, AcmeOrderServiceLifecycleState lifecycle)
		{
			super();
			setPbIdentifier(identifier);
			setOrderCreation(orderCreation);
			setOrderRefresh(orderRefresh);
			setLifecycle(lifecycle);
		}

		/**
		 * The copy bypasses the setters. The source was itself built from a checked builder, so
		 * its fields are already non-null.
		 */
		private Builder(AcmeCertificateIssuanceOrderState source)
		{
			super();
			PbArguments.checkNotNull(source, "source");
			identifier = source.identifier;
			comment = source.comment;
			orderCreation = source.orderCreation;
			orderRefresh = source.orderRefresh;
			lifecycle = source.lifecycle;
			authorizations = source.authorizations;
		}

		/*
		 * Setters and getters.
		 */

		/**
		 * The {@link PbIdentifier} of the certificate.
		 * @return The {@link PbIdentifier} of the certificate.
		 */
		public PbIdentifier getPbIdentifier()
		{
			return identifier;
		}

		/**
		 * Sets the {@link PbIdentifier} of the certificate.
		 * @param identifier a {@link PbIdentifier}.
		 * @return {@code this}.
		 * @exception NullPointerException if the given argument is null.
		 */
		public Builder setPbIdentifier(PbIdentifier identifier)
		{
			PbArguments.checkNotNull(identifier, "identifier");
			this.identifier = identifier;
			return this;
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
		 * The original order creation state used while ordering.
		 * @return A {@link AcmeOrderServiceOrderCreationState}.
		 */
		public AcmeOrderServiceOrderCreationState getOrderCreation()
		{
			return orderCreation;
		}

		/**
		 * Sets the original order creation state used while ordering.
		 * @param orderCreation the {@link AcmeOrderServiceOrderCreationState}.
		 * @return {@code this}.
		 * @exception NullPointerException if the given argument is null.
		 */
		public Builder setOrderCreation(AcmeOrderServiceOrderCreationState orderCreation)
		{
			PbArguments.checkNotNull(orderCreation, "orderCreation");
			this.orderCreation = orderCreation;
			return this;
		}

		/**
		 * The refresh state of the original order creation, usually taken from the answer of an order creation request.
		 * @return A {@link AcmeOrderServiceOrderRefreshState}.
		 */
		public AcmeOrderServiceOrderRefreshState getOrderRefresh()
		{
			return orderRefresh;
		}

		/**
		 * Sets the refresh state of the original order creation.
		 * @param orderRefresh the {@link AcmeOrderServiceOrderRefreshState}.
		 * @return {@code this}.
		 * @exception NullPointerException if the given argument is null.
		 */
		public Builder setOrderRefresh(AcmeOrderServiceOrderRefreshState orderRefresh)
		{
			PbArguments.checkNotNull(orderRefresh, "orderRefresh");
			this.orderRefresh = orderRefresh;
			return this;
		}

		/**
		 * The lifecycle of the order service, that is the process between order creation and certificate holding.
		 * @return A {@link AcmeOrderServiceLifecycleState}.
		 */
		public AcmeOrderServiceLifecycleState getLifecycle()
		{
			return lifecycle;
		}

		/**
		 * Sets the lifecycle of the order service.
		 * @param lifecycle the {@link AcmeOrderServiceLifecycleState}.
		 * @return {@code this}.
		 * @exception NullPointerException if the given argument is null.
		 */
		public Builder setLifecycle(AcmeOrderServiceLifecycleState lifecycle)
		{
			PbArguments.checkNotNull(lifecycle, "lifecycle");
			this.lifecycle = lifecycle;
			return this;
		}

		/**
		 * The authorizations during this process, if there are any.
		 * @return An {@link AcmeCertificateIssuanceAuthorizationStateTable}.
		 */
		public AcmeCertificateIssuanceAuthorizationStateTable getAuthorizations()
		{
			return authorizations;
		}

		/**
		 * Sets the authorizations during this process.
		 * @param authorizations the {@link AcmeCertificateIssuanceAuthorizationStateTable}.
		 * @return {@code this}.
		 * @exception NullPointerException if the given argument is null.
		 */
		public Builder setAuthorizations(AcmeCertificateIssuanceAuthorizationStateTable authorizations)
		{
			PbArguments.checkNotNull(authorizations, "authorizations");
			this.authorizations = authorizations;
			return this;
		}

		/**
		 * Builds a {@link AcmeCertificateIssuanceOrderState} using this {@link Builder}.
		 * @return The {@link AcmeCertificateIssuanceOrderState}.
		 */
		public AcmeCertificateIssuanceOrderState build()
		{
			return new AcmeCertificateIssuanceOrderState(this);
		}

		/*
		 * Store
		 */
		@Override
		public PbStore store(PbStoreOptions options)
		{
			// Each call builds a fresh state. The builder therefore caches no hash, and it stores,
			// hashes and prints exactly like the state it would produce.
			return build().store(options);
		}

		/*
		 * hash, equals, and toString.
		 */
		@Override
		public int hashCode()
		{
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			// A builder is only equal to another builder, never to a built state, even with the
			// same content.
			if (!(obj instanceof Builder))
			{
				return false;
			}
			Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return build().toString();
		}
	}

	/**
	 * The values that can occur in this {@link AcmeCertificateIssuanceOrderState}'s {@link Store}.
	 */
	private static enum Values implements PbStoreField
	{
		/**
		 * These names are the keys in the stored form. Renaming one makes previously stored data
		 * fail to restore or lose that field.
		 */
		IDENTIFIER("identifier"),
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
	 * The stores that can occur in this {@link AcmeCertificateIssuanceOrderState}'s {@link Store}.
	 */
	private static enum Stores implements PbStoreField
	{
		/**
		 * These names are persisted keys like the values above. ORDER_CREATION, ORDER_REFRESH and
		 * LIFECYCLE are required on restore; AUTHORIZATIONS is optional.
		 */
		ORDER_CREATION("orderCreation"),
		ORDER_REFRESH("orderRefresh"),
		LIFECYCLE("lifecycle"),
		AUTHORIZATIONS("authorizations")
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
