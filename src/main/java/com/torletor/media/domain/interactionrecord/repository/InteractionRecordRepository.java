package com.torletor.media.domain.interactionrecord.repository;

import com.torletor.media.domain.bot.valueobject.BotId;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.interactionrecord.aggregate.InteractionRecord;
import com.torletor.media.domain.interactionrecord.valueobject.InteractionRecordId;
import com.torletor.media.domain.interactionrecord.valueobject.InteractionType;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

/**
 * Interfaz del repositorio para la entidad InteractionRecord
 * 
 * Define las operaciones de persistencia para registros de interacción,
 * siguiendo el patrón Repository del DDD. Proporciona métodos para
 * búsquedas especializadas y análisis de interacciones.
 */
public interface InteractionRecordRepository {
    
    /**
     * Guarda un registro de interacción
     * @param interactionRecord La entidad a guardar
     * @return La entidad guardada
     */
    InteractionRecord save(InteractionRecord interactionRecord);
    
    /**
     * Busca un registro de interacción por su ID
     * @param interactionRecordId El ID del registro de interacción
     * @return Optional<InteractionRecord> si existe, empty si no
     */
    Optional<InteractionRecord> findById(InteractionRecordId interactionRecordId);
    
    /**
     * Obtiene todos los registros de interacción
     * @return Lista de todos los registros de interacción
     */
    List<InteractionRecord> findAll();
    
    /**
     * Elimina un registro de interacción
     * @param interactionRecord El registro de interacción a eliminar
     */
    void delete(InteractionRecord interactionRecord);
    
    /**
     * Elimina un registro de interacción por su ID
     * @param interactionRecordId El ID del registro de interacción a eliminar
     */
    void deleteById(InteractionRecordId interactionRecordId);
    
    /**
     * Verifica si existe un registro de interacción con el ID dado
     * @param interactionRecordId El ID a verificar
     * @return true si existe, false si no
     */
    boolean existsById(InteractionRecordId interactionRecordId);
    
    /**
     * Busca registros de interacción por empresa
     * @param companyId El ID de la empresa
     * @return Lista de registros de interacción de la empresa
     */
    List<InteractionRecord> findByCompanyId(CompanyId companyId);
    
    /**
     * Busca registros de interacción por empresa dentro de un rango de fechas
     * @param companyId El ID de la empresa
     * @param startDateTime Fecha y hora de inicio
     * @param endDateTime Fecha y hora de fin
     * @return Lista de registros de interacción en el rango de fechas
     */
    List<InteractionRecord> findByCompanyIdAndDateRange(CompanyId companyId, LocalDateTime startDateTime, LocalDateTime endDateTime);
    
    /**
     * Busca registros de interacción por bot
     * @param botId El ID del bot
     * @return Lista de registros de interacción del bot
     */
    List<InteractionRecord> findByBotId(BotId botId);
    
    /**
     * Busca registros de interacción por bot dentro de un rango de fechas
     * @param botId El ID del bot
     * @param startDateTime Fecha y hora de inicio
     * @param endDateTime Fecha y hora de fin
     * @return Lista de registros de interacción del bot en el rango de fechas
     */
    List<InteractionRecord> findByBotIdAndDateRange(BotId botId, LocalDateTime startDateTime, LocalDateTime endDateTime);
    
    /**
     * Busca registros de interacción por nombre del bot
     * @param botName Nombre del bot
     * @return Lista de registros de interacción del bot
     */
    List<InteractionRecord> findByBotName(String botName);
    
    /**
     * Busca registros de interacción por empresa y nombre del bot
     * @param companyId El ID de la empresa
     * @param botName Nombre del bot
     * @return Lista de registros de interacción del bot de la empresa
     */
    List<InteractionRecord> findByCompanyIdAndBotName(CompanyId companyId, String botName);
    
    /**
     * Busca registros de interacción por tipo
     * @param interactionType El tipo de interacción
     * @return Lista de registros de interacción del tipo especificado
     */
    List<InteractionRecord> findByInteractionType(InteractionType interactionType);
    
    /**
     * Busca registros de interacción por empresa y tipo
     * @param companyId El ID de la empresa
     * @param interactionType El tipo de interacción
     * @return Lista de registros de interacción del tipo especificado de la empresa
     */
    List<InteractionRecord> findByCompanyIdAndInteractionType(CompanyId companyId, InteractionType interactionType);
    
    /**
     * Busca registros de interacción por bot y tipo
     * @param botId El ID del bot
     * @param interactionType El tipo de interacción
     * @return Lista de registros de interacción del tipo especificado del bot
     */
    List<InteractionRecord> findByBotIdAndInteractionType(BotId botId, InteractionType interactionType);
    
    /**
     * Busca registros de interacción por cuenta objetivo
     * @param targetAccount Cuenta objetivo
     * @return Lista de registros de interacción a la cuenta objetivo
     */
    List<InteractionRecord> findByTargetAccount(String targetAccount);
    
    /**
     * Busca registros de interacción por cuenta origen
     * @param originAccount Cuenta origen
     * @return Lista de registros de interacción desde la cuenta origen
     */
    List<InteractionRecord> findByOriginAccount(String originAccount);
    
    /**
     * Busca registros de interacción por empresa y cuenta objetivo
     * @param companyId El ID de la empresa
     * @param targetAccount Cuenta objetivo
     * @return Lista de registros de interacción a la cuenta objetivo de la empresa
     */
    List<InteractionRecord> findByCompanyIdAndTargetAccount(CompanyId companyId, String targetAccount);
    
    /**
     * Busca registros de interacción por empresa y cuenta origen
     * @param companyId El ID de la empresa
     * @param originAccount Cuenta origen
     * @return Lista de registros de interacción desde la cuenta origen de la empresa
     */
    List<InteractionRecord> findByCompanyIdAndOriginAccount(CompanyId companyId, String originAccount);
    
    /**
     * Busca registros de interacción por fecha específica
     * @param interactionDate Fecha de la interacción
     * @return Lista de registros de interacción en esa fecha
     */
    List<InteractionRecord> findByInteractionDate(LocalDate interactionDate);
    
    /**
     * Busca registros de interacción por empresa y fecha específica
     * @param companyId El ID de la empresa
     * @param interactionDate Fecha de la interacción
     * @return Lista de registros de interacción de la empresa en esa fecha
     */
    List<InteractionRecord> findByCompanyIdAndInteractionDate(CompanyId companyId, LocalDate interactionDate);
    
    /**
     * Busca registros de interacción dentro de un rango de fechas
     * @param startDateTime Fecha y hora de inicio
     * @param endDateTime Fecha y hora de fin
     * @return Lista de registros de interacción en el rango de fechas
     */
    List<InteractionRecord> findByDateRange(LocalDateTime startDateTime, LocalDateTime endDateTime);
    
    /**
     * Busca registros de interacción por estado de éxito
     * @param success Estado de éxito
     * @return Lista de registros de interacción con el estado especificado
     */
    List<InteractionRecord> findBySuccess(boolean success);
    
    /**
     * Busca registros de interacción por empresa y estado de éxito
     * @param companyId El ID de la empresa
     * @param success Estado de éxito
     * @return Lista de registros de interacción con el estado especificado de la empresa
     */
    List<InteractionRecord> findByCompanyIdAndSuccess(CompanyId companyId, boolean success);
    
    /**
     * Busca registros de interacción fallidos por empresa
     * @param companyId El ID de la empresa
     * @return Lista de registros de interacción fallidos de la empresa
     */
    List<InteractionRecord> findFailedInteractions(CompanyId companyId);
    
    /**
     * Busca registros de interacción por plataforma
     * @param platform Plataforma de red social
     * @return Lista de registros de interacción de la plataforma
     */
    List<InteractionRecord> findByPlatform(String platform);
    
    /**
     * Busca registros de interacción por empresa y plataforma
     * @param companyId El ID de la empresa
     * @param platform Plataforma de red social
     * @return Lista de registros de interacción de la plataforma de la empresa
     */
    List<InteractionRecord> findByCompanyIdAndPlatform(CompanyId companyId, String platform);
    
    /**
     * Busca registros de interacción por cuenta social origen
     * @param socialAccountOriginId El ID de la cuenta social origen
     * @return Lista de registros de interacción desde la cuenta social especificada
     */
    List<InteractionRecord> findBySocialAccountOriginId(SocialAccountId socialAccountOriginId);
    
    /**
     * Busca registros de interacción por empresa y cuenta social origen
     * @param companyId El ID de la empresa
     * @param socialAccountOriginId El ID de la cuenta social origen
     * @return Lista de registros de interacción desde la cuenta social especificada de la empresa
     */
    List<InteractionRecord> findByCompanyIdAndSocialAccountOriginId(CompanyId companyId, SocialAccountId socialAccountOriginId);
    
    /**
     * Cuenta registros de interacción por empresa
     * @param companyId El ID de la empresa
     * @return Número de registros de interacción de la empresa
     */
    long countByCompanyId(CompanyId companyId);
    
    /**
     * Cuenta registros de interacción por empresa y fechas
     * @param companyId El ID de la empresa
     * @param startDateTime Fecha y hora de inicio
     * @param endDateTime Fecha y hora de fin
     * @return Número de registros de interacción en el rango de fechas
     */
    long countByCompanyIdAndDateRange(CompanyId companyId, LocalDateTime startDateTime, LocalDateTime endDateTime);
    
    /**
     * Cuenta registros de interacción por bot
     * @param botId El ID del bot
     * @return Número de registros de interacción del bot
     */
    long countByBotId(BotId botId);
    
    /**
     * Cuenta registros de interacción por empresa y tipo
     * @param companyId El ID de la empresa
     * @param interactionType El tipo de interacción
     * @return Número de registros de interacción del tipo especificado
     */
    long countByCompanyIdAndInteractionType(CompanyId companyId, InteractionType interactionType);
    
    /**
     * Cuenta registros de interacción exitosos/fallidos
     * @param companyId El ID de la empresa
     * @param success Estado de éxito
     * @return Número de registros de interacción con el estado especificado
     */
    long countByCompanyIdAndSuccess(CompanyId companyId, boolean success);
    
    /**
     * Guarda múltiples registros de interacción
     * @param interactionRecords Lista de registros de interacción a guardar
     * @return Lista de registros de interacción guardados
     */
    List<InteractionRecord> saveAll(List<InteractionRecord> interactionRecords);
    
    /**
     * Elimina registros de interacción por empresa
     * @param companyId El ID de la empresa
     */
    void deleteByCompanyId(CompanyId companyId);
    
    /**
     * Elimina registros de interacción por bot
     * @param botId El ID del bot
     */
    void deleteByBotId(BotId botId);
    
    /**
     * Busca los registros de interacción más exitosos por empresa
     * @param companyId El ID de la empresa
     * @param limit Número máximo de resultados
     * @return Lista de registros de interacción más exitosos
     */
    List<InteractionRecord> findTopSuccessfulInteractionsByCompanyId(CompanyId companyId, int limit);
    
    /**
     * Busca los registros de interacción más recientes por empresa
     * @param companyId El ID de la empresa
     * @param limit Número máximo de resultados
     * @return Lista de registros de interacción más recientes
     */
    List<InteractionRecord> findRecentInteractionsByCompanyId(CompanyId companyId, int limit);
    
    /**
     * Busca registros de interacción duplicados
     * @param companyId El ID de la empresa
     * @param interactionDateTime Fecha y hora de interacción
     * @param originAccount Cuenta origen
     * @param targetAccount Cuenta objetivo
     * @param interactionType Tipo de interacción
     * @return Lista de registros de interacción duplicados
     */
    List<InteractionRecord> findDuplicatesByCompanyIdAndDateTime(CompanyId companyId, LocalDateTime interactionDateTime, String originAccount, String targetAccount, InteractionType interactionType);
}
