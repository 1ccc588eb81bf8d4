package uz.alva.oneidoauth.config;

import java.util.UUID;

public class Utils {

    /**
     * 32 random hex characters, from a secure random source.
     */
    public static String generateRandomString() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
