/*
 * Starts the Spring Boot application, which scans this package and the packages below it for
 * components.
 */
package uz.alva.oneidoauth;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class OneIdOauthApplication {

    public static void main(String[] args) {
        SpringApplication.run(OneIdOauthApplication.class, args);
    }

}
