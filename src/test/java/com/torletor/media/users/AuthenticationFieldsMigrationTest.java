/*
 * Runs the application's migrate profile in a separate JVM twice in a row and requires both runs
 * to print the same progress lines and exit with status zero, so migrating an already migrated
 * database must still succeed.
 */
package com.torletor.media.users;

import static org.assertj.core.api.Assertions.assertThat;

import com.torletor.media.MediaApplication;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class AuthenticationFieldsMigrationTest {

    /** Starts the program with the migrate profile in its own JVM, as the README does, and returns its output. */
    private String migrate() throws IOException, InterruptedException {
        // Reusing the current java.home and class path launches the same code under test; port 0
        // lets the child process bind any free port.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), MediaApplication.class.getName(),
                "--spring.profiles.active=migrate", "--server.port=0")
                .redirectErrorStream(true).start();
        // All output is read before waitFor, since a child process that fills the pipe would
        // block; stderr is merged in so the exit assertion shows it.
        String output = new String(process.getInputStream().readAllBytes());
        assertThat(process.waitFor(2, TimeUnit.MINUTES)).isTrue();
        assertThat(process.exitValue()).as(output).isZero();
        return output;
    }

    @Test
    void migrationPrintsItsStepsAndExitsTwiceInARow() throws Exception {
        for (int run = 0; run < 2; run++) {
            // The add-column message must appear on the second run as well.
            assertThat(migrate()).contains("Adding failed_login_attempts column...",
                    "Found 6 authentication columns (expected: 6)", "=== Migration process completed ===");
        }
    }
}
