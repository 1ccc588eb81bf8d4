/*
 * A Spring service bean that declares no members.
 */
package uz.alva.oneidoauth.service;

import org.springframework.stereotype.Service;

@Service
public class EimzoService {
}
