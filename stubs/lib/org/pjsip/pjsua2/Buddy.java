/*
 * Stands in for the pjsua2 SIP stack (org.pjsip.pjsua2, a native library that no registry serves).
 * Messages travel as UDP datagrams: UTF-8 text "<METHOD> <request-uri>\n", "From: <from-uri>\n", "\n", body.
 */
package org.pjsip.pjsua2;

public class Buddy {

    private Account account;
    private String uri;

    public void create(Account acc, BuddyConfig cfg) throws Exception {
        account = acc;
        uri = cfg.getUri();
    }

    /** Sends prm's content as a MESSAGE to the buddy's URI, from the account's URI. */
    public void sendInstantMessage(SendInstantMessageParam prm) throws Exception {
        account.ep.send("MESSAGE", uri, account.idUri, prm.getContent());
    }
}
