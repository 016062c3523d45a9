/*
 * Builds the preset for a SIP provider that registers against a fixed IPv4 address. The
 * initialization options are left untouched; only the pages are edited. The pages get the remote
 * domain from a helper, a hidden REGISTRATION interconnection, a fixed registrar with the AoR
 * fields derived from it, and a proxy that starts at the same address and follows the registrar.
 * The preset is built once in the static block and returned by getInstance.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.pb.PbIdentifier;

public final class SipProviderGafachiPreset {

	private SipProviderGafachiPreset() {
		/* intentionally empty */
	}

	private static final TelephonyStackPreset INSTANCE;
	static {
		// The last argument is false; the name and the identifier share the same hex digits and
		// must be changed together.
		final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
				TelephonyStackPresetName.newInstance("C1CAC001-746E-438A-BE6E-3AB67C8E38F4"),
				PbIdentifier.newInstance("C1CAC001746E438ABE6E3AB67C8E38F4"),
				"Gafachi",
				false);

		// No initialization builder is used, so the provider preset's initialization options stay
		// as they are.
		final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

		final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
		remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
		pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

		final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
		sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
		sipInterconnectionPageOptionsBuilder.setVisible(false);
		pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

		final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
		// The registrar is a literal IPv4 address, while the remote domain is a host name. Because
		// the AoR host is derived from this registrar IRI, it follows the address, not the domain
		// name.
		sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:67.216.35.162");
		sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
		sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
		pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

		// The proxy starts with the same address as the registrar.
		final ProxyPageOptions.Builder proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();
		proxyPageOptionsBuilder.setIri("sip:67.216.35.162");
		// Because the proxy IRI follows the registrar, the fixed proxy value above and the
		// registrar IRI should be changed together to stay consistent.
		proxyPageOptionsBuilder.setIriAutoAdjustment(ProxyIriAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR);
		pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());

		presetBuilder.setPages(pagesOptionsBuilder.build());

		INSTANCE = presetBuilder.build();
	}

	/**
	 * Returns the preset built in the static block; the same object on every call.
	 */
	public static TelephonyStackPreset getInstance() {
		return INSTANCE;
	}

	/**
	 * Builds the remote domain from a fixed host-name IRI, passing true as the second setIri
	 * argument.
	 */
	private static SipDomainOptions getRemoteSipDomainSipDomain() {
		return SipDomainOptions.Builder.newInstance()
				.setIri("sip:sip.gafachi.com", true)
				.build();
	}

}
