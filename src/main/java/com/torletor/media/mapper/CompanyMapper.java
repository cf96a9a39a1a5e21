/*
 * Converts between the Company entity and CompanyDto in both directions. Enum fields become their
 * constant names on the way out, and on the way in they are parsed back with per-field fallbacks.
 * The entity's flat address columns map to and from a nested AddressDto. toEntity copies every DTO
 * field, createEntity builds a fresh entity without id, company code or version and stamps both
 * timestamps, and updateEntity overwrites an existing entity in place while leaving its identity
 * and creation audit data alone. The component keeps no state between calls, so each method
 * depends only on its arguments.
 */
package com.torletor.media.mapper;

import com.torletor.media.domain.entity.Company;
import com.torletor.media.dto.CompanyDto;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Mapper manual para Company
 * 
 * Converte entre String (DTO) e Enum (Entity).
 */
@Component
public class CompanyMapper {

    /**
     * Converte Company entity para CompanyDto
     */
    public CompanyDto toDto(Company company) {
        // A null entity gives a null DTO, and toDtoList relies on this, so a null element in the
        // input list becomes a null element in the output.
        if (company == null) {
            return null;
        }

        // Timestamps, audit fields and version are copied straight across, so the DTO reflects the
        // persisted entity as it stands.
        CompanyDto dto = new CompanyDto();
        dto.setId(company.getId());
        dto.setCompanyCode(company.getCompanyCode());
        dto.setName(company.getName());
        dto.setEmail(company.getEmail());
        dto.setCnpj(company.getCnpj());
        dto.setPhone(company.getPhone());
        dto.setWebsite(company.getWebsite());
        dto.setActivitySector(company.getActivitySector());

        // Conversão Enum -> String
        dto.setPlan(company.getPlan() != null ? company.getPlan().name() : null);
        // name() gives the exact constant name, which toEntity's valueOf parses back, so a full
        // round trip keeps each enum. A null enum stays null here, while the reverse direction
        // replaces it with a default.
        dto.setStatus(company.getStatus() != null ? company.getStatus().name() : null);
        dto.setBranchType(company.getBranchType() != null ? company.getBranchType().name() : null);
        dto.setBranchStatus(company.getBranchStatus() != null ? company.getBranchStatus().name() : null);

        dto.setParentCompanyId(company.getParentCompanyId());
        dto.setHierarchyLevel(company.getHierarchyLevel());
        dto.setBranchCode(company.getBranchCode());
        dto.setRegion(company.getRegion());
        dto.setCreatedAt(company.getCreatedAt());
        dto.setUpdatedAt(company.getUpdatedAt());
        dto.setCreatedBy(company.getCreatedBy());
        dto.setUpdatedBy(company.getUpdatedBy());
        // Version is copied out here and copied back by toEntity, but createEntity and
        // updateEntity never set it.
        dto.setVersion(company.getVersion());

        // Endereço aninhado
        if (hasAddress(company)) {
            // The nested address is built only when hasAddress finds at least one non-null column.
            // Otherwise setAddress is never called on the DTO.
            CompanyDto.AddressDto addressDto = new CompanyDto.AddressDto();
            addressDto.setStreet(company.getAddressStreet());
            addressDto.setNumber(company.getAddressNumber());
            addressDto.setComplement(company.getAddressComplement());
            addressDto.setNeighborhood(company.getAddressNeighborhood());
            addressDto.setCity(company.getAddressCity());
            addressDto.setState(company.getAddressState());
            addressDto.setZipCode(company.getAddressZipCode());
            addressDto.setCountry(company.getAddressCountry());
            dto.setAddress(addressDto);
        }

        return dto;
    }

    /**
     * Converte CompanyDto para Company entity
     */
    public Company toEntity(CompanyDto dto) {
        // A null DTO gives a null entity rather than an empty one.
        if (dto == null) {
            return null;
        }

        // Id, companyCode and version come from the DTO, but createdAt and updatedAt are not
        // copied, so they keep whatever a new Company holds.
        Company company = new Company();
        company.setId(dto.getId());
        company.setCompanyCode(dto.getCompanyCode());
        company.setName(dto.getName());
        company.setEmail(dto.getEmail());
        company.setCnpj(dto.getCnpj());
        company.setPhone(dto.getPhone());
        company.setWebsite(dto.getWebsite());
        company.setActivitySector(dto.getActivitySector());

        // Conversão String -> Enum com validação
        if (dto.getPlan() != null) {
            // valueOf needs an exact, case-sensitive match with a constant name. Any other string
            // throws IllegalArgumentException, and the catch turns that into the BASIC default
            // instead of failing the whole conversion.
            try {
                company.setPlan(Company.CompanyPlan.valueOf(dto.getPlan()));
            } catch (IllegalArgumentException e) {
                company.setPlan(Company.CompanyPlan.BASIC);
            }
        } else {
            // A missing plan gets the same default as an unrecognised one, so the entity returned
            // here never has a null plan. Status, branch type and branch status below follow the
            // same pattern with their own defaults.
            company.setPlan(Company.CompanyPlan.BASIC);
        }

        if (dto.getStatus() != null) {
            try {
                company.setStatus(Company.CompanyStatus.valueOf(dto.getStatus()));
            } catch (IllegalArgumentException e) {
                company.setStatus(Company.CompanyStatus.TRIAL);
            }
        } else {
            company.setStatus(Company.CompanyStatus.TRIAL);
        }

        if (dto.getBranchType() != null) {
            try {
                company.setBranchType(Company.CompanyBranchType.valueOf(dto.getBranchType()));
            } catch (IllegalArgumentException e) {
                company.setBranchType(Company.CompanyBranchType.MATRIZ);
            }
        } else {
            company.setBranchType(Company.CompanyBranchType.MATRIZ);
        }

        if (dto.getBranchStatus() != null) {
            try {
                company.setBranchStatus(Company.CompanyBranchStatus.valueOf(dto.getBranchStatus()));
            } catch (IllegalArgumentException e) {
                company.setBranchStatus(Company.CompanyBranchStatus.ACTIVE);
            }
        } else {
            company.setBranchStatus(Company.CompanyBranchStatus.ACTIVE);
        }

        company.setParentCompanyId(dto.getParentCompanyId());
        // A missing hierarchy level becomes 0, so the entity never carries a null level from this
        // path.
        company.setHierarchyLevel(dto.getHierarchyLevel() != null ? dto.getHierarchyLevel() : 0);
        company.setBranchCode(dto.getBranchCode());
        company.setRegion(dto.getRegion());
        company.setCreatedBy(dto.getCreatedBy());
        company.setUpdatedBy(dto.getUpdatedBy());
        company.setVersion(dto.getVersion());

        // Endereço
        if (dto.getAddress() != null) {
            // Without an address in the DTO, the address columns keep whatever a new Company
            // holds.
            CompanyDto.AddressDto addressDto = dto.getAddress();
            company.setAddressStreet(addressDto.getStreet());
            company.setAddressNumber(addressDto.getNumber());
            company.setAddressComplement(addressDto.getComplement());
            company.setAddressNeighborhood(addressDto.getNeighborhood());
            company.setAddressCity(addressDto.getCity());
            company.setAddressState(addressDto.getState());
            company.setAddressZipCode(addressDto.getZipCode());
            company.setAddressCountry(addressDto.getCountry());
        }

        return company;
    }

    /**
     * Converte CompanyDto para Company entity (criação)
     * Ignora campos auxiliares
     */
    public Company createEntity(CompanyDto dto) {
        // A null DTO gives null, the same as in toEntity.
        if (dto == null) {
            return null;
        }

        // Id, companyCode and version are deliberately left unset. They keep the values a new
        // Company starts with, and any id or code the DTO carries is ignored.
        Company company = new Company();
        company.setName(dto.getName());
        company.setEmail(dto.getEmail());
        company.setCnpj(dto.getCnpj());
        company.setPhone(dto.getPhone());
        company.setWebsite(dto.getWebsite());
        company.setActivitySector(dto.getActivitySector());

        // Conversão String -> Enum com validação e defaults
        if (dto.getPlan() != null) {
            // Enum parsing and defaults match toEntity exactly. For example, a plan of null or of
            // "UNKNOWN" both end up as BASIC.
            try {
                company.setPlan(Company.CompanyPlan.valueOf(dto.getPlan()));
            } catch (IllegalArgumentException e) {
                company.setPlan(Company.CompanyPlan.BASIC);
            }
        } else {
            company.setPlan(Company.CompanyPlan.BASIC);
        }

        if (dto.getStatus() != null) {
            try {
                company.setStatus(Company.CompanyStatus.valueOf(dto.getStatus()));
            } catch (IllegalArgumentException e) {
                company.setStatus(Company.CompanyStatus.TRIAL);
            }
        } else {
            company.setStatus(Company.CompanyStatus.TRIAL);
        }

        if (dto.getBranchType() != null) {
            try {
                company.setBranchType(Company.CompanyBranchType.valueOf(dto.getBranchType()));
            } catch (IllegalArgumentException e) {
                company.setBranchType(Company.CompanyBranchType.MATRIZ);
            }
        } else {
            company.setBranchType(Company.CompanyBranchType.MATRIZ);
        }

        if (dto.getBranchStatus() != null) {
            try {
                company.setBranchStatus(Company.CompanyBranchStatus.valueOf(dto.getBranchStatus()));
            } catch (IllegalArgumentException e) {
                company.setBranchStatus(Company.CompanyBranchStatus.ACTIVE);
            }
        } else {
            company.setBranchStatus(Company.CompanyBranchStatus.ACTIVE);
        }

        company.setParentCompanyId(dto.getParentCompanyId());
        // The same default as toEntity applies here: a null level becomes 0.
        company.setHierarchyLevel(dto.getHierarchyLevel() != null ? dto.getHierarchyLevel() : 0);
        company.setBranchCode(dto.getBranchCode());
        company.setRegion(dto.getRegion());

        // Campos de auditoria para criação
        company.setCreatedBy(dto.getCreatedBy());
        // Both audit users come from the DTO, so the caller must fill them in, because no current
        // user is looked up here.
        company.setUpdatedBy(dto.getUpdatedBy());

        // Endereço
        if (dto.getAddress() != null) {
            CompanyDto.AddressDto addressDto = dto.getAddress();
            company.setAddressStreet(addressDto.getStreet());
            company.setAddressNumber(addressDto.getNumber());
            company.setAddressComplement(addressDto.getComplement());
            company.setAddressNeighborhood(addressDto.getNeighborhood());
            company.setAddressCity(addressDto.getCity());
            company.setAddressState(addressDto.getState());
            company.setAddressZipCode(addressDto.getZipCode());
            company.setAddressCountry(addressDto.getCountry());
        }

        // Timestamps
        LocalDateTime now = LocalDateTime.now();
        // A single now() value is reused for both fields, so createdAt equals updatedAt exactly on
        // a newly created entity.
        company.setCreatedAt(now);
        company.setUpdatedAt(now);

        return company;
    }

    /**
     * Atualiza Company entity a partir de CompanyDto
     * Ignora campos auxiliares e protegidos
     */
    public void updateEntity(Company existingCompany, CompanyDto dto) {
        // If either argument is null, the method returns without any change and gives the caller
        // no sign that nothing was updated.
        if (existingCompany == null || dto == null) {
            return;
        }

        // Campos que podem ser atualizados
        existingCompany.setName(dto.getName());
        // These plain fields are overwritten even when the DTO value is null, so a request that
        // omits email clears the stored email.
        existingCompany.setEmail(dto.getEmail());
        existingCompany.setCnpj(dto.getCnpj());
        existingCompany.setPhone(dto.getPhone());
        existingCompany.setWebsite(dto.getWebsite());
        existingCompany.setActivitySector(dto.getActivitySector());

        // Conversão String -> Enum com validação
        if (dto.getPlan() != null) {
            // Unlike toEntity, neither a null nor an unparseable value applies a default. The
            // entity keeps its current enum, so an invalid name is silently ignored.
            try {
                existingCompany.setPlan(Company.CompanyPlan.valueOf(dto.getPlan()));
            } catch (IllegalArgumentException e) {
                // Mantém valor atual se inválido
            }
        }

        if (dto.getStatus() != null) {
            try {
                existingCompany.setStatus(Company.CompanyStatus.valueOf(dto.getStatus()));
            } catch (IllegalArgumentException e) {
                // Mantém valor atual se inválido
            }
        }

        if (dto.getBranchType() != null) {
            try {
                existingCompany.setBranchType(Company.CompanyBranchType.valueOf(dto.getBranchType()));
            } catch (IllegalArgumentException e) {
                // Mantém valor atual se inválido
            }
        }

        if (dto.getBranchStatus() != null) {
            try {
                existingCompany.setBranchStatus(Company.CompanyBranchStatus.valueOf(dto.getBranchStatus()));
            } catch (IllegalArgumentException e) {
                // Mantém valor atual se inválido
            }
        }

        // The parent id is overwritten unconditionally, so a null in the DTO detaches the company
        // from its parent. Hierarchy level is treated differently and is only replaced when it is
        // present.
        existingCompany.setParentCompanyId(dto.getParentCompanyId());

        if (dto.getHierarchyLevel() != null) {
            existingCompany.setHierarchyLevel(dto.getHierarchyLevel());
        }

        // Branch code and region, like the plain fields above, are replaced even when they are
        // null.
        existingCompany.setBranchCode(dto.getBranchCode());
        existingCompany.setRegion(dto.getRegion());

        // Campo de auditoria
        existingCompany.setUpdatedBy(dto.getUpdatedBy());
        // updatedAt moves to the current time on every call, even if no value actually changed.
        // Id, companyCode, version, createdAt and createdBy are never touched here.
        existingCompany.setUpdatedAt(LocalDateTime.now());

        // Endereço
        if (dto.getAddress() != null) {
            // When an address is present, all eight columns are replaced, including with any nulls
            // inside the AddressDto, so sending only a city clears the street.
            CompanyDto.AddressDto addressDto = dto.getAddress();
            existingCompany.setAddressStreet(addressDto.getStreet());
            existingCompany.setAddressNumber(addressDto.getNumber());
            existingCompany.setAddressComplement(addressDto.getComplement());
            existingCompany.setAddressNeighborhood(addressDto.getNeighborhood());
            existingCompany.setAddressCity(addressDto.getCity());
            existingCompany.setAddressState(addressDto.getState());
            existingCompany.setAddressZipCode(addressDto.getZipCode());
            existingCompany.setAddressCountry(addressDto.getCountry());
        } else {
            // Se não há endereço no DTO, limpa o endereço existente
            existingCompany.setAddressStreet(null);
            // A DTO without an address wipes all eight address columns, so any partial update that
            // omits the address erases the stored one.
            existingCompany.setAddressNumber(null);
            existingCompany.setAddressComplement(null);
            existingCompany.setAddressNeighborhood(null);
            existingCompany.setAddressCity(null);
            existingCompany.setAddressState(null);
            existingCompany.setAddressZipCode(null);
            existingCompany.setAddressCountry(null);
        }
    }

    /**
     * Converte uma lista de Company entities para CompanyDtos
     */
    public List<CompanyDto> toDtoList(List<Company> companies) {
        // A null list gives null, while an empty list gives a new empty list.
        if (companies == null) {
            return null;
        }
        // Input order is preserved, and each element goes through toDto, including its null
        // handling.
        return companies.stream()
                .map(this::toDto)
                .collect(Collectors.toList());
    }

    /**
     * Verifica se a company tem informações de endereço
     */
    private boolean hasAddress(Company company) {
        // This returns true as soon as any one of the eight columns is non-null. For example, a
        // company with only its city set still gets an AddressDto, and the other seven fields in
        // it are null.
        return company.getAddressStreet() != null ||
                company.getAddressNumber() != null ||
                company.getAddressComplement() != null ||
                company.getAddressNeighborhood() != null ||
                company.getAddressCity() != null ||
                company.getAddressState() != null ||
                company.getAddressZipCode() != null ||
                company.getAddressCountry() != null;
    }
}
