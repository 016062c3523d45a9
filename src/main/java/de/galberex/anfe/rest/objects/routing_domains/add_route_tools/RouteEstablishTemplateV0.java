/*
 * Holds one route's call-establish template: a type plus the settings that the accept, reject,
 * redirect and fork cases read, kept as an immutable value made through the nested Builder. Values
 * are written to a PbStore with store and read back with restore, where absent or unparsable
 * entries keep the Builder defaults. toTelephonyRouterRouteEstablish turns the template into a
 * TelephonyRouterRouteEstablish and, for the accept case, may create or replace forwarder domain
 * and media negotiation forwarder objects in the given ConfigStatusObjectTable.Builder. Callers
 * therefore build the template first and then convert it against the object table they are
 * assembling.
 */
package de.galberex.anfe.rest.objects.routing_domains.add_route_tools;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.ObjectGraphOptions;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderDomain;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderOptions;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteEstablish;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteEstablishAccept;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteEstablishAcceptList;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.media.pump.MediaPumpFlowAudioDefaults;
import de.galberex.xzwo.mns.forwarder.MnsForwarderMode;
import de.galberex.xzwo.tel.TelStatusNoSuccess;
import de.galberex.xzwo.telrt.rewrite.TelrtRewrite;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishForkList;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishType;

/**
 * Immutable template; the only constructor is private, so instances come from Builder.build,
 * restore or the shared default instance, and the hash code is cached lazily in the hash field.
 */
public final class RouteEstablishTemplateV0 {

	/**
	 * Built from plain Builder defaults: type ACCEPT, selection CREATE_NEW, empty comment, adjust
	 * flag true, default mode, default rewrites and an empty fork list. Converting it throws
	 * because no telephony stack name is set.
	 */
	private static final RouteEstablishTemplateV0 DEFAULT_INSTANCE = new RouteEstablishTemplateV0(Builder.newInstance());

	/**
	 * Resolves the mode that an unset acceptNewForwarderDomainMode stands for; store uses it to
	 * write a concrete mode when includeDefaults is true.
	 */
	public static final MnsForwarderMode getAcceptNewForwarderDomainModeDefault() {
		return MediaNegotiationForwarderOptions.getModeDefault();
	}

	public static RouteEstablishTemplateV0 getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Any entry that is missing from the store or fails to parse keeps the Builder default, so a
	 * partial store still yields a complete template.
	 */
	public static RouteEstablishTemplateV0 restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Takes the builder's current field values; since the builder's setters replace its fields
	 * instead of changing them, setter calls made on the builder after build do not reach this
	 * instance.
	 */
	private RouteEstablishTemplateV0(final Builder builder) {
		super();
		PbArguments.checkNotNull(builder, "builder");
		this.type = builder.type;
		this.acceptTelephonyStackName = builder.acceptTelephonyStackName;
		this.acceptSkipRouteIfNotUp = builder.acceptSkipRouteIfNotUp;
		this.acceptForwarderDomainSelection = builder.acceptForwarderDomainSelection;
		this.acceptNewForwarderDomainComment = builder.acceptNewForwarderDomainComment;
		this.adjustAcceptForwarderDomainSettings = builder.adjustAcceptForwarderDomainSettings;
		this.acceptNewForwarderDomainMode = builder.acceptNewForwarderDomainMode;
		this.acceptForwarderDomainName = builder.acceptForwarderDomainName;
		this.acceptSourceRewrite = builder.acceptSourceRewrite;
		this.acceptAssertedRewrite = builder.acceptAssertedRewrite;
		this.acceptDestinationRewrite = builder.acceptDestinationRewrite;
		this.acceptTransferrerRewrite = builder.acceptTransferrerRewrite;
		this.acceptElinRewrite = builder.acceptElinRewrite;
		this.rejectStatus = builder.rejectStatus;
		this.forks = builder.forks;
		this.forkDirectoryName = builder.forkDirectoryName;
		this.redirectRewrite = builder.redirectRewrite;
	}

	public TelrtRouteEstablishType getType() {
		return this.type;
	}

	/**
	 * Selects which of the remaining fields toTelephonyRouterRouteEstablish reads; fields that
	 * belong to other types are kept and stored but ignored during conversion.
	 */
	private final TelrtRouteEstablishType type;

	public PbOptional<CsObjectRecordName> getAcceptTelephonyStackName() {
		return this.acceptTelephonyStackName;
	}

	/**
	 * Required when the type is ACCEPT; conversion throws a missing-address exception when it is
	 * empty.
	 */
	private final PbOptional<CsObjectRecordName> acceptTelephonyStackName;

	public boolean getAcceptSkipRouteIfNotUp() {
		return this.acceptSkipRouteIfNotUp;
	}

	/**
	 * Only passed on in the ACCEPT case, onto the resulting route establish.
	 */
	private final boolean acceptSkipRouteIfNotUp;

	public RouteCallRoutingForwardProfileSelection getAcceptForwarderDomainSelection() {
		return this.acceptForwarderDomainSelection;
	}

	/**
	 * Chooses the ACCEPT branch that yields the forwarder domain name: create a new domain, use
	 * and possibly adjust a referenced one, or use none.
	 */
	private final RouteCallRoutingForwardProfileSelection acceptForwarderDomainSelection;

	public String getAcceptNewForwarderDomainComment() {
		return this.acceptNewForwarderDomainComment;
	}

	/**
	 * Serves two purposes: under CREATE_NEW it is the required display name of the new domain, and
	 * under USE_REFERENCE with adjusting on it replaces the referenced domain's comment only when
	 * it is non-empty.
	 */
	private final String acceptNewForwarderDomainComment;

	public boolean getAdjustAcceptForwarderDomainSettings() {
		return this.adjustAcceptForwarderDomainSettings;
	}

	/**
	 * Read only under USE_REFERENCE; when false the referenced forwarder domain name is passed on
	 * and no object in the table is looked up or changed.
	 */
	private final boolean adjustAcceptForwarderDomainSettings;

	public PbDefaultable<MnsForwarderMode> getAcceptNewForwarderDomainMode() {
		return this.acceptNewForwarderDomainMode;
	}

	/**
	 * Default versus explicit matters: CREATE_NEW hands it unchanged to createGraph, while
	 * USE_REFERENCE rewrites the media negotiation forwarder mode only when it is not the default.
	 */
	private final PbDefaultable<MnsForwarderMode> acceptNewForwarderDomainMode;

	public PbOptional<CsObjectRecordName> getAcceptForwarderDomainName() {
		return this.acceptForwarderDomainName;
	}

	/**
	 * Read only under USE_REFERENCE; under CREATE_NEW the name of the newly created domain is used
	 * instead.
	 */
	private final PbOptional<CsObjectRecordName> acceptForwarderDomainName;

	public TelrtRewrite getAcceptSourceRewrite() {
		return this.acceptSourceRewrite;
	}

	/**
	 * Rewrites equal to TelrtRewrite's default instance are passed on as empty optionals during
	 * ACCEPT conversion, so the default stands for no rewrite.
	 */
	private final TelrtRewrite acceptSourceRewrite;

	public TelrtRewrite getAcceptAssertedRewrite() {
		return this.acceptAssertedRewrite;
	}

	private final TelrtRewrite acceptAssertedRewrite;

	public TelrtRewrite getAcceptDestinationRewrite() {
		return this.acceptDestinationRewrite;
	}

	private final TelrtRewrite acceptDestinationRewrite;

	public TelrtRewrite getAcceptTransferrerRewrite() {
		return this.acceptTransferrerRewrite;
	}

	private final TelrtRewrite acceptTransferrerRewrite;

	public TelrtRewrite getAcceptElinRewrite() {
		return this.acceptElinRewrite;
	}

	private final TelrtRewrite acceptElinRewrite;

	public PbOptional<TelStatusNoSuccess> getRejectStatus() {
		return this.rejectStatus;
	}

	/**
	 * Passed on unchanged, including when empty, for the REJECT type.
	 */
	private final PbOptional<TelStatusNoSuccess> rejectStatus;

	public TelrtRouteEstablishForkList getForks() {
		return this.forks;
	}

	/**
	 * Passed on unchanged, together with forkDirectoryName, for the FORK type.
	 */
	private final TelrtRouteEstablishForkList forks;

	public PbOptional<CsObjectRecordName> getForkDirectoryName() {
		return this.forkDirectoryName;
	}

	private final PbOptional<CsObjectRecordName> forkDirectoryName;

	public TelrtRewrite getRedirectRewrite() {
		return this.redirectRewrite;
	}

	/**
	 * For REDIRECT, conversion throws when it has no segments, and a rewrite equal to the default
	 * instance is passed on as empty.
	 */
	private final TelrtRewrite redirectRewrite;

	/**
	 * Every scalar and nested-store field is written, but optional fields only when present and
	 * the mode only when explicit or when includeDefaults is true. Rewrites and forks are always
	 * written as nested stores through their own store methods.
	 */
	public PbStore store(final boolean includeDefaults) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.TYPE.getAddress(), this.type);
		if (this.acceptTelephonyStackName.isPresent()) {
			storeBuilder.setValue(Values.ACCEPT_TELEPHONY_STACK_NAME.getAddress(), this.acceptTelephonyStackName.get());
		}
		storeBuilder.setValueBool(Values.ACCEPT_SKIP_ROUTE_IF_NOT_UP.getAddress(), this.acceptSkipRouteIfNotUp);
		storeBuilder.setValue(Values.ACCEPT_FORWARDER_DOMAIN_SELECTION.getAddress(), this.acceptForwarderDomainSelection);
		storeBuilder.setValue(Values.ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT.getAddress(), this.acceptNewForwarderDomainComment);
		storeBuilder.setValueBool(Values.ADJUST_ACCEPT_FORWARDER_DOMAIN_SETTINGS.getAddress(), this.adjustAcceptForwarderDomainSettings);
		// With includeDefaults false and a default mode no entry is written, so restore leaves the
		// Builder default in place. With includeDefaults true the resolved default is written as a
		// concrete value, and restore then sets it through setAcceptNewForwarderDomainMode instead
		// of keeping the default.
		if ((includeDefaults || (!this.acceptNewForwarderDomainMode.isDefault()))) {
			storeBuilder.setValue(Values.ACCEPT_NEW_FORWARDER_DOMAIN_MODE.getAddress(), this.acceptNewForwarderDomainMode.orDefault(RouteEstablishTemplateV0.getAcceptNewForwarderDomainModeDefault()));
		}
		if (this.acceptForwarderDomainName.isPresent()) {
			storeBuilder.setValue(Values.ACCEPT_FORWARDER_DOMAIN_NAME.getAddress(), this.acceptForwarderDomainName.get());
		}
		storeBuilder.setStore(Stores.ACCEPT_SOURCE_REWRITE.getAddress(), this.acceptSourceRewrite.store());
		storeBuilder.setStore(Stores.ACCEPT_ASSERTED_REWRITE.getAddress(), this.acceptAssertedRewrite.store());
		storeBuilder.setStore(Stores.ACCEPT_DESTINATION_REWRITE.getAddress(), this.acceptDestinationRewrite.store());
		storeBuilder.setStore(Stores.ACCEPT_TRANSFERRER_REWRITE.getAddress(), this.acceptTransferrerRewrite.store());
		storeBuilder.setStore(Stores.ACCEPT_ELIN_REWRITE.getAddress(), this.acceptElinRewrite.store());
		if (this.rejectStatus.isPresent()) {
			storeBuilder.setValue(Values.REJECT_STATUS.getAddress(), this.rejectStatus.get());
		}
		storeBuilder.setStore(Stores.FORKS.getAddress(), this.forks.store());
		if (this.forkDirectoryName.isPresent()) {
			storeBuilder.setValue(Values.FORK_DIRECTORY_NAME.getAddress(), this.forkDirectoryName.get());
		}
		storeBuilder.setStore(Stores.REDIRECT_REWRITE.getAddress(), this.redirectRewrite.store());
		return storeBuilder.build();
	}

	/**
	 * Starts a builder preloaded with this template's values, so a caller can change a few fields
	 * and build a new template.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Converts by type. Missing required inputs raise PbRestorationException. Only the ACCEPT case
	 * touches objectTableBuilder: CREATE_NEW adds a forwarder domain graph, and USE_REFERENCE with
	 * adjusting on may replace a forwarder domain and a media negotiation forwarder domain.
	 */
	public TelephonyRouterRouteEstablish toTelephonyRouterRouteEstablish(final ConfigStatusObjectTable.Builder objectTableBuilder) throws PbRestorationException {
		switch (this.type) {
			case IGNORE:
				// IGNORE carries nothing but the type.
				return TelephonyRouterRouteEstablish.Builder.newInstance().setType(this.type).build();
			case REJECT:
				return TelephonyRouterRouteEstablish.Builder.newInstance().setType(this.type).setRejectStatus(this.rejectStatus).build();
			case REDIRECT:
				// The redirect rewrite must have at least one segment; the exception names
				// "segments" as the missing address.
				if (this.redirectRewrite.getSegments().isEmpty()) {
					throw PbRestorationException.newMissingAddressInstance("segments");
				}
				// A rewrite equal to the default instance becomes an empty optional, as with the
				// accept rewrites below.
				return TelephonyRouterRouteEstablish.Builder.newInstance().setType(this.type).setRedirectRewrite(this.redirectRewrite.equals(TelrtRewrite.getDefaultInstance()) ? PbOptional.empty() : PbOptional.of(this.redirectRewrite)).build();
			case FORK:
				return TelephonyRouterRouteEstablish.Builder.newInstance().setType(this.type).setForks(this.forks).setForkDirectoryName(this.forkDirectoryName).build();
			case ACCEPT: {
				// ACCEPT cannot proceed without a telephony stack name; the exception uses the
				// address string "destinationNodeId" as written.
				if (!this.acceptTelephonyStackName.isPresent()) {
					throw PbRestorationException.newMissingAddressInstance("destinationNodeId");
				}
				// Shadows the field of the same name; it holds the name that the chosen branch
				// resolves and that goes into the accept entry.
				PbOptional<CsObjectRecordName> acceptForwarderDomainName;
				switch (this.acceptForwarderDomainSelection) {
					case CREATE_NEW:  {
						// The comment is the display name of the new domain, so an empty one is
						// rejected before anything is added to the table.
						if (this.acceptNewForwarderDomainComment.isEmpty()) {
							throw PbRestorationException.newMissingAddressInstance("routingForwardProfileDisplayName");
						}
						// Adds a new forwarder domain graph to the table builder with the comment,
						// the possibly default mode and COMPATIBLE audio defaults; the generated
						// name of the created domain becomes the accept's forwarder domain name.
						final TelephonyRouterForwarderDomain telephonyRouterForwarderDomain = objectTableBuilder.telephonyRouterForwarderDomains().createGraph(ObjectGraphOptions.newInstance(this.acceptNewForwarderDomainComment),this.acceptNewForwarderDomainMode,MediaPumpFlowAudioDefaults.COMPATIBLE);
						acceptForwarderDomainName = PbOptional.of(telephonyRouterForwarderDomain.getName());
						break;
					}
					case USE_REFERENCE: {
						// The configured reference is used as is; when adjusting is off the branch
						// ends here and the name may be empty.
						acceptForwarderDomainName = this.acceptForwarderDomainName;
						if (!this.adjustAcceptForwarderDomainSettings) {
							break;
						}
						// Adjusting walks a chain: forwarder domain, then its telephony forwarding
						// stack, then that stack's first media negotiation forwarder domain; each
						// missing link throws with its own message.
						PbOptional<TelephonyRouterForwarderDomain> forwarderDomain = objectTableBuilder.telephonyRouterForwarderDomains().get(acceptForwarderDomainName);
						if (!forwarderDomain.isPresent()) {
							throw PbRestorationException.newInstance("Routing forward profile could not be found.");
						}
						// The comment is replaced before the stack and media lookups run, so a
						// later lookup failure still leaves the renamed domain in
						// objectTableBuilder.
						if (!this.acceptNewForwarderDomainComment.isEmpty()) {
							forwarderDomain = PbOptional.of(forwarderDomain.get().newBuilder().setComment(this.acceptNewForwarderDomainComment).build());
							objectTableBuilder.telephonyRouterForwarderDomains().replace(forwarderDomain.get());
						}
						// The stack name comes from the forwarder domain as it is after the
						// comment replacement above; the replacement only changes the comment, so
						// the stack reference is the same.
						PbOptional<TelephonyForwardingStack> telephonyForwardingStack = objectTableBuilder.telephonyForwardingStacks().get(forwarderDomain.get().getConfig().getTelephonyForwardingStackName());
						if (!telephonyForwardingStack.isPresent()) {
							throw PbRestorationException.newInstance("Telephony forwarding could not be found.");
						}
						// Only the first domain name of the forwarding stack is used, so any
						// further media negotiation forwarder domains of that stack keep their
						// mode.
						PbOptional<MediaNegotiationForwarderDomain>	mnsforwarderDomain = objectTableBuilder.mediaNegotiationForwarderDomains().get(telephonyForwardingStack.get().getConfig().getDomainNames().first());
						if (!mnsforwarderDomain.isPresent()) {
							throw PbRestorationException.newInstance("Media negotiation forwarder could not be found.");
						}
						// A default mode leaves the existing media negotiation forwarder
						// untouched; an explicit one rebuilds its options with the new mode and
						// replaces it in the table.
						if (!this.acceptNewForwarderDomainMode.isDefault()) {
							final MediaNegotiationForwarderOptions mnsforwarderDomainOptions = mnsforwarderDomain.get().getConfig().newBuilder().setMode(this.acceptNewForwarderDomainMode).build();
							mnsforwarderDomain =  PbOptional.of(mnsforwarderDomain.get().newBuilder().setConfig(mnsforwarderDomainOptions).build());
							objectTableBuilder.mediaNegotiationForwarderDomains().replace(mnsforwarderDomain.get());
						}
						break;
					}
					case NONE:
						// No forwarder domain is attached; the accept entry carries an empty name.
						acceptForwarderDomainName = PbOptional.empty();
						break;
					default:
						throw new UnimplementedEnumError(this.acceptForwarderDomainSelection);
				}
				// The resulting accept list always holds exactly one entry, built from this
				// template's accept fields.
				final RoutingDomainRouteEstablishAcceptList.Builder acceptsBuilder = RoutingDomainRouteEstablishAcceptList.Builder.newInstance();
				final RoutingDomainRouteEstablishAccept.Builder acceptBuilder = RoutingDomainRouteEstablishAccept.Builder.newInstance();
				// Each rewrite equal to the default instance is passed as empty; for example, an
				// unchanged source rewrite yields an empty source rewrite, while any configured
				// one is passed wrapped.
				acceptBuilder.setTelephonyStackName(this.acceptTelephonyStackName).setForwarderDomainName(acceptForwarderDomainName)
						.setSourceRewrite(this.acceptSourceRewrite.equals(TelrtRewrite.getDefaultInstance()) ? PbOptional.empty() : PbOptional.of(this.acceptSourceRewrite))
						.setAssertedRewrite(this.acceptAssertedRewrite.equals(TelrtRewrite.getDefaultInstance()) ? PbOptional.empty() : PbOptional.of(this.acceptAssertedRewrite))
						.setDestinationRewrite(this.acceptDestinationRewrite.equals(TelrtRewrite.getDefaultInstance()) ? PbOptional.empty() : PbOptional.of(this.acceptDestinationRewrite))
						.setTransferrerRewrite(this.acceptTransferrerRewrite.equals(TelrtRewrite.getDefaultInstance()) ? PbOptional.empty() : PbOptional.of(this.acceptTransferrerRewrite))
						.setElinRewrite(this.acceptElinRewrite.equals(TelrtRewrite.getDefaultInstance()) ? PbOptional.empty() : PbOptional.of(this.acceptElinRewrite));
				acceptsBuilder.add(acceptBuilder.build());

				// Only the type, the skip flag and the single-entry accept list are set; the
				// reject, fork and redirect fields are left out for ACCEPT.
				return TelephonyRouterRouteEstablish.Builder.newInstance().setType(this.type).setAcceptSkipRouteIfNotUp(this.acceptSkipRouteIfNotUp).setAccepts(acceptsBuilder.build()).build();

			}
			default:
				throw new UnimplementedEnumError(this.type);
		}
	}

	/**
	 * Keys for scalar entries in the flat PbStore; these strings are the persisted field names, so
	 * changing one makes stored templates lose that value on restore.
	 */
	private static enum Values implements PbStoreField {
		TYPE("type"),
		ACCEPT_TELEPHONY_STACK_NAME("acceptTelephonyStackName"),
		ACCEPT_SKIP_ROUTE_IF_NOT_UP("acceptSkipRouteIfNotUp"),
		ACCEPT_FORWARDER_DOMAIN_SELECTION("acceptForwarderDomainSelection"),
		ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT("acceptNewForwarderDomainComment"),
		ADJUST_ACCEPT_FORWARDER_DOMAIN_SETTINGS("adjustAcceptForwarderDomainSettings"),
		ACCEPT_NEW_FORWARDER_DOMAIN_MODE("acceptNewForwarderDomainMode"),
		ACCEPT_FORWARDER_DOMAIN_NAME("acceptForwarderDomainName"),
		REJECT_STATUS("rejectStatus"),
		FORK_DIRECTORY_NAME("forkDirectoryName");

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

		private final PbStoreAddress address;
	}

	/**
	 * Keys for nested PbStore entries that hold rewrites and the fork list, each written and read
	 * through that type's own store and restore methods.
	 */
	private static enum Stores implements PbStoreField {
		ACCEPT_SOURCE_REWRITE("acceptSourceRewrite"),
		ACCEPT_ASSERTED_REWRITE("acceptAssertedRewrite"),
		ACCEPT_DESTINATION_REWRITE("acceptDestinationRewrite"),
		ACCEPT_TRANSFERRER_REWRITE("acceptTransferrerRewrite"),
		ACCEPT_ELIN_REWRITE("acceptElinRewrite"),
		FORKS("forks"),
		REDIRECT_REWRITE("redirectRewrite");

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

		private final PbStoreAddress address;
	}
	/**
	 * Zero means not yet computed; a computed hash that happens to be zero is simply recomputed on
	 * each call.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
		    final int prime = 31;
		    result = 1;
		    // Combines every field with the usual multiply-by-31 scheme in the same order as
		    // equals checks them.
		    result = prime * result + this.type.hashCode();
		    result = prime * result + this.acceptTelephonyStackName.hashCode();
		    // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		    result = prime * result + (this.acceptSkipRouteIfNotUp ? 1231 : 1237);
		    result = prime * result + this.acceptForwarderDomainSelection.hashCode();
		    result = prime * result + this.acceptNewForwarderDomainComment.hashCode();
		    result = prime * result + (this.adjustAcceptForwarderDomainSettings ? 1231 : 1237);
		    result = prime * result + this.acceptNewForwarderDomainMode.hashCode();
		    result = prime * result + this.acceptForwarderDomainName.hashCode();
		    result = prime * result + this.acceptSourceRewrite.hashCode();
		    result = prime * result + this.acceptAssertedRewrite.hashCode();
		    result = prime * result + this.acceptDestinationRewrite.hashCode();
		    result = prime * result + this.acceptTransferrerRewrite.hashCode();
		    result = prime * result + this.acceptElinRewrite.hashCode();
		    result = prime * result + this.rejectStatus.hashCode();
		    result = prime * result + this.forks.hashCode();
		    result = prime * result + this.forkDirectoryName.hashCode();
		    result = prime * result + this.redirectRewrite.hashCode();
		    this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RouteEstablishTemplateV0)) {
			return false;
		}
		final RouteEstablishTemplateV0 other = (RouteEstablishTemplateV0) obj;
		// Compares cached hashes only when both sides have computed theirs, to reject unequal
		// values early without a full field comparison.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		// Enum fields are compared by identity, which is exact for enum constants.
		if (this.type != other.type) {
			return false;
		}
		if (!this.acceptTelephonyStackName.equals(other.acceptTelephonyStackName)) {
			return false;
		}
		if (this.acceptSkipRouteIfNotUp != other.acceptSkipRouteIfNotUp) {
			return false;
		}
		if (this.acceptForwarderDomainSelection != other.acceptForwarderDomainSelection) {
			return false;
		}
		if (!this.acceptNewForwarderDomainComment.equals(other.acceptNewForwarderDomainComment)) {
			return false;
		}
		if (this.adjustAcceptForwarderDomainSettings != other.adjustAcceptForwarderDomainSettings) {
			return false;
		}
		if (!this.acceptNewForwarderDomainMode.equals(other.acceptNewForwarderDomainMode)) {
			return false;
		}
		if (!this.acceptForwarderDomainName.equals(other.acceptForwarderDomainName)) {
			return false;
		}
		if (!this.acceptSourceRewrite.equals(other.acceptSourceRewrite)) {
			return false;
		}
		if (!this.acceptAssertedRewrite.equals(other.acceptAssertedRewrite)) {
			return false;
		}
		if (!this.acceptDestinationRewrite.equals(other.acceptDestinationRewrite)) {
			return false;
		}
		if (!this.acceptTransferrerRewrite.equals(other.acceptTransferrerRewrite)) {
			return false;
		}
		if (!this.acceptElinRewrite.equals(other.acceptElinRewrite)) {
			return false;
		}
		if (!this.rejectStatus.equals(other.rejectStatus)) {
			return false;
		}
		if (!this.forks.equals(other.forks)) {
			return false;
		}
		if (!this.forkDirectoryName.equals(other.forkDirectoryName)) {
			return false;
		}
		if (!this.redirectRewrite.equals(other.redirectRewrite)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Shows the store form without defaults, so a default mode does not appear in the text.
		return this.store(false).toString();
	}

	/**
	 * Mutable companion for building templates; every setter rejects null through
	 * PbArguments.checkNotNull and returns the builder for chaining.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final RouteEstablishTemplateV0 source) {
			return new Builder(source);
		}

		/**
		 * Each entry is read on its own and set only when present and parsed, so a store missing
		 * some keys restores those fields to the defaults set in the no-argument constructor.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			PbOptional<TelrtRouteEstablishType> type;
			// Assigns and tests in one expression; an empty result from fromString, whether from a
			// missing or an unknown value, keeps the default type ACCEPT.
			if ((type = TelrtRouteEstablishType.fromString(store.getValue(Values.TYPE.getAddress()))).isPresent()) {
				builder.setType(type.get());
			}
			PbOptional<CsObjectRecordName> acceptTelephonyStackName;
			if ((acceptTelephonyStackName = CsObjectRecordName.fromString(store.getValue(Values.ACCEPT_TELEPHONY_STACK_NAME.getAddress()))).isPresent()) {
				builder.setAcceptTelephonyStackName(acceptTelephonyStackName.get());
			}
			PbOptional<Boolean> acceptSkipRouteIfNotUp;
			if ((acceptSkipRouteIfNotUp = store.getValueBool(Values.ACCEPT_SKIP_ROUTE_IF_NOT_UP.getAddress())).isPresent()) {
				builder.setAcceptSkipRouteIfNotUp(acceptSkipRouteIfNotUp.get());
			}
			PbOptional<RouteCallRoutingForwardProfileSelection> acceptForwarderDomainSelection;
			if ((acceptForwarderDomainSelection = RouteCallRoutingForwardProfileSelection.fromString(store.getValue(Values.ACCEPT_FORWARDER_DOMAIN_SELECTION.getAddress()))).isPresent()) {
				builder.setAcceptForwarderDomainSelection(acceptForwarderDomainSelection.get());
			}
			PbOptional<String> acceptNewForwarderDomainComment;
			// The comment is taken as stored text without parsing; an absent entry keeps the empty
			// default.
			if ((acceptNewForwarderDomainComment = store.getValue(Values.ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT.getAddress())).isPresent()) {
				builder.setAcceptNewForwarderDomainComment(acceptNewForwarderDomainComment.get());
			}
			PbOptional<Boolean> adjustAcceptForwarderDomainSettings;
			if ((adjustAcceptForwarderDomainSettings = store.getValueBool(Values.ADJUST_ACCEPT_FORWARDER_DOMAIN_SETTINGS.getAddress())).isPresent()) {
				builder.setAdjustAcceptForwarderDomainSettings(adjustAcceptForwarderDomainSettings.get());
			}
			PbOptional<MnsForwarderMode> acceptNewForwarderDomainMode;
			// A parsed mode goes through the overload that wraps it as explicit, so a restored
			// mode is never the builder's default marker.
			if ((acceptNewForwarderDomainMode = MnsForwarderMode.fromString(store.getValue(Values.ACCEPT_NEW_FORWARDER_DOMAIN_MODE.getAddress()))).isPresent()) {
				builder.setAcceptNewForwarderDomainMode(acceptNewForwarderDomainMode.get());
			}
			PbOptional<CsObjectRecordName> acceptForwarderDomainName;
			if ((acceptForwarderDomainName = CsObjectRecordName.fromString(store.getValue(Values.ACCEPT_FORWARDER_DOMAIN_NAME.getAddress()))).isPresent()) {
				builder.setAcceptForwarderDomainName(acceptForwarderDomainName.get());
			}
			PbOptional<PbStore> acceptSourceRewrite;
			// Nested rewrites are restored by TelrtRewrite.restore from their own sub-store; an
			// absent sub-store keeps the default rewrite.
			if ((acceptSourceRewrite = store.getStore(Stores.ACCEPT_SOURCE_REWRITE.getAddress())).isPresent()) {
				builder.setAcceptSourceRewrite(TelrtRewrite.restore(acceptSourceRewrite.get()));
			}
			PbOptional<PbStore> acceptAssertedRewrite;
			if ((acceptAssertedRewrite = store.getStore(Stores.ACCEPT_ASSERTED_REWRITE.getAddress())).isPresent()) {
				builder.setAcceptAssertedRewrite(TelrtRewrite.restore(acceptAssertedRewrite.get()));
			}
			PbOptional<PbStore> acceptDestinationRewrite;
			if ((acceptDestinationRewrite = store.getStore(Stores.ACCEPT_DESTINATION_REWRITE.getAddress())).isPresent()) {
				builder.setAcceptDestinationRewrite(TelrtRewrite.restore(acceptDestinationRewrite.get()));
			}
			PbOptional<PbStore> acceptTransferrerRewrite;
			if ((acceptTransferrerRewrite = store.getStore(Stores.ACCEPT_TRANSFERRER_REWRITE.getAddress())).isPresent()) {
				builder.setAcceptTransferrerRewrite(TelrtRewrite.restore(acceptTransferrerRewrite.get()));
			}
			PbOptional<PbStore> acceptElinRewrite;
			if ((acceptElinRewrite = store.getStore(Stores.ACCEPT_ELIN_REWRITE.getAddress())).isPresent()) {
				builder.setAcceptElinRewrite(TelrtRewrite.restore(acceptElinRewrite.get()));
			}
			PbOptional<TelStatusNoSuccess> rejectStatus;
			if ((rejectStatus = TelStatusNoSuccess.fromString(store.getValue(Values.REJECT_STATUS.getAddress()))).isPresent()) {
				builder.setRejectStatus(rejectStatus.get());
			}
			PbOptional<PbStore> forks;
			if ((forks = store.getStore(Stores.FORKS.getAddress())).isPresent()) {
				builder.setForks(TelrtRouteEstablishForkList.restore(forks.get()));
			}
			PbOptional<CsObjectRecordName> forkDirectoryName;
			if ((forkDirectoryName = CsObjectRecordName.fromString(store.getValue(Values.FORK_DIRECTORY_NAME.getAddress()))).isPresent()) {
				builder.setForkDirectoryName(forkDirectoryName.get());
			}
			PbOptional<PbStore> redirectRewrite;
			if ((redirectRewrite = store.getStore(Stores.REDIRECT_REWRITE.getAddress())).isPresent()) {
				builder.setRedirectRewrite(TelrtRewrite.restore(redirectRewrite.get()));
			}
			return builder;
		}

		/**
		 * Defaults mirror the shared default instance: ACCEPT, CREATE_NEW with adjusting on, empty
		 * optionals, empty comment, default mode and rewrites, and an empty fork list.
		 */
		private Builder() {
			super();
			this.type = TelrtRouteEstablishType.ACCEPT;
			this.acceptTelephonyStackName = PbOptional.empty();
			this.acceptSkipRouteIfNotUp = false;
			this.acceptForwarderDomainSelection = RouteCallRoutingForwardProfileSelection.CREATE_NEW;
			this.acceptNewForwarderDomainComment = "";
			this.adjustAcceptForwarderDomainSettings = true;
			this.acceptNewForwarderDomainMode = PbDefaultable.getDefault();
			this.acceptForwarderDomainName = PbOptional.empty();
			this.acceptSourceRewrite = TelrtRewrite.getDefaultInstance();
			this.acceptAssertedRewrite = TelrtRewrite.getDefaultInstance();
			this.acceptDestinationRewrite = TelrtRewrite.getDefaultInstance();
			this.acceptTransferrerRewrite = TelrtRewrite.getDefaultInstance();
			this.acceptElinRewrite = TelrtRewrite.getDefaultInstance();
			this.rejectStatus = PbOptional.empty();
			this.forks = TelrtRouteEstablishForkList.getEmptyInstance();
			this.forkDirectoryName = PbOptional.empty();
			this.redirectRewrite = TelrtRewrite.getDefaultInstance();
		}

		/**
		 * Takes the source's field values so that built-from-copy templates equal the source until
		 * a setter is called.
		 */
		private Builder(final RouteEstablishTemplateV0 source) {
			super();
			PbArguments.checkNotNull(source, "source");
			this.type = source.type;
			this.acceptTelephonyStackName = source.acceptTelephonyStackName;
			this.acceptSkipRouteIfNotUp = source.acceptSkipRouteIfNotUp;
			this.acceptForwarderDomainSelection = source.acceptForwarderDomainSelection;
			this.acceptNewForwarderDomainComment = source.acceptNewForwarderDomainComment;
			this.adjustAcceptForwarderDomainSettings = source.adjustAcceptForwarderDomainSettings;
			this.acceptNewForwarderDomainMode = source.acceptNewForwarderDomainMode;
			this.acceptForwarderDomainName = source.acceptForwarderDomainName;
			this.acceptSourceRewrite = source.acceptSourceRewrite;
			this.acceptAssertedRewrite = source.acceptAssertedRewrite;
			this.acceptDestinationRewrite = source.acceptDestinationRewrite;
			this.acceptTransferrerRewrite = source.acceptTransferrerRewrite;
			this.acceptElinRewrite = source.acceptElinRewrite;
			this.rejectStatus = source.rejectStatus;
			this.forks = source.forks;
			this.forkDirectoryName = source.forkDirectoryName;
			this.redirectRewrite = source.redirectRewrite;
		}

		public TelrtRouteEstablishType getType() {
			return this.type;
		}

		public Builder setType(final TelrtRouteEstablishType type) {
			PbArguments.checkNotNull(type, "type");
			this.type = type;
			return this;
		}

		private TelrtRouteEstablishType type;

		public PbOptional<CsObjectRecordName> getAcceptTelephonyStackName() {
			return this.acceptTelephonyStackName;
		}

		public Builder setAcceptTelephonyStackName(final PbOptional<CsObjectRecordName> acceptTelephonyStackName) {
			PbArguments.checkNotNull(acceptTelephonyStackName, "acceptTelephonyStackName");
			this.acceptTelephonyStackName = acceptTelephonyStackName;
			return this;
		}

		public Builder setAcceptTelephonyStackName(final CsObjectRecordName acceptTelephonyStackName) {
			return this.setAcceptTelephonyStackName(PbOptional.of(acceptTelephonyStackName));
		}

		/**
		 * Parses the text first; when fromString yields empty, the name is set to empty, which
		 * clears any name set before.
		 */
		public Builder setAcceptTelephonyStackName(final String acceptTelephonyStackName) {
			return this.setAcceptTelephonyStackName(CsObjectRecordName.fromString(acceptTelephonyStackName));
		}

		private PbOptional<CsObjectRecordName> acceptTelephonyStackName;

		public boolean getAcceptSkipRouteIfNotUp() {
			return this.acceptSkipRouteIfNotUp;
		}

		public Builder setAcceptSkipRouteIfNotUp(final boolean acceptSkipRouteIfNotUp) {
			PbArguments.checkNotNull(acceptSkipRouteIfNotUp, "acceptSkipRouteIfNotUp");
			this.acceptSkipRouteIfNotUp = acceptSkipRouteIfNotUp;
			return this;
		}

		private boolean acceptSkipRouteIfNotUp;

		public RouteCallRoutingForwardProfileSelection getAcceptForwarderDomainSelection() {
			return this.acceptForwarderDomainSelection;
		}

		public Builder setAcceptForwarderDomainSelection(final RouteCallRoutingForwardProfileSelection acceptForwarderDomainSelection) {
			PbArguments.checkNotNull(acceptForwarderDomainSelection, "acceptForwarderDomainSelection");
			this.acceptForwarderDomainSelection = acceptForwarderDomainSelection;
			return this;
		}

		private RouteCallRoutingForwardProfileSelection acceptForwarderDomainSelection;

		public String getAcceptNewForwarderDomainComment() {
			return this.acceptNewForwarderDomainComment;
		}

		public Builder setAcceptNewForwarderDomainComment(final String acceptNewForwarderDomainComment) {
			PbArguments.checkNotNull(acceptNewForwarderDomainComment, "acceptNewForwarderDomainComment");
			this.acceptNewForwarderDomainComment = acceptNewForwarderDomainComment;
			return this;
		}

		private String acceptNewForwarderDomainComment;

		public boolean getAdjustAcceptForwarderDomainSettings() {
			return this.adjustAcceptForwarderDomainSettings;
		}

		public Builder setAdjustAcceptForwarderDomainSettings(final boolean adjustAcceptForwarderDomainSettings) {
			PbArguments.checkNotNull(adjustAcceptForwarderDomainSettings, "adjustAcceptForwarderDomainSettings");
			this.adjustAcceptForwarderDomainSettings = adjustAcceptForwarderDomainSettings;
			return this;
		}

		private boolean adjustAcceptForwarderDomainSettings;

		public PbDefaultable<MnsForwarderMode> getAcceptNewForwarderDomainMode() {
			return this.acceptNewForwarderDomainMode;
		}

		public Builder setAcceptNewForwarderDomainMode(final PbDefaultable<MnsForwarderMode> acceptNewForwarderDomainMode) {
			PbArguments.checkNotNull(acceptNewForwarderDomainMode, "acceptNewForwarderDomainMode");
			this.acceptNewForwarderDomainMode = acceptNewForwarderDomainMode;
			return this;
		}

		/**
		 * Wrapping in PbDefaultable.of marks the mode as explicitly chosen, which store and the
		 * USE_REFERENCE branch treat differently from the default.
		 */
		public Builder setAcceptNewForwarderDomainMode(final MnsForwarderMode acceptNewForwarderDomainMode) {
			return this.setAcceptNewForwarderDomainMode(PbDefaultable.of(acceptNewForwarderDomainMode));
		}

		private PbDefaultable<MnsForwarderMode> acceptNewForwarderDomainMode;

		public PbOptional<CsObjectRecordName> getAcceptForwarderDomainName() {
			return this.acceptForwarderDomainName;
		}

		public Builder setAcceptForwarderDomainName(final PbOptional<CsObjectRecordName> acceptForwarderDomainName) {
			PbArguments.checkNotNull(acceptForwarderDomainName, "acceptForwarderDomainName");
			this.acceptForwarderDomainName = acceptForwarderDomainName;
			return this;
		}

		public Builder setAcceptForwarderDomainName(final CsObjectRecordName acceptForwarderDomainName) {
			return this.setAcceptForwarderDomainName(PbOptional.of(acceptForwarderDomainName));
		}

		/**
		 * Same parsing rule as the other String overloads: an unparsable name clears the field
		 * instead of keeping the old value.
		 */
		public Builder setAcceptForwarderDomainName(final String acceptForwarderDomainName) {
			return this.setAcceptForwarderDomainName(CsObjectRecordName.fromString(acceptForwarderDomainName));
		}

		private PbOptional<CsObjectRecordName> acceptForwarderDomainName;

		public TelrtRewrite getAcceptSourceRewrite() {
			return this.acceptSourceRewrite;
		}

		public Builder setAcceptSourceRewrite(final TelrtRewrite acceptSourceRewrite) {
			PbArguments.checkNotNull(acceptSourceRewrite, "acceptSourceRewrite");
			this.acceptSourceRewrite = acceptSourceRewrite;
			return this;
		}

		private TelrtRewrite acceptSourceRewrite;

		public TelrtRewrite getAcceptAssertedRewrite() {
			return this.acceptAssertedRewrite;
		}

		public Builder setAcceptAssertedRewrite(final TelrtRewrite acceptAssertedRewrite) {
			PbArguments.checkNotNull(acceptAssertedRewrite, "acceptAssertedRewrite");
			this.acceptAssertedRewrite = acceptAssertedRewrite;
			return this;
		}

		private TelrtRewrite acceptAssertedRewrite;

		public TelrtRewrite getAcceptDestinationRewrite() {
			return this.acceptDestinationRewrite;
		}

		public Builder setAcceptDestinationRewrite(final TelrtRewrite acceptDestinationRewrite) {
			PbArguments.checkNotNull(acceptDestinationRewrite, "acceptDestinationRewrite");
			this.acceptDestinationRewrite = acceptDestinationRewrite;
			return this;
		}

		private TelrtRewrite acceptDestinationRewrite;

		public TelrtRewrite getAcceptTransferrerRewrite() {
			return this.acceptTransferrerRewrite;
		}

		public Builder setAcceptTransferrerRewrite(final TelrtRewrite acceptTransferrerRewrite) {
			PbArguments.checkNotNull(acceptTransferrerRewrite, "acceptTransferrerRewrite");
			this.acceptTransferrerRewrite = acceptTransferrerRewrite;
			return this;
		}

		private TelrtRewrite acceptTransferrerRewrite;

		public TelrtRewrite getAcceptElinRewrite() {
			return this.acceptElinRewrite;
		}

		public Builder setAcceptElinRewrite(final TelrtRewrite acceptElinRewrite) {
			PbArguments.checkNotNull(acceptElinRewrite, "acceptElinRewrite");
			this.acceptElinRewrite = acceptElinRewrite;
			return this;
		}

		private TelrtRewrite acceptElinRewrite;

		public PbOptional<TelStatusNoSuccess> getRejectStatus() {
			return this.rejectStatus;
		}

		public Builder setRejectStatus(final PbOptional<TelStatusNoSuccess> rejectStatus) {
			PbArguments.checkNotNull(rejectStatus, "rejectStatus");
			this.rejectStatus = rejectStatus;
			return this;
		}

		public Builder setRejectStatus(final TelStatusNoSuccess rejectStatus) {
			return this.setRejectStatus(PbOptional.of(rejectStatus));
		}

		/**
		 * An unparsable status clears rejectStatus, so a REJECT conversion then passes an empty
		 * status.
		 */
		public Builder setRejectStatus(final String rejectStatus) {
			return this.setRejectStatus(TelStatusNoSuccess.fromString(rejectStatus));
		}

		private PbOptional<TelStatusNoSuccess> rejectStatus;

		public TelrtRouteEstablishForkList getForks() {
			return this.forks;
		}

		public Builder setForks(final TelrtRouteEstablishForkList forks) {
			PbArguments.checkNotNull(forks, "forks");
			this.forks = forks;
			return this;
		}

		private TelrtRouteEstablishForkList forks;

		public PbOptional<CsObjectRecordName> getForkDirectoryName() {
			return this.forkDirectoryName;
		}

		public Builder setForkDirectoryName(final PbOptional<CsObjectRecordName> forkDirectoryName) {
			PbArguments.checkNotNull(forkDirectoryName, "forkDirectoryName");
			this.forkDirectoryName = forkDirectoryName;
			return this;
		}

		public Builder setForkDirectoryName(final CsObjectRecordName forkDirectoryName) {
			return this.setForkDirectoryName(PbOptional.of(forkDirectoryName));
		}

		public Builder setForkDirectoryName(final String forkDirectoryName) {
			return this.setForkDirectoryName(CsObjectRecordName.fromString(forkDirectoryName));
		}

		private PbOptional<CsObjectRecordName> forkDirectoryName;

		public TelrtRewrite getRedirectRewrite() {
			return this.redirectRewrite;
		}

		public Builder setRedirectRewrite(final TelrtRewrite redirectRewrite) {
			PbArguments.checkNotNull(redirectRewrite, "redirectRewrite");
			this.redirectRewrite = redirectRewrite;
			return this;
		}

		private TelrtRewrite redirectRewrite;

		/**
		 * Each call creates a new immutable template; the builder keeps its state and can be
		 * changed and built again.
		 */
		public RouteEstablishTemplateV0 build() {
			return new RouteEstablishTemplateV0(this);
		}

		/**
		 * Stores by building a template first, so builder and template stores of the same values
		 * are identical.
		 */
		public PbStore store(final boolean includeDefaults) {
			return this.build().store(includeDefaults);
		}

		@Override
		public int hashCode() {
			// Builds a full template on every call, so the hash follows the current builder values
			// and changes whenever a setter changes them.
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
			// Two builders are equal when the templates they would build are equal, regardless of
			// how each builder reached those values.
			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return this.build().toString();
		}

	}

}
