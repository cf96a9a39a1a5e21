-- Columns that only the given native SQL reads (no entity maps them)
ALTER TABLE core_business.posts ADD COLUMN IF NOT EXISTS post_code varchar(50);
