package uz.alva.oneidoauth.dto.oauth2;

import java.util.List;
import java.util.UUID;

import lombok.Getter;

import uz.alva.oneidoauth.entity.RoleEntity;

/**
 * One client of a user: its default roles, the roles that the user holds in it and its other
 * non-default roles.
 */
@Getter
public class UserRolesResponse {
    private UUID userId;
    private String clientId;
    private List<RoleDto> defaultRoles;
    private List<RoleDto> roles;
    private List<RoleDto> otherRoles;

    public static UserRolesResponse of(UUID userId, String clientId, List<RoleEntity> defaultRoles,
                                       List<RoleEntity> roles, List<RoleEntity> otherRoles) {
        UserRolesResponse res = new UserRolesResponse();
        res.userId = userId;
        res.clientId = clientId;
        res.defaultRoles = RoleDto.of(defaultRoles);
        res.roles = RoleDto.of(roles);
        res.otherRoles = RoleDto.of(otherRoles);
        return res;
    }
}
