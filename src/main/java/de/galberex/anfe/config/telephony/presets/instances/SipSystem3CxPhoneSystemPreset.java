/*
 * Builds one system preset at class initialization and returns it from getInstance. Only the SIP
 * interconnection page is changed: the type is set to trunk and hidden, and all other settings
 * come from the system preset factory. The nested builder is built into the pages builder, which
 * is in turn built into the preset builder before the final build.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

public final class SipSystem3CxPhoneSystemPreset {
	private final static TelephonyStackPreset INSTANCE;
	static {
		TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(
			TelephonyStackPresetName.newInstance("A7D45C2D-EB6D-4F4C-9F4F-C0B9C4CD3A19"), "3CX Phone System");
		
		PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
		{
			SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
			// Trunk is forced and the selector hidden, so the page offers no choice of
			// interconnection type for this preset.
			sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
			sipInterconnectionPageOptionsBuilder.setVisible(false);
			pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
		}
		presetBuilder.setPages(pagesOptionsBuilder.build());
		
		INSTANCE = presetBuilder.build();
	}
	
	public static TelephonyStackPreset getInstance() {
		return INSTANCE;
	}
	
	private SipSystem3CxPhoneSystemPreset() {
	}
}
