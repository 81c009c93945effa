/*
 * Each test runs a script of host lines through run, which first deletes the saved config so the
 * plugin writes its default again, and then checks the text printed to the buffer. The buffer
 * keeps everything printed since the test began, including lines from host.handle calls made after
 * run returns. Console /back refusals mark points in a script, so a test can tell which lines came
 * before and after.
 */
package com.quavevel.skydeathback;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * Runs the plugin in the stand-in server and reads what reaches the players
 */
class SkyDeathBackTest {

    private static final Path CONFIG = Path.of("plugins/SkyDeathBack/config.yml");
    private static final String STARTED = "[Steve] §aTeleporting in 5 seconds, don't move!\n[Steve] sound BLOCK_NOTE_BLOCK_PLING 1.0 1.0\n";
    // The console's refusal marks a point between two lines of a run.
    private static final String MARK = "[console] This command can only be used by players!\n";

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Host host = new Host(new PrintStream(output, true, StandardCharsets.UTF_8));

    private String run(String... lines) throws Exception {
        // Without this, a config left by another test would be kept, since saving the default
        // skips an existing file.
        Files.deleteIfExists(CONFIG);
        host.run(new File("target/classes"), new BufferedReader(new StringReader(String.join("\n", lines))));
        return output.toString(StandardCharsets.UTF_8);
    }

    @Test
    void enableSavesConfigAndRegistersBackAndDisableCancelsPendingTeleport() throws Exception {
        // MARK + STARTED at the very end shows that Steve's /back printed the start lines and
        // nothing else.
        assertTrue(run("cmd console back", "join Steve skydeathback.use", "die Steve", "cmd Steve back").endsWith(MARK + STARTED));
        assertTrue(Files.exists(CONFIG));
        // The plugin is disabled by now, so a teleport here would mean its pending task was not
        // cancelled.
        host.handle("wait 5");
        assertFalse(output.toString(StandardCharsets.UTF_8).contains("teleported"));
    }

    @Test
    void backGoesToTheLastPlaceThePlayerDied() throws Exception {
        // Only the later death spot, 20 70 -5, should count; the delay bypass makes the teleport
        // immediate.
        String out = run("join Steve skydeathback.use skydeathback.bypass.delay",
                "move Steve 10 64 10", "die Steve", "move Steve 20 70 -5", "die Steve", "cmd Steve back");
        assertTrue(out.contains("[Steve] teleported to world 20.0 70.0 -5.0\n"));
    }

    @Test
    void backTeleportsToTheDeathSpotAfterTheDelayWithEffectsThenCoolsDown() throws Exception {
        // 4.9 s is 98 ticks and 0.1 s is two more, so MARK lands just before the 5-second delay
        // ends.
        String out = run("join Steve skydeathback.use", "move Steve 100 70 -20", "die Steve", "cmd Steve back",
                "wait 4.9", "cmd console back", "wait 0.1", "cmd Steve back");
        assertTrue(out.contains(STARTED + MARK + "[Steve] teleported to world 100.0 70.0 -20.0\n"
                + "[Steve] §aTeleported to your death location.\n[Steve] sound ENTITY_ENDERMAN_TELEPORT 1.0 1.0\n"
                + "[world] particle PORTAL 50 at 100.0 70.0 -20.0\n"));
        // The teleport may have come less than a millisecond earlier.
        assertTrue(out.matches("(?s).*\\[Steve\\] §cWait (59|60) seconds before using /back again\\.\n"));
    }

    @Test
    void backRefusesWithoutPermissionOrDeathAndNoticesCooldownBypass() throws Exception {
        // Alex lacks the use permission and Bob has not died yet; Bob later rejoins with the delay
        // bypass under the same name, which gives the same id.
        String out = run("join Alex", "join Bob skydeathback.use",
                "join Ops skydeathback.use skydeathback.bypass.cooldown skydeathback.bypass.delay",
                "cmd Alex back", "cmd Bob back", "move Ops 5 64 5", "die Ops", "cmd Ops back", "cmd Ops back",
                "die Bob", "cmd Bob back", "join Bob skydeathback.use skydeathback.bypass.delay", "cmd Bob back",
                "move Bob 3 64 0");
        assertTrue(out.contains("[Alex] §cYou may not use /back.\n[Bob] §cNo death location to return to.\n"));
        assertTrue(out.contains("[Ops] §eCooldown bypassed.\n[Ops] §eDelay bypassed.\n[Ops] teleported to world 5.0 64.0 5.0\n"));
        // The instant teleport replaced Bob's pending one, so his move cancels nothing.
        assertTrue(out.endsWith("[world] particle PORTAL 50 at 0.0 64.0 0.0\n"));
    }

    @Test
    void movingToAnotherBlockOrTakingDamageCancelsTheTeleport() throws Exception {
        // 0.9 64.5 0.2 floors to block 0 64 0, where Steve respawned, so only the move to 3 64 0
        // cancels.
        String out = run("join Steve skydeathback.use", "die Steve", "cmd Steve back", "move Steve 0.9 64.5 0.2",
                "cmd console back", "move Steve 3 64 0", "wait 5", "cmd Steve back", "damage Steve");
        String cancelled = "[Steve] sound BLOCK_NOTE_BLOCK_BASS 1.0 0.5\n";
        // equals rejects any extra line, such as a teleport during the wait.
        assertTrue(out.equals(STARTED + MARK + "[Steve] §cTeleport cancelled: you moved.\n" + cancelled
                + STARTED + "[Steve] §cTeleport cancelled: you took damage.\n" + cancelled));
    }
}
