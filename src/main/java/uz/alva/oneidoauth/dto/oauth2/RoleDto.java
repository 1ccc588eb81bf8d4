/*
 * Carries a role's id, name and default flag between JSON and RoleEntity.
 */
package uz.alva.oneidoauth.dto.oauth2;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

import uz.alva.oneidoauth.entity.RoleEntity;

@Getter
@Setter
public class RoleDto {
    private UUID id;
    private String name;
    private Boolean isDefault;

    /**
     * A null input returns null rather than an empty list, so JSON shows null; otherwise the input
     * order is kept one-to-one.
     */
    public static List<RoleDto> of(List<RoleEntity> entities) {
        if (entities == null) {
            return null;
        }
        return entities.stream().map(entity -> {
            RoleDto dto = new RoleDto();
            dto.id = entity.getId();
            dto.name = entity.getName();
            dto.isDefault = entity.getIsDefault();
            return dto;
        }).collect(Collectors.toList());
    }
}
