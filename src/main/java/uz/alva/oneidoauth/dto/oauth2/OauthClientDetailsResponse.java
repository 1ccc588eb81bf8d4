package uz.alva.oneidoauth.dto.oauth2;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;
import org.springframework.beans.BeanUtils;
import org.springframework.data.domain.Page;

import uz.alva.oneidoauth.entity.OauthClientDetailsEntity;

/**
 * A client with its roles. The client secret is set only when it has just been generated; the
 * stored hash is never copied here.
 */
@Getter
@Setter
public class OauthClientDetailsResponse extends OauthClientDetailsRequest {
    private String clientId;
    private String clientSecret;
    private LocalDateTime createdDate;

    public static OauthClientDetailsResponse of(OauthClientDetailsEntity entity) {
        OauthClientDetailsResponse res = new OauthClientDetailsResponse();
        BeanUtils.copyProperties(entity, res, "clientSecret");
        res.setResourceIds(entity.getResource_ids());
        res.setRoles(RoleDto.of(entity.getRoleEntities()));
        return res;
    }

    public static Page<OauthClientDetailsResponse> of(Page<OauthClientDetailsEntity> page) {
        return page.map(OauthClientDetailsResponse::of);
    }
}
