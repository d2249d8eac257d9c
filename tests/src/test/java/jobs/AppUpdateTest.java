package jobs;

import static jobs.ProgramHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dalnefen.merlin.client.kernel.MOMCAppUpdater;
import com.dalnefen.merlin.client.kernel.MOMCCliProgram;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/**
 * The first connection to an archive server asks its update server (port 31114 of the connect
 * address; 127.0.0.1 is skipped on purpose, so these tests connect to 127.0.0.2) for an update of the
 * program, and installs the update the archive offers when it is newer than the program's jar (1.0).
 */
class AppUpdateTest {
	static final byte[] JAR = "the new program jar".getBytes();
	static final byte[] PLUGIN = "a plugin jar packed in the update".getBytes();

	/** Starts the program connected to 127.0.0.2, its archive offering the given version, under a new user.home. */
	static MOMCAppUpdater startWithOffer(String version) throws Exception {
		return startWithOffer(version, "extra.jar");
	}

	/** As above, the update's ZIP holding the plugin jar under the given entry name. */
	static MOMCAppUpdater startWithOffer(String version, String pluginEntry) throws Exception {
		// A new user.home for each start, so the application cache begins empty. This is a
		// JVM-wide property.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		Path archive = ProgramHarness.archive();
		Path updates = Files.createDirectories(archive.resolve("updates"));
		// File names carry the version and must match the files= list written below.
		Files.write(updates.resolve("Merlin-" + version + ".jar"), JAR);
		try (OutputStream out = Files.newOutputStream(updates.resolve("plugins-" + version + ".zip"));
			ZipOutputStream zip = new ZipOutputStream(out)) {
			// The entry name is used as given, so the default "extra.jar" lands at the ZIP's root.
			zip.putNextEntry(new ZipEntry(pluginEntry));
			zip.write(PLUGIN);
		}
		// The title MerlinClient is what AppUpdateNotNewerTest filters user.home by.
		Files.write(archive.resolve("updates.properties"), List.of("title=MerlinClient", "version=" + version,
			"files=Merlin-" + version + ".jar plugins-" + version + ".zip"));
		ProgramHarness.start("--server", "127.0.0.2", "--port", ProgramHarness.port(), "--username", "admin", "--password", "admin");
		MOMCAppUpdater updater = MOMCCliProgram.sharedProgram().applicationUpdater();
		// AppUpdateNotNewerTest returns through here too, so didAcquireUpdate must turn true even
		// when nothing is installed.
		waitFor(updater::didAcquireUpdate);
		return updater;
	}

	@Test
	void aNewerUpdateTheArchiveOffersIsDownloadedUnpackedAndStagedForTheApplicationCache() throws Exception {
		MOMCAppUpdater updater = startWithOffer("1.1");
		File cache = updater.getApplicationCacheDirectory();
		File staged = new File(cache.getPath() + ".staged");
		assertArrayEquals(JAR, Files.readAllBytes(new File(staged, "Merlin-1.1.jar").toPath()));
		assertArrayEquals(PLUGIN, Files.readAllBytes(new File(staged, "extra.jar").toPath()));
		// The ZIP is unpacked into the staged folder, not copied there.
		assertFalse(new File(staged, "plugins-1.1.zip").exists());
		// No staging folder may be left once staging is done.
		assertFalse(new File(cache.getPath() + ".staging").exists());
	}
}
