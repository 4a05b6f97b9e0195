/*
 * Finds the trusted root certificate for a certificate by calling the trust manager's
 * findTrustAnchorByIssuerAndSignature method through reflection.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public final class ReflectiveTrustRootIndex implements TrustRootIndex {
    public final Method findByIssuerAndSignatureMethod;
    public final X509TrustManager trustManager;

    public ReflectiveTrustRootIndex(X509TrustManager trustManager, Method findByIssuerAndSignatureMethod) {
        this.findByIssuerAndSignatureMethod = findByIssuerAndSignatureMethod;
        this.trustManager = trustManager;
    }

    @Override
    public X509Certificate findTrustAnchor(X509Certificate cert) {

        // An InvocationTargetException from the call counts as no match and gives null, as does a
        // null anchor.
        try {

            TrustAnchor trustAnchor = (TrustAnchor) findByIssuerAndSignatureMethod.invoke
                    (trustManager, cert);

            return null != trustAnchor ? trustAnchor.getTrustedCert() : null;
        } catch (IllegalAccessException ex) {

            // Not expected, since create made the method accessible.
            throw new AssertionError();
        } catch (InvocationTargetException e) {

            return null;
        }
    }

    public static TrustRootIndex create(X509TrustManager trustManager) {

        try {

            // getDeclaredMethod searches only the trust manager's own class, not its superclasses.
            // A method inherited from a parent therefore makes create return null, as if it were
            // unsupported.
            Method method = trustManager.getClass().getDeclaredMethod
                    ("findTrustAnchorByIssuerAndSignature", X509Certificate.class);
            method.setAccessible(true);

            return new ReflectiveTrustRootIndex(trustManager, method);
        } catch (NoSuchMethodException ex) {

            // 不支持 findTrustAnchorByIssuerAndSignature
            return null;
        }
    }
}
