/*
 * Spring Data derives both queries from the method names.
 */
package uz.alva.oneidoauth.repository;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import uz.alva.oneidoauth.entity.RoleEntity;

@Repository
public interface RoleRepository extends JpaRepository<RoleEntity, UUID> {

    /**
     * Lists a client's roles that are, or are not, default.
     */
    List<RoleEntity> findAllByClientIdAndIsDefault(String clientId, Boolean isDefault);

    /**
     * Empty also when the role exists with the other flag, so one lookup both finds the role and
     * checks its kind.
     */
    Optional<RoleEntity> findByIdAndIsDefault(UUID id, Boolean isDefault);
}
