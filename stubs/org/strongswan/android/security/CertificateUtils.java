// Stand-in for strongSwan's CertificateUtils (org.strongswan.android.security): imports the bundled CA certificate.
package org.strongswan.android.security;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Stand-in for strongSwan's certificate import: puts the bundled CA certificate (the stand-in VPN
 * server's CA) into the "LocalCertificateStore" key store of LocalCertificateKeyStoreProvider.
 */
public class CertificateUtils {

    private static final String BUNDLED_CA = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBijCCAS+gAwIBAgIUS1IhF1mmdE797YPW2G3beMZV4gcwCgYIKoZIzj0EAwIw\n"
            + "GjEYMBYGA1UEAwwPU3RhbmQtaW4gVlBOIENBMB4XDTI2MTIxMjE5MTA0MVoXDTQ2\n"
            + "MTIwNzE5MTA0MVowGjEYMBYGA1UEAwwPU3RhbmQtaW4gVlBOIENBMFkwEwYHKoZI\n"
            + "zj0CAQYIKoZIzj0DAQcDQgAE6Ksrmr1CWl9iKY0AndarMBSpr3kOVdRndd2o7Dcj\n"
            + "/TRhZDq3TntFC97aFZUQCKgt0E+s7DSjYOHVrOj33e/N5qNTMFEwHQYDVR0OBBYE\n"
            + "FIazvsb3RqPFdItmpiTd1FC+UsnJMB8GA1UdIwQYMBaAFIazvsb3RqPFdItmpiTd\n"
            + "1FC+UsnJMA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDSQAwRgIhAKUuUUnB\n"
            + "1TGb8HLzik8FVuyhx7KtttsiCn3Gl8cuyDERAiEAsezUeWacc1WWL2+pw7wc2KyK\n"
            + "H/Q3ly7xfoQQn72abCU=\n"
            + "-----END CERTIFICATE-----\n";

    /** Imports the bundled CA certificate, named "local:" + its serial number. */
    public static void importNewCertificate() {
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(BUNDLED_CA.getBytes(StandardCharsets.US_ASCII)));
            KeyStore store = KeyStore.getInstance(LocalCertificateKeyStoreProvider.KEYSTORE_TYPE);
            store.load(null, null);
            store.setCertificateEntry("local:" + cert.getSerialNumber().toString(16), cert);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
