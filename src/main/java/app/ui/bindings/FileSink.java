package app.ui.bindings;

import java.io.File;

/**
 * Sink for file values.
 */
public interface FileSink {
    /**
     * Gets the target file.
     *
     * @return the file
     */
    File getFile();

    /**
     * Saves a pair of string values.
     */
    void saveValue(String prefKey, String filePath);
}
