/*
 * Social account identifier whose value handling lives in the shared EntityId base. Instances come
 * from factories that take a UUID or a String, or from newSocialAccountId, which wraps the base's
 * newId().
 */
package com.torletor.media.domain.socialaccount.valueobjects;

import com.torletor.media.domain.shared.valueobjects.EntityId;

import java.util.UUID;

public class SocialAccountId extends EntityId {
    
    protected SocialAccountId() {
        super();
    }
    
    private SocialAccountId(UUID value) {
        super(value);
    }
    
    private SocialAccountId(String value) {
        super(value);
    }
    
    public static SocialAccountId newSocialAccountId() {
        return new SocialAccountId(newId());
    }
    
    public static SocialAccountId of(UUID value) {
        return new SocialAccountId(value);
    }
    
    public static SocialAccountId of(String value) {
        return new SocialAccountId(value);
    }
}
