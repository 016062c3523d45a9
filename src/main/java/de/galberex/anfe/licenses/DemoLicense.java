/*
 * Builds the demo licence once, in a static initialiser. The initialiser turns a fixed key=value
 * text into a PbBuffer, decodes it into a PbStore and restores it as LicLicenceOptions in the
 * public INSTANCE field. DemoLicenseInserterService reads this object in two places. Its Imp class
 * takes the licence identifier from it for the licence-added event-log entry, and it passes the
 * whole object to putLicense when the community licence status lists zero licences. The class has
 * no constructor or methods, so reading INSTANCE is the only way to reach the licence, and that
 * read is what triggers the parse.
 */
package de.galberex.anfe.licenses;

import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.lic.licence.LicLicenceOptions;

/**
 * Holds the built-in demo licence as restored options. The text is parsed once, when the class is
 * first initialised, and the result is shared by every caller.
 */
public final class DemoLicense
{
    /**
     * Always set after class initialisation. If restoring fails, initialisation fails instead and
     * the class cannot be used.
     */
    public static final LicLicenceOptions INSTANCE;

    /**
     * The JVM runs this block once, holding its class-initialisation lock, so concurrent first
     * readers of INSTANCE wait and then all see the same finished object. Imp's static
     * EVENT_LOG_REQUEST_DATA calls INSTANCE.getIdentifier(), so initialising Imp forces this block
     * to run first. If restoring fails, Imp's initialisation fails too, and no inserter service
     * can be created. Any change to the key names or line layout must still be accepted by
     * PbStore.decodeFromTextBuffer and LicLicenceOptions.restore. Otherwise the failure only shows
     * up when one of these classes is first initialised at runtime.
     */
    static
    {
        // The licence text is one key=value entry per line, each ending in a newline. Signature
        // and certificate lines carry two-digit suffixes (.00, .01, ...) so their order is fixed.
        // Editing any signed field without re-signing makes the signature no longer match the
        // content it covers.
        final PbBuffer buffer = PbBuffer.Builder.newInstance()
                                            .appendUtf8("comment=anynode 4 lines demo license\n" +
                                                        "identifier=c1b436f1-a81d-4f0a-8bdf-42cdb8bdb509\n" +
                                                        "validFrom=UTC 2022-01-04 00:00:00 (Tuesday)\n" +
                                                        "validUntil=UTC 2023-12-31 23:59:59 (Sunday)\n" +
                                                        "constraints.0=telrtDemo\n" +
                                                        "facilities.recSession=2\n" +
                                                        "facilities.telrtSession=4\n" +
                                                        "products.0=anynode\n" +
                                                        "signature.00=-----BEGIN LICENCE SIGNATURE-----\n" +
                                                        "signature.01=U02+fWNrIBaHRAbmuPL58Cjj3pS9NX7O9sXjyzHtE0uudwsmU+j1gm3KcryWdTZM\n" +
                                                        "signature.02=N1Ueh04OKLAOfMrcfLiU9+RYA4j4B+bfnj0gpD91K/MjwY3gLdjMbAaazf4FoP0J\n" +
                                                        "signature.03=DTV+Q/uJk3KbToZZy4GvPi+eYe50mziOJddBksAJYeTG6BNR39w8p9k7TJmb62SK\n" +
                                                        "signature.04=b10q26Ib/b0sRJWd7dNCh7XfResO91SF65BaYwrN8FlMWjsD9wsgHS+g4CFueIZg\n" +
                                                        "signature.05=VhIERIg0e1xL32II7og6y9qRNJmYg3Sejl+AwL2nE7GcI9C3RI9HIjIuqpebyw4A\n" +
                                                        "signature.06=xGkvl1AOF58bgbJ1L0ao0iXnYOhO4TSSQqv5nC2xibvam4kUlHvXUWpYJfaekf2D\n" +
                                                        "signature.07=gXiCyRtTldVSlYlEsK9DewxYawxMSze5BiqYMvzm0E6zC6d2s4bjRnVdto5EzTqm\n" +
                                                        "signature.08=+dQRyOoTLIEtA/OWAJsHttx2J3kWFwDAwC7v8xcSfH1uya0IPymEff/nI7w3SiMO\n" +
                                                        "signature.09=R1y1F58mYtpBb2m9dXX11N30vRSgjhQjT9F23jtl+0KxohF4yCwD7zwD3PWyKLf+\n" +
                                                        "signature.10=8jnKYFOoQZuLE7JT8tlXfyQuL1b1gZnD2SzGnMz+A016qMj0IpzOjkrcwutukUKU\n" +
                                                        "signature.11=QiPXKImk5p7hh5HMug4zVPjTQ8a827laAR3hJsCFlGY=\n" +
                                                        "signature.12=-----END LICENCE SIGNATURE-----\n" +
                                                        "signingCertificate.00=-----BEGIN CERTIFICATE-----\n" +
                                                        "signingCertificate.01=MIIH5TCCA82gAwIBAgIBAzANBgkqhkiG9w0BAQ0FADCBtDELMAkGA1UEBhMCREUx\n" +
                                                        "signingCertificate.02=FjAUBgNVBAgTDU5pZWRlcnNhY2hzZW4xEjAQBgNVBAcTCVdvbGZzYnVyZzEYMBYG\n" +
                                                        "signingCertificate.03=A1UEChMPVEUtU1lTVEVNUyBHbWJIMRIwEAYDVQQLEwlMaWNlbmNpbmcxKDAmBgNV\n" +
                                                        "signingCertificate.04=BAMTH0xpY2VuY2luZyBDZXJ0aWZpY2F0ZSBBdXRob3JpdHkxITAfBgkqhkiG9w0B\n" +
                                                        "signingCertificate.05=CQEWEmluZm9AdGUtc3lzdGVtcy5kZTAgFw0xMTEyMDEwMDAwMDBaGA8yMDk5MTIz\n" +
                                                        "signingCertificate.06=MTIzNTkwMFowgaMxCzAJBgNVBAYTAmRlMRYwFAYDVQQIEw1OaWVkZXJzYWNoc2Vu\n" +
                                                        "signingCertificate.07=MRIwEAYDVQQHEwlXb2xmc2J1cmcxGDAWBgNVBAoTD1RFLVNZU1RFTVMgR21iSDES\n" +
                                                        "signingCertificate.08=MBAGA1UECxMJTGljZW5jaW5nMRcwFQYDVQQDEw5BbmRyZWFzIEdlaWdlcjEhMB8G\n" +
                                                        "signingCertificate.09=CSqGSIb3DQEJARYSaW5mb0B0ZS1zeXN0ZW1zLmRlMIICIjANBgkqhkiG9w0BAQEF\n" +
                                                        "signingCertificate.10=AAOCAg8AMIICCgKCAgEA1WPTubQeaLGFbCRj9q8skofunqwJD1ZeHN0FZBERuZnw\n" +
                                                        "signingCertificate.11=86lHKBlZkLtkl3wa+IHQm5s9bAa+1Qs9uoizkq38LcjMHYaXyOjpBcFF+o+jr5yX\n" +
                                                        "signingCertificate.12=+HOdXMM13UFi26Do+SsEcLHVYd0pJsmXQQtRmoug0aWcnn8QcrxXabpaGjAsoO/K\n" +
                                                        "signingCertificate.13=9W+KJ0BHKXvrLtz+tZK4zE/qTGHkOi1BV9K6DyMRyBmWWPg64LgaqMvfZww23awT\n" +
                                                        "signingCertificate.14=IfxiK9KxDTGHsM93dyc+ulSEP248Y/qPPoPlCK7XqZyoIP5YYHgwcPO+1OmFE2Mk\n" +
                                                        "signingCertificate.15=2YmRbQ/LnAxbLfW9Qcx2jDnZgh1pxGjTVV12mxcsgKMPlkW0xgPg1IvWnvqFd2+e\n" +
                                                        "signingCertificate.16=5w5cCU4UUF5TAQ/sZyWflEkldyNuQnrzbtHIAB3kT1KCQB6CR/73BAV2Rjt3/kzX\n" +
                                                        "signingCertificate.17=1FUPmY9gwgZyYdotsc4gg6XJabAx1sg7H7ZKvLq/eTIWUj4Js+G643W8GiQyRGkv\n" +
                                                        "signingCertificate.18=DPVBk72SrE5hKhFs36p9YXtMXoM18W7aQZmfjZyOb9A1i9z/2OXEUuv9POA/yu8v\n" +
                                                        "signingCertificate.19=XwO5xyOvZ+TEFprMKLGFGRcRhDQCp+pT0Sn44raIgj8G9cCYXeVdk/+z+N3iz4iU\n" +
                                                        "signingCertificate.20=pmiVe/Ta8oKhF9jZ+rvjDapGx2ZNs3QX/XA6AdGhcORcVlW8u5P6+KNRjpYoP6UC\n" +
                                                        "signingCertificate.21=AwEAAaMPMA0wCwYDVR0PBAQDAgeAMA0GCSqGSIb3DQEBDQUAA4IEAQA2DFYK2hrv\n" +
                                                        "signingCertificate.22=0vLe9doykOfNFvCEdaAkkToAKKIy8zJ7sYKmzjn4zl+YFbRW3LmSBqQ9ibPOBqSk\n" +
                                                        "signingCertificate.23=syqHgviGs0WLZpcVfOc8DPfvUYUTZn9yV16pqPB1LcTmRxwe+sXt83D+77IlmpBR\n" +
                                                        "signingCertificate.24=q687fNMgpXd5CXo0ZLzdt2zEeyRx3MzkYXhg4U0dzfl11yqDanFopiORcJ45UYXi\n" +
                                                        "signingCertificate.25=IT9SjesBAA+eWqwQWOd9XxofrehlhqscH4sCN05A+KAomvYC27P6jbYFkPQE2Ecy\n" +
                                                        "signingCertificate.26=kPQ5QAWquMoN/hXMUjazvkqEntLLG06VlSBiLW6A7kAjNhGmxAfLqY+f9HhfDXbE\n" +
                                                        "signingCertificate.27=nmJTFM/fXmj4xKO+iLnkpY86+5lJWDH4jkNLeSwmDUEL/qxPPHUVluFQGmNlnYKD\n" +
                                                        "signingCertificate.28=gFOcaQ7Lq5pTl+PfdDIHWBn2tLjdubi80vpKPRk5ocNgP+IPqa/VHSxB/awTQh5U\n" +
                                                        "signingCertificate.29=z7Et32MVcJkFxcbAQHClfotTq5+vL6mhnLQY3mGO+2DJcujwQ2rHlPn+MO8QGu/H\n" +
                                                        "signingCertificate.30=7Byp9vaBmgVowVOQ1wCTsM1dtVRJF0FP8U8YWRFlg0WMX61Xu44vVNuom0yx4a9v\n" +
                                                        "signingCertificate.31=ldF6skLzTR0Qpk6ZCMLzt3FU+MAbbj/piNc8YZxRYtrdhLSzOx6eAwJc/vR2sBLM\n" +
                                                        "signingCertificate.32=5uIn+9VWcV0JnS4QZ7LQ43V7RNw5jugR9VRXoFlvsuI6ddEQv2SCzdVAUefYuuEy\n" +
                                                        "signingCertificate.33=Hzi1ITHuyJF7Pqb4WFp0l9wTjHlooFO7KaujZbWOA4atima4PxHFXTIpLIT3QLjk\n" +
                                                        "signingCertificate.34=doQhj/qcl7lX8O5q2XEf8oedWFoGpZRBYHJV48CCQoZF015HIvPg4EkPvsUXy3LC\n" +
                                                        "signingCertificate.35=OlkWKKOMKOUql32RdDG3suuLfBlD3ju4c1CncX+PrMPf1+REPi5yif58nIr7VB7H\n" +
                                                        "signingCertificate.36=a0sHK2Zlm9eluIEiw3BZqdzVB+GOFICc8tMjehtJqZgygbiBa5l18Ysp6tiuGwcl\n" +
                                                        "signingCertificate.37=I19xzuT8UjqwiWGF0m2U5X1tiwKtJ1pCmCHC3HuZD0+PzJdKC0RYmjIiep7Waboe\n" +
                                                        "signingCertificate.38=bY5OAKEq/MEniAm8tKcgGH6yazDlOfrbWDqYZXhNM8SQetWq+//YyRHr1p3DBGD5\n" +
                                                        "signingCertificate.39=4EF0uaTp7IdyWWefb+XusqHZkCP23LkLR6LOAuCdWN/lCm67yDEfC64ORwMPylLu\n" +
                                                        "signingCertificate.40=222W3+QNPa6IWRzoeUVP1X32UvnkhFaLafTDRsLch6/kZpF++p7lmZF7m3ofG3YJ\n" +
                                                        "signingCertificate.41=xmThV64YZJ8lXtFvz2otWhZTq2DUbMlGyEHfzLHJtzvk+WIGisBTdRgs5P4auwMT\n" +
                                                        "signingCertificate.42=xXYnBBV6jmG6VIzq8BiByVY6AsNtvaF1+LGpAEM91zOqLvk5ZI0fyWAjytBpPdwN\n" +
                                                        "signingCertificate.43=eC3oQHlaZM78\n" +
                                                        "signingCertificate.44=-----END CERTIFICATE-----\n")
                                            .build();

        // Store.decodeFromTextBuffer parses the key=value text, and LicLicenceOptions.restore
        // builds the typed options from it.
        try
        {
            // A static final field must be assigned exactly once. Because of that, the assignment
            // stays inside the try block and the catch block must not return normally.
            INSTANCE = LicLicenceOptions.restore(PbStore.decodeFromTextBuffer(buffer));
        }
        catch (PbRestorationException e)
        {
            // The text is a compile-time constant, so a restoration failure means the embedded
            // data is broken rather than a runtime condition. It is rethrown as an AssertionError,
            // which surfaces as an ExceptionInInitializerError on first use of the class.
            throw new AssertionError(e);
        }
    }
}
