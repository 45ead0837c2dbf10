package com.apptimize;

import java.security.cert.X509Certificate;
import java.util.HashMap;

/**
 * The diagnostics payload for a debuggable app signed with a certificate that is not a debug one.
 */
class CertificateReport extends HashMap<String, Object> {
    CertificateReport(X509Certificate certificate) {
        // Only the distinguished names are kept, in RFC 2253 form. No key or signature is kept.
        put("subject", certificate.getSubjectX500Principal().getName());
        put("issuer", certificate.getIssuerX500Principal().getName());
    }
}
