package uz.alva.oneidoauth.dto.oauth2;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The fields of a client that its owner sets, and its roles. The client id and secret are
 * generated.
 */
@Getter
@Setter
public class OauthClientDetailsRequest {
    private String name;
    private String resourceIds;
    private String scope;
    private String authorizedGrantTypes;
    private String webServerRedirectUri;
    private String authorities;
    private Integer accessTokenValidity;
    private Integer refreshTokenValidity;
    private String additionalInformation;
    private String autoapprove;
    private List<RoleDto> roles = new ArrayList<>();
}
