/*
 * Turns ExceptionWithHttpStatusCode thrown by controllers into a reply with its status and a
 * message body.
 */
package uz.alva.oneidoauth.exceptions;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

import uz.alva.oneidoauth.dto.oauth2.MessageResponse;

@RestControllerAdvice
public class ExceptionHandlers {

    @ExceptionHandler(ExceptionWithHttpStatusCode.class)
    public ResponseEntity<MessageResponse> handle(ExceptionWithHttpStatusCode e) {
        // For example, client.not.found thrown with the default status gives 400 and a body of
        // message client.not.found.
        return ResponseEntity.status(e.getHttpErrorCode()).body(new MessageResponse(e.getMessage()));
    }
}
