package com.netease.loginapi;

/**
 * A login ticket of another product on the device, as returned by queryLoginInfo.do.
 */
public class NEProductTicket {

    private String logo;
    private String product;
    private String productName;
    private String scheme;
    private String ticket;
    private String uico;
    private String username;

    public NEProductTicket(String logo, String product, String productName, String scheme,
            String ticket, String uico, String username) {
        this.logo = logo;
        this.product = product;
        this.productName = productName;
        this.scheme = scheme;
        this.ticket = ticket;
        this.uico = uico;
        this.username = username;
    }

    public String getLogo() {
        return logo;
    }

    public String getProduct() {
        return product;
    }

    public String getProductName() {
        return productName;
    }

    public String getScheme() {
        return scheme;
    }

    public String getTicket() {
        return ticket;
    }

    public String getUico() {
        return uico;
    }

    public String getUsername() {
        return username;
    }
}
