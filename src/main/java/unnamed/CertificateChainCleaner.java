package unnamed;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class CertificateChainCleaner {


    /**
     * A map of subject to candidate issuers from a trust manager. This class only looks at
     * certificate subjects.  If subject and issuer distinguished names match, then a signature from
     * a key is sufficient to satisfy the signature algorithm.
     */

    public final TrustRootIndex trustRootIndex;

    public CertificateChainCleaner(TrustRootIndex trustRootIndex) {
        this.trustRootIndex = trustRootIndex;
    }

    /**
     * 如果该证书不被信任的则抛异常，返回有效的证书信息，通过沿着签名链追溯到
     * 可信的CA证书 by finding at most 9 signing certificates in {@code chain}.
     */
    public List<Certificate> clean(List<Certificate> chain) throws SSLPeerUnverifiedException {

        // Works on a copy, so the caller's list is never changed. An empty chain throws
        // NoSuchElementException at removeFirst.
        ArrayDeque<Certificate> deque = new ArrayDeque<>(chain);

        List<Certificate> result = new ArrayList<>();

        result.add(deque.removeFirst());
        boolean foundTrustedCertificate = false;
        followIssuerChain:
        for (int d = 0; d < 9; d++) {

            X509Certificate toVerify = (X509Certificate) result.get(result.size() - 1);
            //返回检查信任的证书
            X509Certificate trustedCert = trustRootIndex.findTrustAnchor(toVerify);
            //如果是被信任的证书
            if (trustedCert != null) {
                //result.size>1 或者 toVerify!=trustedCert
                if (result.size() > 1 || !toVerify.equals(trustedCert)) {
                    result.add(trustedCert);
                }
                //trustedCert 为自签名证书时，直接返回结果
                if (isSignedBy(trustedCert, trustedCert)) {
                    return result;
                }
                // The trusted cert is not self-signed, so the walk keeps climbing. If no signer is
                // found next, the result gathered so far is returned.
                foundTrustedCertificate = true;
                continue;
            }


            Iterator<Certificate> iterator = deque.iterator();
            while (iterator.hasNext()) {
                //如果该证书有对应的signer-证书，则加入到results中来
                X509Certificate signingCert = (X509Certificate) iterator.next();
                if (isSignedBy(toVerify, signingCert)) {
                    // A signer is removed once used, so it can never be matched again and the walk
                    // cannot loop.
                    iterator.remove();
                    result.add(signingCert);
                    continue followIssuerChain;
                }
            }

            //之前已找到受信证书，则返回结果
            if (foundTrustedCertificate) {
                return result;
            }
            throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
        }

        throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);

    }

    /**
     * 该条记录是否由issue 签署
     */
    public final boolean isSignedBy(X509Certificate toVerify, X509Certificate signingCert) {
        // Names are compared first. The signature check runs only when they match, and any
        // verification error counts as "not signed".
        if (!toVerify.getIssuerDN().equals(signingCert.getSubjectDN())) {
            return false;
        }
        try {
            toVerify.verify(signingCert.getPublicKey());
            return true;
        } catch (GeneralSecurityException verifyFailed) {
            return false;
        }
    }
}
