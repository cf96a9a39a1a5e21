/*
 * Builds the three configuration value objects from the command's flat fields. It passes them,
 * with the converted campaign type, to AutomationCampaignDomainService.createCampaign and returns
 * whatever campaign the service gives back. Targets, actions and schedule are each assembled with
 * their builders before the service is called, so a bad action name stops the call before any
 * campaign work starts.
 */
package com.torletor.media.application.campaign.handler;

import com.torletor.media.application.campaign.command.CreateAutomationCampaignCommand;
import com.torletor.media.domain.campaign.aggregate.AutomationCampaign;
import com.torletor.media.domain.campaign.service.AutomationCampaignDomainService;
import com.torletor.media.domain.campaign.valueobject.ActionConfiguration;
import com.torletor.media.domain.campaign.valueobject.ActionType;
import com.torletor.media.domain.campaign.valueobject.CampaignType;
import com.torletor.media.domain.campaign.valueobject.ScheduleConfiguration;
import com.torletor.media.domain.campaign.valueobject.TargetConfiguration;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * Turns a CreateAutomationCampaignCommand into the campaign's configurations and creates it through
 * the domain service. Unknown action or campaign type names throw IllegalArgumentException.
 */
@Component
@RequiredArgsConstructor
public class CreateAutomationCampaignHandler {

    private final AutomationCampaignDomainService campaignDomainService;

    public AutomationCampaign handle(CreateAutomationCampaignCommand command) {
        // A null action list stays null. Otherwise each name goes through ActionType.valueOf,
        // which needs the exact constant name, case included, and the list made by toList cannot
        // be modified.
        List<ActionType> actions = command.getActions() == null ? null
                : command.getActions().stream().map(ActionType::valueOf).toList();
        TargetConfiguration targetConfig = TargetConfiguration.builder()
                .targetUsers(command.getTargetUsers())
                .targetHashtags(command.getTargetHashtags())
                .targetLocations(command.getTargetLocations())
                .excludeUsers(command.getExcludeUsers())
                .filterCriteria(TargetConfiguration.FilterCriteria.builder()
                        .minFollowers(command.getMinFollowers())
                        .maxFollowers(command.getMaxFollowers())
                        .accountAge(command.getAccountAge())
                        .engagementRate(command.getEngagementRate())
                        .build())
                .build();
        ActionConfiguration actionConfig = ActionConfiguration.builder()
                .allowedActions(actions)
                .actionSequence(ActionConfiguration.ActionSequence.builder()
                        .delayBetweenActions(command.getDelayBetweenActions())
                        .build())
                .actionsPerUser(command.getActionsPerUser())
                .commentTemplates(command.getCommentTemplates())
                .dmTemplates(command.getDmTemplates())
                .customMessages(command.getCustomMessages())
                .build();
        ScheduleConfiguration scheduleConfig = ScheduleConfiguration.builder()
                .startDate(command.getStartDate())
                .endDate(command.getEndDate())
                .dailyLimit(command.getDailyLimit())
                .hourlyLimit(command.getHourlyLimit())
                .actionsPerHour(command.getActionsPerHour())
                .build();
        // The campaign type is converted last, inside the argument list, after the configurations
        // are built. A null type is passed on as null, and a name that matches no constant throws
        // before createCampaign runs.
        return campaignDomainService.createCampaign(command.getCompanyId(), command.getSocialAccountId(),
                command.getName(), command.getDescription(),
                command.getCampaignType() == null ? null : CampaignType.valueOf(command.getCampaignType()),
                targetConfig, actionConfig, scheduleConfig);
    }
}
