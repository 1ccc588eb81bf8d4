/*
 * Keeps one RequestInfo per thread and fills its user fields lazily from the claims map stored on
 * it. Each accessor returns its cached value. When that value is null, the accessor looks up the
 * matching claim through getParamFromJwt and stores the result. A thread that serves many requests
 * keeps its RequestInfo until clean is called, so a later request would otherwise see earlier
 * values. init starts the thread over with an empty RequestInfo.
 */
package uz.alva.oneidoauth.config.resourceserver;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserHolder {

    private static final Logger logger = LogManager.getLogger(UserHolder.class);

    /**
     * Each thread holds its own RequestInfo, so concurrent requests never share cached values.
     */
    private static final ThreadLocal<RequestInfo> userInfoThreadLocal = new ThreadLocal<>();

    public static void clean() {
        userInfoThreadLocal.remove();
    }

    protected static void init() {
        if (userInfoThreadLocal.get() != null) {
            userInfoThreadLocal.remove();
        }
        userInfoThreadLocal.set(new RequestInfo());
    }

    /**
     * Creates an empty RequestInfo on first use, so callers never receive null.
     */
    public static RequestInfo getRequestInfoThreadLocal() {
        if (userInfoThreadLocal.get() == null) {
            userInfoThreadLocal.set(new RequestInfo());
        }
        return userInfoThreadLocal.get();
    }

    public static String username() {
        if (getRequestInfoThreadLocal().getUsername() == null) {
            // A missing claim stores null, so the claim lookup repeats on each call until the
            // claim exists.
            getRequestInfoThreadLocal().setUsername(getParamFromJwt("username"));
        }
        return getRequestInfoThreadLocal().getUsername();
    }

    public static String phone() {
        if (getRequestInfoThreadLocal().getUserPhone() == null) {
            getRequestInfoThreadLocal().setUserPhone(getParamFromJwt("phone"));
        }
        return getRequestInfoThreadLocal().getUserPhone();
    }

    public static String userId() {
        if (getRequestInfoThreadLocal().getUserId() == null) {
            getRequestInfoThreadLocal().setUserId(getParamFromJwt("userId"));
        }
        return getRequestInfoThreadLocal().getUserId();
    }

    public static String inn() {
        if (getRequestInfoThreadLocal().getInn() == null) {
            getRequestInfoThreadLocal().setInn(getParamFromJwt("inn"));
        }
        return getRequestInfoThreadLocal().getInn();
    }

    public static String pnfl() {
        if (getRequestInfoThreadLocal().getPnfl() == null) {
            getRequestInfoThreadLocal().setPnfl(getParamFromJwt("pnfl"));
        }
        return getRequestInfoThreadLocal().getPnfl();
    }

    public static Boolean withEImzo() {
        if (getRequestInfoThreadLocal().getWithEImzo() == null) {
            String val = getParamFromJwt("eimzo");
            // Any value other than a case-insensitive true caches false, including a missing
            // claim, so this claim is read only once.
            getRequestInfoThreadLocal().setWithEImzo(val != null && val.equalsIgnoreCase("true"));
        }
        return getRequestInfoThreadLocal().getWithEImzo();
    }

    public static String clientId() {
        if (getRequestInfoThreadLocal().getClientId() == null) {
            getRequestInfoThreadLocal().setClientId(getParamFromJwt("clientId"));
        }
        return getRequestInfoThreadLocal().getClientId();
    }

    /**
     * Returns the claim's string form, or null when the claims map or the key is absent, because
     * the thrown exception is caught and only logged at trace level.
     */
    public static String getParamFromJwt(String key) {
        try {
            Map<String, ?> claims = getRequestInfoThreadLocal().getClaims();
            return claims.get(key).toString();
        } catch (Throwable t) {
            logger.trace(t);
            return null;
        }
    }

}
