/*
 * Stand-in for MSAL (com.microsoft.identity.client:msal), a sign-in service that no registry here
 * serves. A plain sign-in stand-in: it signs in one local account and hands out a token for the
 * local Graph replacement; it talks to no server. Only the members the app calls are here.
 */
package com.microsoft.identity.client;

public interface IAuthenticationResult {
    String getAccessToken();

    IAccount getAccount();
}
