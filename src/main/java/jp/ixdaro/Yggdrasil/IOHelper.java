/*
 * Copies files, either out of the app's bundled assets or between filesystem paths, and offers
 * small path, listing and recursive-delete helpers built on java.io.File. Paths that start with
 * "assets/" go to the asset manager of App.getInstance() with that prefix removed; other paths are
 * copied through FileChannel. All methods are static and share no state, and copy failures are
 * swallowed, so callers get no error signal.
 */
package jp.ixdaro.Yggdrasil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class IOHelper {

	/**
	 * If the source cannot be opened, the target is never created. Both channels are closed after
	 * the attempt, whether or not the transfer succeeded.
	 */
	public static void copyFile(String from, String to) {
		if (from.startsWith("assets/")) {
			copyFromAssets(from, to);
			return;
		}
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try {
			inChannel = new FileInputStream(from).getChannel();
			outChannel = new FileOutputStream(to).getChannel();
			// Copies the source's whole length, starting at position 0, into the target.
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} catch (IOException e) {
		}

		try {
			if (inChannel != null) {
				inChannel.close();
			}
			if (outChannel != null) {
				outChannel.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * String.replace removes every "assets/" in the path, so "assets/a/assets/b" opens the asset
	 * "a/b".
	 */
	private static void copyFromAssets(String from, String to) {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			inputStream = new BufferedInputStream(App.getInstance().getAssets()
					.open(from.replace("assets/", "")));
			outputStream = new BufferedOutputStream(
					new FileOutputStream(to));

			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1024-byte chunks until read reports no more bytes.
			while ((length = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}
		} catch (IOException e) {
		}

		try {
			if (inputStream != null) {
				inputStream.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
		} catch (IOException e) {
		}
	}

	public static void createDirectory(String path) {
		File f = new File(path);
		f.mkdirs();
	}

	public static boolean existsDirectory(String path) {
		File f = new File(path);
		// Also returns true for an existing plain file.
		return f.exists();
	}

	public static String getDirectory(String path) {
		File f = new File(path);
		// Null when the path has no parent part, as with "a.txt".
		return f.getParent();
	}

	public static String getFilename(String path) {
		File f = new File(path);
		return f.getName();
	}

	public static String getFilenameWithoutExtension(String path) {
		File f = new File(path);
		// Keeps the text before the first dot: "a.tar.gz" gives "a", and ".hidden" gives an empty
		// string.
		return f.getName().split("\\.")[0];
	}

	public static String[] getFilesIn(String directory) {
		File dir = new File(directory);
		File[] files = dir.listFiles();
		// listFiles returns null when the path is not a readable directory, and that case yields
		// an empty array.
		String[] result = new String[files == null ? 0 : files.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = files[i].getAbsolutePath();
		}

		return result;
	}

	public static String[] getFilesIn(String directory, final String ext) {
		File dir = new File(directory);
		File[] files = dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				// Suffix match that ignores case, so ext "png" matches "a.PNG". No dot is
				// required, so it also matches "xpng".
				return filename.toLowerCase().endsWith(ext.toLowerCase());
			}
		});

		String[] result = new String[files == null ? 0 : files.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = files[i].getAbsolutePath();
		}

		return result;
	}

	public static String[] getFilesInAssets(String directory) {
		String[] filenames;
		try {
			filenames = App.getInstance().getAssets().list(directory);
			List<String> filenameList = new ArrayList<String>();

			for (String filename : filenames) {
				// Joins each name onto the directory with the platform separator, so directory
				// "img" gives "img/a.png".
				File f = new File(directory, filename);
				filenameList.add(f.getPath());
			}

			filenames = filenameList.toArray(new String[filenames.length]);
		} catch (IOException e) {
			// A failed listing yields an empty array rather than null.
			filenames = new String[0];
		}

		return filenames;
	}

	public static String[] getFilesInAssets(String directory, final String ext) {
		String filenames[] = getFilesInAssets(directory);
		List<String> filenameList = new ArrayList<String>();
		for (String filename : filenames) {
			if (filename.toLowerCase().endsWith(ext.toLowerCase())) {
				filenameList.add(filename);
			}
		}

		return filenameList.toArray(new String[filenameList.size()]);
	}

	private static void removeDirectory(File target) {
		if (!target.exists()) {
			return; // nothing to do
		}

		// A file is deleted directly. A directory's children go first, because File.delete fails
		// on a directory that is not empty.
		if (target.isFile()) {
			target.delete();
		}

		if (target.isDirectory()) {
			File[] files = target.listFiles();
			if (files != null) {
				for (File f : files) {
					removeDirectory(f);
				}
			}
			target.delete();
		}
	}

	public static void removeDirectory(String targetPath) {
		removeDirectory(new File(targetPath));
	}

}
