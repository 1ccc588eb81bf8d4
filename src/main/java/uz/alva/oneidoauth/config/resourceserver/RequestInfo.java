package uz.alva.oneidoauth.config.resourceserver;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * The current request's token claims and the values that UserHolder has read from them.
 */
@Getter
@Setter
public class RequestInfo {
    private Map<String, ?> claims;
    private String username;
    private String userPhone;
    private String userId;
    private String inn;
    private String pnfl;
    private Boolean withEImzo;
    private String clientId;
}
