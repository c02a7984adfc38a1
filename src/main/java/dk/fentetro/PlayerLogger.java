package dk.fentetro;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/**
 * Writes one player session to its file, one line per entry, flushed at once so that the file is
 * whole while the player is online.
 */
public class PlayerLogger {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private final FileWriter writer;

    public PlayerLogger(File file) throws IOException {
        writer = new FileWriter(file);
    }

    public void log(String type, String message) throws IOException {
        writer.write(String.format("[%s] [%s] %s%n", LocalTime.now().format(TIME), type, message));
        writer.flush();
    }

    public void close() throws IOException {
        writer.close();
    }
}
