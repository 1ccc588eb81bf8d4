/*
 * Spring Data JPA access to OAuth client records. Clients are looked up by client id, by a user's
 * role links, or by a dynamic filter with paging.
 */
package uz.alva.oneidoauth.repository;

import java.util.Optional;
import java.util.UUID;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

import uz.alva.oneidoauth.entity.OauthClientDetailsEntity;

@Repository
public interface OauthClientDetailsRepository extends JpaRepository<OauthClientDetailsEntity,String> {

    /**
     * The left join means a client that has no roles can still be found by its client id.
     */
    @Query("select o from OauthClientDetailsEntity o " +
            "left join o.roleEntities r " +
            "where o.clientId = :clientId")
    Optional<OauthClientDetailsEntity> findByClientId(String clientId);

    /**
     * Returns the clients where the given user holds at least one role, through the role-to-user
     * link, each client once.
     */
    @Query("select distinct o from OauthClientDetailsEntity o " +
            "inner join o.roleEntities r " +
            "inner join r.userRolesEntity ur " +
            "where ur.userId = :userId")
    Page<OauthClientDetailsEntity> findAllUserRolesByUserId(UUID userId, Pageable pageable);

    /**
     * Applies the Specification's predicates and ordering together with the page request's size
     * and offset.
     */
    Page<OauthClientDetailsEntity> findAll(Specification<OauthClientDetailsEntity> specification, Pageable pageable);
}
