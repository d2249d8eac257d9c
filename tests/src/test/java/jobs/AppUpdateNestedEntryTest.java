package jobs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.dalnefen.merlin.client.kernel.MOMCAppUpdater;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * An update whose ZIP holds a file in a folder without a separate entry for that folder (as many
 * tools write ZIP files) is unpacked with the folder created, and staged.
 */
class AppUpdateNestedEntryTest {
	@Test
	void anUpdateZipWithoutFolderEntriesIsUnpackedIntoItsFolders() throws Exception {
		// The entry "plugins/extra.jar" has no entry of its own for "plugins/". Unpacking must
		// create that folder.
		MOMCAppUpdater updater = AppUpdateTest.startWithOffer("1.1", "plugins/extra.jar");
		File staged = new File(updater.getApplicationCacheDirectory().getPath() + ".staged");
		// The staged tree sits beside the application cache, under its path plus ".staged".
		assertArrayEquals(AppUpdateTest.PLUGIN, Files.readAllBytes(new File(staged, "plugins/extra.jar").toPath()));
	}
}
