/*
 * Four delivery channels for notifications: email, SMS, push and in-app.
 */
package com.torletor.media.infrastructure.persistence.entity;

public enum NotificationTypeEntity {
    EMAIL, SMS, PUSH, IN_APP
}
