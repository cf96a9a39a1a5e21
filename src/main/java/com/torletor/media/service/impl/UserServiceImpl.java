/*
 * Serves user records: paged listings, lookups by id or email, creation and update with a
 * per-company email check, a soft delete flag and status changes. It works through UserRepository
 * for persistence and UserMapper for DTO conversion, both injected into fields. Every paged method
 * builds a PageRequest with a fixed sort, maps the page content to DTOs and wraps them in
 * PageResponse with the total cast to int. A missing user throws a plain RuntimeException with a
 * message in Portuguese.
 */
package com.torletor.media.service.impl;

import com.torletor.media.domain.entity.User;
import com.torletor.media.domain.shared.PageResponse;
import com.torletor.media.dto.UserDto;
import com.torletor.media.mapper.UserMapper;
import com.torletor.media.repository.UserRepository;
import com.torletor.media.service.UserService;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementação do serviço de usuários
 */
@Service
@Transactional
public class UserServiceImpl implements UserService {

    /**
     * Field injection: the two collaborators are set by Spring after construction, not through a
     * constructor.
     */
    @Autowired
    private UserRepository userRepository;
    
    @Autowired
    private UserMapper userMapper;
    
    @Override
    @Transactional(readOnly = true)
    public PageResponse<UserDto> getAllUsers(int page, int size) {
        // PageRequest pages are zero-based, so page 0 with size 10 returns the 10 most recently
        // created users that findByDeletedFalse keeps, which excludes soft-deleted ones.
        Pageable pageable = PageRequest.of(page, size, Sort.by("createdAt").descending());
        Page<User> users = userRepository.findByDeletedFalse(pageable);
        
        List<UserDto> userDtos = users.getContent().stream()
                .map(userMapper::toDto)
                .collect(Collectors.toList());
        
        return PageResponse.of(userDtos, (int) users.getTotalElements(), page, size);
    }
    
    @Override
    @Transactional(readOnly = true)
    public UserDto getUserById(Long id) {
        // findById applies no deleted filter, so a soft-deleted user is still returned here.
        User user = userRepository.findById(id)
                .orElseThrow(() -> new RuntimeException("Usuário não encontrado com ID: " + id));
        return userMapper.toDto(user);
    }
    
    /**
     * The email check runs only when a company id is given; a user with a null company id is saved
     * without any uniqueness check.
     */
    @Override
    public UserDto createUser(UserDto userDto) {
        // Verifica se já existe usuário com o mesmo email na empresa
        if (userDto.getCompanyId() != null && 
            userRepository.findByCompanyIdAndEmail(userDto.getCompanyId(), userDto.getEmail()).isPresent()) {
            throw new RuntimeException("Email já está em uso nesta empresa: " + userDto.getEmail());
        }
        
        User user = userMapper.createEntity(userDto);
        User savedUser = userRepository.save(user);
        
        return userMapper.toDto(savedUser);
    }
    
    @Override
    public UserDto updateUser(Long id, UserDto userDto) {
        User existingUser = userRepository.findById(id)
                .orElseThrow(() -> new RuntimeException("Usuário não encontrado com ID: " + id));
        
        // Verifica se o email está sendo alterado e se já existe na empresa
        if (!existingUser.getEmail().equals(userDto.getEmail()) && 
            userDto.getCompanyId() != null) {
            userRepository.findByCompanyIdAndEmail(userDto.getCompanyId(), userDto.getEmail())
                    .ifPresent(user -> {
                        // A match with the user's own id is ignored, so the check only fails when
                        // a different user holds the email in that company.
                        if (!user.getId().equals(id)) {
                            throw new RuntimeException("Email já está em uso nesta empresa: " + userDto.getEmail());
                        }
                    });
        }
        
        // The mapper merges the DTO into the loaded entity, and that merged entity is what gets
        // saved.
        User updatedUser = userMapper.toEntity(userDto, existingUser);
        User savedUser = userRepository.save(updatedUser);
        
        return userMapper.toDto(savedUser);
    }
    
    @Override
    public void deleteUser(Long id) {
        User user = userRepository.findById(id)
                .orElseThrow(() -> new RuntimeException("Usuário não encontrado com ID: " + id));
        
        // Soft delete: the row stays and is hidden only from queries that filter on deleted, such
        // as getAllUsers.
        user.setDeleted(true);
        user.setUpdatedAt(LocalDateTime.now());
        userRepository.save(user);
    }
    
    @Override
    @Transactional(readOnly = true)
    public UserDto getUserByEmail(String email) {
        User user = userRepository.findByEmail(email)
                .orElseThrow(() -> new RuntimeException("Usuário não encontrado com email: " + email));
        return userMapper.toDto(user);
    }
    
    @Override
    @Transactional(readOnly = true)
    public Optional<UserDto> findByEmail(String email) {
        return userRepository.findByEmail(email)
                .map(userMapper::toDto);
    }
    
    @Override
    @Transactional(readOnly = true)
    public PageResponse<UserDto> getUsersByRole(String role, int page, int size) {
        try {
            // The role is uppercased before the enum lookup, so "manager" is looked up as
            // "MANAGER"; a null role throws NullPointerException here, which the catch does not
            // handle.
            User.UserType userType = User.UserType.valueOf(role.toUpperCase());
            Pageable pageable = PageRequest.of(page, size, Sort.by("name"));
            Page<User> users = userRepository.findByType(userType, pageable);
            
            List<UserDto> userDtos = users.getContent().stream()
                    .map(userMapper::toDto)
                    .collect(Collectors.toList());
            
            return PageResponse.of(userDtos, (int) users.getTotalElements(), page, size);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Tipo de usuário inválido: " + role);
        }
    }
    
    @Override
    @Transactional(readOnly = true)
    public PageResponse<UserDto> getActiveUsers(int page, int size) {
        // The most recently active users come first, and users with the same lastAccessDate are
        // ordered by name.
        Pageable pageable = PageRequest.of(page, size, Sort.by("lastAccessDate").descending().and(Sort.by("name")));
        Page<User> users = userRepository.findActiveUsers(pageable);
        
        List<UserDto> userDtos = users.getContent().stream()
                .map(userMapper::toDto)
                .collect(Collectors.toList());
        
        return PageResponse.of(userDtos, (int) users.getTotalElements(), page, size);
    }
    
    @Override
    @Transactional(readOnly = true)
    public PageResponse<UserDto> searchUsersByName(String name, int page, int size) {
        Pageable pageable = PageRequest.of(page, size, Sort.by("name"));
        Page<User> users = userRepository.findByNameContainingIgnoreCase(name, pageable);
        
        List<UserDto> userDtos = users.getContent().stream()
                .map(userMapper::toDto)
                .collect(Collectors.toList());
        
        return PageResponse.of(userDtos, (int) users.getTotalElements(), page, size);
    }
    
    /**
     * Writes the same lastAccessDate field as updateLastAccess, so both methods have the same
     * effect.
     */
    @Override
    public UserDto updateLastLogin(Long id) {
        User user = userRepository.findById(id)
                .orElseThrow(() -> new RuntimeException("Usuário não encontrado com ID: " + id));
        
        user.setLastAccessDate(LocalDateTime.now());
        User savedUser = userRepository.save(user);
        
        return userMapper.toDto(savedUser);
    }
    
    @Override
    public UserDto updateLastAccess(Long id) {
        User user = userRepository.findById(id)
                .orElseThrow(() -> new RuntimeException("Usuário não encontrado com ID: " + id));
        
        user.setLastAccessDate(LocalDateTime.now());
        User savedUser = userRepository.save(user);
        
        return userMapper.toDto(savedUser);
    }
    
    @Override
    public UserDto deactivateUser(Long id) {
        User user = userRepository.findById(id)
                .orElseThrow(() -> new RuntimeException("Usuário não encontrado com ID: " + id));
        
        // Changes status only; the deleted flag and updatedAt are left as they are, unlike in
        // deleteUser.
        user.setStatus(User.UserStatus.INACTIVE);
        User savedUser = userRepository.save(user);
        
        return userMapper.toDto(savedUser);
    }
    
    @Override
    public UserDto activateUser(Long id) {
        User user = userRepository.findById(id)
                .orElseThrow(() -> new RuntimeException("Usuário não encontrado com ID: " + id));
        
        user.setStatus(User.UserStatus.ACTIVE);
        User savedUser = userRepository.save(user);
        
        return userMapper.toDto(savedUser);
    }

    /**
     * Returns only the first page of 10 non-deleted users, newest first, not the full set.
     */
    public List<UserDto> getAllUsers() {
        return getAllUsers(0, 10).getContent();
    }
}
