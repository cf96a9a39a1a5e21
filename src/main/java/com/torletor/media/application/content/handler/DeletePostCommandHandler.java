/*
 * Deletes a post by the id in the command, inside a transaction and without loading it first, so
 * what happens for an unknown id is left to the repository's deleteById.
 */
package com.torletor.media.application.content.handler;

import com.torletor.media.application.content.command.DeletePostCommand;
import com.torletor.media.domain.content.repository.PostRepository;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DeletePostCommandHandler {
    
    private final PostRepository postRepository;
    
    public DeletePostCommandHandler(PostRepository postRepository) {
        this.postRepository = postRepository;
    }
    
    public void handle(DeletePostCommand command) {
        postRepository.deleteById(command.postId());
    }
}
