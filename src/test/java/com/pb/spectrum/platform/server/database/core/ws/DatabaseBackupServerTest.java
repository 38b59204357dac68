/*
 * Runs the backup server twice in one JVM. The first run is over a temporary folder holding a
 * top-level file and a nested file; it checks the attachment header and that each zip entry name
 * maps to that file's text. The second run is over a folder that does not exist and expects HTTP
 * status 500.
 */
package com.pb.spectrum.platform.server.database.core.ws;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabaseBackupServerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void backupZipsTheFolderOrAnswers500() throws Exception {
		Files.writeString(folder.newFile("a.txt").toPath(), "one");
		folder.newFolder("sub");
		Files.writeString(folder.newFile("sub/b.txt").toPath(), "two");
		// Each main call leaves its server running, so the second run below needs a different
		// port.
		DatabaseBackupServer.main(new String[] { folder.getRoot().getPath(), "http://localhost:8091/" });
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8091/database/backup").openConnection();
		assertEquals("attachment; filename=\"backup.zip\"", connection.getHeaderField("Content-Disposition"));
		Map<String, String> entries = new HashMap<>();
		try (ZipInputStream zip = new ZipInputStream(connection.getInputStream())) {
			// getNextEntry returns null after the last entry; readAllBytes reads only the current
			// entry's data.
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				entries.put(entry.getName(), new String(zip.readAllBytes()));
			}
		}
		// The sub directory adds no entry of its own because only regular files are zipped.
		assertEquals(Map.of("a.txt", "one", "sub/b.txt", "two"), entries);

		// The missing folder makes Files.walk throw when the backup is produced; the test expects
		// that failure to reach the client as status 500.
		DatabaseBackupServer.main(new String[] { folder.getRoot().getPath() + "/missing", "http://localhost:8092/" });
		assertEquals(500, ((HttpURLConnection) new URL("http://localhost:8092/database/backup").openConnection()).getResponseCode());
	}
}
