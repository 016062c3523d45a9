/*
 * Turns the identity inside a digital-identity-and-trust configuration into a JSON object. toJson
 * reads the optional identity and handles each part that is present: it runs the part through a
 * CryptUtils analyser, passes the result to the CryPkeyInfoRest, CertCertificateRest or
 * CertCertificateCollectionRest converter, and stores the JSON under a key from the private Stores
 * enum. Nothing is cached, so each call rebuilds the object from the source.
 */
package de.galberex.anfe.rest.objects.nodes;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.crypt.CryptUtils;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.json.PbJsonArray;
import de.galberex.pb.json.PbJsonObject;
import de.galberex.xzwo.cry.pkey.CryPkeyInfo;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509Identity;

public final class DigitalIdentityAndTrustOptionsRest {
	
	/**
	 * Uses DateTimeIsoFormat.getDefault() as the format for any certificate dates written by the
	 * two-argument overload.
	 */
	public static PbJsonObject toJson(DigitalIdentityAndTrustOptions source) {
		return toJson( source, DateTimeIsoFormat.getDefault());
	}
	
	public static PbJsonObject toJson(DigitalIdentityAndTrustOptions source, DateTimeIsoFormat iso) {
		PbArguments.checkNotNull( source, "source");
		PbOptional<CryX509Identity> identity = source.getIdentity();
		if (!identity.isPresent()) {
			// With no identity, the shared default instance is returned and none of the three keys
			// is written.
			return PbJsonObject.getDefaultInstance();
		} else {
			PbJsonObject.Builder builder = PbJsonObject.Builder.newInstance();
			PbOptional<CryPkeyPrivate> privateKey = identity.get().getPrivateKey();
			if (privateKey.isPresent()) {
				CryPkeyInfo privateKeyInfo = CryptUtils.analysePrivateKey( privateKey.get());
				builder.putObject( Stores.PRIVATE_KEY.toString(), CryPkeyInfoRest.toJson( privateKeyInfo));
			}
			PbOptional<CryX509Certificate> certificate = identity.get().getCertificate();
			if (certificate.isPresent()) {
				// If the analyser cannot read the certificate, it returns an empty optional; the
				// certificate key is then left out and the call does not fail.
				PbOptional<CertCertificateExt> certificateInfo = CryptUtils.analyseCertificate( certificate.get());
				if (certificateInfo.isPresent()) {
					builder.putObject( Stores.CERTIFICATE.toString(), CertCertificateRest.toJson( certificateInfo.get(), iso));
				}
			}
			CryX509CertificateList certificateChainRaw = identity.get().getExtraCertificates();
			if (!certificateChainRaw.isEmpty()) {
				// The ImmutableSet keeps the chain in iteration order and drops analysed
				// certificates that are equal. Entries that fail analysis are skipped, so a
				// non-empty raw chain whose certificates all fail still writes an empty
				// certificateChain array.
				ImmutableSet.Builder< CertCertificateExt> certificateChainInfoBuilder = ImmutableSet.builder();
				for (CryX509Certificate cryCertificate : certificateChainRaw) {
					PbOptional<CertCertificateExt> certCertificate = CryptUtils.analyseCertificate( cryCertificate);
					if (certCertificate.isPresent()) {
						certificateChainInfoBuilder.add( certCertificate.get());
					}
				}
				PbJsonArray certificateChain = CertCertificateCollectionRest.toJsonList( certificateChainInfoBuilder.build(), false, true, iso);
				builder.putArray( Stores.CERTIFICATE_CHAIN.toString(), certificateChain);
			}
			return builder.build();
		}
	}
	
	private DigitalIdentityAndTrustOptionsRest() {
		// nothing
	}
	
	@SuppressWarnings( "unused")
	private enum Stores {
		PRIVATE_KEY( "privateKey"),
		CERTIFICATE( "certificate"),
		CERTIFICATE_CHAIN( "certificateChain")
		;
		
		private final String name;
		
		/**
		 * Each constant's string is the JSON key that toJson writes, and toString returns it.
		 */
		private Stores(String name) {
			PbArguments.checkNotNull( name, "name");
			this.name = name;
		}
		
		@Override
		public String toString() {
			return name;
		}
	}
}
