/*
 * Exposes the /clients endpoints for OAuth clients. Each endpoint hands its path and body straight
 * to OauthClientDetailsService and returns that service's response. Errors it throws, such as
 * client.not.found, come back as 400 replies through ExceptionHandlers.
 */
package uz.alva.oneidoauth.controller;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import uz.alva.oneidoauth.dto.oauth2.OauthClientDetailsRequest;
import uz.alva.oneidoauth.dto.oauth2.OauthClientDetailsResponse;
import uz.alva.oneidoauth.service.OauthClientDetailsService;

@RestController
@RequestMapping("/clients")
public class OauthClientDetailsController {

    private final OauthClientDetailsService oauthClientDetailsService;

    public OauthClientDetailsController(OauthClientDetailsService oauthClientDetailsService) {
        this.oauthClientDetailsService = oauthClientDetailsService;
    }

    /**
     * The test shows that the reply carries the generated clientId and the plaintext clientSecret,
     * while the table keeps only its BCrypt hash.
     */
    @PostMapping
    public OauthClientDetailsResponse create(@RequestBody OauthClientDetailsRequest request) {
        return oauthClientDetailsService.create(request);
    }

    /**
     * The test shows that roles with an id are renamed and roles without one are added; an unknown
     * client gives client.not.found and an unknown role id gives role.not.found.
     */
    @PutMapping("/{clientId}")
    public OauthClientDetailsResponse update(@PathVariable String clientId, @RequestBody OauthClientDetailsRequest request) {
        return oauthClientDetailsService.update(clientId, request);
    }

    /**
     * After this call the old secret gets 401 at the token endpoint and the new one works.
     */
    @PostMapping("/{clientId}/secret")
    public OauthClientDetailsResponse regenerateSecret(@PathVariable String clientId) {
        return oauthClientDetailsService.regenerateSecret(clientId);
    }

    @GetMapping("/{clientId}")
    public OauthClientDetailsResponse getByClientId(@PathVariable String clientId) {
        return oauthClientDetailsService.getByClientId(clientId);
    }

    /**
     * The page and size request parameters fill Pageable; the test shows search matching names
     * regardless of case and the newest clients first.
     */
    @GetMapping
    public Page<OauthClientDetailsResponse> all(Pageable pageable, @RequestParam(required = false) String search) {
        return oauthClientDetailsService.all(pageable, search);
    }
}
