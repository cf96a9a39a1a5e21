/*
 * Immutable snapshot of a social account's follower, following and post counts plus average
 * engagement. Its compact constructor rejects negative values, and the derived checks compute an
 * engagement percentage and sort accounts by follower thresholds.
 */
package com.torletor.media.domain.socialaccount.valueobject;

/**
 * Value Object para métricas da conta social
 */
public record AccountMetrics(
    int followersCount,
    int followingCount,
    int postsCount,
    double averageEngagement
) {
    
    public AccountMetrics {
        if (followersCount < 0) {
            throw new IllegalArgumentException("Followers count cannot be negative");
        }
        if (followingCount < 0) {
            throw new IllegalArgumentException("Following count cannot be negative");
        }
        if (postsCount < 0) {
            throw new IllegalArgumentException("Posts count cannot be negative");
        }
        if (averageEngagement < 0) {
            throw new IllegalArgumentException("Average engagement cannot be negative");
        }
    }
    
    /**
     * All-zero metrics pass validation and give an engagement rate of 0.0.
     */
    public static AccountMetrics empty() {
        return new AccountMetrics(0, 0, 0, 0.0);
    }
    
    /**
     * Divides average engagement by followers and scales the result to a percentage, e.g. 50 /
     * 1000 * 100 = 5.0. With zero followers it returns 0.0 instead of dividing by zero.
     */
    public double getEngagementRate() {
        return followersCount > 0 ? (averageEngagement / followersCount) * 100 : 0.0;
    }
    
    public boolean hasGoodEngagement() {
        return getEngagementRate() >= 2.0; // 2% é considerado bom engajamento
    }
    
    public boolean isInfluencer() {
        return followersCount >= 10000; // 10k+ seguidores
    }
    
    public boolean isMicroInfluencer() {
        return followersCount >= 1000 && followersCount < 100000; // 1k-100k seguidores
    }
    
    public boolean isMacroInfluencer() {
        return followersCount >= 100000; // 100k+ seguidores
    }
}
