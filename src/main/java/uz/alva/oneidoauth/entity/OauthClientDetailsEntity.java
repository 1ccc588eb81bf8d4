/*
 * Maps a client row with its roles, and fills the editable columns from an
 * OauthClientDetailsRequest both on create and on update.
 */
package uz.alva.oneidoauth.entity;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.springframework.beans.BeanUtils;

import uz.alva.oneidoauth.dto.oauth2.OauthClientDetailsRequest;

/**
 * A row of Spring OAuth's oauth_client_details table, which the authorization server reads its
 * clients from, plus a name and the creation date.
 */
@Entity
@Table(name = "oauth_client_details")
@Getter
@Setter
@NoArgsConstructor
public class OauthClientDetailsEntity {

    @Id
    private String clientId;
    private String clientSecret;
    /**
     * The underscore name does not match the DTO's resourceIds, so copyProperties skips it; it is
     * set by hand in update and read by hand in OauthClientDetailsResponse.of.
     */
    private String resource_ids;
    private String scope;
    private String authorizedGrantTypes;
    private String webServerRedirectUri;
    private String authorities;
    private Integer accessTokenValidity;
    private Integer refreshTokenValidity;
    private String additionalInformation;
    private String autoapprove;
    private String name;
    private LocalDateTime createdDate;

    /**
     * Read-only link: the clientId column is owned by RoleEntity, so adding to this list does not
     * write any role's client.
     */
    @OneToMany
    @JoinColumn(name = "clientId", insertable = false, updatable = false)
    private List<RoleEntity> roleEntities = new ArrayList<>();

    public OauthClientDetailsEntity(OauthClientDetailsRequest request) {
        // Set only here; the request has no createdDate, so update keeps it, and the list endpoint
        // orders by it newest first.
        this.createdDate = LocalDateTime.now();
        update(request);
    }

    public void update(OauthClientDetailsRequest request) {
        // Copies every same-named property, nulls included, so fields missing from an update body
        // are cleared; clientId, clientSecret and createdDate are not in the request and stay as
        // they are.
        BeanUtils.copyProperties(request, this);
        this.resource_ids = request.getResourceIds();
    }
}
