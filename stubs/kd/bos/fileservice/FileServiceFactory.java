// Stand-in for the host platform: the attachment file service, here over the local files.
package kd.bos.fileservice;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class FileServiceFactory {

    public static FileService getAttachmentFileService() {
        return path -> {
            try {
                return Files.newInputStream(Path.of(path));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        };
    }
}
