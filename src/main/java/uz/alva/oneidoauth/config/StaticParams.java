/*
 * Constant OAuth client id, client secret and resource id strings shared across configuration.
 */
package uz.alva.oneidoauth.config;

public class StaticParams {
    public static final String
            clientId = "clientId",
            clientSecret = "secret",
            resourceId = "resourceId";
}
