// Stand-in for the host platform: reads stored files by their path.
package kd.bos.fileservice;

import java.io.InputStream;

public interface FileService {

    InputStream getInputStream(String path);
}
