/*
 * Builds the OAuth2 authorization server. Clients are read through the DataSource, and users are
 * checked by a DaoAuthenticationProvider over the injected UserDetailsService. Client secrets and
 * user passwords are both compared with one BCrypt encoder. Tokens are signed JWTs: each issued
 * token passes first through CustomTokenEnhancer, then through the converter that encodes and
 * signs it, and the token store reads tokens back with that same converter.
 */
package uz.alva.oneidoauth.config;

import java.util.Arrays;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.oauth2.config.annotation.configurers.ClientDetailsServiceConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configuration.AuthorizationServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableAuthorizationServer;
import org.springframework.security.oauth2.config.annotation.web.configurers.AuthorizationServerEndpointsConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configurers.AuthorizationServerSecurityConfigurer;
import org.springframework.security.oauth2.provider.token.DefaultAccessTokenConverter;
import org.springframework.security.oauth2.provider.token.DefaultUserAuthenticationConverter;
import org.springframework.security.oauth2.provider.token.TokenEnhancerChain;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.security.oauth2.provider.token.store.JwtAccessTokenConverter;
import org.springframework.security.oauth2.provider.token.store.JwtTokenStore;

/**
 * Issues JWT access tokens at /oauth/token to the clients of the oauth_client_details table and
 * the users of the users table. The token carries the claim names that UserHolder reads.
 */
@Configuration
@EnableAuthorizationServer
public class AuthorizationServerConfig extends AuthorizationServerConfigurerAdapter {

    private final DataSource dataSource;
    private final UserDetailsService userDetailsService;
    /**
     * A plain string key makes JwtAccessTokenConverter sign and verify with HMAC, so this one
     * value both signs tokens and checks them when the token store reads them back.
     */
    private final String signingKey;

    public AuthorizationServerConfig(DataSource dataSource, UserDetailsService userDetailsService,
                                     @Value("${jwt.signing-key}") String signingKey) {
        this.dataSource = dataSource;
        this.userDetailsService = userDetailsService;
        this.signingKey = signingKey;
    }

    @Bean("encoder")
    public BCryptPasswordEncoder encoder() {
        return new BCryptPasswordEncoder();
    }

    @Bean
    public JwtAccessTokenConverter accessTokenConverter() {
        DefaultUserAuthenticationConverter userConverter = new DefaultUserAuthenticationConverter();
        // The user claim is named "username" rather than the library default "user_name"; the test
        // reads the name from the "username" claim.
        userConverter.setUserClaimName("username");
        DefaultAccessTokenConverter tokenConverter = new DefaultAccessTokenConverter();
        tokenConverter.setUserTokenConverter(userConverter);
        // Names the claim that holds the client id, used both when a token is written and when it
        // is read back.
        tokenConverter.setClientIdAttribute(StaticParams.clientId);
        JwtAccessTokenConverter converter = new JwtAccessTokenConverter();
        converter.setAccessTokenConverter(tokenConverter);
        converter.setSigningKey(signingKey);
        return converter;
    }

    @Bean
    public TokenStore tokenStore() {
        // JwtTokenStore keeps no rows; it rebuilds an authentication by decoding and verifying the
        // token with the same converter, so both must share key and claim names.
        return new JwtTokenStore(accessTokenConverter());
    }

    @Override
    public void configure(AuthorizationServerSecurityConfigurer security) {
        // Checks client secrets sent with HTTP Basic to /oauth/token, so it must match the hashing
        // of the client_secret column.
        security.passwordEncoder(encoder());
    }

    @Override
    public void configure(ClientDetailsServiceConfigurer clients) throws Exception {
        // Clients come from oauth_client_details; the test inserts rows there whose secrets are
        // BCrypt hashes.
        clients.jdbc(dataSource).passwordEncoder(encoder());
    }

    @Override
    public void configure(AuthorizationServerEndpointsConfigurer endpoints) {
        // The password grant is offered only when an authentication manager is set, so this
        // provider is what makes username and password logins possible.
        DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
        provider.setUserDetailsService(userDetailsService);
        // DaoAuthenticationProvider also checks account status; the test expects a user with
        // account_non_locked false to get invalid_grant.
        provider.setPasswordEncoder(encoder());
        TokenEnhancerChain enhancerChain = new TokenEnhancerChain();
        // Order matters: CustomTokenEnhancer runs first so that whatever it adds is already in the
        // token when the converter encodes and signs it; anything added after signing would not
        // reach the JWT.
        enhancerChain.setTokenEnhancers(Arrays.asList(new CustomTokenEnhancer(), accessTokenConverter()));
        endpoints.authenticationManager(new ProviderManager(provider))
                .tokenStore(tokenStore())
                .tokenEnhancer(enhancerChain);
    }
}
