package stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

public class MessagesTest {

    /** Every key a Messages.getString("...") call in src/main/java asks for is in its package's bundle. */
    @Test
    public void everyKeyUsedInTheSourceIsInItsPackagesMessagesProperties() throws Exception {
        Path sources = Paths.get("src/main/java");
        Pattern call = Pattern.compile("Messages\\s*\\.\\s*getString\\s*\\(\\s*\"([^\"]*)\"");
        List<String> missing = new ArrayList<>();
        int calls = 0;
        List<Path> files;
        try (Stream<Path> walk = Files.walk(sources)) {
            files = walk.filter(p -> p.toString().endsWith(".java")).collect(java.util.stream.Collectors.toList());
        }
        for (Path file : files) {
            Matcher m = call.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            Path dir = sources.relativize(file.getParent());
            File bundle = new File("src/main/resources/" + dir.toString().replace(File.separatorChar, '/'), "messages.properties");
            Properties keys = new Properties();
            if (bundle.exists())
                try (InputStream in = new FileInputStream(bundle)) {
                    keys.load(in);
                }
            while (m.find()) {
                calls++;
                if (!keys.containsKey(m.group(1)))
                    missing.add(dir + ": " + m.group(1));
            }
        }
        assertTrue("no Messages.getString calls found under " + sources.toAbsolutePath(), calls > 100);
        assertEquals("[]", missing.toString());
    }
}
