package com.netease.loginapi;

/**
 * A login ticket of another product on the device, as returned by queryLoginInfo.do. Of its
 * fields only the account and the ticket to exchange for a token are kept.
 */
public class NEProductTicket {

    private String ticket;
    private String username;

    /**
     * logo, product, productName, scheme and uico are taken to match the server fields but not
     * kept.
     */
    public NEProductTicket(String logo, String product, String productName, String scheme,
            String ticket, String uico, String username) {
        this.ticket = ticket;
        this.username = username;
    }

    public String getTicket() {
        return ticket;
    }

    public String getUsername() {
        return username;
    }
}
