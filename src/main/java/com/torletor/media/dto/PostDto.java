package com.torletor.media.dto;

/**
 * Post details that a PostMediaDto may carry (withPost). Nothing reads a member of it yet.
 */
public class PostDto {
}
