/*
 * Builds the SIP system preset once at class load and returns that same object from getInstance.
 * Its name and identifier come from a helper class. The initializer visits the page options one at
 * a time: it opens a builder on each page's current value, changes it, and writes it back into the
 * pages builder, and this one builder is then stored in the preset. The choices favour importing a
 * certificate, SRV proxy addressing and trunk whitelisting. Transport, SBC FQDN, remote domain,
 * interconnection and manipulation pages are hidden, so their values come from the preset rather
 * than from the user.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.telephony.presets.CertificateAndPrivateKeyPageOptions;
import de.galberex.anfe.config.telephony.presets.CertificateChainPageOptions;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.OutgoingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.PortsPageOptions;
import de.galberex.anfe.config.telephony.presets.PortsTransportPortsAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SbcFqdnPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipTransportPageOptions;
import de.galberex.anfe.config.telephony.presets.SrvProxyAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.anfe.node_wizard.algorithms.GenesysCloudUtils;
import de.galberex.anfe.webapp_ui.security.certificate_and_private_key_wizard.CertificateAndPrivateKeyWizardMode;

// CHECKSTYLE_OFF: Javadoc
public final class SipSystemGenesysCloudPreset {

	/**
	 * Private, so the preset is reached only through getInstance.
	 */
	private SipSystemGenesysCloudPreset() {

	}

	/**
	 * Assigned exactly once by the static initializer and then shared by all callers.
	 */
	private static final TelephonyStackPreset INSTANCE;

	static {
		// The third argument is the display label of the preset.
		final TelephonyStackPreset.Builder builder = TelephonyStackPreset.Builder.newSipSystemInstance(GenesysCloudUtils.NAME, GenesysCloudUtils.OBJECT_INFORMATION_ID, "Genesys Cloud");
		{
			final PagesOptions.Builder pagesBuilder = builder.getPages().newBuilder();
			{
				final CertificateAndPrivateKeyPageOptions.Builder certificateAndPrivateKeyPageOptionsBuilder = pagesBuilder.getCertificateAndPrivateKey().newBuilder();
				{
					certificateAndPrivateKeyPageOptionsBuilder.setVisible(true);
					// Visible and already activated, so the certificate step is part of the flow
					// by default.
					certificateAndPrivateKeyPageOptionsBuilder.setActivated(true);
					// Defaults the wizard to importing an existing certificate and key, and the
					// two options below turn off self-signed certificates and enrollment.
					certificateAndPrivateKeyPageOptionsBuilder.setModeDefault(CertificateAndPrivateKeyWizardMode.IMPORT_CERTIFICATE_AND_PRIVATE_KEY);
					certificateAndPrivateKeyPageOptionsBuilder.setSelfSignedCertificateEnabled(false);
					certificateAndPrivateKeyPageOptionsBuilder.setCertEnrollmentEnabled(false);

				}
				pagesBuilder.setCertificateAndPrivateKey(certificateAndPrivateKeyPageOptionsBuilder.build());
			}
			{
				final SipTransportPageOptions.Builder sipTransportPageOptions = pagesBuilder.getSipTransport().newBuilder();
				{
					// Hidden, so the transport setting keeps whatever value the defaults give it.
					sipTransportPageOptions.setVisible(false);
				}
				pagesBuilder.setSipTransport(sipTransportPageOptions.build());
			}
			{
				final CertificateChainPageOptions.Builder certificateChainPageOptionsBuilder = pagesBuilder.getCertificateChain().newBuilder();
				{
					certificateChainPageOptionsBuilder.setVisible(true);
				}
				pagesBuilder.setCertificateChain(certificateChainPageOptionsBuilder.build());
			}
			{
				final SbcFqdnPageOptions.Builder sbcFqdnPageOptionsBuilder = pagesBuilder.getSbcFqdn().newBuilder();
				{
					// Neither shown nor applied, so this preset sets no SBC FQDN value.
					sbcFqdnPageOptionsBuilder.setVisible(false);
					sbcFqdnPageOptionsBuilder.setApply(false);
				}
				pagesBuilder.setSbcFqdn(sbcFqdnPageOptionsBuilder.build());
			}
			{
				final PortsPageOptions.Builder portsPageOptionsBuilder = pagesBuilder.getPorts().newBuilder();
				{
					// The transport port field is hidden, so ports that are still unassigned get
					// filled automatically instead of being typed in.
					portsPageOptionsBuilder.setTransportPortsAutoAdjustment(PortsTransportPortsAutoAdjustment.SET_UNASSIGNED_PORTS);
					portsPageOptionsBuilder.setTransportPortVisible(false);
				}
				pagesBuilder.setPorts(portsPageOptionsBuilder.build());
			}
			{
				final SrvProxyAddressPageOptions.Builder srvProxyAddressPageOptionsBuilder = pagesBuilder.getSrvProxyAddress().newBuilder();
				{
					// Shown and applied, with the page and control texts replaced by the labels
					// set below.
					srvProxyAddressPageOptionsBuilder.setVisible(true);
					srvProxyAddressPageOptionsBuilder.setApply(true);
					srvProxyAddressPageOptionsBuilder.setPageTitle("Proxy address");
					srvProxyAddressPageOptionsBuilder.setPageDescription("Proxy address for SRV loadbalancing");
					srvProxyAddressPageOptionsBuilder.setControlTitle("Proxy Address (SRV e.g customer_prefix.byoc.mypurecloud.ie)");
					srvProxyAddressPageOptionsBuilder.setControlTitle("Please enter the Proxy Address (SRV)");
				}
				pagesBuilder.setSrvProxyAddress(srvProxyAddressPageOptionsBuilder.build());
			}
			{
				final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesBuilder.getRemoteSipDomain().newBuilder();
				{
					// Hidden for every interconnection type, because the remote SIP domain is
					// instead turned on for trunks through the whitelist options further down.
					remoteSipDomainPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
				}
				pagesBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
			}
			{
				final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesBuilder.getSipInterconnection().newBuilder();
				{
					// The interconnection is fixed to a trunk and the page hidden, and the trunk
					// type is what the whitelist settings below key on.
					sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
					sipInterconnectionPageOptionsBuilder.setVisible(false);
				}
				pagesBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
			}
			{
				final IncomingManipulationsPageOptions.Builder incomingManipulationsPageOptionsBuilder = pagesBuilder.getIncomingManipulations().newBuilder();
				{
					// Both manipulation pages are hidden here and in the next block, so neither
					// direction can be edited from this flow.
					incomingManipulationsPageOptionsBuilder.setVisible(false);
				}
				pagesBuilder.setIncomingManipulations(incomingManipulationsPageOptionsBuilder.build());
			}
			{
				final OutgoingManipulationsPageOptions.Builder outgoingManipulationsPageOptionsBuilder = pagesBuilder.getOutgoingManipulations().newBuilder();
				{
					outgoingManipulationsPageOptionsBuilder.setVisible(false);
				}
				pagesBuilder.setOutgoingManipulations(outgoingManipulationsPageOptionsBuilder.build());
			}
			{
				final WhitelistPageOptions.Builder whitelistPageOptionsBuilder = pagesBuilder.getWhitelist().newBuilder();
				{
					// The whitelist page itself is shown for no interconnection type, yet the
					// whitelist is activated for trunks.
					whitelistPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
					whitelistPageOptionsBuilder.setActivatedForSipInterconnections(SipInterconnectionType.TRUNK);
					// For trunks, the proxy and remote SIP domain parts of the whitelist are both
					// shown and activated.
					whitelistPageOptionsBuilder.setProxyVisibleForSipInterconnections(SipInterconnectionType.TRUNK);
					whitelistPageOptionsBuilder.setProxyActivatedForSipInterconnections(SipInterconnectionType.TRUNK);
					whitelistPageOptionsBuilder.setRemoteSipDomainVisibleForSipInterconnections(SipInterconnectionType.TRUNK);
					whitelistPageOptionsBuilder.setRemoteSipDomainActivatedForSipInterconnections(SipInterconnectionType.TRUNK);
				}
				pagesBuilder.setWhitelist(whitelistPageOptionsBuilder.build());
			}
			// Every page change above reaches the preset only through this call.
			builder.setPages(pagesBuilder.build());
		}

		INSTANCE = builder.build();
	}

	/**
	 * Returns the stored reference itself, built once at class load.
	 */
	public static TelephonyStackPreset getInstance() {
		return INSTANCE;
	}

}
