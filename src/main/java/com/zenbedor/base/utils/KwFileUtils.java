/*
 * File helpers over java.io paths: existence checks, folder creation, recursive delete, listing,
 * extension and name parsing, and whole-file read, write and copy. Reads go through readAll, which
 * holds the whole stream in memory, and fileCopy writes through writeFile, so the target's parent
 * folders get created. Most I/O failures come back as false, null or an empty array, not as
 * exceptions.
 */
package com.zenbedor.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class KwFileUtils {
	public static boolean isExist(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean mkdir(String path) {
		File f = new File(path);
		// mkdirs is false when the folder already exists, so isDirectory makes an existing folder
		// count as success; the result is still false when a plain file has that path or creation
		// fails.
		return f.mkdirs() || f.isDirectory();
	}

	/** Deletes a file, or a folder with all it holds. */
	public static boolean deleteFile(String path) {
		return path != null && delete(new File(path));
	}

	/**
	 * Children go first, depth-first, because File.delete fails on a non-empty folder; child
	 * results are ignored, so a child left behind makes this folder's delete return false.
	 */
	private static boolean delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		return f.delete();
	}

	public static long getFileSize(String path) {
		return new File(path).length();
	}

	/** "jpg" for ".../a.jpg?x=1"; "" when there is none. */
	public static String getFileExtension(String path) {
		if (path == null) {
			return "";
		}
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		int dot = path.lastIndexOf('.');
		// The query is already cut off, so "x/a.jpg?x=1" becomes "x/a.jpg" and gives "jpg"; a dot
		// before the last slash is part of a folder name, so "a.b/c" gives "".
		if (dot < 0 || dot < path.lastIndexOf('/')) {
			return "";
		}
		return path.substring(dot + 1);
	}

	public static String getFileNameByPath(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** The folder the file is in. */
	public static String getFilePath(String path) {
		return new File(path).getParent();
	}

	public static File[] getFiles(String dir) {
		File[] files = new File(dir).listFiles();
		// listFiles gives null when dir is missing or not a folder; the empty array lets callers
		// loop with no null check.
		return files == null ? new File[0] : files;
	}

	/** The files in dir whose names end in one of exts. */
	public static File[] getFiles(String dir, final String[] exts) {
		File[] files = new File(dir).listFiles(new java.io.FileFilter() {
			@Override
			public boolean accept(File f) {
				for (String ext : exts) {
					// Only the end of the name is compared, so an ext without a dot such as "mp3"
					// also matches "xmp3".
					if (f.getName().endsWith(ext)) {
						return true;
					}
				}
				return false;
			}
		});
		return files == null ? new File[0] : files;
	}

	/** The file's text (UTF-8), or null. */
	public static String fileRead(String path) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				// The whole file is read and decoded at once; a missing or unreadable file reaches
				// the catch and gives null.
				return new String(readAll(in), "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean writeFile(String path, byte[] data) {
		try {
			// Parent folders are made first so that a new nested path can be written;
			// getAbsoluteFile keeps getParentFile from being null for a bare name such as "a.txt".
			new File(path).getAbsoluteFile().getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(path);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean fileCopy(String from, String to) {
		return fileCopy(new File(from), new File(to));
	}

	public static boolean fileCopy(File from, File to) {
		try {
			InputStream in = new FileInputStream(from);
			try {
				// The whole source is read into memory before anything is written; a read failure
				// returns false here, and a write failure returns writeFile's false.
				return writeFile(to.getPath(), readAll(in));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		// Loops until read returns -1 at the end of the stream.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
