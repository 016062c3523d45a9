/*
 * Builds the SIP system preset once at class load and returns that same object from getInstance.
 * Its name and identifier come from a helper class, so other code can compare against the same
 * values. The initializer opens a builder on each page's current options, changes a few fields,
 * and writes each page back into the pages builder before the pages go into the preset builder.
 * The choices shown here are these: NAT traversal is on with a warning, the SIPLB target and
 * certificate pages are visible, the interconnection is a hidden trunk, and the remote SIP domain
 * is applied for trunks and adjusted from the SIPLB target.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;

import de.galberex.anfe.config.telephony.presets.CertificateAndPrivateKeyPageOptions;
import de.galberex.anfe.config.telephony.presets.LocalSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.NatTraversalPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SiplbTargetsPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.anfe.node_wizard.algorithms.Five9Utils;

public final class SipSystemFive9Preset {

	// CHECKSTYLE_OFF: Javadoc
	private SipSystemFive9Preset() {

	}

	private static final TelephonyStackPreset INSTANCE;

	static {
		// Name and identifier are shared constants rather than literals, so they match whatever
		// else reads them.
		final TelephonyStackPreset.Builder builder = TelephonyStackPreset.Builder.newSipSystemInstance(Five9Utils.NAME, Five9Utils.OBJECT_INFORMATION_ID, "Five9");

		{
			final PagesOptions.Builder pagesBuilder = builder.getPages().newBuilder();
			{
				NatTraversalPageOptions.Builder natTraversalBuilder = pagesBuilder.getNatTraversal().newBuilder();
				{
					natTraversalBuilder.setVisible(true);
					// fromSafeConstant wraps the literal as HTML without escaping it, so this text
					// has to stay a fixed constant and never take input.
					natTraversalBuilder.setDeactivatedWarning(SafeHtmlUtils.fromSafeConstant("Only disable this if it's certain that this server's IP address is reachable without using NAT."));
					// Starts activated, and the warning above is the text that goes with turning
					// it off.
					natTraversalBuilder.setActivated(true);
				}
				pagesBuilder.setNatTraversal(natTraversalBuilder.build());
			}
			{
				final SiplbTargetsPageOptions.Builder siplbTargetsBuilder = pagesBuilder.getSiplbTargets().newBuilder();
				{
					siplbTargetsBuilder.setVisible(true);
				}

				pagesBuilder.setSiplbTargets(siplbTargetsBuilder.build());
			}
			{
				final CertificateAndPrivateKeyPageOptions.Builder certificateAndPrivateKeyBuilder = pagesBuilder.getCertificateAndPrivateKey().newBuilder();
				{
					certificateAndPrivateKeyBuilder.setVisible(true);
				}

				pagesBuilder.setCertificateAndPrivateKey(certificateAndPrivateKeyBuilder.build());
			}
			{
				final WhitelistPageOptions.Builder whitelistBuilder = pagesBuilder.getWhitelist().newBuilder();
				{
					// An empty set means no interconnection type shows the whitelist page, yet the
					// proxy settings below still take effect for trunks.
					whitelistBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
					whitelistBuilder.setProxyEnabled(true);
					whitelistBuilder.setProxyActivatedForSipInterconnections(SipInterconnectionType.TRUNK);
				}

				pagesBuilder.setWhitelist(whitelistBuilder.build());
			}
			{
				final SipInterconnectionPageOptions.Builder sipInterconnectionBuilder = pagesBuilder.getSipInterconnection().newBuilder();
				{
					sipInterconnectionBuilder.setType(SipInterconnectionType.TRUNK);
					sipInterconnectionBuilder.setVisible(false);
				}

				pagesBuilder.setSipInterconnection(sipInterconnectionBuilder.build());
			}
			{
				final LocalSipDomainPageOptions.Builder localSipDomainBuilder = pagesBuilder.getLocalSipDomain().newBuilder();
				{
					// Both sets are empty, so the local SIP domain page is neither shown nor
					// applied for any interconnection type.
					localSipDomainBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
					localSipDomainBuilder.setApplyForSipInterconnections(ImmutableSet.of());
				}

				pagesBuilder.setLocalSipDomain(localSipDomainBuilder.build());
			}
			{
				final RemoteSipDomainPageOptions.Builder remoteSipDomainBuilder = pagesBuilder.getRemoteSipDomain().newBuilder();
				{
					remoteSipDomainBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
					// Applied only for trunks, which matches the trunk type fixed on the
					// interconnection page.
					remoteSipDomainBuilder.setApplyForSipInterconnections(ImmutableSet.of(SipInterconnectionType.TRUNK));
					// The domain is derived from the SIPLB target, which is why the targets page
					// above is made visible.
					remoteSipDomainBuilder.setSipDomainAutoAdjustment(RemoteSipDomainAutoAdjustment.BASED_ON_SIPLB_TARGET);
				}

				pagesBuilder.setRemoteSipDomain(remoteSipDomainBuilder.build());
			}

			// The pages reach the preset only through this call, and it must come before build.
			builder.setPages(pagesBuilder.build());
		}
		INSTANCE = builder.build();
	}

	public static TelephonyStackPreset getInstance() {
		return INSTANCE;
	}

}
