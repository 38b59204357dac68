/*
 * Serves a zip archive of the database as a download over HTTP GET at /database/backup. The
 * injected backup source produces the file. The response wraps that file in a streaming output, so
 * the file is read only when the framework writes the response body, and it is deleted afterwards.
 */
package com.pb.spectrum.platform.server.database.core.ws;

import com.g1.dcg.manager.Manager;
import com.pb.spectrum.platform.server.common.backup.Backupable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Manager
@Path("/database")
public class DatabaseBackupJAXRSService {
	private final Logger logger = LoggerFactory.getLogger(DatabaseBackupJAXRSService.class);
	
	/**
	 * This must be set through setDatabaseBackup before backup runs; otherwise the
	 * NullPointerException is caught below and the request fails with a 500.
	 */
	Backupable databaseBackup;
	
	public void setDatabaseBackup(Backupable databaseBackup) {
		this.databaseBackup = databaseBackup;
	}
	
	@GET
	@Path("/backup")
	@Produces("application/zip")
	public Response backup() {
		try {
			File backupFile = databaseBackup.getZipFile();
			Response.ResponseBuilder responseBuilder = Response.ok(new BackupFileStreamingOutput(backupFile));
			responseBuilder.header("Content-Disposition", "attachment; filename=\"backup.zip\"");
			return responseBuilder.build();
		} catch (Exception e) {
			logger.error("Exception during backup", e);
			// Any failure while getting the file is logged here and reported to the client only as
			// status 500.
			throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
		}
	}
	
	private class BackupFileStreamingOutput implements StreamingOutput {
		private File file;
		
		BackupFileStreamingOutput(File file) {
			this.file = file;
		}
		
		@Override
		public void write(OutputStream output) throws IOException,
				WebApplicationException {
			// The 200 status is already chosen at this point, so a missing file produces an empty
			// body.
			if (file == null || !file.exists()) {
				return;
			}
			
			// The backup archive is removed once it has been streamed.
			try (InputStream is = new FileInputStream(file)) {
				IOUtils.copy(is, output);
			} finally {
				// This runs even when the copy throws, so a partly sent archive is still deleted.
				file.delete();
			}
		}
	}
}
