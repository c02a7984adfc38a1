/*
 * Runs the pplmain mod through whole server sessions: serve feeds scripted console lines to
 * MinecraftServer.main as standard input and returns what it prints, and each test checks those
 * replies and the files under config/ppl. Files persist across serve calls within one test, while
 * clean wipes config/ppl before each test.
 */
package dk.fentetro;

import static java.nio.file.Files.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class pplmainTest {
    static final Path PPL = Path.of("config/ppl");
    static final Path CONFIG = PPL.resolve("config.json");
    static final String TODAY = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy_MM_dd"));
    /**
     * Matches the "[HH:mm:ss] " prefix of log lines; assertLinesMatch tries each expected line
     * that is not equal as a regular expression, hence the escaped brackets.
     */
    static final String TIME = "\\[\\d\\d:\\d\\d:\\d\\d] ";

    @BeforeEach
    void clean() throws IOException {
        // Reverse order deletes files before their directories, which File.delete cannot remove
        // while they still have entries.
        if (exists(PPL)) try (var files = walk(PPL)) {
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    /** Runs a server with pplmain and the given mod ids until the console ends; returns its replies. */
    static List<String> serve(String mods, InputStream console) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream replies = new ByteArrayOutputStream();
        System.setIn(console);
        System.setOut(new PrintStream(replies, true));
        try {
            // Trimming drops the trailing space when mods is empty, so main gets only the mod
            // class and no empty mod id.
            MinecraftServer.main(("dk.fentetro.pplmain " + mods).trim().split(" "));
        } finally {
            System.setOut(out);
        }
        return replies.toString().lines().toList();
    }

    static InputStream in(String lines) {
        return new ByteArrayInputStream(lines.getBytes());
    }

    static Path logs(String name, int session) {
        // Session 0 gives the player's folder, e.g. config/ppl/logs/Ann; session 2 gives the file
        // in it named today's date plus #2.log.
        return PPL.resolve("logs/" + name + (session > 0 ? "/" + TODAY + "#" + session + ".log" : ""));
    }

    @Test
    void startWritesDefaultsThenReadsTheConfig() throws Exception {
        serve("", in(""));
        assertTrue(isDirectory(PPL.resolve("logs")));
        assertEquals("{\n  \"allplayerlogged\": false,\n  \"loggedNicks\": [],\n  \"loggedPerms\": [],\n  \"logOP\": false\n}",
            readString(CONFIG));
        writeString(CONFIG, "{\"allplayerlogged\": true}");
        serve("", in("join Eve"));
        assertTrue(exists(logs("Eve", 1)));
        // Any exception from the join would make the console print an Error: reply, so an empty or
        // unfinished config must leave no reply at all.
        for (String bad : List.of("", "{")) {
            writeString(CONFIG, bad);
            assertEquals(List.of(), serve("", in("join Ivy")));
        }
    }

    @Test
    void sessionHoldsChatAndCommandsOfListedPlayersOnly() throws Exception {
        createDirectories(PPL);
        writeString(CONFIG, "{\"loggedNicks\": [\"Ann\"]}");
        serve("", in("join Ann\njoin Ben\nchat Ann hello there\nchat Ben hi\nchat Ann bye\nrun Ann me waves\nsay hi\n"
            + "leave Ann\njoin Ann\nchat Ann back"));
        // The run line is logged even though me is not a registered command, since the command
        // event is posted before the command is executed.
        assertLinesMatch(List.of(TIME + "\\[chat] hello there", TIME + "\\[chat] bye", TIME + "\\[command] me waves"),
            readAllLines(logs("Ann", 1)));
        assertLinesMatch(List.of(TIME + "\\[chat] back"), readAllLines(logs("Ann", 2)));
        assertFalse(exists(logs("Ben", 0)));
    }

    @Test
    void nextSessionFollowsTheHighestNumberOfToday() throws Exception {
        createDirectories(logs("Gus", 0));
        // The next session is the highest number, 3, plus one, and the #x file must be skipped.
        for (String n : List.of("1", "3", "x")) createFile(logs("Gus", 0).resolve(TODAY + "#" + n + ".log"));
        serve("", in("ppl nick Gus\njoin Gus"));
        assertTrue(exists(logs("Gus", 4)));
    }

    @Test
    void nickIsAddedOnceAndOnlyByOperators() throws Exception {
        // Bob is no operator, so his ppl line must fail with an Error: reply and leave neither
        // config entry nor log.
        assertLinesMatch(List.of("Added nick Alex to logging.", "Nick Alex already in list.", "Error: .*"),
            serve("", in("join Alex\njoin Bob\nppl nick Alex\nppl nick Alex\nrun Bob ppl nick Bob")));
        assertTrue(exists(logs("Alex", 1)));
        assertTrue(readString(CONFIG).contains("\"Alex\""));
        assertFalse(readString(CONFIG).contains("Bob") || exists(logs("Bob", 0)));
    }

    @Test
    void reloadReadsTheConfigChangedOnDisk() throws Exception {
        // On the console's first read this writes a config turning on logOP and reports end of
        // stream, so the change lands after startup and before any join.
        InputStream changeConfig = new InputStream() {
            public int read() throws IOException {
                writeString(CONFIG, "{\"logOP\": true}");
                return -1;
            }
        };
        assertLinesMatch(List.of(".* reloaded\\."), serve("", new SequenceInputStream(changeConfig,
            in("join Opal op\njoin Pat\nppl reload"))));
        assertTrue(exists(logs("Opal", 1)));
        assertFalse(exists(logs("Pat", 0)));
    }

    @Test
    void permLogsItsHoldersOnlyWithLuckPerms() throws Exception {
        assertLinesMatch(List.of("Added perm staff.log to logging.", "Perm staff.log already in list."),
            serve("luckperms", in("grant Carol staff.log\njoin Carol\njoin Dan\nppl perm staff.log\nppl perm staff.log")));
        assertTrue(readString(CONFIG).contains("\"staff.log\""));
        assertTrue(exists(logs("Carol", 1)));
        assertFalse(exists(logs("Dan", 0)));
        // Without the luckperms id, Fay must not be logged, although she holds staff.log and the
        // config still lists it.
        serve("", in("grant Fay staff.log\njoin Fay"));
        assertFalse(exists(logs("Fay", 0)));
    }
}
