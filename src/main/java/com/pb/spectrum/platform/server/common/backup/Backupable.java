/*
 * Single-method type that produces a backup as a zip file and may throw IOException.
 */
package com.pb.spectrum.platform.server.common.backup;

import java.io.File;
import java.io.IOException;

public interface Backupable {
	File getZipFile() throws IOException;
}
