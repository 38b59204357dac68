/*
 * Serves a Jersey resource on the JDK HTTP server. Each time its backup is produced, every regular
 * file under the folder named by the first argument is zipped into a new temporary file. An
 * optional second argument sets the server URI, with localhost port 8080 as the default.
 */
package com.pb.spectrum.platform.server.database.core.ws;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;

public class DatabaseBackupServer {
	public static void main(String[] args) {
		// args[0] is required; with no arguments this line throws ArrayIndexOutOfBoundsException.
		Path folder = Paths.get(args[0]);
		DatabaseBackupJAXRSService service = new DatabaseBackupJAXRSService();
		service.setDatabaseBackup(() -> {
			File zipFile;
			// The folder is walked first, so a missing folder throws before any temporary file exists.
			try (Stream<Path> paths = Files.walk(folder);
					ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile = File.createTempFile("backup", ".zip")))) {
				// Directories are skipped, and entry names are relative to the folder, so
				// root/sub/b.txt becomes sub/b.txt.
				for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
					zip.putNextEntry(new ZipEntry(folder.relativize(path).toString()));
					Files.copy(path, zip);
				}
			}
			// Returned after the try block has closed the zip stream, which finishes the archive.
			return zipFile;
		});
		// The created server starts at once and is not stored, so main returns while it keeps
		// serving.
		JdkHttpServerFactory.createHttpServer(URI.create(args.length > 1 ? args[1] : "http://localhost:8080/"),
				new ResourceConfig().register(service));
	}
}
