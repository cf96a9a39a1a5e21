/*
 * Loads a post by id, clears its scheduled time through the aggregate's own scheduling method, and
 * saves it, all inside one transaction.
 */
package com.torletor.media.application.content.handler;

import com.torletor.media.application.content.command.CancelPostCommand;
import com.torletor.media.domain.content.aggregate.Post;
import com.torletor.media.domain.content.repository.PostRepository;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CancelPostCommandHandler {
    
    private final PostRepository postRepository;
    
    public CancelPostCommandHandler(PostRepository postRepository) {
        this.postRepository = postRepository;
    }
    
    public void handle(CancelPostCommand command) {
        // A missing post raises a RuntimeException carrying the id, and under the class-level
        // transaction nothing is saved in that case.
        Post post = postRepository.findById(command.postId())
            .orElseThrow(() -> new RuntimeException("Post not found: " + command.postId()));
        
        post.scheduleFor(null); // Clear scheduled date
        postRepository.save(post);
    }
}
