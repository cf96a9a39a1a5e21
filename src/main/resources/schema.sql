-- Columns that only the given native SQL reads (no entity maps them)
ALTER TABLE core_business.posts ADD COLUMN IF NOT EXISTS post_code varchar(50);
-- Tables that only the analytics' native SQL reads (no entity maps them)
CREATE SCHEMA IF NOT EXISTS automation;
CREATE TABLE IF NOT EXISTS automation.user_lists (
    id bigserial PRIMARY KEY,
    company_id bigint NOT NULL,
    name varchar(255) NOT NULL,
    description text,
    usernames text[],
    total_users integer,
    last_processed_at timestamp
);
CREATE SCHEMA IF NOT EXISTS analytics;
CREATE TABLE IF NOT EXISTS analytics.activity_logs (
    id bigserial PRIMARY KEY,
    company_id bigint NOT NULL,
    user_id bigint,
    action varchar(100) NOT NULL,
    description text,
    "timestamp" timestamp NOT NULL DEFAULT now(),
    entity_type varchar(100),
    entity_id bigint
);
