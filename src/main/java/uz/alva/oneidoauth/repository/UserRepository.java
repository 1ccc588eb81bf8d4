/*
 * Looks up users by id or by username for password-grant login.
 */
package uz.alva.oneidoauth.repository;

import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import uz.alva.oneidoauth.entity.UserEntity;

@Repository
public interface UserRepository extends JpaRepository<UserEntity, UUID> {

    /**
     * Empty when no user has the name; more than one matching row makes Spring Data throw.
     */
    Optional<UserEntity> findByUsername(String username);
}
