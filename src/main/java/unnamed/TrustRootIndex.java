package unnamed;

import java.security.cert.X509Certificate;

/**
 * Finds the trusted CA certificate that issued a certificate, or null when there is none.
 */
public interface TrustRootIndex {
    X509Certificate findTrustAnchor(X509Certificate cert);
}
