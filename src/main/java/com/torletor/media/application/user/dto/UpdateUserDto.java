/*
 * Plain carrier of editable profile fields; whatsappEnabled is a primitive, so it is never null
 * here.
 */
package com.torletor.media.application.user.dto;

public record UpdateUserDto(
    String name,
    String phone,
    String position,
    String department,
    boolean whatsappEnabled
) {}
