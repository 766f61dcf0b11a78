/*
 * Stands in for the pjsua2 SIP stack (org.pjsip.pjsua2, a native library that no registry serves).
 * Messages travel as UDP datagrams: UTF-8 text "<METHOD> <request-uri>\n", "From: <from-uri>\n", "\n", body.
 */
package org.pjsip.pjsua2;

public class Account {

    Endpoint ep;
    String idUri;

    /** Binds the account to the current Endpoint and registers sip:<uid>@<host:port> at sip:<host:port>. */
    public void create(AccountConfig cfg) throws Exception {
        ep = Endpoint.instance;
        ep.account = this;
        idUri = cfg.getIdUri();
        ep.send("REGISTER", "sip:" + idUri.substring(idUri.indexOf('@') + 1), idUri, "");
    }

    /** Called on the receiving thread for each incoming MESSAGE; ignored unless overridden. */
    public void onInstantMessage(OnInstantMessageParam prm) {
    }
}
