-- Seed: user 1, the administrator of company 1 (password in the README)
INSERT INTO core_business.users (id, company_id, name, email, password_hash, type, status, email_verified,
    whatsapp_enabled, two_factor_enabled, deleted, registration_date, created_at, updated_at)
VALUES (1, 1, 'Administrator', 'admin@torletor.media', '$2a$10$yYEs5jLErUCvWriE0JQLkerxCJIWPluFlSm35iMYfvWWpAKj1vRAO',
    'ADMIN', 'ACTIVE', true, false, false, false, now(), now(), now())
ON CONFLICT (id) DO NOTHING;
SELECT setval(pg_get_serial_sequence('core_business.users', 'id'), (SELECT max(id) FROM core_business.users));

-- Seed: company 1, the matriz that user 1 belongs to
INSERT INTO core_business.companies (id, name, email, plan, status, social_accounts_limit, monthly_posts_limit,
    registration_date, deleted, branch_type, hierarchy_level, branch_status, created_at, updated_at)
VALUES (1, 'Torletor Media', 'contact@torletor.media', 'BASIC', 'ACTIVE', 3, 100,
    now(), false, 'MATRIZ', 0, 'ACTIVE', now(), now())
ON CONFLICT (id) DO NOTHING;
SELECT setval(pg_get_serial_sequence('core_business.companies', 'id'), (SELECT max(id) FROM core_business.companies));
