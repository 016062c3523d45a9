/*
 * Holds the visibility and the user list of the UCMA endpoints page as an immutable value, with a
 * Builder and a round trip through Store. The visible flag is a plain value under the Values key,
 * while the users set is a nested sub-store under the Stores key. restore() fills a Builder from
 * whatever keys exist, and store() writes only what is needed. toNodeWizardOptions() passes just
 * the users on to the node wizard.
 */
package de.galberex.anfe.config.telephony.presets;

import static de.galberex.base.Arguments.checkNotNull;

import de.galberex.base.Booleans;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.StringSet;
import de.galberex.base.deprecated.StoreField;

public final class UcmaEndpointsPageOptions {

	/**
	 * Holds the Builder defaults: visible is true and the user set is empty.
	 */
	private static final UcmaEndpointsPageOptions DEFAULT_INSTANCE = new UcmaEndpointsPageOptions(Builder.newInstance());

	public static UcmaEndpointsPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static UcmaEndpointsPageOptions restore(final Store store) {
		return Builder.restore(store).build();
	}

	private final boolean visible;

	private final StringSet users;

	private UcmaEndpointsPageOptions(final Builder builder) {
		checkNotNull(builder, "builder");

		this.visible = builder.visible;
		this.users = builder.users;
	}

	public boolean isVisible() {
		return visible;
	}

	public StringSet getUsers() {
		return users;
	}

	/**
	 * An empty user set writes no sub-store at all. restore() turns a missing sub-store back into
	 * the empty default, so the round trip still matches.
	 */
	public Store store() {
		final Store.Builder storeBuilder = Store.Builder.newInstance();

		storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
		if (!users.isEmpty()) {
			storeBuilder.setStore(Stores.USERS.getAddress(), users.store());
		}

		return storeBuilder.build();
	}

	/**
	 * The visible flag is dropped; only the users reach the wizard options.
	 */
	public de.galberex.anfe.node_wizard.pages.UcmaEndpointsPageOptions toNodeWizardOptions() {
		return de.galberex.anfe.node_wizard.pages.UcmaEndpointsPageOptions.Builder.newInstance().setUsers(users).build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Lazily cached hash; 0 stands for not yet computed. With visible and users it mixes to 961 +
	 * 31·h(visible) + h(users).
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + Booleans.hashCode(visible);
			result = prime * result + users.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UcmaEndpointsPageOptions)) {
			return false;
		}
		final UcmaEndpointsPageOptions other = (UcmaEndpointsPageOptions) obj;

		// Two cached hashes that differ prove inequality early. If they match, the fields are
		// still compared.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}

		if (visible != other.visible) {
			return false;
		}
		if (!users.equals(other.users)) {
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

		public static Builder copyOf(final UcmaEndpointsPageOptions source) {
			return new Builder(source);
		}

		/**
		 * Missing keys keep the Builder defaults, so a store holding only visible=false gives a
		 * hidden page with no users.
		 */
		public static Builder restore(final Store store) {
			checkNotNull(store, "store");

			final Builder builder = newInstance();

			final Optional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
			if (visible.isPresent()) {
				builder.setVisible(visible.get());
			}

			// Users are read as a nested store and rebuilt through StringSet.restore, which
			// mirrors users.store() in the writer.
			final Optional<Store> userStore = store.getStore(Stores.USERS.getAddress());
			if (userStore.isPresent()) {
				builder.setUsers(StringSet.restore(userStore.get()));
			}

			return builder;
		}

		private boolean visible = true;

		/**
		 * Starts as the shared empty set, so a Builder that never calls setUsers builds a page
		 * with no users.
		 */
		private StringSet users = StringSet.getEmptyInstance();

		private Builder() {}

		private Builder(final UcmaEndpointsPageOptions source) {
			checkNotNull(source, "source");

			this.visible = source.visible;
			this.users = source.users;
		}

		public boolean isVisible() {
			return visible;
		}

		public Builder setVisible(final boolean visible) {
			this.visible = visible;

			return this;
		}

		public StringSet getUsers() {
			return users;
		}

		public Builder setUsers(final StringSet users) {
			checkNotNull(users, "users");

			this.users = users;

			return this;
		}

		public UcmaEndpointsPageOptions build() {
			return new UcmaEndpointsPageOptions(this);
		}

		public Store store() {
			return build().store();
		}

		/**
		 * Builders are compared by the value each would build now, so later setter calls change
		 * the result.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;

			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Plain scalar keys, kept apart from Stores, which names the nested sub-stores.
	 */
	private static enum Values implements StoreField {

		VISIBLE("visible");

		private final StoreAddress address;

		private Values(final String address) {
			checkNotNull(address, "address");

			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Addresses of nested sub-stores; USERS holds the serialized StringSet.
	 */
	private static enum Stores implements StoreField {

		USERS("users");

		private final StoreAddress address;

		private Stores(final String address) {
			checkNotNull(address, "address");

			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}
	}
}
