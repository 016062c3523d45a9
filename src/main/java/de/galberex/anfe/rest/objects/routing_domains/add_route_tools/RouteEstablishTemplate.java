/*
 * Holds one immutable set of route-establish settings, whose type field picks which of its other
 * fields matter, and converts it to a PbStore and back, or into a TelephonyRouterRouteEstablish.
 * The nested Builder starts from defaults or from a copy, takes setters, and build copies its
 * fields into a new template. store writes each field under an address from the Values or Stores
 * enums, and Builder.restore reads those addresses back, keeping the Builder default for any entry
 * that yields nothing. toTelephonyRouterRouteEstablish switches on the type, and for ACCEPT it may
 * create a forwarder domain in, or replace objects of, the ConfigStatusObjectTable.Builder it is
 * given. equals and hashCode cover all seventeen fields, and the hash is cached after its first
 * nonzero computation.
 */
package de.galberex.anfe.rest.objects.routing_domains.add_route_tools;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.ObjectGraphOptions;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderDomain;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderOptions;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteEstablish;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.mns.forwarder.MnsForwarderMode;
import de.galberex.xzwo.tel.TelStatusNoSuccess;
import de.galberex.xzwo.telrt.rewrite.TelrtRewrite;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishForkList;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishType;

public final class RouteEstablishTemplate
{
	/**
	 * Supplies the mode written by store when acceptNewForwarderDomainMode holds no explicit value
	 * and includeDefaults is true. It delegates to MediaNegotiationForwarderOptions, so the stored
	 * default follows that class.
	 */
	public static MnsForwarderMode getAcceptNewForwarderDomainModeDefault()
	{
		return MediaNegotiationForwarderOptions.getModeDefault();
	}
	
	
	
	/**
	 * Built from a fresh Builder, so it carries the Builder defaults: type ACCEPT, selection
	 * CREATE_NEW, empty comment, adjust true, default mode, default rewrites and an empty fork
	 * list.
	 */
	private static final RouteEstablishTemplate DEFAULT_INSTANCE = new RouteEstablishTemplate(Builder.newInstance());

	public static RouteEstablishTemplate getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	/**
	 * Goes through Builder.restore, so fields absent from the store keep the Builder defaults. An
	 * empty store therefore yields a template with the same field values as the default instance.
	 */
	public static RouteEstablishTemplate restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

	/**
	 * Selects which field group toTelephonyRouterRouteEstablish reads: the accept fields,
	 * rejectStatus, forks with forkDirectoryName, or redirectRewrite. The groups that are not
	 * selected are still kept, stored and compared.
	 */
	private final TelrtRouteEstablishType type;
	
	/**
	 * Required when the type is ACCEPT, because the conversion throws if it is empty.
	 */
	private final PbOptional<CsObjectRecordName> acceptTelephonyStackName;
	private final boolean acceptSkipRouteIfNotUp;
	
	/**
	 * Picks the CREATE_NEW, USE_REFERENCE or NONE branch in the ACCEPT conversion.
	 */
	private final RouteCallRoutingForwardProfileSelection acceptForwarderDomainSelection;
	/**
	 * Under CREATE_NEW it must be non-empty and seeds the new domain's graph options. Under
	 * USE_REFERENCE with adjustment on, a non-empty value replaces the referenced domain's
	 * comment.
	 */
	private final String acceptNewForwarderDomainComment;
	/**
	 * Read only on the USE_REFERENCE branch, where false skips every lookup and replacement.
	 */
	private final boolean adjustAcceptForwarderDomainSettings;
	/**
	 * The default state means no explicit mode. It is handed to createGraph as it is, and under
	 * USE_REFERENCE it leaves the media negotiation forwarder domain untouched.
	 */
	private final PbDefaultable<MnsForwarderMode> acceptNewForwarderDomainMode;
	/**
	 * Read only on the USE_REFERENCE branch. CREATE_NEW substitutes the name of the domain it
	 * creates.
	 */
	private final PbOptional<CsObjectRecordName> acceptForwarderDomainName;
	
	/**
	 * Each of the five accept rewrites is passed on as empty when it equals
	 * TelrtRewrite.getDefaultInstance().
	 */
	private final TelrtRewrite acceptSourceRewrite;
	private final TelrtRewrite acceptAssertedRewrite;
	private final TelrtRewrite acceptDestinationRewrite;
	private final TelrtRewrite acceptTransferrerRewrite;
	private final TelrtRewrite acceptElinRewrite;
	
	/**
	 * Passed through unchanged for REJECT, even when empty.
	 */
	private final PbOptional<TelStatusNoSuccess> rejectStatus;
	
	/**
	 * Passed through unchanged for FORK, together with forkDirectoryName.
	 */
	private final TelrtRouteEstablishForkList forks;
	private final PbOptional<CsObjectRecordName> forkDirectoryName;
	
	private final TelrtRewrite redirectRewrite;
	
	/**
	 * Lazily computed hashCode, where 0 means not yet computed. A hash that really is 0 is
	 * therefore recomputed on every call, and equals treats 0 as unknown.
	 */
	private int hash;

	/**
	 * Only Builder.build calls this. The references are copied, so later setter calls on the
	 * builder replace builder fields only and do not reach this instance.
	 */
	private RouteEstablishTemplate(final Builder builder)
	{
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

	public TelrtRouteEstablishType getType()
	{
		return this.type;
	}

	public PbOptional<CsObjectRecordName> getAcceptTelephonyStackName()
	{
		return this.acceptTelephonyStackName;
	}

	public boolean getAcceptSkipRouteIfNotUp()
	{
		return this.acceptSkipRouteIfNotUp;
	}
	
	public RouteCallRoutingForwardProfileSelection getAcceptForwarderDomainSelection()
	{
		return this.acceptForwarderDomainSelection;
	}
	
	public String getAcceptNewForwarderDomainComment()
	{
		return this.acceptNewForwarderDomainComment;
	}
	
	public boolean getAdjustAcceptForwarderDomainSettings()
	{
		return this.adjustAcceptForwarderDomainSettings;
	}
	
	public PbDefaultable<MnsForwarderMode> getAcceptNewForwarderDomainMode()
	{
		return this.acceptNewForwarderDomainMode;
	}
	
	public PbOptional<CsObjectRecordName> getAcceptForwarderDomainName()
	{
		return this.acceptForwarderDomainName;
	}

	public TelrtRewrite getAcceptSourceRewrite()
	{
		return this.acceptSourceRewrite;
	}

	public TelrtRewrite getAcceptAssertedRewrite()
	{
		return this.acceptAssertedRewrite;
	}

	public TelrtRewrite getAcceptDestinationRewrite()
	{
		return this.acceptDestinationRewrite;
	}

	public TelrtRewrite getAcceptTransferrerRewrite()
	{
		return this.acceptTransferrerRewrite;
	}

	public TelrtRewrite getAcceptElinRewrite()
	{
		return this.acceptElinRewrite;
	}
	
	public PbOptional<TelStatusNoSuccess> getRejectStatus()
	{
		return this.rejectStatus;
	}

	public TelrtRouteEstablishForkList getForks()
	{
		return this.forks;
	}

	public PbOptional<CsObjectRecordName> getForkDirectoryName()
	{
		return this.forkDirectoryName;
	}
	
	public TelrtRewrite getRedirectRewrite()
	{
		return this.redirectRewrite;
	}

	/**
	 * Only the mode depends on includeDefaults. Empty optionals are left out, while both booleans,
	 * the selection, the comment, the five accept rewrites, forks and redirectRewrite are always
	 * written. For example, with the default mode and includeDefaults false there is no mode
	 * entry, and restore keeps the default. With includeDefaults true the default mode value is
	 * written, and restoring it sets the mode through the explicit MnsForwarderMode setter.
	 */
	public PbStore store(final boolean includeDefaults)
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		storeBuilder.setValue(Values.TYPE.getAddress(), this.type);
		
		// An empty stack name writes no entry, so restore keeps the empty default.
		if(this.acceptTelephonyStackName.isPresent())
		{
			storeBuilder.setValue(Values.ACCEPT_TELEPHONY_STACK_NAME.getAddress(), this.acceptTelephonyStackName.get());
		}
		
		storeBuilder.setValueBool(Values.ACCEPT_SKIP_ROUTE_IF_NOT_UP.getAddress(), this.acceptSkipRouteIfNotUp);
		
		storeBuilder.setValue(Values.ACCEPT_FORWARDER_DOMAIN_SELECTION.getAddress(), this.acceptForwarderDomainSelection);
		storeBuilder.setValue(Values.ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT.getAddress(), this.acceptNewForwarderDomainComment);
		storeBuilder.setValueBool(Values.ADJUST_ACCEPT_FORWARDER_DOMAIN_SETTINGS.getAddress(), this.adjustAcceptForwarderDomainSettings);
		// Writes the mode when it is explicit, or when defaults are requested, resolving a default
		// state to getAcceptNewForwarderDomainModeDefault().
		if(!this.acceptNewForwarderDomainMode.isDefault() || includeDefaults)
		{
			storeBuilder.setValue(Values.ACCEPT_NEW_FORWARDER_DOMAIN_MODE.getAddress(), this.acceptNewForwarderDomainMode.orDefault(getAcceptNewForwarderDomainModeDefault()));
		}
		if(this.acceptForwarderDomainName.isPresent())
		{
			storeBuilder.setValue(Values.ACCEPT_FORWARDER_DOMAIN_NAME.getAddress(), this.acceptForwarderDomainName.get());
		}
		
		// Each rewrite is nested as its own sub-store under a Stores address, never as a flat
		// value.
		storeBuilder.setStore(Stores.ACCEPT_SOURCE_REWRITE.getAddress(), this.acceptSourceRewrite.store());
		storeBuilder.setStore(Stores.ACCEPT_ASSERTED_REWRITE.getAddress(), this.acceptAssertedRewrite.store());
		storeBuilder.setStore(Stores.ACCEPT_DESTINATION_REWRITE.getAddress(), this.acceptDestinationRewrite.store());
		storeBuilder.setStore(Stores.ACCEPT_TRANSFERRER_REWRITE.getAddress(), this.acceptTransferrerRewrite.store());
		storeBuilder.setStore(Stores.ACCEPT_ELIN_REWRITE.getAddress(), this.acceptElinRewrite.store());
		
		if(this.rejectStatus.isPresent())
		{
			storeBuilder.setValue(Values.REJECT_STATUS.getAddress(), this.rejectStatus.get());
		}
		
		// The fork list is always written, even when empty, and restore reads it back through
		// TelrtRouteEstablishForkList.restore.
		storeBuilder.setStore(Stores.FORKS.getAddress(), this.forks.store());
		if(this.forkDirectoryName.isPresent())
		{
			storeBuilder.setValue(Values.FORK_DIRECTORY_NAME.getAddress(), this.forkDirectoryName.get());
		}
		
		storeBuilder.setStore(Stores.REDIRECT_REWRITE.getAddress(), this.redirectRewrite.store());

		return storeBuilder.build();
	}
	
	/**
	 * Seeds a Builder with this template's field references, so editing the builder and rebuilding
	 * leaves this instance unchanged.
	 */
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}
	
	/**
	 * Converts the template into a route for its type, and throws PbRestorationException when data
	 * the type needs is missing or a referenced object is absent. Only ACCEPT touches
	 * objectTableBuilder. Changes made before a later check throws stay on the builder; for
	 * example, the comment replacement is already done when the forwarding stack lookup fails.
	 */
	public TelephonyRouterRouteEstablish toTelephonyRouterRouteEstablish(final ConfigStatusObjectTable.Builder objectTableBuilder) throws PbRestorationException
	{
		switch(this.type)
		{
			case ACCEPT:
				// ACCEPT without a stack name skips the whole branch and throws the
				// missing-address error in the else block, before any object is created.
				if(this.acceptTelephonyStackName.isPresent())
				{
					final PbOptional<CsObjectRecordName> acceptForwarderDomainName;
					switch(this.acceptForwarderDomainSelection)
					{
						case CREATE_NEW:
							// The empty-comment check runs before createGraph, so this failure
							// leaves the table builder untouched.
							if(this.acceptNewForwarderDomainComment.isEmpty())
							{
								throw PbRestorationException.newMissingAddressInstance("routingForwardProfileDisplayName");
							}
							
							// Creates the domain graph from options built from the comment and
							// from the mode, which is either default or explicit. The name of the
							// new domain then becomes the route's forwarder domain name.
							final TelephonyRouterForwarderDomain telephonyRouterForwarderDomain = objectTableBuilder.telephonyRouterForwarderDomains().createGraph(ObjectGraphOptions.newInstance(this.acceptNewForwarderDomainComment), this.acceptNewForwarderDomainMode);
							acceptForwarderDomainName = PbOptional.of(telephonyRouterForwarderDomain.getName());
							
							break;
							
						case USE_REFERENCE:
							// The referenced name is used as it is, even when empty. The object
							// lookups below run only when adjustment is on.
							acceptForwarderDomainName = this.acceptForwarderDomainName;
							if(this.adjustAcceptForwarderDomainSettings)
							{
								// A missing referenced domain aborts the conversion, but only when
								// adjustment is on. With adjustment off, the name is passed on
								// unchecked.
								PbOptional<TelephonyRouterForwarderDomain> forwarderDomain = objectTableBuilder.telephonyRouterForwarderDomains().get(acceptForwarderDomainName);
								if(!forwarderDomain.isPresent())
								{
									throw PbRestorationException.newInstance("Routing forward profile could not be found.");
								}
								
								// An empty comment keeps the domain's existing comment. Otherwise
								// a rebuilt copy replaces it, and forwarderDomain is reassigned so
								// the following lookups read the updated object.
								if(!this.acceptNewForwarderDomainComment.isEmpty())
								{
									forwarderDomain = PbOptional.of(forwarderDomain.get().newBuilder().setComment(this.acceptNewForwarderDomainComment).build());
									objectTableBuilder.telephonyRouterForwarderDomains().replace(forwarderDomain.get());
								}
								
								// Follows a chain: the forwarder domain's config gives the
								// forwarding stack name, and the stack's config gives domain
								// names. Only the first of those names is used to find the media
								// negotiation forwarder domain, so only that one domain is
								// adjusted.
								final PbOptional<TelephonyForwardingStack> telephonyForwardingStack = objectTableBuilder.telephonyForwardingStacks().get(forwarderDomain.get().getConfig().getTelephonyForwardingStackName());
								if(!telephonyForwardingStack.isPresent())
								{
									throw PbRestorationException.newInstance("Telephony forwarding could not be found.");
								}
								
								PbOptional<MediaNegotiationForwarderDomain> mnsforwarderDomain = objectTableBuilder.mediaNegotiationForwarderDomains().get(telephonyForwardingStack.get().getConfig().getDomainNames().first());
								if(!mnsforwarderDomain.isPresent())
								{
									throw PbRestorationException.newInstance("Media negotiation forwarder could not be found.");
								}
								
								// A default mode leaves the media negotiation forwarder domain as
								// it is. An explicit mode is set on a rebuilt copy of its options,
								// and the rebuilt domain replaces the original in the table
								// builder.
								if(!this.acceptNewForwarderDomainMode.isDefault())
								{
									final MediaNegotiationForwarderOptions mnsforwarderDomainOptions = mnsforwarderDomain.get().getConfig().newBuilder().setMode(this.acceptNewForwarderDomainMode).build();
									
									mnsforwarderDomain = PbOptional.of(mnsforwarderDomain.get().newBuilder().setConfig(mnsforwarderDomainOptions).build());
									objectTableBuilder.mediaNegotiationForwarderDomains().replace(mnsforwarderDomain.get());
								}
							}
							break;
							
						// NONE sends the route with no forwarder domain, and neither the comment
						// nor the mode is used.
						case NONE:
							acceptForwarderDomainName = PbOptional.empty();
							break;
							
						// Reached only by a selection value that none of the cases above handles.
						default:
							throw new UnimplementedEnumError(this.acceptForwarderDomainSelection);
					}
					
					// Only the accept fields and the resolved domain name are set, while the
					// reject, fork and redirect fields are left off. A rewrite equal to the
					// default instance is sent as empty, so only rewrites that differ from it
					// reach the route.
					return TelephonyRouterRouteEstablish.Builder.newInstance().setType(this.type)
					                                            .setAcceptTelephonyStackName(this.acceptTelephonyStackName)
					                                            .setAcceptSkipRouteIfNotUp(this.acceptSkipRouteIfNotUp)
					                                            .setAcceptForwarderDomainName(acceptForwarderDomainName)
					                                            .setAcceptSourceRewrite(this.acceptSourceRewrite.equals(TelrtRewrite.getDefaultInstance()) ? PbOptional.empty() : PbOptional.of(this.acceptSourceRewrite))
					                                            .setAcceptAssertedRewrite(this.acceptAssertedRewrite.equals(TelrtRewrite.getDefaultInstance()) ? PbOptional.empty() : PbOptional.of(this.acceptAssertedRewrite))
					                                            .setAcceptDestinationRewrite(this.acceptDestinationRewrite.equals(TelrtRewrite.getDefaultInstance()) ? PbOptional.empty() : PbOptional.of(this.acceptDestinationRewrite))
					                                            .setAcceptTransferrerRewrite(this.acceptTransferrerRewrite.equals(TelrtRewrite.getDefaultInstance()) ? PbOptional.empty() : PbOptional.of(this.acceptTransferrerRewrite))
					                                            .setAcceptElinRewrite(this.acceptElinRewrite.equals(TelrtRewrite.getDefaultInstance()) ? PbOptional.empty() : PbOptional.of(this.acceptElinRewrite)).build();
				}
				else
				{
					throw PbRestorationException.newMissingAddressInstance("destinationNodeId");
				}

			// IGNORE carries only the type, and every other field is dropped.
			case IGNORE:
				return TelephonyRouterRouteEstablish.Builder.newInstance().setType(this.type).build();
				
			case REJECT:
				// rejectStatus is passed as it is, and an empty status is not rejected here.
				return TelephonyRouterRouteEstablish.Builder.newInstance().setType(this.type).setRejectStatus(this.rejectStatus).build();

			case FORK:
				// Forks and the directory name are passed as they are, with no check for an empty
				// list.
				return TelephonyRouterRouteEstablish.Builder.newInstance().setType(this.type).setForks(this.forks).setForkDirectoryName(this.forkDirectoryName).build();

			case REDIRECT:
				// REDIRECT needs at least one segment. With none, the conversion throws a
				// missing-address error naming segments.
				if(!this.redirectRewrite.getSegments().isEmpty())
				{
					return TelephonyRouterRouteEstablish.Builder.newInstance().setType(this.type).setRedirectRewrite(this.redirectRewrite.equals(TelrtRewrite.getDefaultInstance()) ? PbOptional.empty() : PbOptional.of(this.redirectRewrite)).build();
				}
				else
				{
					throw PbRestorationException.newMissingAddressInstance("segments");
				}
		}

		// Each handled case above returns or throws, so only a type value without a case reaches
		// here.
		throw new UnimplementedEnumError(this.type);
	}

	/**
	 * Folds every field with the prime 31, using 1231 and 1237 for true and false as
	 * Boolean.hashCode does. The result is stored in hash, which is safe because every field is
	 * final.
	 */
	@Override
	public int hashCode()
	{
		int result = this.hash;
		if(result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + this.type.hashCode();
			result = prime * result + this.acceptTelephonyStackName.hashCode();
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

	/**
	 * Compares the same seventeen fields that hashCode uses. Enum fields are compared by identity,
	 * and the rest with equals.
	 */
	@Override
	public boolean equals(final Object obj)
	{
		if(this == obj)
		{
			return true;
		}
		else if(!(obj instanceof RouteEstablishTemplate))
		{
			return false;
		}

		final RouteEstablishTemplate other = (RouteEstablishTemplate)obj;
		// When both cached hashes are known and differ, the templates cannot be equal, so this
		// shortcut skips the field comparison. An uncomputed hash (0) never causes a false result
		// here.
		if(this.hash != 0 && other.hash != 0 && this.hash != other.hash)
		{
			return false;
		}

		if(this.type != other.type)
		{
			return false;
		}
		
		if(!this.acceptTelephonyStackName.equals(other.acceptTelephonyStackName))
		{
			return false;
		}
		if(this.acceptSkipRouteIfNotUp != other.acceptSkipRouteIfNotUp)
		{
			return false;
		}
		
		if(this.acceptForwarderDomainSelection != other.acceptForwarderDomainSelection)
		{
			return false;
		}
		if(!this.acceptNewForwarderDomainComment.equals(other.acceptNewForwarderDomainComment))
		{
			return false;
		}
		if(this.adjustAcceptForwarderDomainSettings != other.adjustAcceptForwarderDomainSettings)
		{
			return false;
		}
		if(!this.acceptNewForwarderDomainMode.equals(other.acceptNewForwarderDomainMode))
		{
			return false;
		}
		if(!this.acceptForwarderDomainName.equals(other.acceptForwarderDomainName))
		{
			return false;
		}
		
		if(!this.acceptSourceRewrite.equals(other.acceptSourceRewrite))
		{
			return false;
		}
		if(!this.acceptAssertedRewrite.equals(other.acceptAssertedRewrite))
		{
			return false;
		}
		if(!this.acceptDestinationRewrite.equals(other.acceptDestinationRewrite))
		{
			return false;
		}
		if(!this.acceptTransferrerRewrite.equals(other.acceptTransferrerRewrite))
		{
			return false;
		}
		if(!this.acceptElinRewrite.equals(other.acceptElinRewrite))
		{
			return false;
		}
		
		if(!this.rejectStatus.equals(other.rejectStatus))
		{
			return false;
		}
		
		if(!this.forks.equals(other.forks))
		{
			return false;
		}
		if(!this.forkDirectoryName.equals(other.forkDirectoryName))
		{
			return false;
		}
		
		if(!this.redirectRewrite.equals(other.redirectRewrite))
		{
			return false;
		}
		
		return true;
	}

	/**
	 * Renders the store without defaults, so a default mode does not appear in the text.
	 */
	@Override
	public String toString()
	{
		return this.store(false).toString();
	}

	/**
	 * Mutable builder that holds the same seventeen fields as the template. Setters return the
	 * builder for chaining, and each pass their argument to PbArguments.checkNotNull.
	 */
	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(final RouteEstablishTemplate source)
		{
			return new Builder(source);
		}

		/**
		 * Starts from the defaults and overwrites a field only when its lookup, and any parse,
		 * yields a value. For example, a store without a type entry restores as ACCEPT. Fields are
		 * not checked against each other here; that happens in toTelephonyRouterRouteEstablish.
		 */
		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance();

			// fromString receives the optional string that getValue returns, and an empty result
			// keeps the default type.
			final PbOptional<TelrtRouteEstablishType> type = TelrtRouteEstablishType.fromString(store.getValue(Values.TYPE.getAddress()));
			if(type.isPresent())
			{
				builder.setType(type.get());
			}
			

			final PbOptional<CsObjectRecordName> acceptTelephonyStackName = CsObjectRecordName.fromString(store.getValue(Values.ACCEPT_TELEPHONY_STACK_NAME.getAddress()));
			if(acceptTelephonyStackName.isPresent())
			{
				builder.setAcceptTelephonyStackName(acceptTelephonyStackName.get());
			}
			
			// Booleans come through getValueBool, and a missing entry keeps false for skip and
			// true for adjust.
			final PbOptional<Boolean> acceptSkipRouteIfNotUp = store.getValueBool(Values.ACCEPT_SKIP_ROUTE_IF_NOT_UP.getAddress());
			if(acceptSkipRouteIfNotUp.isPresent())
			{
				builder.setAcceptSkipRouteIfNotUp(acceptSkipRouteIfNotUp.get());
			}
			

			final PbOptional<RouteCallRoutingForwardProfileSelection> acceptForwarderDomainSelection = RouteCallRoutingForwardProfileSelection.fromString(store.getValue(Values.ACCEPT_FORWARDER_DOMAIN_SELECTION.getAddress()));
			if(acceptForwarderDomainSelection.isPresent())
			{
				builder.setAcceptForwarderDomainSelection(acceptForwarderDomainSelection.get());
			}
			// The comment is taken as raw text with no parse, and a missing entry keeps the empty
			// default.
			final PbOptional<String> acceptNewForwarderDomainComment = store.getValue(Values.ACCEPT_NEW_FORWARDER_DOMAIN_COMMENT.getAddress());
			if(acceptNewForwarderDomainComment.isPresent())
			{
				builder.setAcceptNewForwarderDomainComment(acceptNewForwarderDomainComment.get());
			}
			final PbOptional<Boolean> adjustAcceptForwarderDomainSettings = store.getValueBool(Values.ADJUST_ACCEPT_FORWARDER_DOMAIN_SETTINGS.getAddress());
			if(adjustAcceptForwarderDomainSettings.isPresent())
			{
				builder.setAdjustAcceptForwarderDomainSettings(adjustAcceptForwarderDomainSettings.get());
			}
			// An explicit mode is set only when an entry exists. A store written with
			// includeDefaults false therefore restores the default state again.
			final PbOptional<MnsForwarderMode> acceptNewForwarderDomainMode = MnsForwarderMode.fromString(store.getValue(Values.ACCEPT_NEW_FORWARDER_DOMAIN_MODE.getAddress()));
			if(acceptNewForwarderDomainMode.isPresent())
			{
				builder.setAcceptNewForwarderDomainMode(acceptNewForwarderDomainMode.get());
			}
			final PbOptional<CsObjectRecordName> acceptForwarderDomainName = CsObjectRecordName.fromString(store.getValue(Values.ACCEPT_FORWARDER_DOMAIN_NAME.getAddress()));
			if(acceptForwarderDomainName.isPresent())
			{
				builder.setAcceptForwarderDomainName(acceptForwarderDomainName.get());
			}
			
			// Each nested rewrite store is rebuilt through TelrtRewrite.restore, and a missing
			// sub-store keeps the default instance.
			final PbOptional<PbStore> acceptSourceRewrite = store.getStore(Stores.ACCEPT_SOURCE_REWRITE.getAddress());
			if(acceptSourceRewrite.isPresent())
			{
				builder.setAcceptSourceRewrite(TelrtRewrite.restore(acceptSourceRewrite.get()));
			}
			
			final PbOptional<PbStore> acceptAssertedRewriteStore = store.getStore(Stores.ACCEPT_ASSERTED_REWRITE.getAddress());
			if(acceptAssertedRewriteStore.isPresent())
			{
				builder.setAcceptAssertedRewrite(TelrtRewrite.restore(acceptAssertedRewriteStore.get()));
			}
			
			final PbOptional<PbStore> acceptDestinationRewriteStore = store.getStore(Stores.ACCEPT_DESTINATION_REWRITE.getAddress());
			if(acceptDestinationRewriteStore.isPresent())
			{
				builder.setAcceptDestinationRewrite(TelrtRewrite.restore(acceptDestinationRewriteStore.get()));
			}
			
			final PbOptional<PbStore> acceptTransferrerRewriteStore = store.getStore(Stores.ACCEPT_TRANSFERRER_REWRITE.getAddress());
			if(acceptTransferrerRewriteStore.isPresent())
			{
				builder.setAcceptTransferrerRewrite(TelrtRewrite.restore(acceptTransferrerRewriteStore.get()));
			}
			
			final PbOptional<PbStore> acceptElinRewriteStore = store.getStore(Stores.ACCEPT_ELIN_REWRITE.getAddress());
			if(acceptElinRewriteStore.isPresent())
			{
				builder.setAcceptElinRewrite(TelrtRewrite.restore(acceptElinRewriteStore.get()));
			}
			
			final PbOptional<TelStatusNoSuccess> rejectStatus = TelStatusNoSuccess.fromString(store.getValue(Values.REJECT_STATUS.getAddress()));
			if(rejectStatus.isPresent())
			{
				builder.setRejectStatus(rejectStatus.get());
			}
			
			// A missing fork sub-store keeps the empty fork list.
			final PbOptional<PbStore> forks = store.getStore(Stores.FORKS.getAddress());
			if(forks.isPresent())
			{
				builder.setForks(TelrtRouteEstablishForkList.restore(forks.get()));
			}
			
			final PbOptional<CsObjectRecordName> forkDirectoryName = CsObjectRecordName.fromString(store.getValue(Values.FORK_DIRECTORY_NAME.getAddress()));
			if(forkDirectoryName.isPresent())
			{
				builder.setForkDirectoryName(forkDirectoryName.get());
			}
			
			final PbOptional<PbStore> redirectRewrite = store.getStore(Stores.REDIRECT_REWRITE.getAddress());
			if(redirectRewrite.isPresent())
			{
				builder.setRedirectRewrite(TelrtRewrite.restore(redirectRewrite.get()));
			}

			return builder;
		}

		
		/**
		 * These fields mirror the template's fields one for one, and the constructors fill every
		 * one of them.
		 */
		private TelrtRouteEstablishType type;
		
		private PbOptional<CsObjectRecordName> acceptTelephonyStackName;
		private boolean acceptSkipRouteIfNotUp;
		
		private RouteCallRoutingForwardProfileSelection acceptForwarderDomainSelection;
		private String acceptNewForwarderDomainComment;
		private boolean adjustAcceptForwarderDomainSettings;
		private PbDefaultable<MnsForwarderMode> acceptNewForwarderDomainMode;
		private PbOptional<CsObjectRecordName> acceptForwarderDomainName;
		
		private TelrtRewrite acceptSourceRewrite;
		private TelrtRewrite acceptAssertedRewrite;
		private TelrtRewrite acceptDestinationRewrite;
		private TelrtRewrite acceptTransferrerRewrite;
		private TelrtRewrite acceptElinRewrite;
		
		private PbOptional<TelStatusNoSuccess> rejectStatus;
		
		private TelrtRouteEstablishForkList forks;
		private PbOptional<CsObjectRecordName> forkDirectoryName;
		
		private TelrtRewrite redirectRewrite;

		/**
		 * Sets the defaults that getDefaultInstance and restore rely on. Changing any value here
		 * changes what an empty store restores to.
		 */
		private Builder()
		{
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
		 * Copies the template's references, so a builder made by copyOf rebuilds an equal template
		 * until a setter changes something.
		 */
		private Builder(final RouteEstablishTemplate source)
		{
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
		
		public TelrtRouteEstablishType getType()
		{
			return this.type;
		}

		public Builder setType(final TelrtRouteEstablishType type)
		{
			PbArguments.checkNotNull(type, "type");

			this.type = type;

			return this;
		}

		
		public PbOptional<CsObjectRecordName> getAcceptTelephonyStackName()
		{
			return this.acceptTelephonyStackName;
		}

		/**
		 * This overload accepts an empty optional, which is the way to clear the stack name.
		 */
		public Builder setAcceptTelephonyStackName(final PbOptional<CsObjectRecordName> acceptTelephonyStackName)
		{
			PbArguments.checkNotNull(acceptTelephonyStackName, "acceptTelephonyStackName");

			this.acceptTelephonyStackName = acceptTelephonyStackName;

			return this;
		}
		
		public Builder setAcceptTelephonyStackName(final CsObjectRecordName acceptTelephonyStackName)
		{
			return this.setAcceptTelephonyStackName(PbOptional.of(acceptTelephonyStackName));
		}

		/**
		 * The parse result replaces the current value whatever it is, so an empty result clears
		 * the name.
		 */
		public Builder setAcceptTelephonyStackName(final String acceptTelephonyStackName)
		{
			return this.setAcceptTelephonyStackName(CsObjectRecordName.fromString(acceptTelephonyStackName));
		}

		
		public boolean getAcceptSkipRouteIfNotUp()
		{
			return this.acceptSkipRouteIfNotUp;
		}

		public Builder setAcceptSkipRouteIfNotUp(final boolean acceptSkipRouteIfNotUp)
		{
			PbArguments.checkNotNull(acceptSkipRouteIfNotUp, "acceptSkipRouteIfNotUp");

			this.acceptSkipRouteIfNotUp = acceptSkipRouteIfNotUp;

			return this;
		}

		
		public RouteCallRoutingForwardProfileSelection getAcceptForwarderDomainSelection()
		{
			return this.acceptForwarderDomainSelection;
		}

		public Builder setAcceptForwarderDomainSelection(final RouteCallRoutingForwardProfileSelection acceptForwarderDomainSelection)
		{
			PbArguments.checkNotNull(acceptForwarderDomainSelection, "acceptForwarderDomainSelection");

			this.acceptForwarderDomainSelection = acceptForwarderDomainSelection;

			return this;
		}
		
		
		public String getAcceptNewForwarderDomainComment()
		{
			return this.acceptNewForwarderDomainComment;
		}

		public Builder setAcceptNewForwarderDomainComment(final String acceptNewForwarderDomainComment)
		{
			PbArguments.checkNotNull(acceptNewForwarderDomainComment, "acceptNewForwarderDomainComment");

			this.acceptNewForwarderDomainComment = acceptNewForwarderDomainComment;

			return this;
		}
		
		
		public boolean getAdjustAcceptForwarderDomainSettings()
		{
			return this.adjustAcceptForwarderDomainSettings;
		}

		public Builder setAdjustAcceptForwarderDomainSettings(final boolean adjustAcceptForwarderDomainSettings)
		{
			PbArguments.checkNotNull(adjustAcceptForwarderDomainSettings, "adjustAcceptForwarderDomainSettings");

			this.adjustAcceptForwarderDomainSettings = adjustAcceptForwarderDomainSettings;

			return this;
		}
		
		
		public PbDefaultable<MnsForwarderMode> getAcceptNewForwarderDomainMode()
		{
			return this.acceptNewForwarderDomainMode;
		}

		/**
		 * Passing PbDefaultable.getDefault() resets the mode to the no-explicit-value state.
		 */
		public Builder setAcceptNewForwarderDomainMode(final PbDefaultable<MnsForwarderMode> acceptNewForwarderDomainMode)
		{
			PbArguments.checkNotNull(acceptNewForwarderDomainMode, "acceptNewForwarderDomainMode");

			this.acceptNewForwarderDomainMode = acceptNewForwarderDomainMode;

			return this;
		}
		
		/**
		 * Wraps the mode as explicit, so store and the USE_REFERENCE adjustment treat it as set
		 * even if it equals the default mode value.
		 */
		public Builder setAcceptNewForwarderDomainMode(final MnsForwarderMode acceptNewForwarderDomainMode)
		{
			return this.setAcceptNewForwarderDomainMode(PbDefaultable.of(acceptNewForwarderDomainMode));
		}

		
		public PbOptional<CsObjectRecordName> getAcceptForwarderDomainName()
		{
			return this.acceptForwarderDomainName;
		}

		/**
		 * This overload accepts an empty optional, which is the way to clear the referenced domain
		 * name.
		 */
		public Builder setAcceptForwarderDomainName(final PbOptional<CsObjectRecordName> acceptForwarderDomainName)
		{
			PbArguments.checkNotNull(acceptForwarderDomainName, "acceptForwarderDomainName");

			this.acceptForwarderDomainName = acceptForwarderDomainName;

			return this;
		}
		
		public Builder setAcceptForwarderDomainName(final CsObjectRecordName acceptForwarderDomainName)
		{
			return this.setAcceptForwarderDomainName(PbOptional.of(acceptForwarderDomainName));
		}

		/**
		 * As with the other String overloads, the parsed optional replaces the current name, and
		 * an empty result clears it.
		 */
		public Builder setAcceptForwarderDomainName(final String acceptForwarderDomainName)
		{
			return this.setAcceptForwarderDomainName(CsObjectRecordName.fromString(acceptForwarderDomainName));
		}

		
		public TelrtRewrite getAcceptSourceRewrite()
		{
			return this.acceptSourceRewrite;
		}

		public Builder setAcceptSourceRewrite(final TelrtRewrite acceptSourceRewrite)
		{
			PbArguments.checkNotNull(acceptSourceRewrite, "acceptSourceRewrite");

			this.acceptSourceRewrite = acceptSourceRewrite;

			return this;
		}

		
		public TelrtRewrite getAcceptAssertedRewrite()
		{
			return this.acceptAssertedRewrite;
		}

		public Builder setAcceptAssertedRewrite(final TelrtRewrite acceptAssertedRewrite)
		{
			PbArguments.checkNotNull(acceptAssertedRewrite, "acceptAssertedRewrite");

			this.acceptAssertedRewrite = acceptAssertedRewrite;

			return this;
		}

		
		public TelrtRewrite getAcceptDestinationRewrite()
		{
			return this.acceptDestinationRewrite;
		}

		public Builder setAcceptDestinationRewrite(final TelrtRewrite acceptDestinationRewrite)
		{
			PbArguments.checkNotNull(acceptDestinationRewrite, "acceptDestinationRewrite");

			this.acceptDestinationRewrite = acceptDestinationRewrite;

			return this;
		}

		
		public TelrtRewrite getAcceptTransferrerRewrite()
		{
			return this.acceptTransferrerRewrite;
		}

		public Builder setAcceptTransferrerRewrite(final TelrtRewrite acceptTransferrerRewrite)
		{
			PbArguments.checkNotNull(acceptTransferrerRewrite, "acceptTransferrerRewrite");

			this.acceptTransferrerRewrite = acceptTransferrerRewrite;

			return this;
		}

		
		public TelrtRewrite getAcceptElinRewrite()
		{
			return this.acceptElinRewrite;
		}

		public Builder setAcceptElinRewrite(final TelrtRewrite acceptElinRewrite)
		{
			PbArguments.checkNotNull(acceptElinRewrite, "acceptElinRewrite");

			this.acceptElinRewrite = acceptElinRewrite;

			return this;
		}

		
		public PbOptional<TelStatusNoSuccess> getRejectStatus()
		{
			return this.rejectStatus;
		}

		/**
		 * An empty optional clears the status, and REJECT then passes it on empty.
		 */
		public Builder setRejectStatus(final PbOptional<TelStatusNoSuccess> rejectStatus)
		{
			PbArguments.checkNotNull(rejectStatus, "rejectStatus");

			this.rejectStatus = rejectStatus;

			return this;
		}
		
		public Builder setRejectStatus(final TelStatusNoSuccess rejectStatus)
		{
			return this.setRejectStatus(PbOptional.of(rejectStatus));
		}

		/**
		 * The parsed status replaces the current one, and an empty parse result clears it.
		 */
		public Builder setRejectStatus(final String rejectStatus)
		{
			return this.setRejectStatus(TelStatusNoSuccess.fromString(rejectStatus));
		}
		

		public TelrtRouteEstablishForkList getForks()
		{
			return this.forks;
		}

		public Builder setForks(final TelrtRouteEstablishForkList forks)
		{
			PbArguments.checkNotNull(forks, "forks");

			this.forks = forks;

			return this;
		}
		

		public PbOptional<CsObjectRecordName> getForkDirectoryName()
		{
			return this.forkDirectoryName;
		}

		/**
		 * An empty optional clears the directory name, and FORK then passes it on empty.
		 */
		public Builder setForkDirectoryName(final PbOptional<CsObjectRecordName> forkDirectoryName)
		{
			PbArguments.checkNotNull(forkDirectoryName, "forkDirectoryName");

			this.forkDirectoryName = forkDirectoryName;

			return this;
		}
		
		public Builder setForkDirectoryName(final CsObjectRecordName forkDirectoryName)
		{
			return this.setForkDirectoryName(PbOptional.of(forkDirectoryName));
		}

		public Builder setForkDirectoryName(final String forkDirectoryName)
		{
			return this.setForkDirectoryName(CsObjectRecordName.fromString(forkDirectoryName));
		}
		

		public TelrtRewrite getRedirectRewrite()
		{
			return this.redirectRewrite;
		}

		public Builder setRedirectRewrite(final TelrtRewrite redirectRewrite)
		{
			PbArguments.checkNotNull(redirectRewrite, "redirectRewrite");

			this.redirectRewrite = redirectRewrite;

			return this;
		}

		/**
		 * Each call makes a new template, so the builder can still be changed and built again.
		 */
		public RouteEstablishTemplate build()
		{
			return new RouteEstablishTemplate(this);
		}

		/**
		 * Builds a template on each call, so the output always matches what build would produce at
		 * that moment.
		 */
		public PbStore store(final boolean includeDefaults)
		{
			return this.build().store(includeDefaults);
		}

		/**
		 * Builds a template on each call, which keeps the hash consistent with equals, since
		 * equals compares built templates.
		 */
		@Override
		public int hashCode()
		{
			return this.build().hashCode();
		}

		@Override
		public boolean equals(final Object obj)
		{
			if(this == obj)
			{
				return true;
			}
			else if(!(obj instanceof Builder))
			{
				return false;
			}

			final Builder other = (Builder)obj;
			// Two builders are equal exactly when the templates they build are equal.
			return this.build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return this.build().toString();
		}
	}
	
	
	
	/**
	 * Addresses of scalar entries, written with setValue or setValueBool. The strings are the keys
	 * that restore reads, so renaming one stops earlier stores from restoring that field.
	 */
	private enum Values implements PbStoreField
	{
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
		
		private final PbStoreAddress address;
	
		private Values(final String address)
		{
			PbArguments.checkNotNull(address, "address");

			// Each constant builds its address once, at enum initialisation.
			this.address = PbStoreAddress.newInstance(address);
		}
	
		@Override
		public PbStoreAddress getAddress()
		{
			return this.address;
		}
	}
	
	/**
	 * Addresses of nested sub-stores, written with setStore and read with getStore. As with
	 * Values, the strings are the keys that restore looks up.
	 */
	private enum Stores implements PbStoreField
	{
		ACCEPT_SOURCE_REWRITE("acceptSourceRewrite"),
		ACCEPT_ASSERTED_REWRITE("acceptAssertedRewrite"),
		ACCEPT_DESTINATION_REWRITE("acceptDestinationRewrite"),
		ACCEPT_TRANSFERRER_REWRITE("acceptTransferrerRewrite"),
		ACCEPT_ELIN_REWRITE("acceptElinRewrite"),
		FORKS("forks"),
		REDIRECT_REWRITE("redirectRewrite");
		
		private final PbStoreAddress address;
	
		private Stores(final String address)
		{
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}
	
		@Override
		public PbStoreAddress getAddress()
		{
			return this.address;
		}
	}
}
