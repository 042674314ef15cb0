package com.netease.loginapi;

import android.content.Context;

/**
 * Creates and holds the single login API instance of the process.
 */
public final class NELoginAPIFactory {

    private static INELoginAPI instance;

    /**
     * Sets up NEConfig with the product id and both RSA keys and creates the login API once.
     * @param product product id given by the sign-in service
     * @param ursServerPublicKey server public key, Base64 X.509
     * @param clientPrivateKey client private key, Base64 PKCS#8
     */
    public static INELoginAPI createAPI(Context ctx, String product,
            String ursServerPublicKey, String clientPrivateKey) {
        // Only the application context is kept, so an Activity passed in is not held.
        Context appContext = ctx.getApplicationContext();
        // Runs on every call, so a later call replaces the product and keys while the API object
        // stays the first one.
        NEConfig.init(appContext, product, ursServerPublicKey, clientPrivateKey);
        if (instance == null) {
            instance = new NELoginAPIImpl(appContext);
        }
        return instance;
    }

    /**
     * @return the instance made by createAPI, or null before it
     */
    public static INELoginAPI getInstance() {
        return instance;
    }
}
