/*
 * Body of error and status replies, holding one message field.
 */
package uz.alva.oneidoauth.dto.oauth2;

import lombok.Getter;

@Getter
public class MessageResponse {
    private final String message;

    public MessageResponse(String message) {
        this.message = message;
    }
}
