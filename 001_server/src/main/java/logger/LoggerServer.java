/*
 * Creates one timestamped text file per instance under a relative logger directory and appends
 * entries to it. Each entry has a header line with the time and level, then the message line, then
 * a blank separator line.
 */
package logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Objekt pro logovani applikace do souboru
 * Vyplnujeme pole log s danym logovacimm levelem a zapiseme do vygenerovaneho souboru. 
 *
 */
public class LoggerServer {
	private File file;

	public LoggerServer() {
		try {
			DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss");
			Date date = new Date();
			// The path is relative, so the directory is resolved against the working directory.
			// The name has one-second precision, so two loggers created in the same second share a
			// file.
			String nameFile = "logger/log-"+dateFormat.format(date)+".txt";
			file = new File(nameFile);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			file.createNewFile();
		} catch (IOException ex) {
			throw new NullPointerException("Create file failed.");
		}
	}

	public void writeMessage(LOG_LEVEL level, String message) {
		FileWriter writer = null;
		try {
			DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss");
			Date date = new Date();
			// Append mode keeps earlier entries. The writer is opened and closed on every call
			// rather than held open.
			writer = new FileWriter(file, true);
			writer.write(dateFormat.format(date) + " ----> " + level + System.lineSeparator());
			writer.write(message + System.lineSeparator());
			writer.write(System.lineSeparator());
		} catch (IOException ex) {
			throw new NullPointerException("Write logger failed.");
		} finally {
			try {
				writer.close();
			} catch (Exception ex) {
				throw new NullPointerException("Close logger failed.");
			}
		}
	}
}
