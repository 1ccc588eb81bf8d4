package uz.alva.oneidoauth.exceptions;

import org.springframework.security.oauth2.common.exceptions.OAuth2Exception;

/**
 * An error whose message goes to the HTTP caller with the given status, 400 unless another is
 * given. It is an OAuth2Exception so that the token endpoint answers with that status too.
 */
public class ExceptionWithHttpStatusCode extends OAuth2Exception {

    private final int httpStatusCode;

    public ExceptionWithHttpStatusCode(String message) {
        this(message, 400);
    }

    public ExceptionWithHttpStatusCode(String message, int httpStatusCode) {
        super(message);
        this.httpStatusCode = httpStatusCode;
    }

    @Override
    public int getHttpErrorCode() {
        return httpStatusCode;
    }
}
