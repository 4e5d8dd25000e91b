/*
 * Gives access to a zip archive on disk. openFile yields a RandomAccessFile over a single file, or
 * over a split set for names ending in .zip.001. loadZipModel reads the archive's Config through
 * that file once and caches it in zipModel; an archive that does not exist yet gets an empty
 * Config instead. close shuts only the streams held in zipFileInputStreams, because the file
 * opened during loading is closed by its own try block.
 */
package archive;

import net.lingala.zip4j.exception.ZipException;

import headers.FormBuilder;

import io.SplitRandomAccessFile;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import tracking.TaskState;

import app.cronet.ipc.ListUtils;

import app.model3.Config;
import zipmodel.ReaderOptions;

public final class ZipArchive implements Closeable, AutoCloseable {

    public char[] password = null;
    /**
     * Cached result of loadZipModel; while it is non-null, later calls return at once without
     * rereading the file.
     */
    public Config zipModel = null;
    public File file = null;
    public boolean flag;
    public boolean readerOption = false;
    /**
     * Streams that close shuts and then clears; null means there is nothing to close.
     */
    public ArrayList<InputStream> zipFileInputStreams = null;
    public TaskState taskState = null;

    public final RandomAccessFile openFile() throws IOException {
        File file = this.file;
        // Only a name with the .zip.001 suffix is treated as split. Any other name, including a
        // later part such as .zip.002, is opened as one plain file.
        if (!file.getName().endsWith(".zip.001")) {
            return new RandomAccessFile(file, "r");
        }
        File[] list = ListUtils.getSplitFiles(file);
        SplitRandomAccessFile splitFile = new SplitRandomAccessFile(file, list);
        // a split archive is opened on its last part
        splitFile.openPart(splitFile.parts.length - 1);
        return splitFile;
    }

    @Override
    public final void close() throws IOException {
        if (zipFileInputStreams == null) {
            return;
        }
        // If one close throws, the streams after it stay open and the list is not cleared; once
        // every close succeeds, a second call finds an empty list and does nothing.
        for (InputStream inputStream : zipFileInputStreams) {
            inputStream.close();
        }
        zipFileInputStreams.clear();
    }

    public final void loadZipModel() {
        try {
            if (zipModel != null) {
                return;
            }
            File file = this.file;
            if (!file.exists()) {
                Config zipModel = new Config();
                this.zipModel = zipModel;
                zipModel.file = file;
            } else if (!file.canRead()) {
                throw new ZipException("no read access for the input zip file");
            } else {
                // The file is closed when the model has been read or reading has failed; any other
                // IOException becomes a ZipException.
                try (RandomAccessFile openFile = openFile()) {
                    Config map = new FormBuilder(0).readModel(openFile, new ReaderOptions(readerOption));
                    zipModel = map;
                    map.file = file;
                } catch (ZipException zipException) {
                    throw zipException;
                } catch (IOException e) {
                    throw new ZipException(e);
                }
            }
        } catch (Throwable undeclared) {
            // checked exceptions leave this method without being declared
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public final String toString() {
        return file.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is rethrown with its real
        // type; the RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
