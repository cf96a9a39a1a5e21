/*
 * Carries the input for creating an automation campaign as a mutable holder; Lombok generates
 * getters, setters, a builder and no-arg and all-arg constructors, and no field is checked here,
 * so any may be null.
 */
package com.torletor.media.application.campaign.command;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 자동화 캠페인 생성 Command
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CreateAutomationCampaignCommand {

    private Long companyId;
    private Long socialAccountId;

    // 기본 정보
    private String name;
    private String description;
    private String campaignType;

    // 타겟 설정
    private List<String> targetUsers;
    private List<String> targetHashtags;
    private List<String> targetLocations;
    private List<String> excludeUsers;

    // 액션 설정
    private List<String> actions;
    private List<String> commentTemplates;
    private List<String> dmTemplates;
    private List<String> customMessages;
    private Integer actionsPerUser;

    // 캠페인 기간
    private LocalDateTime startDate;
    /**
     * Nothing in this class requires the end date to follow the start date.
     */
    private LocalDateTime endDate;

    // 실행 설정
    private Integer dailyLimit;
    private Integer hourlyLimit;
    private Integer actionsPerHour;
    private Integer delayBetweenActions;

    // 타겟 필터
    private Integer minFollowers;
    /**
     * The follower bounds are independent nullable values; their order is not enforced here.
     */
    private Integer maxFollowers;
    private Integer accountAge;
    private Double engagementRate;
}
