/*
 * Holds the settings of a WebRTC network controller wizard page as an immutable value. These are
 * whether the page is shown, how a controller is selected, an optional stack name, and the
 * comment, network filter and domain-name-query flag for a newly created instance. Instances come
 * only from the nested Builder, whose field initializers supply every default, and
 * getDefaultInstance shares one instance built from those defaults. store writes the values into a
 * Store under the keys of the two private enums, and restore reads them back, keeping the Builder
 * default for any key that is absent. toNodeWizardOptions hands a subset of the values to the node
 * wizard's own options type.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_controller.NetworkFilter;
import de.galberex.base.Arguments;
import de.galberex.base.Booleans;
import de.galberex.base.Defaultable;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.dns.InDnsOptions;

/**
 * immutable
 */
public final class WebrtcNetworkControllerPageOptions {
	/**
	 * Built from an untouched Builder, so it carries exactly the Builder field defaults, for
	 * example visible true and selection CREATE_NEW.
	 */
	private static final WebrtcNetworkControllerPageOptions DEFAULT_INSTANCE = new WebrtcNetworkControllerPageOptions(Builder.newInstance());
	
	public static WebrtcNetworkControllerPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public static WebrtcNetworkControllerPageOptions restore(Store store) {
		// A key absent from the store leaves that field at its Builder default rather than
		// failing.
		return Builder.restore(store).build();
	}
	
	/**
	 * Keys for plain values in a Store. The strings are the persisted names, so renaming one makes
	 * previously stored data restore that field as its default, because restore no longer finds
	 * the key.
	 */
	private enum Values implements StoreField {
		VISIBLE("visible"), //
		SELECTION_AUTO_ADJUSTMENT("selectionAutoAdjustment"), //
		SELECTION("selection"), //
		STACK_NAME("stackName"), //
		NEW_INSTANCE_COMMENT_AUTO_ADJUSTMENT("newInstanceCommentAutoAdjustment"), //
		NEW_INSTANCE_COMMENT("newInstanceComment"), //
		NEW_INSTANCE_QUERY_DOMAIN_NAMES("newInstanceQueryDomainNames"), //
		;
		
		private final StoreAddress address;
		
		Values(String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}
		
		@Override
		public StoreAddress getAddress() {
			return address;
		}
	}
	
	/**
	 * Keys for values saved as nested Stores; the network filter is written with its own store()
	 * and read back with NetworkFilter.restore.
	 */
	private enum Stores implements StoreField {
		NEW_INSTANCE_NETWORK_FILTER("newInstanceNetworkFilter"), //
		;
		
		private final StoreAddress address;
		
		Stores(String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}
		
		@Override
		public StoreAddress getAddress() {
			return address;
		}
	}
	
	private final boolean visible;
	private final NetworkControllerSelectionAutoAdjustment selectionAutoAdjustment;
	private final NetworkControllerSelection selection;
	private final Optional<CsObjectRecordName> stackName;
	private final NetworkControllerCommentAutoAdjustment newInstanceCommentAutoAdjustment;
	private final String newInstanceComment;
	private final Optional<NetworkFilter> newInstanceNetworkFilter;
	/**
	 * Kept as a Defaultable so an explicitly chosen value can be told apart from one that is not
	 * set; only the unset state is left out of store(false), and it is resolved through
	 * getNewInstanceQueryDomainNamesDefault when written.
	 */
	private final Defaultable<Boolean> newInstanceQueryDomainNames;
	
// hashCode attribute
	private int hash;
	
	/**
	 * Resolves the value used when newInstanceQueryDomainNames is not set. It takes the
	 * disableQueryDomainNames setting from the network controller DNS defaults, falls back to the
	 * InDnsOptions default if that is itself unset, and negates the result. For example, a
	 * resolved disable flag of false yields true here. store evaluates this on every call that
	 * writes the key, so a change in either default changes what is written.
	 */
	public static boolean getNewInstanceQueryDomainNamesDefault() {
		final Defaultable<Boolean> disableQueryDomainNames = NetworkControllerOptions.getDnsOptionsDefault().getDisableQueryDomainNames();
		// queryDomainNames ist genau dann nötig, wenn hier disableQueryDomainNames false wäre
		
		return ! disableQueryDomainNames.orDefault(InDnsOptions.getDisableQueryDomainNamesDefault());
	}
	
	private WebrtcNetworkControllerPageOptions(Builder builder) {
		Arguments.checkNotNull(builder, "builder");
		
		this.visible = builder.visible;
		this.selectionAutoAdjustment = builder.selectionAutoAdjustment;
		this.selection = builder.selection;
		this.stackName = builder.stackName;
		this.newInstanceCommentAutoAdjustment = builder.newInstanceCommentAutoAdjustment;
		this.newInstanceComment = builder.newInstanceComment;
		this.newInstanceNetworkFilter = builder.newInstanceNetworkFilter;
		this.newInstanceQueryDomainNames = builder.newInstanceQueryDomainNames;
	}
	
	/**
	 * @return initially true
	 */
	public boolean isVisible() {
		return this.visible;
	}
	
	public NetworkControllerSelectionAutoAdjustment getSelectionAutoAdjustment() {
		return this.selectionAutoAdjustment;
	}
	
	public NetworkControllerSelection getSelection() {
		return this.selection;
	}
	
	/**
	 * @return initially {@link Optional#empty()}
	 */
	public Optional<CsObjectRecordName> getStackName() {
		return this.stackName;
	}
	
	public NetworkControllerCommentAutoAdjustment getNewInstanceCommentAutoAdjustment() {
		return this.newInstanceCommentAutoAdjustment;
	}
	
	/**
	 * @return initially an empty String
	 */
	public String getNewInstanceComment() {
		return this.newInstanceComment;
	}
	
	/**
	 * @return initially {@link Optional#empty()}
	 */
	public Optional<NetworkFilter> getNewInstanceNetworkFilter() {
		return this.newInstanceNetworkFilter;
	}
	
	public Defaultable<Boolean> getNewInstanceQueryDomainNames() {
		return this.newInstanceQueryDomainNames;
	}
	
	/**
	 * Writes visible, selection, both auto-adjustment values and the comment on every call, and
	 * writes stackName and the network filter only when they are present. The query flag is
	 * written when it is explicitly set or when includeDefaults is true. With includeDefaults
	 * true, an unset flag is written as its resolved default, so restoring that Store yields an
	 * explicitly set value. With includeDefaults false, the key is omitted and restoring leaves
	 * the flag unset.
	 */
	public Store store(boolean includeDefaults) {
		final Store.Builder storeBuilder = Store.Builder.newInstance();
		
		storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
		storeBuilder.setValue(Values.SELECTION_AUTO_ADJUSTMENT.getAddress(), this.selectionAutoAdjustment);
		storeBuilder.setValue(Values.SELECTION.getAddress(), this.selection);
		if (stackName.isPresent()) {
			storeBuilder.setValue(Values.STACK_NAME.getAddress(), this.stackName.get());
		}
		storeBuilder.setValue(Values.NEW_INSTANCE_COMMENT_AUTO_ADJUSTMENT.getAddress(), this.newInstanceCommentAutoAdjustment);
		storeBuilder.setValue(Values.NEW_INSTANCE_COMMENT.getAddress(), this.newInstanceComment);
		if (newInstanceNetworkFilter.isPresent()) {
			// The filter is nested as its own Store under a separate key rather than written as a
			// single value.
			storeBuilder.setStore(Stores.NEW_INSTANCE_NETWORK_FILTER.getAddress(), this.newInstanceNetworkFilter.get().store());
		}
		if (! this.newInstanceQueryDomainNames.isDefault() || includeDefaults) {
			storeBuilder.setValueBool(Values.NEW_INSTANCE_QUERY_DOMAIN_NAMES.getAddress(), this.newInstanceQueryDomainNames.orDefault(getNewInstanceQueryDomainNamesDefault()));
		}
		
		return storeBuilder.build();
	}
	
	/**
	 * Passes only selection, stack name, comment, network filter and query flag to the node wizard
	 * builder. visible and both auto-adjustment settings are not carried over, so they take
	 * whatever that builder starts with. The Defaultable query flag is handed over unresolved.
	 */
	public de.galberex.anfe.node_wizard.pages.WebrtcNetworkControllerPageOptions toNodeWizardOptions() {
		return de.galberex.anfe.node_wizard.pages.WebrtcNetworkControllerPageOptions.Builder.newInstance() //
		.setSelection(selection) //
		.setStackName(stackName) //
		.setNewInstanceComment(newInstanceComment) //
		.setNewInstanceNetworkFilter(newInstanceNetworkFilter) //
		.setNewInstanceQueryDomainNames(newInstanceQueryDomainNames) //
		.build();
	}
	
	/**
	 * Starts a Builder preloaded with this instance's values, so changing one setting and building
	 * yields a modified copy while this instance stays unchanged.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		// The hash is computed lazily and cached in hash, with 0 meaning not yet computed. If the
		// combined value happens to be 0, it is recomputed on each call, which gives the same
		// result because every field it reads is final.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + Booleans.hashCode(this.visible);
			result = prime * result + this.selectionAutoAdjustment.hashCode();
			result = prime * result + this.selection.hashCode();
			result = prime * result + this.stackName.hashCode();
			result = prime * result + this.newInstanceCommentAutoAdjustment.hashCode();
			result = prime * result + this.newInstanceComment.hashCode();
			result = prime * result + this.newInstanceNetworkFilter.hashCode();
			// Must combine the same fields that equals compares, so that equal instances get equal
			// hashes.
			result = prime * result + this.newInstanceQueryDomainNames.hashCode();
			
			this.hash = result;
		}
		
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (! (obj instanceof WebrtcNetworkControllerPageOptions)) {
			return false;
		}
		final WebrtcNetworkControllerPageOptions other = (WebrtcNetworkControllerPageOptions) obj;
		
		// When both hashes are already cached and differ, the objects cannot be equal, so the
		// field comparisons are skipped.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		
		if (this.visible != other.visible) {
			return false;
		}
		if (! this.selectionAutoAdjustment.equals(other.selectionAutoAdjustment)) {
			return false;
		}
		if (! this.selection.equals(other.selection)) {
			return false;
		}
		if (! this.stackName.equals(other.stackName)) {
			return false;
		}
		if (! this.newInstanceCommentAutoAdjustment.equals(other.newInstanceCommentAutoAdjustment)) {
			return false;
		}
		if (! this.newInstanceComment.equals(other.newInstanceComment)) {
			return false;
		}
		if (! this.newInstanceNetworkFilter.equals(other.newInstanceNetworkFilter)) {
			return false;
		}
		if (! this.newInstanceQueryDomainNames.equals(other.newInstanceQueryDomainNames)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		// Uses store(false), so an unset query flag does not appear in the text, while an
		// explicitly set one does even if it equals the default.
		return store(false).toString();
	}
	
	/**
	 * Mutable counterpart that collects values before build(). It can be reused, since each
	 * build() creates a new immutable instance from the current fields.
	 */
	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(WebrtcNetworkControllerPageOptions source) {
			return new Builder(source);
		}
		
		/**
		 * Creates a Builder and sets all fields according to the Store. Optional fields, that have not specified in the
		 * store will be reset to their default.
		 * 
		 * @param store Object from which the builder should be created
		 * @return Builder with values from the store
		 */
		public static Builder restore(Store store) {
			// The Builder starts at all defaults and each key found in the store overwrites one
			// field. For the enum-valued keys and the stack name, an empty fromString result
			// leaves the default in place.
			Arguments.checkNotNull(store, "store");
			
			final Builder builder = newInstance();
			
			Optional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
			if (visible.isPresent()) {
				builder.setVisible((boolean) visible.get());
			}
			
			Optional<NetworkControllerSelectionAutoAdjustment> selectionAutoAdjustment = NetworkControllerSelectionAutoAdjustment
					.fromString(store.getValue(Values.SELECTION_AUTO_ADJUSTMENT.getAddress()));
			if (selectionAutoAdjustment.isPresent()) {
				builder.setSelectionAutoAdjustment(selectionAutoAdjustment.get());
			}
			
			Optional<NetworkControllerSelection> selection = NetworkControllerSelection.fromString(store.getValue(Values.SELECTION.getAddress()));
			if (selection.isPresent()) {
				builder.setSelection(selection.get());
			}
			
			Optional<CsObjectRecordName> stackName = CsObjectRecordName.fromString(store.getValue(Values.STACK_NAME.getAddress()));
			if (stackName.isPresent()) {
				builder.setStackName(stackName);
			}
			
			Optional<NetworkControllerCommentAutoAdjustment> newInstanceCommentAutoAdjustment = NetworkControllerCommentAutoAdjustment
					.fromString(store.getValue(Values.NEW_INSTANCE_COMMENT_AUTO_ADJUSTMENT.getAddress()));
			if (newInstanceCommentAutoAdjustment.isPresent()) {
				builder.setNewInstanceCommentAutoAdjustment(newInstanceCommentAutoAdjustment.get());
			}
			
			Optional<String> newInstanceComment = store.getValue(Values.NEW_INSTANCE_COMMENT.getAddress());
			if (newInstanceComment.isPresent()) {
				builder.setNewInstanceComment(newInstanceComment.get());
			}
			
			Optional<Store> newInstanceNetworkFilterStore = store.getStore(Stores.NEW_INSTANCE_NETWORK_FILTER.getAddress());
			if (newInstanceNetworkFilterStore.isPresent()) {
				// The nested Store is turned back into a filter by NetworkFilter.restore,
				// mirroring the write in store() in the other direction.
				builder.setNewInstanceNetworkFilter(NetworkFilter.restore(newInstanceNetworkFilterStore.get()));
			}
			
			Optional<Boolean> newInstanceQueryDomainNames = store.getValueBool(Values.NEW_INSTANCE_QUERY_DOMAIN_NAMES.getAddress());
			if (newInstanceQueryDomainNames.isPresent()) {
				// A boolean read here sets the flag through the Boolean overload, so a key that
				// store(true) wrote for an unset flag comes back set to that written value.
				builder.setNewInstanceQueryDomainNames(newInstanceQueryDomainNames.get());
			}
			
			return builder;
		}
		
		/** Default: true */
		private boolean visible = true;
		/** Default: NONE */
		private NetworkControllerSelectionAutoAdjustment selectionAutoAdjustment = NetworkControllerSelectionAutoAdjustment.NONE;
		/** Default: CREATE_NEW */
		private NetworkControllerSelection selection = NetworkControllerSelection.CREATE_NEW;
		/** Default: empty */
		private Optional<CsObjectRecordName> stackName = Optional.empty();
		/** Default: AUTOINCREMENT_AND_BASED_ON_PRESET_COMMENT */
		private NetworkControllerCommentAutoAdjustment newInstanceCommentAutoAdjustment = NetworkControllerCommentAutoAdjustment.AUTOINCREMENT_AND_BASED_ON_PRESET_COMMENT;
		/** Default: empty String */
		private String newInstanceComment = "";
		/** Default: empty */
		private Optional<NetworkFilter> newInstanceNetworkFilter = Optional.empty();
		/** Default: not set */
		@SuppressWarnings("deprecation")
		private Defaultable<Boolean> newInstanceQueryDomainNames = Defaultable.getDefault();
		
		private Builder() {
		}
		
		/**
		 * Copies every field of source, so build() on an unchanged copy gives an instance equal to
		 * source.
		 */
		private Builder(WebrtcNetworkControllerPageOptions source) {
			Arguments.checkNotNull(source, "source");
			
			this.visible = source.visible;
			this.selectionAutoAdjustment = source.selectionAutoAdjustment;
			this.selection = source.selection;
			this.stackName = source.stackName;
			this.newInstanceCommentAutoAdjustment = source.newInstanceCommentAutoAdjustment;
			this.newInstanceComment = source.newInstanceComment;
			this.newInstanceNetworkFilter = source.newInstanceNetworkFilter;
			this.newInstanceQueryDomainNames = source.newInstanceQueryDomainNames;
		}
		
		/**
		 * @return initially true
		 */
		public boolean isVisible() {
			return this.visible;
		}
		
		public Builder setVisible(boolean visible) {
			this.visible = visible;
			return this;
		}
		
		public NetworkControllerSelectionAutoAdjustment getSelectionAutoAdjustment() {
			return this.selectionAutoAdjustment;
		}
		
		public Builder setSelectionAutoAdjustment(NetworkControllerSelectionAutoAdjustment selectionAutoAdjustment) {
			Arguments.checkNotNull(selectionAutoAdjustment, "selectionAutoAdjustment");
			this.selectionAutoAdjustment = selectionAutoAdjustment;
			return this;
		}
		
		public NetworkControllerSelection getSelection() {
			return this.selection;
		}
		
		public Builder setSelection(NetworkControllerSelection selection) {
			Arguments.checkNotNull(selection, "selection");
			this.selection = selection;
			return this;
		}
		
		/**
		 * @return initially {@link Optional#empty()}
		 */
		public Optional<CsObjectRecordName> getStackName() {
			return this.stackName;
		}
		
		/**
		 * Passing Optional.empty() clears a previously set stack name, which store then leaves
		 * out.
		 */
		public Builder setStackName(Optional<CsObjectRecordName> stackName) {
			Arguments.checkNotNull(stackName, "stackName");
			this.stackName = stackName;
			return this;
		}
		
		/**
		 * @param stackName must not be empty
		 */
		public Builder setStackName(CsObjectRecordName stackName) {
			// Wraps the name in a present Optional and delegates to the Optional overload.
			return setStackName(Optional.of(stackName));
		}
		
		/**
		 * @param stackName must be a valid {@link CsObjectRecordName}
		 */
		public Builder setStackName(String stackName) {
			// Parses the text with CsObjectRecordName.newInstance before storing it as a present
			// stack name.
			return setStackName(CsObjectRecordName.newInstance(stackName));
		}
		
		public NetworkControllerCommentAutoAdjustment getNewInstanceCommentAutoAdjustment() {
			return this.newInstanceCommentAutoAdjustment;
		}
		
		public Builder setNewInstanceCommentAutoAdjustment(NetworkControllerCommentAutoAdjustment newInstanceCommentAutoAdjustment) {
			Arguments.checkNotNull(newInstanceCommentAutoAdjustment, "newInstanceCommentAutoAdjustment");
			this.newInstanceCommentAutoAdjustment = newInstanceCommentAutoAdjustment;
			return this;
		}
		
		/**
		 * @return initially an empty String
		 */
		public String getNewInstanceComment() {
			return this.newInstanceComment;
		}
		
		public Builder setNewInstanceComment(String newInstanceComment) {
			Arguments.checkNotNull(newInstanceComment, "newInstanceComment");
			this.newInstanceComment = newInstanceComment;
			return this;
		}
		
		/**
		 * @return initially {@link Optional#empty()}
		 */
		public Optional<NetworkFilter> getNewInstanceNetworkFilter() {
			return this.newInstanceNetworkFilter;
		}
		
		/**
		 * Passing Optional.empty() removes the filter, so store writes no nested filter Store.
		 */
		public Builder setNewInstanceNetworkFilter(Optional<NetworkFilter> newInstanceNetworkFilter) {
			Arguments.checkNotNull(newInstanceNetworkFilter, "newInstanceNetworkFilter");
			this.newInstanceNetworkFilter = newInstanceNetworkFilter;
			return this;
		}
		
		/**
		 * @param newInstanceNetworkFilter must not be empty
		 */
		public Builder setNewInstanceNetworkFilter(NetworkFilter newInstanceNetworkFilter) {
			return setNewInstanceNetworkFilter(Optional.of(newInstanceNetworkFilter));
		}
		
		public Defaultable<Boolean> getNewInstanceQueryDomainNames() {
			return this.newInstanceQueryDomainNames;
		}
		
		/**
		 * The only setter that takes a Defaultable as it is, so it can accept the unset state from
		 * Defaultable.getDefault(). The Boolean and boolean overloads wrap their argument with
		 * Defaultable.of.
		 */
		public Builder setNewInstanceQueryDomainNames(Defaultable<Boolean> newInstanceQueryDomainNames) {
			Arguments.checkNotNull(newInstanceQueryDomainNames, "newInstanceQueryDomainNames");
			this.newInstanceQueryDomainNames = newInstanceQueryDomainNames;
			return this;
		}
		
		public Builder setNewInstanceQueryDomainNames(Boolean newInstanceQueryDomainNames) {
			return setNewInstanceQueryDomainNames(Defaultable.of(newInstanceQueryDomainNames));
		}
		
		public Builder setNewInstanceQueryDomainNames(boolean newInstanceQueryDomainNames) {
			return setNewInstanceQueryDomainNames(Boolean.valueOf(newInstanceQueryDomainNames));
		}
		
		/**
		 * Each call makes a new instance from the current fields; the builder stays usable, and
		 * later changes do not reach instances already built.
		 */
		public WebrtcNetworkControllerPageOptions build() {
			return new WebrtcNetworkControllerPageOptions(this);
		}
		
		/**
		 * Builds first, so the same inclusion rules as the options' store apply.
		 */
		public Store store(boolean includeDefaults) {
			return build().store(includeDefaults);
		}
		
		@Override
		public int hashCode() {
			// Builders hash and compare by the options they would build, so two separate builders
			// with the same values are equal. Each call builds a new instance, and the result
			// changes whenever the builder's fields change.
			return build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (! (obj instanceof Builder)) {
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
}
