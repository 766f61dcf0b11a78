/*
 * Stands in for the pjsua2 SIP stack (org.pjsip.pjsua2, a native library that no registry serves).
 * Messages travel as UDP datagrams: UTF-8 text "<METHOD> <request-uri>\n", "From: <from-uri>\n", "\n", body.
 */
package org.pjsip.pjsua2;

public class AccountConfig {

    private String idUri;

    public void setIdUri(String idUri) {
        this.idUri = idUri;
    }

    public String getIdUri() {
        return idUri;
    }
}
