/*
 * Finds user-to-role links, by id or by role and user.
 */
package uz.alva.oneidoauth.repository;

import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import uz.alva.oneidoauth.entity.UserRolesEntity;

@Repository
public interface UserRolesRepository extends JpaRepository<UserRolesEntity, UUID> {

    /**
     * Empty when the user does not hold the role, which lets a caller tell an attach or detach
     * apart from a repeat.
     */
    Optional<UserRolesEntity> findByRoleIdAndUserId(UUID roleId, UUID userId);
}
