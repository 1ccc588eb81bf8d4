/*
 * Stores one user-to-role link as its own row with a generated id.
 */
package uz.alva.oneidoauth.entity;

import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Links a user to a role that is not default.
 */
@Entity
@Table(name = "user_roles")
@Getter
@NoArgsConstructor
public class UserRolesEntity {

    @Id
    @GeneratedValue
    private UUID id;
    /**
     * Plain UUID columns, not JPA relations, so nothing here checks that the user or role exists;
     * RoleEntity reads these rows through roleId.
     */
    private UUID userId;
    private UUID roleId;

    public UserRolesEntity(UUID userId, UUID roleId) {
        this.userId = userId;
        this.roleId = roleId;
    }
}
