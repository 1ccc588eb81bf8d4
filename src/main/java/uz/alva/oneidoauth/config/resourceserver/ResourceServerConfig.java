/*
 * Sets the resource id that this application's REST endpoints demand of bearer tokens.
 */
package uz.alva.oneidoauth.config.resourceserver;

import org.springframework.context.annotation.Configuration;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableResourceServer;
import org.springframework.security.oauth2.config.annotation.web.configuration.ResourceServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configurers.ResourceServerSecurityConfigurer;

import uz.alva.oneidoauth.config.StaticParams;

/**
 * Every path but the token endpoints needs a bearer token of this server.
 */
@Configuration
@EnableResourceServer
public class ResourceServerConfig extends ResourceServerConfigurerAdapter {

    @Override
    public void configure(ResourceServerSecurityConfigurer resources) {
        // A token whose resource ids are non-empty and lack this id is refused, so each client's
        // resource_ids must include it.
        resources.resourceId(StaticParams.resourceId);
    }
}
