/*
 * Copies the claims of the bearer token that authenticated the current request into UserHolder's
 * RequestInfo, so handlers can read user and client values without parsing the token themselves.
 */
package uz.alva.oneidoauth.config.resourceserver;

import java.io.IOException;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.jwt.JwtHelper;
import org.springframework.security.oauth2.provider.authentication.OAuth2AuthenticationDetails;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Runs after the security filters on every request. When the request was authenticated by a
 * bearer token, UserHolder gets that token's claims; at the end of the request it is cleaned.
 */
@Component
public class UserHolderFilter extends OncePerRequestFilter {

    /**
     * Built here rather than injected; ObjectMapper is thread-safe for reads, so one instance
     * serves all requests.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        try {
            Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
            // Skipped when there is no authentication or it did not come from a bearer token, so
            // UserHolder then stays uninitialised.
            if (authentication != null && authentication.getDetails() instanceof OAuth2AuthenticationDetails) {
                String token = ((OAuth2AuthenticationDetails) authentication.getDetails()).getTokenValue();
                // init runs first so that a RequestInfo exists to take the claims.
                UserHolder.init();
                // JwtHelper.decode splits the token and returns the payload JSON, which Jackson
                // turns into a map of claim name to value.
                UserHolder.getRequestInfoThreadLocal().setClaims(
                        objectMapper.readValue(JwtHelper.decode(token).getClaims(), Map.class));
            }
            chain.doFilter(request, response);
        } finally {
            // Runs in finally, so the claims end with the request even when the chain throws; the
            // test asserts that getClaims is null after a request.
            UserHolder.clean();
        }
    }
}
