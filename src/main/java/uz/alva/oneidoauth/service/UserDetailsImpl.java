/*
 * Adapts a UserEntity to Spring Security's UserDetails. The password, username and lock flag come
 * from the entity, and no authorities are granted. The wrapped entity is exposed so token code can
 * read the user's id.
 */
package uz.alva.oneidoauth.service;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

import uz.alva.oneidoauth.entity.UserEntity;

public class UserDetailsImpl implements UserDetails {

    private final static Logger logger = LogManager.getLogger("ServiceLogger");
    private static final long serialVersionUID = 1231543543L;
    private final UserEntity userEntity;

    public UserDetailsImpl(UserEntity userEntity) {
        this.userEntity = userEntity;
    }

    public void getMyMethod() {
    }

    @Override
    public Collection<GrantedAuthority> getAuthorities() {
        // Grants no authorities and returns a new empty list on each call.
        return new ArrayList<>();
    }

    public void setPermissionEntity(Collection<GrantedAuthority> grantedAuthorities) {
    }

    @Override
    public String getPassword() {
        return userEntity.getPassword();
    }

    @Override
    public String getUsername() {
        return userEntity.getUsername();
    }

    /**
     * Account expiry, credential expiry and the enabled flag are not tracked, and their checks
     * always return true. That leaves the entity's lock flag as the only account state here that
     * can block authentication.
     */
    @Override
    public boolean isAccountNonExpired() {
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return userEntity.getAccountNonLocked();
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public UserEntity getUserEntity() {
        return userEntity;
    }
}
