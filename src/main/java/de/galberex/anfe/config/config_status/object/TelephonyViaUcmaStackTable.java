package de.galberex.anfe.config.config_status.object;

import static de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions.getCertificateFlagsDefault;
import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.xzwo.cs.object.CsObjectRecordName.newUuidInstance;

import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustAnynodefeMetaData;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClientAnynodefeMetaData;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClientOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStackAnynodefeMetaData;
import de.galberex.anfe.config.network_controller.IpAddressFilterAndPrefix;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerAnynodefeMetaData;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_controller.NetworkFilter;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileAnynodefeMetaData;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaOptions;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaStack;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaStackAnynodefeMetaData;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509Identity;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.ins.stack.InsStackCertificateFlag;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.ipc.transport.IpcTransport;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * A table of read-only TelephonyViaUcmaStack objects.
 */
public final class TelephonyViaUcmaStackTable
	extends ConfigStatusSortObjectTable<TelephonyViaUcmaStack>
{
	/** The sort of objects in this table. */
	public static final PbSort SORT = TelephonyViaUcmaStack.SORT;


	/**
	 * Constructor to forward the arguments to the superclass constructor.
	 *
	 * @param table The status object table that contains this table.
	 * @param builder The table builder to create this table from.
	 */
	private TelephonyViaUcmaStackTable(ConfigStatusObjectTable table,
		Builder builder)
	{
		super(table, builder);
	}


	@Override
	public PbSort getSort()
	{
		return SORT;
	}


	/**
	 * Convenience method to add to a builder all TelephonyStack objects that
	 * reference this TelephonyViaUcmaStack object by their backend stack name.
	 *
	 * @param object The object that is referenced by the resulting objects.
	 *
	 * @param builder The table builder containing the result objects.
	 */
	public void addByBackendNameReferencingTelephonyStacks(
		TelephonyViaUcmaStack object, ConfigStatusObjectTable.Builder builder)
	{
		checkNotNull(object, "object");
		checkNotNull(builder, "builder");

		// Traverse all referencing objects and copy the matching to the result.
		for(TelephonyStack referencingObject : table.telephonyStacks()) {
			PbOptional<CsObjectRecordName> name =
				referencingObject.getConfig().getBackendStackName();
			// Stacks without a backend stack name never match.
			if(name.isPresent() &&
				   object.getName().equals(name.get())) {
				builder.telephonyStacks().add(referencingObject);
			}
		}
	}


	/**
	 * Convenience method to get all TelephonyStack objects that reference this
	 * TelephonyViaUcmaStack object by their backend stack name.
	 *
	 * @param object The object that is referenced by the resulting objects.
	 *
	 * @return All objects that are associated with the referenced object.
	 */
	public ConfigStatusObjectTable getByBackendNameReferencingTelephonyStacks(
		TelephonyViaUcmaStack object)
	{
		ConfigStatusObjectTable.Builder builder =
			ConfigStatusObjectTable.Builder.newInstance();
		addByBackendNameReferencingTelephonyStacks(object, builder);
		return builder.build();
	}


	/**
	 * Adds to a builder all objects that reference an object in this table.
	 * This method is useful to traverse an object graph.
	 *
	 * @param object A reference object that may be referenced by objects in
	 *     this table. The object in this table may or may not be contained in
	 *     this table.
	 *
	 * @param builder A builder that may already contain objects and to which
	 *     the referencing objects are added.
	 */
	@Override
	public void addReferencingObjects(TelephonyViaUcmaStack object,
		ConfigStatusObjectTable.Builder builder)
	{
		// The general referencing objects are added first, then the telephony stacks that
		// reference this object by backend name.
		super.addReferencingObjects(object, builder);
		addByBackendNameReferencingTelephonyStacks(object, builder);
	}


	/**
	 * Traverses the object graph starting from a certain traverse object of
	 * this table. The graph traversal is done in pre-order notation.
	 *
	 * @param object The object that is the start to traverse.
	 *
	 * @param parent An optional parent object that is associated with this
	 *     object in the traversal. If the object in this method has no parent
	 *     then the parent may be absent.
	 *
	 * @param visitedObjects This hash set is used to keep track of visited
	 *     objects in the graph and is updated with new visits as the traversal
	 *     progresses. The caller should pass an empty hash set and may use the
	 *     hash set after the traversal to determine which objects were visited.
	 *
	 * @param visitor A configuration visitor to be notified for all object
	 *     traverses during graph traversal starting from this object.
	 *     Traversal is continued depending on the visitor result.
	 */
	@Override
	public void traverse(TelephonyViaUcmaStack object,
		PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
		HashSet<CsObjectRecordName> visitedObjects,
		ConfigStatusObjectRecordTraverseVisitor visitor) {

		checkNotNull(object, "object");
		checkNotNull(parent, "parent");
		checkNotNull(visitedObjects, "visitedObjects");
		checkNotNull(visitor, "visitor");

		// If we haven't visited this node yet.
		if(visitedObjects.contains(object.getName()) == false) {

			// Record the visit of this object.
			visitedObjects.add(object.getName());

			// Use the visitor for this object.
			if(visitor.visit(parent, object)) {

				// Traverse the referenced InterprocessCommunicationClient of
				// this object.

				PbOptional<InterprocessCommunicationClient>
					interprocessCommunicationClient =
						table.interprocessCommunicationClients().get(
							object.getConfig()
								.getInterprocessCommunicationClientName());
				// A reference that is absent, or that names an object not in the table, is skipped
				// silently.
				if(interprocessCommunicationClient.isPresent() == true) {

					// Traverse the referenced object from this object.
					table
						.interprocessCommunicationClients()
						.traverse(
							interprocessCommunicationClient.get(),
							PbOptional.of((ConfigStatusObjectRecord<?, ?>)object),
							visitedObjects, visitor);
				}

				// Traverse the referenced MediaNegotiationViaSdpStack of
				// this object.

				PbOptional<MediaNegotiationViaSdpStack>
					mediaNegotiationViaSdpStack =
						table.mediaNegotiationViaSdpStacks().get(
							object.getConfig()
								.getMediaNegotiationViaSdpStackName());
				if(mediaNegotiationViaSdpStack.isPresent() == true) {

					// Traverse the referenced object from this object.
					table
						.mediaNegotiationViaSdpStacks()
						.traverse(
							mediaNegotiationViaSdpStack.get(),
							PbOptional.of((ConfigStatusObjectRecord<?, ?>)object),
							visitedObjects, visitor);
				}
			}
		}
	}


	@Override
	Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
		// The builder starts as a copy of this table's content, attached to the given parent table
		// builder.
		return Builder.copyOf(tableBuilder, this);
	}


	/**
	 * A builder to create a (sub)table of TelephonyViaUcmaStack objects.
	 */
	public static final class Builder
		extends ConfigStatusSortObjectTable.Builder<TelephonyViaUcmaStack>
	{
		/**
		 * Creates a new object builder providing only the minimum required
		 * information.
		 *
		 * @param tableBuilder The builder of the (parent) status object table
		 *     of which this builder becomes a part of.
		 *
		 * @return The new object.
		 */
		static Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder)
		{
			return new Builder(tableBuilder);
		}


		/**
		 * Creates a new builder instance with a given table as initial
		 * content.
		 *
		 * @param tableBuilder The builder of the (parent) status object table
		 *     of which this builder becomes a part of.
		 *
		 * @param source The source object table to extract the initial content
		 *     from.
		 *
		 * @return A new instance.
		 */
		static Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder,
			TelephonyViaUcmaStackTable source)
		{
			return new Builder(tableBuilder, source);
		}


		/**
		 * Constructor to forward the table builder to the superclass.
		 *
		 * @param tableBuilder The builder of the (parent) status object table
		 *     of which this builder becomes a part of.
		 */
		private Builder(ConfigStatusObjectTable.Builder tableBuilder)
		{
			super(tableBuilder);
		}


		/**
		 * Constructor to forward the table builder to the superclass.
		 *
		 * @param tableBuilder The builder of the (parent) status object table
		 *     of which this builder becomes a part of.
		 */
		private Builder(ConfigStatusObjectTable.Builder tableBuilder,
			TelephonyViaUcmaStackTable source)
		{
			super(tableBuilder, source);
		}


		@Override
		public PbSort getSort()
		{
			return TelephonyViaUcmaStackTable.SORT;
		}


		/**
		 * Convenience method to create and add a new object to this table
		 * builder and in addition all missing required objects to an object
		 * graph.
		 *
		 * @param options Additional options used to initialize the objects.
		 *
		 * @return The new object.
		 */
		@Override
		public TelephonyViaUcmaStack createGraph(
			ObjectGraphOptions options)
		{
			return createGraph(options, PbOptional.empty());
		}


		/**
		 * Convenience method to create and add a new object to this table
		 * builder and in addition all missing required objects to an object
		 * graph.
		 *
		 * @param options Additional options used to initialize the objects.
		 *
		 * @param interprocessCommunicationClientName A defaultable reference to a InterprocessCommunicationClient
		 *     object. If absent and not the default then the child object is
		 *     absent.
		 *
		 * @param mediaNegotiationViaSdpStackName A defaultable reference to a MediaNegotiationViaSdpStack
		 *     object. If absent and not the default then the child object is
		 *     absent.
		 *
		 * @return The new object.
		 */
		public TelephonyViaUcmaStack createGraph(
			ObjectGraphOptions options,
			PbDefaultable<PbOptional<CsObjectRecordName>>
				interprocessCommunicationClientName,
			PbDefaultable<PbOptional<CsObjectRecordName>>
				mediaNegotiationViaSdpStackName)
		{
			checkNotNull(options, "options");

			TelephonyViaUcmaOptions.Builder config =
				TelephonyViaUcmaOptions.Builder.newInstance();

			// Handle the InterprocessCommunicationClient child object.

			PbOptional<InterprocessCommunicationClient>
				interprocessCommunicationClient;
			// A default reference creates a complete InterprocessCommunicationClient graph and
			// stores its name. An explicit reference is stored as given, even when it is absent or
			// names no client in the table builder. In that case the lookup result is empty and
			// the media stack below gets no network options.
			if(interprocessCommunicationClientName.isDefault() == true) {
				interprocessCommunicationClient = PbOptional.of(
					tableBuilder.interprocessCommunicationClients()
						.createGraph(options));
				config.setInterprocessCommunicationClientName(
					interprocessCommunicationClient.get().getName());
			}
			else {
				// Get the specified interprocessCommunicationClient or the
				// absence of it.
				interprocessCommunicationClient =
					tableBuilder.interprocessCommunicationClients()
						.get(interprocessCommunicationClientName.get());

				config.setInterprocessCommunicationClientName(
					interprocessCommunicationClientName.get());
			}

			// Handle the MediaNegotiationViaSdpStack child object.

			if(mediaNegotiationViaSdpStackName.isDefault() == true) {

				MediaNegotiationViaSdpOptions.Builder
					mediaNegotiationViaSdpStackConfig =
						MediaNegotiationViaSdpOptions.Builder.newInstance()
							.setDefaults(
								MnsDefaults.MICROSOFT_SKYPE_FOR_BUSINESS_SECURE);

				// If there is an InterprocessCommunicationClient object.
				if(interprocessCommunicationClient.isPresent() == true) {

					// Create a reference to the network configuration of the
					// stack from the InterprocessCommunicationClient object.
					MediaNegotiationNetworkOptions networkOptions =
						MediaNegotiationNetworkOptions.Builder.newInstance()
							.setNetworkControllerName(
								interprocessCommunicationClient.get()
									.getConfig().getNetworkControllerName())
							.setNetworkPeerWhitelistName(
								interprocessCommunicationClient.get()
									.getConfig().getNetworkPeerWhitelistName())
							.build();

					mediaNegotiationViaSdpStackConfig.setNetworkOptions(
						networkOptions);
				}

				MediaNegotiationViaSdpStack mediaNegotiationViaSdpStack =
					MediaNegotiationViaSdpStack.Builder.newInstance(
						newUuidInstance())
							.setComment(options.getComment())
							.setVisible(options.isVisible())
							.setEnabled(options.isEnabled())
							.setAnynodefeMetaData(
								MediaNegotiationViaSdpStackAnynodefeMetaData
									.Builder.newInstance()
										.setGeneratedBy(
											options.getGeneratedBy())
										.build())
							.setConfig(mediaNegotiationViaSdpStackConfig
								.build())
							.build();

				// Child objects are added to the table builder before the stack that names them.
				// This way every generated reference resolves within the same builder.
				tableBuilder.mediaNegotiationViaSdpStacks().add(
					mediaNegotiationViaSdpStack);

				config.setMediaNegotiationViaSdpStackName(
					mediaNegotiationViaSdpStack.getName());
			}
			else {
				config.setMediaNegotiationViaSdpStackName(
					mediaNegotiationViaSdpStackName.get());
			}

			// Create the object that is handled by this table.
			TelephonyViaUcmaStack object =
				TelephonyViaUcmaStack.Builder.newInstance(
					newUuidInstance())
						.setComment(options.getComment())
						.setVisible(options.isVisible())
						.setEnabled(options.isEnabled())
						.setAnynodefeMetaData(
							TelephonyViaUcmaStackAnynodefeMetaData.Builder
							.newInstance()
								.setGeneratedBy(options.getGeneratedBy())
								.build())
						.setConfig(config.build())
						.build();
			// The stack is added to this builder last, after all children it names have been
			// added.
			add(object);
			return object;
		}


		/**
		 * Convenience method to create and add a new object with referenced
		 * objects based on already available IPC access data.
		 *
		 * @param options Additional options used to initialize the objects.
		 *
		 * @param accessData Credentials to connect to the right object.
		 *
		 * @return The new object.
		 */
		public TelephonyViaUcmaStack createGraph(ObjectGraphOptions options,
			PbOptional<IpcAccessData> accessData)
		{
			checkNotNull(options, "options");
			checkNotNull(accessData, "accessData");

			InterprocessCommunicationClient interprocessCommunicationClient;
			// With access data, each object the client needs is built and added individually:
			// network controller, identity and trust, security profile, and then the client.
			// Objects generated this way carry the comment, visibility, enabled state and
			// generator from the options.
			if(accessData.isPresent() == true) {

				// The connection counts as local if the IP address is a loopback address, or else
				// if the host name is "localhost". The name is compared ignoring case and
				// surrounding blanks, so " LocalHost " matches. Other names for the local machine
				// do not match.
				boolean localhost = false;
				if(accessData.get().getAddress().isPresent() == true &&
					   accessData.get().getAddress().get().isLoopback() == true) {

					localhost = true;
				}
				else if(accessData.get().getHost().isPresent() == true &&
							"localhost".equalsIgnoreCase(
								accessData.get().getHost().get().toString()
									.trim()) == true) {

					localhost = true;
				}

				NetworkControllerOptions.Builder
					networkControllerOptionsBuilder =
						NetworkControllerOptions.Builder.newInstance();

				// If this connection is established on the local host.
				if(localhost == true) {

					// The network controller must only talk with localhost.
					IpAddressFilterAndPrefix addressFilterAndPrefix =
						IpAddressFilterAndPrefix.newInstance(InAddressFilter
							.newInstance(InAddress.newInstance("127.0.0.1")));

					NetworkFilter networkFilter =
						NetworkFilter.Builder.newInstance()
							.setAddressFilterAndPrefix(addressFilterAndPrefix)
							.build();

					networkControllerOptionsBuilder.setNetworkFilter(
						networkFilter);
				}
				// End if this connection is established on the local host.

				// Create the network controller for the connection.
				NetworkController networkController =
					NetworkController.Builder.newInstance(newUuidInstance())
						.setComment(options.getComment())
						.setVisible(options.isVisible())
						.setEnabled(options.isEnabled())
						.setAnynodefeMetaData(
							NetworkControllerAnynodefeMetaData.Builder
								.newInstance().setGeneratedBy(
									options.getGeneratedBy()).build())
						.setConfig(networkControllerOptionsBuilder.build())
						.build();

				tableBuilder.networkControllers().add(networkController);

				DigitalIdentityAndTrustOptions.Builder
					digitalIdentityAndTrustOptionsBuilder =
						DigitalIdentityAndTrustOptions.Builder.newInstance();

				CryX509Identity.Builder identityBuilder =
					CryX509Identity.Builder.newInstance();

				identityBuilder.setPrivateKey(
					accessData.get().getClientPrivateKey());

				identityBuilder.setCertificate(
					accessData.get().getClientCertificate());

				digitalIdentityAndTrustOptionsBuilder.setIdentity(
					identityBuilder.build());

				// The server certificate from the access data is the only trusted certificate. The
				// client key and certificate above form the identity presented to the server.
				digitalIdentityAndTrustOptionsBuilder.setTrustedCertificates(
					CryX509CertificateList.of(
						accessData.get().getServerCertificate()));

				DigitalIdentityAndTrust digitalIdentityAndTrust =
					DigitalIdentityAndTrust.Builder.newInstance(
						newUuidInstance())
							.setComment(options.getComment())
							.setVisible(options.isVisible())
							.setEnabled(options.isEnabled())
							.setAnynodefeMetaData(
								DigitalIdentityAndTrustAnynodefeMetaData
									.Builder.newInstance()
										.setGeneratedBy(
											options.getGeneratedBy())
										.build())
							.setConfig(
								digitalIdentityAndTrustOptionsBuilder.build())
							.build();

				tableBuilder.digitalIdentityAndTrusts().add(
					digitalIdentityAndTrust);

				NetworkSecurityProfileOptions.Builder
					networkSecurityProfileOptionsBuilder =
						NetworkSecurityProfileOptions.Builder.newInstance()
							.setDigitalIdentityAndTrustName(
								digitalIdentityAndTrust.getName());

				// The flags come from the builder's explicit value or, when none is set, from the
				// default for the builder's defaults. The explicit flag set is written only if
				// DISABLE_SUBJECT_CHECKS is missing, so a default that already contains it stays a
				// default.
				PbFlagSet<InsStackCertificateFlag> certificateFlags =
					networkSecurityProfileOptionsBuilder
						.getCertificateFlags().orDefault(
							getCertificateFlagsDefault(
								networkSecurityProfileOptionsBuilder
									.getDefaults()));

				// If the flag to disable subject checks is not set.
				if(certificateFlags.getKnownFlags().contains(
						InsStackCertificateFlag.DISABLE_SUBJECT_CHECKS) ==
						false) {

					// Disable the subject checks of the server certificate.
					networkSecurityProfileOptionsBuilder.setCertificateFlags(
						certificateFlags.addKnownFlags(
							InsStackCertificateFlag.DISABLE_SUBJECT_CHECKS));
				}

				NetworkSecurityProfile networkSecurityProfile =
					NetworkSecurityProfile.Builder.newInstance(
						newUuidInstance())
							.setComment(options.getComment())
							.setVisible(options.isVisible())
							.setEnabled(options.isEnabled())
							.setAnynodefeMetaData(
								NetworkSecurityProfileAnynodefeMetaData.Builder
								.newInstance()
									.setGeneratedBy(options.getGeneratedBy())
									.build())
							.setConfig(
								networkSecurityProfileOptionsBuilder.build())
							.build();

				tableBuilder.networkSecurityProfiles().add(
					networkSecurityProfile);

				InterprocessCommunicationClientOptions.Builder configBuilder =
					InterprocessCommunicationClientOptions.Builder.newInstance()
						.setNetworkControllerName(networkController.getName())
						.setNetworkSecurityProfileName(
							networkSecurityProfile.getName());

				// The host is chosen in this order: "localhost" for a local connection, then the
				// given host name, then the address as text. If neither a host nor an address is
				// present, no host is set and the option keeps its default.
				if(localhost == true) {
					configBuilder.setHost("localhost");
				}
				else if(accessData.get().getHost().isPresent() == true) {
					configBuilder.setHost(
						accessData.get().getHost().get().toString());
				}
				else if(accessData.get().getAddress().isPresent() == true) {
					configBuilder.setHost(
						accessData.get().getAddress().get().toString());
				}

				// Transport and port are copied only when present; otherwise the client options
				// keep their defaults.
				if(accessData.get().getTransport().isPresent() == true) {
					configBuilder.setTransport(
						accessData.get().getTransport().get());
				}

				if(accessData.get().getPort().isPresent() == true) {
					configBuilder.setPort(
						accessData.get().getPort().get());
				}

				interprocessCommunicationClient =
					InterprocessCommunicationClient.Builder.newInstance(
						newUuidInstance())
							.setComment(options.getComment())
							.setVisible(options.isVisible())
							.setEnabled(options.isEnabled())
							.setAnynodefeMetaData(
								InterprocessCommunicationClientAnynodefeMetaData
									.Builder.newInstance().setGeneratedBy(
								options.getGeneratedBy()).build())
							.setConfig(configBuilder.build())
							.build();

				tableBuilder.interprocessCommunicationClients().add(
					interprocessCommunicationClient);
			}
			// End if IPC access data is provided.

			// There is no access data.
			else {

				// Create a new InterprocessCommunicationClient because it is
				// required.
				interprocessCommunicationClient =
					tableBuilder.interprocessCommunicationClients().createGraph(
						options);
			}

			// Create a reference to the network configuration of the stack
			// from the InterprocessCommunicationClient object.
			MediaNegotiationNetworkOptions networkOptions =
				MediaNegotiationNetworkOptions.Builder.newInstance()
					.setNetworkControllerName(
						interprocessCommunicationClient.getConfig()
							.getNetworkControllerName())
					.setNetworkPeerWhitelistName(
						interprocessCommunicationClient.getConfig()
							.getNetworkPeerWhitelistName())
					.build();

			MediaNegotiationViaSdpOptions mediaNegotiationViaSdpStackConfig =
				MediaNegotiationViaSdpOptions.Builder.newInstance()
					.setDefaults(
						MnsDefaults.MICROSOFT_SKYPE_FOR_BUSINESS_SECURE)
					.setNetworkOptions(networkOptions)
					.build();

			MediaNegotiationViaSdpStack mediaNegotiationViaSdpStack =
				MediaNegotiationViaSdpStack.Builder.newInstance(
					newUuidInstance())
						.setComment(options.getComment())
						.setVisible(options.isVisible())
						.setEnabled(options.isEnabled())
						.setAnynodefeMetaData(
							MediaNegotiationViaSdpStackAnynodefeMetaData
								.Builder.newInstance().setGeneratedBy(
									options.getGeneratedBy()).build())
						.setConfig(mediaNegotiationViaSdpStackConfig)
						.build();
			tableBuilder.mediaNegotiationViaSdpStacks().add(
				mediaNegotiationViaSdpStack);

			TelephonyViaUcmaOptions config =
				TelephonyViaUcmaOptions.Builder.newInstance()
					.setInterprocessCommunicationClientName(
						interprocessCommunicationClient.getName())
					.setMediaNegotiationViaSdpStackName(
						mediaNegotiationViaSdpStack.getName())
					.build();

			TelephonyViaUcmaStack object =
				TelephonyViaUcmaStack.Builder.newInstance(
					newUuidInstance())
						.setComment(options.getComment())
						.setVisible(options.isVisible())
						.setEnabled(options.isEnabled())
						.setAnynodefeMetaData(
							TelephonyViaUcmaStackAnynodefeMetaData.Builder
								.newInstance().setGeneratedBy(
									options.getGeneratedBy()).build())
						.setConfig(config)
						.build();
			add(object);
			return object;
		}


		/**
		 * Convenience method to create and add a new detached object to this
		 * table builder.
		 *
		 * @param comment The required comment about the object.
		 *
		 * @param visible The visible status of the object.
		 *
		 * @param enabled The enabled status of the object.
		 *
		 * @return The new object.
		 */
		@Override
		public TelephonyViaUcmaStack createDetached(String comment,
			boolean visible, boolean enabled)
		{
			// A detached object has no config references and no generator metadata, so it creates
			// no children.
			checkNotNull(comment, "comment");

			// The new name is a fresh UUID-based name, so it cannot collide with the names of
			// existing objects.
			TelephonyViaUcmaStack object =
				TelephonyViaUcmaStack.Builder.newInstance(
					newUuidInstance())
						.setComment(comment)
						.setVisible(visible)
						.setEnabled(enabled)
						.build();
			add(object);
			return object;
		}


		/**
		 * Convenience method to replace the
		 * TelephonyViaUcmaOptions.getInterprocessCommunicationClientName()
		 * value for a set of TelephonyViaUcmaStack objects to simplify the
		 * reference handling in an object graph.
		 *
		 * @param oldName The previous name.
		 *
		 * @param newName The new name to replace the old name.
		 */
		public void replaceInterprocessCommunicationClientName(
			PbOptional<CsObjectRecordName> oldName,
			PbOptional<CsObjectRecordName> newName)
		{
			checkNotNull(oldName, "oldName");
			checkNotNull(newName, "newName");

			// If no replace is required.
			if(newName.equals(oldName) == true) {
				return;
			}

			for(TelephonyViaUcmaStack object : this) {
				// An absent old name matches every stack whose reference is absent, so those
				// stacks receive the new name.
				if(object.getConfig().getInterprocessCommunicationClientName()
					   .equals(oldName) == true) {

					// Modify the current config.
					TelephonyViaUcmaOptions options =
						object.getConfig().newBuilder()
						.setInterprocessCommunicationClientName(newName)
						.build();

					// The objects are immutable, so the changed config needs a new object. It
					// replaces the one stored under the same name.
					object = object.newBuilder()
						.setConfig(options).build();
					replace(object);
				}
			}
		}


		/**
		 * Convenience method to remove the
		 * TelephonyViaUcmaOptions.getInterprocessCommunicationClientName()
		 * value for a set of TelephonyViaUcmaStack objects to simplify the
		 * reference handling in an object graph.
		 *
		 * @param name The old name to be removed.
		 */
		public void removeInterprocessCommunicationClientName(
			CsObjectRecordName name)
		{
			// Removing a reference means replacing that name with an absent one. Stacks that named
			// it end up with no client reference.
			replaceInterprocessCommunicationClientName(PbOptional.of(name),
				PbOptional.empty());
		}


		/**
		 * Convenience method to replace the
		 * TelephonyViaUcmaOptions.getMediaNegotiationViaSdpStackName() value
		 * for a set of TelephonyViaUcmaStack objects to simplify the reference
		 * handling in an object graph.
		 *
		 * @param oldName The previous name.
		 *
		 * @param newName The new name to replace the old name.
		 */
		public void replaceMediaNegotiationViaSdpStackName(
			PbOptional<CsObjectRecordName> oldName,
			PbOptional<CsObjectRecordName> newName)
		{
			checkNotNull(oldName, "oldName");
			checkNotNull(newName, "newName");

			// If no replace is required.
			if(newName.equals(oldName) == true) {
				return;
			}

			for(TelephonyViaUcmaStack object : this) {
				// The comparison is on the whole Optional, so an absent reference matches only an
				// absent old name.
				if(object.getConfig().getMediaNegotiationViaSdpStackName()
					   .equals(oldName) == true) {

					// Modify the current config.
					TelephonyViaUcmaOptions options =
						object.getConfig().newBuilder()
						.setMediaNegotiationViaSdpStackName(newName)
						.build();

					object = object.newBuilder()
						.setConfig(options).build();
					replace(object);
				}
			}
		}


		/**
		 * Convenience method to remove the
		 * TelephonyViaUcmaOptions.getMediaNegotiationViaSdpStackName() value
		 * for a set of TelephonyViaUcmaStack objects to simplify the reference
		 * handling in an object graph.
		 *
		 * @param name The old name to be removed.
		 */
		public void removeMediaNegotiationViaSdpStackName(
			CsObjectRecordName name)
		{
			// As with the client name, the matching stacks end up with an absent media stack
			// reference.
			replaceMediaNegotiationViaSdpStackName(PbOptional.of(name),
				PbOptional.empty());
		}


		@Override
		public void removeReferences(CsObjectRecordName name)
		{
			// Removing a stack clears its name from both operands of the ruleset rules and of the
			// hysteresis ruleset rules of conditions. It also clears the name as backend stack
			// name of telephony stacks, so no dangling reference remains.
			this.tableBuilder.conditions()
				.removeRulesetRulesOperandAObjectName(name);
			this.tableBuilder.conditions()
				.removeRulesetRulesOperandBObjectName(name);
			this.tableBuilder.conditions()
				.removeHysteresisRulesetRulesOperandAObjectName(name);
			this.tableBuilder.conditions()
				.removeHysteresisRulesetRulesOperandBObjectName(name);

			this.tableBuilder.telephonyStacks().removeBackendStackName(name);

		}


		@Override
		public void replaceReferences(CsObjectRecordName oldName,
			CsObjectRecordName newName)
		{
			// Both names are wrapped as present values, so a rename never turns a reference into
			// an absent one.
			PbOptional<CsObjectRecordName> optOldName =
				PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> optNewName =
				PbOptional.of(newName);

			this.tableBuilder.conditions()
				.replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			this.tableBuilder.conditions()
				.replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			this.tableBuilder.conditions()
				.replaceHysteresisRulesetRulesOperandAObjectName(
					optOldName, optNewName);
			this.tableBuilder.conditions()
				.replaceHysteresisRulesetRulesOperandBObjectName(
					optOldName, optNewName);

			// Telephony stacks that use the old name as backend stack name now point to the
			// renamed stack.
			this.tableBuilder.telephonyStacks().replaceBackendStackName(
				optOldName, optNewName);

		}


		@Override
		TelephonyViaUcmaStackTable build(ConfigStatusObjectTable table)
		{
			// The table is built from this builder's current content inside the given parent
			// table.
			return new TelephonyViaUcmaStackTable(table, this);
		}
	}
}
