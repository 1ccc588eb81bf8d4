/*
 * Manages OAuth clients and their roles through the client and role repositories. create and
 * regenerateSecret generate random credentials, store only the BCrypt hash of the secret, and
 * return the plain secret once in the response. update changes the client and creates or edits the
 * roles it is given. Each write method ends by reloading the client through getByClientId, so
 * responses reflect the saved state. Listing filters clients by a case-insensitive substring
 * across several columns and orders them newest first.
 */
package uz.alva.oneidoauth.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.persistence.criteria.Order;
import javax.persistence.criteria.Predicate;

import org.hibernate.query.criteria.internal.OrderImpl;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import uz.alva.oneidoauth.config.Utils;
import uz.alva.oneidoauth.dto.oauth2.OauthClientDetailsRequest;
import uz.alva.oneidoauth.dto.oauth2.OauthClientDetailsResponse;
import uz.alva.oneidoauth.dto.oauth2.RoleDto;
import uz.alva.oneidoauth.entity.OauthClientDetailsEntity;
import uz.alva.oneidoauth.entity.RoleEntity;
import uz.alva.oneidoauth.exceptions.ExceptionWithHttpStatusCode;
import uz.alva.oneidoauth.repository.OauthClientDetailsRepository;
import uz.alva.oneidoauth.repository.RoleRepository;

@Service
public class OauthClientDetailsService {

    private final OauthClientDetailsRepository oauthClientDetailsRepository;
    private final RoleRepository roleRepository;
    /**
     * Selected by the bean name encoder; hashes generated secrets before they are stored.
     */
    private final BCryptPasswordEncoder passwordEncoder;

    public OauthClientDetailsService(OauthClientDetailsRepository oauthClientDetailsRepository,
                                     RoleRepository roleRepository,
                                     @Qualifier("encoder") BCryptPasswordEncoder passwordEncoder) {
        this.oauthClientDetailsRepository = oauthClientDetailsRepository;
        this.roleRepository = roleRepository;
        this.passwordEncoder = passwordEncoder;
    }

    @Transactional
    public OauthClientDetailsResponse create(OauthClientDetailsRequest request) {
        OauthClientDetailsEntity oauthClientDetailsEntity = new OauthClientDetailsEntity(request);
        // The client id is always generated here, which overwrites any client id the request may
        // carry.
        oauthClientDetailsEntity.setClientId(Utils.generateRandomString());
        String clientSecret = Utils.generateRandomString();
        // Only the hash is persisted, so the plain secret in clientSecret is the sole copy, and it
        // is returned below.
        oauthClientDetailsEntity.setClientSecret(passwordEncoder.encode(clientSecret));

        // The client is saved first because each RoleEntity is built from the saved entity and
        // references it.
        oauthClientDetailsEntity = oauthClientDetailsRepository.save(oauthClientDetailsEntity);

        for (RoleDto roleDto : request.getRoles()) {
            roleRepository.save(new RoleEntity(oauthClientDetailsEntity, roleDto));
        }

        // Reloads through the repository query so the response includes the roles just saved. It
        // then adds the plain secret, which cannot be recovered from the stored hash.
        OauthClientDetailsResponse res = getByClientId(oauthClientDetailsEntity.getClientId());
        res.setClientSecret(clientSecret);

        return res;
    }

    /**
     * Fails with client.not.found (400) for an unknown client id. Every role id in the request
     * must already exist, or role.not.found (400) is thrown; that role takes the request's name and
     * isDefault.
     */
    @Transactional
    public OauthClientDetailsResponse update(String clientId, OauthClientDetailsRequest request) {
        OauthClientDetailsEntity oauthClientDetailsEntity = findByClientId(clientId);

        oauthClientDetailsEntity.update(request);
        oauthClientDetailsRepository.save(oauthClientDetailsEntity);

        // Roles with an id are edited in place, and roles without one are created under this
        // client. Roles absent from the request are left unchanged.
        for (RoleDto roleDto : request.getRoles()) {
            RoleEntity roleEntity;
            if (roleDto.getId() != null) {
                roleEntity = findByRoleId(roleDto.getId());
                roleEntity.setName(roleDto.getName());
                roleEntity.setIsDefault(roleDto.getIsDefault());
            } else {
                roleEntity = new RoleEntity(oauthClientDetailsEntity, roleDto);
            }
            roleRepository.save(roleEntity);

        }
        return getByClientId(oauthClientDetailsEntity.getClientId());
    }

    @Transactional
    public OauthClientDetailsResponse regenerateSecret(String clientId) {
        OauthClientDetailsEntity oauthClientDetailsEntity = findByClientId(clientId);
        String clientSecret = Utils.generateRandomString();
        // Replacing the hash means the previous secret no longer matches.
        oauthClientDetailsEntity.setClientSecret(passwordEncoder.encode(clientSecret));
        oauthClientDetailsRepository.save(oauthClientDetailsEntity);

        OauthClientDetailsResponse res = getByClientId(oauthClientDetailsEntity.getClientId());
        // The new plain secret appears only in this response.
        res.setClientSecret(clientSecret);

        return res;
    }

    public OauthClientDetailsResponse getByClientId(String clientId) {
        return OauthClientDetailsResponse.of(findByClientId(clientId));
    }

    public Page<OauthClientDetailsResponse> all(Pageable pageable, String searchText) {
        return OauthClientDetailsResponse.of(oauthClientDetailsRepository.findAll(getClientSpecification(searchText), pageable));
    }

    private Specification<OauthClientDetailsEntity> getClientSpecification(String searchText) {
        return (root, query, criteriaBuilder) -> {
            List<Predicate> predicates = new ArrayList<>();
            // The second argument of OrderImpl is the ascending flag, so false sorts by
            // createdDate descending, newest first.
            query.orderBy(new Order[]{new OrderImpl(root.get("createdDate"), false)});

            // For the search text Web the pattern is %web%, and lower() on each column makes the
            // match case-insensitive.
            if (!Objects.isNull(searchText) && !searchText.isEmpty()) {
                predicates.add(criteriaBuilder.like(criteriaBuilder.lower(root.get("clientId")), "%" + searchText.toLowerCase() + "%"));
                predicates.add(criteriaBuilder.like(criteriaBuilder.lower(root.get("resource_ids")), "%" + searchText.toLowerCase() + "%"));
                predicates.add(criteriaBuilder.like(criteriaBuilder.lower(root.get("scope")), "%" + searchText.toLowerCase() + "%"));
                predicates.add(criteriaBuilder.like(criteriaBuilder.lower(root.get("authorizedGrantTypes")), "%" + searchText.toLowerCase() + "%"));
                predicates.add(criteriaBuilder.like(criteriaBuilder.lower(root.get("webServerRedirectUri")), "%" + searchText.toLowerCase() + "%"));
                predicates.add(criteriaBuilder.like(criteriaBuilder.lower(root.get("authorities")), "%" + searchText.toLowerCase() + "%"));
                predicates.add(criteriaBuilder.like(criteriaBuilder.lower(root.get("additionalInformation")), "%" + searchText.toLowerCase() + "%"));
                predicates.add(criteriaBuilder.like(criteriaBuilder.lower(root.get("name")), "%" + searchText.toLowerCase() + "%"));

                // The predicates are joined with or, so a match in any one of the eight columns
                // selects the client.
                return criteriaBuilder.or(predicates.toArray(new Predicate[0]));
            }

            // Reached only for null or empty search text. Here predicates is empty, and an and
            // over no predicates matches every row.
            return criteriaBuilder.and(predicates.toArray(new Predicate[0]));
        };
    }

    /**
     * Throws client.not.found with status 400 when no client has this id. Every public method that
     * takes a client id goes through here.
     */
    private OauthClientDetailsEntity findByClientId(String clientId) {
        return oauthClientDetailsRepository.findByClientId(clientId)
                .orElseThrow(() -> new ExceptionWithHttpStatusCode("client.not.found", 400));
    }

    /**
     * Throws role.not.found with status 400 when no role has this id.
     */
    private RoleEntity findByRoleId(UUID id) {
        return roleRepository.findById(id)
                .orElseThrow(() -> new ExceptionWithHttpStatusCode("role.not.found", 400));
    }
}
