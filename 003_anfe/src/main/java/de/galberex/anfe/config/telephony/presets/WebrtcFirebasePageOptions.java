package de.galberex.anfe.config.telephony.presets;

import com.google.common.primitives.Booleans;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBooleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Options for the WebRTC Firebase page in the wizard.
 *
 */
@SuppressWarnings("javadoc")
public class WebrtcFirebasePageOptions {
	/** Default instance **/
	private static final WebrtcFirebasePageOptions DEFAULT_INSTANCE = new WebrtcFirebasePageOptions(Builder.newInstance());

	/** Enables firebase notifications */
	private final boolean enableFirebase;

	/** Web socket client configuration for network controller selection */
	private final WebrtcHttpClientNetworkControllerSelection networkControllerSelection;

	/** Notification client configuration */
	private final PbOptional<String> notificationClientConfiguration;

	/** Notification service account */
	private final PbOptional<String> notificationServiceAccount;

	/** Visibility of the page */
	private final boolean visible;

	/**
	 * Hashcode cache
	 **/
	private int hash;

	/**
	 * Returns the default instance.
	 *
	 * @return Default instance
	 */
	public static WebrtcFirebasePageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Creates a instance from a store.
	 *
	 * @param store
	 *            Store
	 * @return Instance of the WebRTC Firebase page options
	 */
	public static WebrtcFirebasePageOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Constructor.
	 *
	 * @param builder
	 *            Builder
	 */
	private WebrtcFirebasePageOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.enableFirebase = builder.enableFirebase;
		this.networkControllerSelection = builder.networkControllerSelection;
		this.notificationClientConfiguration = builder.notificationClientConfiguration;
		this.notificationServiceAccount = builder.notificationServiceAccount;
		this.visible = builder.visible;
	}

	/**
	 * Returns if Firebase notifications are enabled.
	 *
	 * @return if Firebase notifications are enabled
	 */
	public boolean isEnableFirebase() {
		return this.enableFirebase;
	}

	/**
	 * Returns the web socket client configuration for network controller
	 * selection.
	 *
	 * @return Web socket client configuration for network controller selection
	 */
	public WebrtcHttpClientNetworkControllerSelection getNetworkControllerSelection() {
		return this.networkControllerSelection;
	}

	/**
	 * Returns the notification client configuration.
	 *
	 * @return Notification client configuration
	 */
	public PbOptional<String> getNotificationClientConfiguration() {
		return this.notificationClientConfiguration;
	}

	/**
	 * Returns the notification service account.
	 *
	 * @return Notification service account
	 */
	public PbOptional<String> getNotificationServiceAccount() {
		return this.notificationServiceAccount;
	}

	/**
	 * Returns the visibility of the page in the installation wizard.
	 *
	 * @return If the page is visible
	 */
	public boolean isVisible() {
		return this.visible;
	}

	/**
	 * Converts the WebRTC Firebase page options into a store.
	 *
	 * @return Store with the WebRTC Firebase page options
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Only these three fields are written; the two notification strings are never stored, so
		// restore leaves them empty.
		storeBuilder.setValueBool(Values.ENABLE_FIREBASE.getAddress(), this.enableFirebase);
		// Written as the enum's own name string, which fromString reads back.
		storeBuilder.setValue(Values.NETWORK_CONTROLLER_SELECTION.getAddress(),
				this.networkControllerSelection.toString());
		storeBuilder.setValueBool(Values.VISIBLE.getAddress(), this.visible);

		return storeBuilder.build();
	}

	/**
	 * Converts the options to a instance of the WebRTC Firebase page options
	 * class of the node wizard.
	 *
	 * @return WebRTC Firebase page options of the node wizard
	 */
	public de.galberex.anfe.node_wizard.pages.WebrtcFirebasePageOptions toNodeWizardOptions() {
		// Visibility is not passed on to the node wizard options.
		return de.galberex.anfe.node_wizard.pages.WebrtcFirebasePageOptions.Builder.newInstance()
				.setEnableFirebase(this.enableFirebase)
				.setNetworkControllerSelection(this.networkControllerSelection)
				.setNotificationClientConfiguration(this.notificationClientConfiguration)
				.setNotificationServiceAccount(this.notificationServiceAccount)
				.build();
	}

	/**
	 * Returns a new builder with the values of this instance.
	 *
	 * @return Builder
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// A hash of zero means not yet computed, so an instance whose real hash is zero recomputes
		// it on every call.
		int hash = this.hash;
		if (hash == 0) {
			final int prime = 31;
			int result = 1;
			result = prime * result + Booleans.hashCode(this.enableFirebase);
			result = prime * result + this.networkControllerSelection.hashCode();
			result = prime * result + this.notificationClientConfiguration.hashCode();
			result = prime * result + this.notificationServiceAccount.hashCode();
			result = prime * result + PbBooleans.hashCode(this.visible);
			hash = result;
			this.hash = hash;
		}
		return hash;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof WebrtcFirebasePageOptions)) {
			return false;
		}
		final WebrtcFirebasePageOptions other = (WebrtcFirebasePageOptions) obj;
		// Cached hashes are only compared when both sides have computed theirs; differing hashes
		// prove inequality without checking the fields.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}

		if (this.enableFirebase != other.enableFirebase) {
			return false;
		}
		if (!this.networkControllerSelection.equals(other.networkControllerSelection)) {
			return false;
		}
		if (!this.notificationClientConfiguration.equals(other.notificationClientConfiguration)) {
			return false;
		}
		if (!this.notificationServiceAccount.equals(other.notificationServiceAccount)) {
			return false;
		}
		if (this.visible != other.visible) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// The text form is the store form, so the notification strings do not appear in it.
		return this.store().toString();
	}

	/**
	 * Builder for the WebRTC Firebase page options.
	 */
	public static final class Builder {
		/**
		 * Creates a new instance.
		 *
		 * @return Builder
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Creates a new instance and copies the specified options.
		 *
		 * @param source
		 *            Options that will be copied
		 * @return Builder
		 */
		public static Builder copyOf(final WebrtcFirebasePageOptions source) {
			return new Builder(source);
		}

		/**
		 * Creates a new instance and restores the specified options.
		 *
		 * @param store
		 *            Store that will be restored
		 * @return Builder
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();
			// Restore values
			final PbOptional<Boolean> enableFirebase = store.getValueBool(Values.ENABLE_FIREBASE.getAddress());
			if (enableFirebase.isPresent()) {
				builder.setEnableFirebase(enableFirebase.get());
			}
			// A missing or unrecognised selection keeps the default USE_SAME_AS_WEBSOCKET; case is
			// ignored when matching.
			final PbOptional<WebrtcHttpClientNetworkControllerSelection> networkControllerSelection =
					WebrtcHttpClientNetworkControllerSelection.fromString(
							store.getValue(Values.NETWORK_CONTROLLER_SELECTION.getAddress()));
			if (networkControllerSelection.isPresent()) {
				builder.setNetworkControllerSelection(networkControllerSelection.get());
			}

			final PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
			if (visible.isPresent()) {
				builder.setVisible(visible.get());
			}

			// The notification strings are not restored because store() never writes them; they
			// stay empty.
			return builder;
		}

		/** Enables firebase notifications */
		private boolean enableFirebase;

		/** Choose network controller, open new one for firebase or not */
		private WebrtcHttpClientNetworkControllerSelection networkControllerSelection;

		/** Notification client configuration */
		private PbOptional<String> notificationClientConfiguration;

		/** Notification service account */
		private PbOptional<String> notificationServiceAccount;

		/** Visibility of the page in the installation wizard */
		private boolean visible;

		/**
		 * Constructor.
		 */
		private Builder() {
			// Defaults: Firebase off, same network controller as the web socket, no notification
			// data, page hidden.
			this.enableFirebase = false;
			this.networkControllerSelection = WebrtcHttpClientNetworkControllerSelection.USE_SAME_AS_WEBSOCKET;
			this.notificationClientConfiguration = PbOptional.empty();
			this.notificationServiceAccount = PbOptional.empty();
			this.visible = false;
		}

		/**
		 * Constructor.
		 *
		 * @param source
		 *            Options that will be copied
		 */
		private Builder(final WebrtcFirebasePageOptions source) {
			PbArguments.checkNotNull(source, "source");
			// Copy values
			this.enableFirebase = source.enableFirebase;
			this.networkControllerSelection = source.networkControllerSelection;
			this.notificationClientConfiguration = source.notificationClientConfiguration;
			this.notificationServiceAccount = source.notificationServiceAccount;
			this.visible = source.visible;
		}

		/**
		 * Returns if Firebase notifications should be enabled. Default false.
		 *
		 * @return if Firebase notifications are enabled
		 */
		public boolean isEnableFirebase() {
			return this.enableFirebase;
		}

		/**
		 * Enables Firebase notifications. Default false.
		 *
		 * @param enableFirebase
		 *            if Firebase notifications should be enabled
		 * @return Builder
		 */
		public Builder setEnableFirebase(final boolean enableFirebase) {
			// The boolean is autoboxed here, so this check can never fail.
			PbArguments.checkNotNull(enableFirebase, "enableFirebase");
			this.enableFirebase = enableFirebase;
			return this;
		}

		/**
		 * Returns the network controller selection. Default USE_SAME_AS_WEBSOCKET.
		 *
		 * @return Network controller selection
		 */
		public WebrtcHttpClientNetworkControllerSelection getNetworkControllerSelection() {
			return this.networkControllerSelection;
		}

		/**
		 * Sets the network controller selection. Default USE_SAME_AS_WEBSOCKET.
		 *
		 * @param networkControllerSelection
		 *            Network controller selection
		 * @return Builder
		 */
		public Builder setNetworkControllerSelection(
				final WebrtcHttpClientNetworkControllerSelection networkControllerSelection) {
			PbArguments.checkNotNull(networkControllerSelection, "networkControllerSelection");
			this.networkControllerSelection = networkControllerSelection;
			return this;
		}

		/**
		 * Returns the visibility of the page in the installation wizard. Default
		 * false.
		 *
		 * @return If the page is visible
		 */
		public boolean isVisible() {
			return this.visible;
		}

		/**
		 * Sets the visibility of the page in the installation wizard. Default
		 * false.
		 *
		 * @param visible
		 *            If the page is visible
		 * @return Builder
		 */
		public Builder setVisible(final boolean visible) {
			// The boolean is autoboxed here, so this check can never fail.
			PbArguments.checkNotNull(visible, "visible");
			this.visible = visible;
			return this;
		}

		public PbOptional<String> getNotificationClientConfiguration() {
			return this.notificationClientConfiguration;
		}

		public Builder setNotificationClientConfiguration(final PbOptional<String> notificationClientConfiguration) {
			PbArguments.checkNotNull(notificationClientConfiguration, "notificationClientConfiguration");
			this.notificationClientConfiguration = notificationClientConfiguration;
			return this;
		}

		/**
		 * Wraps the value in an optional; the PbOptional overload rejects a null optional.
		 */
		public Builder setNotificationClientConfiguration(final String notificationClientConfiguration) {
			return this.setNotificationClientConfiguration(PbOptional.of(notificationClientConfiguration));
		}

		public PbOptional<String> getNotificationServiceAccount() {
			return this.notificationServiceAccount;
		}

		public Builder setNotificationServiceAccount(final PbOptional<String> notificationServiceAccount) {
			PbArguments.checkNotNull(notificationServiceAccount, "notificationServiceAccount");
			this.notificationServiceAccount = notificationServiceAccount;
			return this;
		}

		/**
		 * Wraps the value in an optional; the PbOptional overload rejects a null optional.
		 */
		public Builder setNotificationServiceAccount(final String notificationServiceAccount) {
			return this.setNotificationServiceAccount(PbOptional.of(notificationServiceAccount));
		}

		/**
		 * Creates a new instance of the WebRTC Firebase page options that uses
		 * all builder values.
		 *
		 * @return Instance of the WebRTC Firebase page options
		 */
		public WebrtcFirebasePageOptions build() {
			return new WebrtcFirebasePageOptions(this);
		}

		/**
		 * Converts the builder into a store.
		 *
		 * @return Store with the builders configs
		 */
		public PbStore store() {
			return this.build().store();
		}

		@Override
		public int hashCode() {
			// Builds an instance on each call, so the hash follows the current builder values and
			// changes when they change.
			return this.build().hashCode();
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
			// Builders are equal when they would build equal instances.
			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return this.build().toString();
		}
	}

	// Field enums
	private enum Values implements PbStoreField {
		ENABLE_FIREBASE("enableFirebase"),
		NETWORK_CONTROLLER_SELECTION("networkControllerSelection"),
		VISIBLE("visible");

		private final PbStoreAddress address;

		Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
