/*
 * Runs the whole application against a real database and drives it over MockMvc. Each test seeds
 * its own user and client with JDBC, gets a password-grant token and calls the HTTP endpoints with
 * it. The tests cover the schema, token claims, refused grants, UserHolder's per-request life,
 * client create, read, secret and update, list order and search, and role attach and detach.
 * Random UUID names keep each test's rows apart, so no test cleans up or depends on another.
 */
package uz.alva.oneidoauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

import uz.alva.oneidoauth.config.resourceserver.UserHolder;

/**
 * Overrides the datasource URL; the tables must already exist there, which startsWithItsTables
 * checks.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:postgresql://localhost:5432/test")
@AutoConfigureMockMvc
@Import(OneIdOauthApplicationTests.UserHolderProbe.class)
class OneIdOauthApplicationTests {

    /**
     * Returns UserHolder's values as a JSON array in fixed order, so a test can compare them all
     * at once.
     */
    @RestController
    static class UserHolderProbe {
        @GetMapping("/probe")
        List<Object> probe() {
            return Arrays.asList(UserHolder.userId(), UserHolder.clientId(), UserHolder.username(),
                    UserHolder.phone(), UserHolder.withEImzo());
        }
    }

    @Autowired
    MockMvc mvc;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    BCryptPasswordEncoder encoder;
    @Autowired
    ObjectMapper json;

    /**
     * JUnit makes a new instance for each test method, so every test gets fresh ids that cannot
     * clash with rows left by earlier tests or runs.
     */
    final String clientId = UUID.randomUUID().toString();
    final String username = UUID.randomUUID().toString();
    UUID userId;
    String accessToken;

    @BeforeEach
    void addUserAndClient() {
        userId = addUser(username, true);
        // The client allows the password and client_credentials grants with scope read, and its
        // secret is the hash of "secret"; its resource_ids must pass the resource server's
        // resource id check.
        jdbc.update("insert into oauth_client_details (client_id, client_secret, resource_ids, authorized_grant_types, scope) "
                + "values (?, ?, 'resourceId', 'password,client_credentials', 'read')", clientId, encoder.encode("secret"));
    }

    /**
     * Every seeded user has the password "password"; false makes the account locked.
     */
    UUID addUser(String name, boolean accountNonLocked) {
        UUID id = UUID.randomUUID();
        jdbc.update("insert into users (id, username, password, account_non_locked) values (?, ?, ?, ?)",
                id, name, encoder.encode("password"), accountNonLocked);
        return id;
    }

    /**
     * Client authentication is HTTP Basic with base64 of "client:secret"; the response is returned
     * unchecked so callers can assert error statuses.
     */
    MvcResult token(String client, String secret, String user, String grantType) throws Exception {
        return mvc.perform(post("/oauth/token")
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString((client + ":" + secret).getBytes())).param("grant_type", grantType)
                .param("username", user).param("password", "password")).andReturn();
    }

    /**
     * The test user's token, fetched once per test.
     */
    String accessToken() throws Exception {
        // Cached so that a test making many calls fetches the token only once.
        if (accessToken == null) {
            accessToken = json.readTree(token(clientId, "secret", username, "password").getResponse().getContentAsString())
                    .get("access_token").asText();
        }
        return accessToken;
    }

    /**
     * Every call sends the bearer token and a JSON body, including GET and DELETE, where null
     * becomes "null"; on a wrong status the failure shows the response body.
     */
    JsonNode call(MockHttpServletRequestBuilder request, int status, Object body) throws Exception {
        MvcResult result = mvc.perform(request.header("Authorization", "Bearer " + accessToken())
                .contentType(MediaType.APPLICATION_JSON).content(json.writeValueAsString(body))).andReturn();
        assertEquals(status, result.getResponse().getStatus(), result.getResponse().getContentAsString());
        return json.readTree(result.getResponse().getContentAsString());
    }

    JsonNode createClient(String name, String roles) throws Exception {
        // roles is raw JSON array text spliced into the body.
        return call(post("/clients"), 200, json.readTree("{\"name\":\"" + name + "\",\"resourceIds\":\"resourceId\","
                + "\"authorizedGrantTypes\":\"password\",\"scope\":\"read\",\"roles\":" + roles + "}"));
    }

    @Test
    void startsWithItsTables() {
        // Counts only table names, not their columns.
        assertEquals(4, jdbc.queryForObject("select count(*) from information_schema.tables where table_name in "
                + "('oauth_client_details', 'roles', 'user_roles', 'users')", Integer.class));
    }

    @Test
    void passwordGrantIssuesJwtWithUserHolderClaims() throws Exception {
        // The second dot-separated part of a JWT is the payload in base64url without padding,
        // which the URL decoder accepts.
        JsonNode claims = json.readTree(Base64.getUrlDecoder().decode(accessToken().split("\\.")[1]));
        assertEquals(userId.toString(), claims.get("userId").asText());
        assertEquals(username, claims.get("username").asText());
        assertEquals(clientId, claims.get("clientId").asText());
    }

    @Test
    void lockedUserAndClientCredentialsAreRefused() throws Exception {
        String locked = UUID.randomUUID().toString();
        addUser(locked, false);
        MvcResult lockedResult = token(clientId, "secret", locked, "password");
        // A locked account is refused with the OAuth2 error invalid_grant, not with 401.
        assertEquals(400, lockedResult.getResponse().getStatus());
        assertEquals("invalid_grant", json.readTree(lockedResult.getResponse().getContentAsString()).get("error").asText());
        // Refused with 400 and no token although the client lists the client_credentials grant.
        MvcResult clientResult = token(clientId, "secret", null, "client_credentials");
        assertEquals(400, clientResult.getResponse().getStatus());
        assertNull(json.readTree(clientResult.getResponse().getContentAsString()).get("access_token"));
    }

    @Test
    void userHolderAnswersFromTheTokenDuringTheRequestOnly() throws Exception {
        // Without a bearer token the resource server answers 401 before the probe runs.
        assertEquals(401, mvc.perform(get("/probe")).andReturn().getResponse().getStatus());
        // A token with no phone or e-imzo claim gives null and false for those two values.
        assertEquals(json.readTree("[\"" + userId + "\",\"" + clientId + "\",\"" + username + "\",null,false]"),
                call(get("/probe"), 200, null));
        // MockMvc runs on the test thread, so this shows that the filter cleared the claims when
        // the request ended.
        assertNull(UserHolder.getRequestInfoThreadLocal().getClaims());
        // Sets claims by hand to check inn and pnfl without a token; the clean after it keeps them
        // from reaching other tests on this thread.
        UserHolder.getRequestInfoThreadLocal().setClaims(Map.of("inn", "1", "pnfl", "2"));
        assertEquals(Arrays.asList("1", "2"), Arrays.asList(UserHolder.inn(), UserHolder.pnfl()));
        UserHolder.clean();
    }

    @Test
    void clientIsCreatedReadRegeneratedAndUpdated() throws Exception {
        JsonNode created = createClient("Shop", "[{\"name\":\"ADMIN\",\"isDefault\":false}]");
        String id = created.get("clientId").asText();
        String secret = created.get("clientSecret").asText();
        assertEquals("ADMIN", created.get("roles").get(0).get("name").asText());
        // The stored secret is a BCrypt hash of the plaintext that was returned once.
        assertTrue(encoder.matches(secret, jdbc.queryForObject(
                "select client_secret from oauth_client_details where client_id = ?", String.class, id)));
        // The new client can get a token at once, since clients are read from the table.
        assertEquals(200, token(id, secret, username, "password").getResponse().getStatus());
        assertEquals("Shop", call(get("/clients/" + id), 200, null).get("name").asText());

        String newSecret = call(post("/clients/" + id + "/secret"), 200, null).get("clientSecret").asText();
        // The old secret fails client authentication, so the reply is 401 rather than an OAuth2
        // 400.
        assertEquals(401, token(id, secret, username, "password").getResponse().getStatus());
        assertEquals(200, token(id, newSecret, username, "password").getResponse().getStatus());

        // The role with the existing id is renamed from ADMIN to OWNER, and the role without an id
        // is added, giving two roles with the renamed one first.
        JsonNode updated = call(put("/clients/" + id), 200, json.readTree("{\"name\":\"Shop 2\",\"roles\":[{\"id\":\""
                + created.get("roles").get(0).get("id").asText() + "\",\"name\":\"OWNER\",\"isDefault\":false},"
                + "{\"name\":\"EDITOR\",\"isDefault\":false}]}"));
        assertEquals("Shop 2", updated.get("name").asText());
        assertEquals("OWNER", updated.get("roles").get(0).get("name").asText());
        assertEquals(2, updated.get("roles").size());
        // Shows that the added role's row carries this client's id.
        assertEquals(id, jdbc.queryForObject("select client_id from roles where name = 'EDITOR' and client_id = ?", String.class, id));
    }

    @Test
    void clientErrors() throws Exception {
        assertEquals("client.not.found", call(get("/clients/unknown"), 400, null).get("message").asText());
        // The unknown client is reported even when the body is empty.
        assertEquals("client.not.found", call(put("/clients/unknown"), 400, json.readTree("{}")).get("message").asText());
        String id = createClient("Shop", "[]").get("clientId").asText();
        // A role id that is not one of the client's roles is refused.
        assertEquals("role.not.found", call(put("/clients/" + id), 400,
                json.readTree("{\"roles\":[{\"id\":\"" + UUID.randomUUID() + "\"}]}")).get("message").asText());
    }

    @Test
    void listIsNewestFirstAndSearchIgnoresCase() throws Exception {
        // The unique mark makes the search match only this test's two clients, whatever rows
        // earlier tests left.
        String mark = UUID.randomUUID().toString();
        String older = createClient("old " + mark, "[]").get("clientId").asText();
        String newer = createClient("NEW " + mark, "[]").get("clientId").asText();
        // Searching with the upper-cased mark still finds the lower-case "old" name, which shows
        // the search ignores case.
        JsonNode page = call(get("/clients").param("search", mark.toUpperCase()).param("size", "5"), 200, null);
        assertEquals(2, page.get("totalElements").asInt());
        // The client created second comes first.
        assertEquals(newer, page.get("content").get(0).get("clientId").asText());
        assertEquals(older, page.get("content").get(1).get("clientId").asText());
    }

    @Test
    void rolesAreAttachedListedByClientAndDetached() throws Exception {
        JsonNode roles = createClient("Shop", "[{\"name\":\"A\",\"isDefault\":false},{\"name\":\"B\",\"isDefault\":false},"
                + "{\"name\":\"D\",\"isDefault\":true}]").get("roles");
        String path = "/users/" + userId + "/roles/";
        // Attaches A and B, the first two roles; D is default and is never attached.
        for (int i = 0; i < 2; i++) {
            call(post(path + roles.get(i).get("id").asText()), 200, null);
        }
        JsonNode page = call(get(path), 200, null);
        // Both attached roles belong to one client, so the page has one entry, and D shows up in
        // it without being attached.
        assertEquals(1, page.get("totalElements").asInt());
        assertEquals("D", page.get("content").get(0).get("defaultRoles").get(0).get("name").asText());
        assertEquals(2, page.get("content").get(0).get("roles").size());

        String roleA = path + roles.get(0).get("id").asText();
        assertEquals("already.attach", call(post(roleA), 400, null).get("message").asText());
        // A default role and an unknown role id both give role.default.
        assertEquals("role.default", call(post(path + roles.get(2).get("id").asText()), 400, null).get("message").asText());
        assertEquals("role.default", call(post(path + UUID.randomUUID()), 400, null).get("message").asText());
        call(delete(roleA), 200, null);
        // Once A is detached, detaching it again is refused.
        assertEquals("already.detach", call(delete(roleA), 400, null).get("message").asText());
    }
}
