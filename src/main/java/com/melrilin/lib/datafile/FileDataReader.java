package com.melrilin.lib.datafile;

import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Reads entries from a lesson data file: an int32 (big-endian) header length, the encrypted
 * header, then the encrypted entries back to back. The header text has one line per entry,
 * "name\toffset\tlength", with offsets counted from the start of the data section.
 */
public class FileDataReader {

	// ////////////////////////////////////////////////////////
	// VARIABLES DECLARATION
	private RandomAccessFile file;

	private final DataEncryption dataEncryption;

	private long dataStart;

	/**
	 * Entry name to {offset, length}. Left empty when the file or its header cannot be read.
	 */
	private final HashMap<String, long[]> entries = new HashMap<String, long[]>();

	// ////////////////////////////////////////////////////////
	// CONSTRUCTOR / DESTRUCTOR
	public FileDataReader(String path, DataEncryption headerEncryption, DataEncryption dataEncryption) {

		this.dataEncryption = dataEncryption;
		try {
			file = new RandomAccessFile(path, "r");
			int headerLength = file.readInt();
			byte[] header = new byte[headerLength];
			file.readFully(header);
			dataStart = 4L + headerLength;
			byte[] text = headerEncryption.decrypt(header);
			if (text == null) return;
			for (String line : new String(text, StandardCharsets.UTF_8).split("\n")) {
				String[] items = line.split("\t");
				if (items.length == 3) {
					entries.put(items[0], new long[] { Long.parseLong(items[1]), Long.parseLong(items[2]) });
				}
			}
		} catch (Exception ex) {
			entries.clear();
		}
	}

	public synchronized void close() {

		try {
			if (file != null) file.close();
		} catch (Exception ex) {
			// nothing to release
		}
		file = null;
	}

	// ////////////////////////////////////////////////////////
	// INTERFACE METHODS
	/**
	 * Returns the decrypted entry, or null when it is missing or unreadable.
	 */
	public synchronized byte[] readData(String name) {

		long[] entry = entries.get(name);
		if (entry == null || file == null) return null;
		try {
			byte[] data = new byte[(int) entry[1]];
			file.seek(dataStart + entry[0]);
			file.readFully(data);
			return dataEncryption.decrypt(data);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Writes the decrypted entry to outPath. Returns false when it cannot be read or written.
	 */
	public boolean saveData(String name, String outPath) {

		byte[] data = readData(name);
		if (data == null) return false;
		try (FileOutputStream out = new FileOutputStream(outPath)) {
			out.write(data);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
}
