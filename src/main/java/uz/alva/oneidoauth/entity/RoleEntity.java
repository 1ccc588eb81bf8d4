package uz.alva.oneidoauth.entity;

import java.util.List;
import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import uz.alva.oneidoauth.dto.oauth2.RoleDto;

/**
 * A role of one client. Default roles belong to every user of the client; the others are attached
 * to users through UserRolesEntity.
 */
@Entity
@Table(name = "roles")
@Getter
@Setter
@NoArgsConstructor
public class RoleEntity {

    @Id
    @GeneratedValue
    private UUID id;
    private String clientId;
    private String name;
    private Boolean isDefault;

    @OneToMany
    @JoinColumn(name = "roleId", insertable = false, updatable = false)
    private List<UserRolesEntity> userRolesEntity;

    /**
     * Also adds the role to the client's roleEntities, so the client lists it before it is read
     * again.
     */
    public RoleEntity(OauthClientDetailsEntity client, RoleDto roleDto) {
        this.clientId = client.getClientId();
        this.name = roleDto.getName();
        this.isDefault = roleDto.getIsDefault();
        client.getRoleEntities().add(this);
    }
}
