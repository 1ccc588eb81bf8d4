package uz.alva.oneidoauth.entity;

import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;

/**
 * A user who signs in with the password grant. The password is a BCrypt hash.
 */
@Entity
@Table(name = "users")
@Getter
public class UserEntity {

    @Id
    @GeneratedValue
    private UUID id;
    private String username;
    private String password;
    private Boolean accountNonLocked;
}
