/*
 * Connects the users repository to Spring Security's login through UserDetailsImpl.
 */
package uz.alva.oneidoauth.service;

import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

import uz.alva.oneidoauth.repository.UserRepository;

/**
 * Loads the users of the password grant from the users table.
 */
@Service
public class UserDetailsServiceImpl implements UserDetailsService {

    private final UserRepository userRepository;

    public UserDetailsServiceImpl(UserRepository userRepository) {
        this.userRepository = userRepository;
    }

    @Override
    public UserDetailsImpl loadUserByUsername(String username) {
        // An unknown name throws UsernameNotFoundException; DaoAuthenticationProvider by default
        // reports it as bad credentials, so callers cannot tell it apart from a wrong password.
        return userRepository.findByUsername(username)
                .map(UserDetailsImpl::new)
                .orElseThrow(() -> new UsernameNotFoundException(username));
    }
}
