/*
 * Manages which non-default roles a user holds, with the user id in the path and each call passed
 * to UserRoleService.
 */
package uz.alva.oneidoauth.controller;

import java.util.UUID;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import uz.alva.oneidoauth.dto.oauth2.MessageResponse;
import uz.alva.oneidoauth.dto.oauth2.UserRolesResponse;
import uz.alva.oneidoauth.service.UserRoleService;

@RestController
@RequestMapping("/users/{userId}/roles")
public class UserRoleController {

    private final UserRoleService userRoleService;

    public UserRoleController(UserRoleService userRoleService) {
        this.userRoleService = userRoleService;
    }

    /**
     * The test expects a second attach of the same role to give 400 already.attach, and a default
     * or unknown role to give 400 role.default.
     */
    @PostMapping("/{roleId}")
    public MessageResponse attach(@PathVariable UUID userId, @PathVariable UUID roleId) {
        return userRoleService.attach(userId, roleId);
    }

    @DeleteMapping("/{roleId}")
    public MessageResponse detach(@PathVariable UUID userId, @PathVariable UUID roleId) {
        // Detaching a role the user does not hold gives 400 already.detach.
        return userRoleService.detach(userId, roleId);
    }

    /**
     * One page entry per client; two roles attached within one client give one entry, which also
     * lists the default roles.
     */
    @GetMapping
    public Page<UserRolesResponse> getUserAttachedRoles(@PathVariable UUID userId, Pageable pageable) {
        return userRoleService.getUserAttachedRoles(userId, pageable);
    }
}
