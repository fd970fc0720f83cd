/*
 * Extracts every entry of a ZIP archive into a target directory, creating the directory and any
 * parent folders as needed. Each entry's output path is resolved to its canonical form and checked
 * against the canonical target directory before anything is written, and the whole extraction
 * stops with an IOException on the first entry that falls outside it. File entries are copied
 * through a 1 KB buffer, directory entries only produce folders, and every stream and the archive
 * are closed in finally blocks.
 */
package com.elvano.noticesdk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

	public static void unZipFiles(File zipFile, String descDir)
			throws IOException {
		// Created before canonicalising so that getCanonicalPath resolves a real directory.
		File pathFile = new File(descDir);
		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}
		String basePath = pathFile.getCanonicalPath();
		ZipFile zip = new ZipFile(zipFile);
		try {
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				String zipEntryName = entry.getName();

				// 指定解压后的文件夹+当前条目的名称
				String outPath = (descDir + zipEntryName).replaceAll("\\*", "/");
				// Canonical resolution collapses "../" segments, so an entry such as "../x" ends
				// up outside basePath and aborts the whole extraction.
				if (!isInsideDir(basePath, new File(outPath))) {
					throw new IOException("Zip entry outside target directory: " + zipEntryName);
				}
				InputStream in = zip.getInputStream(entry);
				OutputStream out = null;
				try {
					// 判断路径是否存在,不存在则创建文件路径
					File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));
					if (!file.exists()) {
						file.mkdirs();
					}
					// 判断文件全路径是否为文件夹,如果是则不需要解压
					if (new File(outPath).isDirectory()) {
						// continue still runs the finally block, so the entry stream is closed
						// even for skipped directory entries.
						continue;
					}
					out = new FileOutputStream(outPath);
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				} finally {
					in.close();
					if (out != null) {
						out.close();
					}
				}
			}
		} finally {
			zip.close();
		}
	}

	/**
	 * Compares canonical paths and appends a trailing separator to the prefix, so "/data/out2" is
	 * not mistaken for a child of "/data/out"; the base directory itself also counts as inside.
	 */
	private static boolean isInsideDir(String basePath, File target) throws IOException {
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

}
