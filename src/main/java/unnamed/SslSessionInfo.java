/*
 * Immutable snapshot of a TLS session. fromSession reads the negotiated cipher suite, which is
 * required, and both certificate chains. An unverified peer or absent local certificates become
 * empty lists. Arrays are turned into lists through CertUtil.toList. equals and hashCode compare
 * all three fields, so two snapshots are equal when suite and both chains match.
 */
package unnamed;

import java.security.cert.Certificate;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * TLS会话的加密套件与证书信息。
 */
public final class SslSessionInfo {

    public final String cipherSuite;
    public final List<Certificate> peerCertificates;
    public final List<Certificate> localCertificates;


    /**
     * Stores the lists exactly as given; equals and hashCode dereference every field, so null
     * arguments make them throw.
     */
    public SslSessionInfo(
        final String cipherSuite,
        final List<Certificate> peerCertificates,
        final List<Certificate> localCertificates
    ) {
        this.cipherSuite = cipherSuite;
        this.peerCertificates = peerCertificates;
        this.localCertificates = localCertificates;
    }

    /**
     * Throws IllegalStateException when the session reports no cipher suite.
     */
    public static SslSessionInfo fromSession(final SSLSession session) {
        final String cipherSuite = session.getCipherSuite();
        if (cipherSuite == null) {
            throw new IllegalStateException("cipherSuite == null");
        }

        Certificate[] peerCertificatesArray = null;
        try {
            // An unverified peer throws here rather than returning null; the catch leaves the
            // array null, which becomes an empty list.
            peerCertificatesArray = session.getPeerCertificates();
        } catch (final SSLPeerUnverifiedException e) {
            // 对于匿名或未验证的连接没有对等证书
        }
        final List<Certificate> peerCertificates = peerCertificatesArray != null
            ? CertUtil.toList(peerCertificatesArray)
            : Collections.emptyList();

        // Returns null when no local certificates were sent, hence the empty-list fallback.
        final Certificate[] localCertificatesArray = session.getLocalCertificates();
        final List<Certificate> localCertificates = localCertificatesArray != null
            ? CertUtil.toList(localCertificatesArray)
            : Collections.emptyList();

        return new SslSessionInfo(cipherSuite, peerCertificates, localCertificates);
    }

    /**
     * 返回对等方证书链，未验证时为空列表。
     */
    public List<Certificate> getPeerCertificates() {
        return this.peerCertificates;
    }

    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof SslSessionInfo)) {
            return false;
        }

        final SslSessionInfo that = (SslSessionInfo) other;
        return this.cipherSuite.equals(that.cipherSuite)
            && this.peerCertificates.equals(that.peerCertificates)
            && this.localCertificates.equals(that.localCertificates);
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with the 17/31 scheme, keeping equal objects'
        // hashes equal.
        int result = 17;
        result = 31 * result + cipherSuite.hashCode();
        result = 31 * result + peerCertificates.hashCode();
        result = 31 * result + localCertificates.hashCode();
        return result;
    }

    /**
     * @return 协商好的加密套件。
     */
    public String getCipherSuite() {
        return cipherSuite;
    }
}
