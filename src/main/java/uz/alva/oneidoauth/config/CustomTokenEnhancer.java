/*
 * Adds the authenticated user's database id to each issued OAuth2 access token under the key
 * userId. The principal must be a UserDetailsImpl whose wrapped entity yields the id.
 */
package uz.alva.oneidoauth.config;

import java.util.HashMap;
import java.util.Map;

import org.springframework.security.oauth2.common.DefaultOAuth2AccessToken;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.token.TokenEnhancer;

import uz.alva.oneidoauth.exceptions.ExceptionWithHttpStatusCode;
import uz.alva.oneidoauth.service.UserDetailsImpl;

public class CustomTokenEnhancer implements TokenEnhancer {
    @Override
    public OAuth2AccessToken enhance(OAuth2AccessToken oAuth2AccessToken, OAuth2Authentication oAuth2Authentication) {
        Map<String, Object> additionalInfo = new HashMap<>();
        try {
            UserDetailsImpl user = (UserDetailsImpl) oAuth2Authentication.getPrincipal();
            additionalInfo.put("userId", user.getUserEntity().getId());
        } catch (Exception ignore) {
            // Any failure in the try block surfaces as this 400 error instead of the original
            // exception, such as a principal of another type or a missing user entity.
            throw new ExceptionWithHttpStatusCode("The User Error", 400);
        }

        ((DefaultOAuth2AccessToken) oAuth2AccessToken).setAdditionalInformation(additionalInfo);
        return oAuth2AccessToken;
    }
}
