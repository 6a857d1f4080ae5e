// Stand-in for strongSwan's LocalCertificateKeyStoreProvider (org.strongswan.android.security): an in-memory key store.
package org.strongswan.android.security;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for strongSwan's key store provider: a java.security.Provider offering the KeyStore type
 * "LocalCertificateStore", an in-memory store (shared by the process) of the imported CA certificates.
 */
public class LocalCertificateKeyStoreProvider extends Provider {

    public static final String KEYSTORE_TYPE = "LocalCertificateStore";

    public LocalCertificateKeyStoreProvider() {
        super("LocalCertificateKeyStoreProvider", 1.0, "Imported CA certificates, in memory");
        put("KeyStore." + KEYSTORE_TYPE, Spi.class.getName());
    }

    /** The key store itself: certificate entries only. */
    public static class Spi extends KeyStoreSpi {
        /**
         * Certificates live only in this static map, shared by every store of the process and lost
         * when it ends, unlike strongSwan, which keeps each imported certificate as a file.
         */
        private static final Map<String, Certificate> certificates = new ConcurrentHashMap<>();

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return certificates.get(alias);
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // This gives the time of the call, not the time the entry was stored, so the date
            // changes with each query.
            return certificates.containsKey(alias) ? new Date() : null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("only certificates can be stored");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("only certificates can be stored");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            certificates.put(alias, cert);
        }

        @Override
        public void engineDeleteEntry(String alias) {
            certificates.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(certificates.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return certificates.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return certificates.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return false;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return certificates.containsKey(alias);
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Certificate> entry : certificates.entrySet()) {
                if (entry.getValue().equals(cert)) {
                    return entry.getKey();
                }
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            // in memory only: nothing to write
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // in memory only: nothing to read
        }
    }
}
