package lib.assets.io;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the game's asset files: its icon and the achievement icons.
 */
public final class AssetStreams {

	private AssetStreams() {
	}

	public static InputStream open(AssetManager assets, String fileName)
			throws IOException {
		return assets.open(fileName);
	}
}
