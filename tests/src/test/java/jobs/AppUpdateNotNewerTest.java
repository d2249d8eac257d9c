package jobs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.dalnefen.merlin.client.kernel.MOMCAppUpdater;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * An update of the program's own version (1.0) is not newer: the update server answers with no
 * commands and nothing is installed.
 */
class AppUpdateNotNewerTest {
	@Test
	void anOfferedVersionThatIsNotNewerInstallsNothing() throws Exception {
		MOMCAppUpdater updater = AppUpdateTest.startWithOffer("1.0");
		File home = updater.getApplicationCacheDirectory().getParentFile();
		// An empty array, not null, also shows that the new user.home exists while nothing named
		// MerlinClient was put in it.
		assertArrayEquals(new String[0], home.list((dir, name) -> name.startsWith("MerlinClient")));
	}
}
