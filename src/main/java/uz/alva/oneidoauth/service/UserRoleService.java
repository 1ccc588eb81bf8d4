/*
 * Links users to roles and reports, per OAuth client, which roles a user holds. attach and detach
 * add or remove one user-role link and accept only non-default roles. getUserAttachedRoles pages
 * through the clients where the user has a link and splits each client's roles into default, held
 * and still available ones.
 */
package uz.alva.oneidoauth.service;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

import uz.alva.oneidoauth.dto.oauth2.MessageResponse;
import uz.alva.oneidoauth.dto.oauth2.UserRolesResponse;
import uz.alva.oneidoauth.entity.OauthClientDetailsEntity;
import uz.alva.oneidoauth.entity.RoleEntity;
import uz.alva.oneidoauth.entity.UserRolesEntity;
import uz.alva.oneidoauth.exceptions.ExceptionWithHttpStatusCode;
import uz.alva.oneidoauth.repository.OauthClientDetailsRepository;
import uz.alva.oneidoauth.repository.RoleRepository;
import uz.alva.oneidoauth.repository.UserRolesRepository;

@Service
public class UserRoleService {

    private final UserRolesRepository userRolesRepository;
    private final RoleRepository roleRepository;
    private final OauthClientDetailsRepository oauthClientDetailsRepository;

    public UserRoleService(UserRolesRepository userRolesRepository,
                           RoleRepository roleRepository, OauthClientDetailsRepository oauthClientDetailsRepository) {
        this.userRolesRepository = userRolesRepository;
        this.roleRepository = roleRepository;
        this.oauthClientDetailsRepository = oauthClientDetailsRepository;
    }

    public MessageResponse attach(UUID userId, UUID roleId) {
        // The duplicate check runs before the role check, so an existing link reports
        // already.attach even when the role is default.
        if (userRolesRepository.findByRoleIdAndUserId(roleId, userId).isPresent()) {
            throw new ExceptionWithHttpStatusCode("already.attach");
        }

        // Called only for its check, which throws role.default when the role is missing or
        // default; the returned entity is not used.
        getNonDefaultRole(roleId);

        UserRolesEntity userRolesEntity = new UserRolesEntity(userId, roleId);
        userRolesRepository.save(userRolesEntity);

        return new MessageResponse("success");
    }

    public MessageResponse detach(UUID userId, UUID roleId) {
        // A missing link fails with already.detach before the role is checked.
        UserRolesEntity userRolesEntity = userRolesRepository.findByRoleIdAndUserId(roleId, userId)
                .orElseThrow(() -> new ExceptionWithHttpStatusCode("already.detach"));

        // Links to default roles cannot be removed here, because this call throws role.default for
        // them.
        getNonDefaultRole(roleId);

        userRolesRepository.delete(userRolesEntity);

        return new MessageResponse("success");
    }

    /**
     * Builds one entry per client on the page. Each entry holds the client's default roles, the
     * roles that the user holds in it, and its non-default roles whose ids are not among those.
     */
    public Page<UserRolesResponse> getUserAttachedRoles(UUID userId, Pageable pageable) {
        Page<OauthClientDetailsEntity> oauthClientDetails = oauthClientDetailsRepository.findAllUserRolesByUserId(userId, pageable);
        List<UserRolesResponse> userRolesResponses = new ArrayList<>();

        for (OauthClientDetailsEntity entity : oauthClientDetails.getContent()) {
            // Runs two role queries per client and one link query per role of the client, so the
            // query count grows with the page size. For example, 20 clients of 3 roles give 100.
            List<RoleEntity> nonDefaultRoles = roleRepository.findAllByClientIdAndIsDefault(entity.getClientId(), false);
            // Keeps each of the client's roles for which a link to this user exists.
            List<RoleEntity> userRoles = entity.getRoleEntities().stream()
                    .filter(role -> userRolesRepository.findByRoleIdAndUserId(role.getId(), userId).isPresent())
                    .collect(Collectors.toList());
            // Example: a client with default role A and non-default roles B and C, where the user
            // holds B, yields defaults [A], held [B] and available [C]. A null non-default list is
            // passed on as null rather than as an empty list.
            userRolesResponses.add(UserRolesResponse.of(userId,
                    entity.getClientId(),
                    roleRepository.findAllByClientIdAndIsDefault(entity.getClientId(), true),
                    userRoles,
                    nonDefaultRoles != null
                            ? nonDefaultRoles.stream().filter(nonDefaultRole -> {
                                        // A linear scan for each candidate role, so the cost is n
                                        // times m for n non-default roles and m user roles.
                                        for (RoleEntity roleEntity : userRoles) {
                                            if (roleEntity.getId().equals(nonDefaultRole.getId())) {
                                                return false;
                                            }
                                        }
                                        // No held role has this id, so the role stays in the
                                        // available list.
                                        return true;
                                    }).collect(Collectors.toList())
                            : null
            ));
        }

        // Keeps the repository page's pageable and total client count, so the paging metadata
        // matches the client query. The content holds one entry per client.
        return new PageImpl<>(userRolesResponses, oauthClientDetails.getPageable(), oauthClientDetails.getTotalElements());
    }

    /**
     * Finds the role only if it is non-default, so a missing role and a default role both throw
     * role.default.
     */
    private RoleEntity getNonDefaultRole(UUID roleId) {
        return roleRepository.findByIdAndIsDefault(roleId, false)
                .orElseThrow(() -> new ExceptionWithHttpStatusCode("role.default"));
    }
}
