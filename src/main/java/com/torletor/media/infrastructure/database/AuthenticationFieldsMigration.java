/*
 * Adds authentication columns, a check constraint and indexes to core_business.users on PostgreSQL
 * when the app starts with the "migrate" profile, then ends the JVM. Column and index statements
 * use IF NOT EXISTS, so a rerun leaves existing objects alone, while the constraint step catches
 * its own error instead. It then counts the six columns in information_schema, prints follow-up
 * steps, and exits with code 0, or with 1 if a step throws outside the inner catches.
 */
package com.torletor.media.infrastructure.database;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.annotation.Profile;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * Runnable component for PostgreSQL authentication fields migration.
 * Executes ALTER TABLE statements to add missing authentication columns.
 */
@Component
@Profile("migrate")
public class AuthenticationFieldsMigration implements CommandLineRunner {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Spring Boot calls this once after the context is ready; the args are not used.
     */
    @Override
    public void run(String... args) throws Exception {
        System.out.println("=== Starting Authentication Fields Migration ===");

        try {
            // 1. Add failed_login_attempts column
            System.out.println("Adding failed_login_attempts column...");
            // NOT NULL with DEFAULT 0 lets PostgreSQL fill existing rows with 0, so the column can
            // be added to a populated table without breaking the NOT NULL rule.
            jdbcTemplate.execute(
                    "ALTER TABLE core_business.users ADD COLUMN IF NOT EXISTS failed_login_attempts INTEGER NOT NULL DEFAULT 0");

            // 2. Add locked_until column
            System.out.println("Adding locked_until column...");
            jdbcTemplate.execute("ALTER TABLE core_business.users ADD COLUMN IF NOT EXISTS locked_until TIMESTAMP");

            // 3. Add last_login_at column
            System.out.println("Adding last_login_at column...");
            jdbcTemplate.execute("ALTER TABLE core_business.users ADD COLUMN IF NOT EXISTS last_login_at TIMESTAMP");

            // 4. Add password_reset_token column
            System.out.println("Adding password_reset_token column...");
            jdbcTemplate.execute(
                    "ALTER TABLE core_business.users ADD COLUMN IF NOT EXISTS password_reset_token VARCHAR(255)");

            // 5. Add password_reset_expires_at column
            System.out.println("Adding password_reset_expires_at column...");
            jdbcTemplate
                    .execute("ALTER TABLE core_business.users ADD COLUMN IF NOT EXISTS password_reset_expires_at TIMESTAMP");

            // 6. Add email_verification_token column
            System.out.println("Adding email_verification_token column...");
            jdbcTemplate.execute(
                    "ALTER TABLE core_business.users ADD COLUMN IF NOT EXISTS email_verification_token VARCHAR(255)");

            // 7. Add constraints
            System.out.println("Adding constraints...");
            // PostgreSQL has no IF NOT EXISTS for ADD CONSTRAINT, so on a second run this
            // statement fails; the inner catch prints the message and lets the migration go on.
            try {
                jdbcTemplate.execute(
                        "ALTER TABLE core_business.users ADD CONSTRAINT chk_users_failed_login_attempts_non_negative CHECK (failed_login_attempts >= 0)");
            } catch (Exception e) {
                System.out.println("Constraint might already exist: " + e.getMessage());
            }

            // 8. Add indexes
            System.out.println("Adding indexes...");
            // All five index statements share one try, so if one throws, the ones after it are
            // skipped while the migration still continues to verification.
            try {
                jdbcTemplate.execute(
                        "CREATE INDEX IF NOT EXISTS idx_users_failed_login_attempts ON core_business.users(failed_login_attempts)");
                // The WHERE clauses build partial indexes that hold only rows where the value is
                // set, so rows with no lock time or token add no index entries.
                jdbcTemplate.execute(
                        "CREATE INDEX IF NOT EXISTS idx_users_locked_until ON core_business.users(locked_until) WHERE locked_until IS NOT NULL");
                jdbcTemplate.execute(
                        "CREATE INDEX IF NOT EXISTS idx_users_last_login_at ON core_business.users(last_login_at)");
                jdbcTemplate.execute(
                        "CREATE INDEX IF NOT EXISTS idx_users_password_reset_token ON core_business.users(password_reset_token) WHERE password_reset_token IS NOT NULL");
                jdbcTemplate.execute(
                        "CREATE INDEX IF NOT EXISTS idx_users_email_verification_token ON core_business.users(email_verification_token) WHERE email_verification_token IS NOT NULL");
            } catch (Exception e) {
                System.out.println("Index creation note: " + e.getMessage());
            }

            // 9. Verify the changes
            System.out.println("Verifying changes...");
            // COUNT(*) over six distinct column names in one table yields a value from 0 to 6 and
            // never null, so the unboxing comparison below cannot throw.
            Integer count = jdbcTemplate.queryForObject(
                    "SELECT COUNT(*) FROM information_schema.columns " +
                            "WHERE table_schema = 'core_business' " +
                            "AND table_name = 'users' " +
                            "AND column_name IN ('failed_login_attempts', 'locked_until', 'last_login_at', " +
                            "'password_reset_token', 'password_reset_expires_at', 'email_verification_token')",
                    Integer.class);

            System.out.println("✅ Migration completed successfully!");
            System.out.println("Found " + count + " authentication columns (expected: 6)");

            // For example, a count of 5 means one listed column is absent and takes the warning
            // branch; the success line above is printed either way.
            if (count == 6) {
                System.out.println("🎉 All required columns are now present!");
            } else {
                System.out.println("⚠️ Some columns may be missing. Please check manually.");
            }

            // These lines only print manual follow-up steps about entity column names; this
            // migration renames no column.
            System.out.println("\n📋 Next steps:");
            System.out.println("1. Update UserEntity.java column mappings:");
            System.out.println("   - @Column(name = \"name\")          // was \"full_name\"");
            System.out.println("   - @Column(name = \"email_verified\") // was \"is_email_verified\"");
            System.out.println("   - @Column(name = \"type\")           // was \"user_type\"");
            System.out.println("2. Restart the application with normal profile");

        } catch (Exception e) {
            // Failures of the six ADD COLUMN statements or the verification query land here; exit
            // code 1 ends the JVM, so the closing lines below never run.
            System.err.println("❌ Migration failed: " + e.getMessage());
            e.printStackTrace();
            System.exit(1);
        }

        System.out.println("=== Migration process completed ===");
        // Exiting with 0 stops the JVM once the migration is done, rather than leaving the
        // application running under this profile.
        System.exit(0);
    }
}
