// Replacement of the app's backend server for local runs and tests: the update package named by the version record.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * download/FILE, FILE being the "file" of the stored version record (check-version points its
 * downloadUrl there). No build of the app is at hand, so the package is a zip holding the version
 * record; it is made on each request from what the store holds.
 */
final class SystemEndpoints {

    private final Store store;

    SystemEndpoints(Store store, ApiHandler handler) {
        this.store = store;
        String file = Store.str(store.version, "file");
        if (!file.isEmpty()) {
            handler.route("download/" + file, false, false, this::download);
        }
    }

    /** The bytes of the package (ApiHandler sends a byte[] as it is, without the envelope). */
    private Object download(ApiHandler.Req req) throws ApiHandler.ApiError {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ZipOutputStream zip = new ZipOutputStream(bytes);
            ZipEntry entry = new ZipEntry("assets/version.json");
            // the same package on every request: the entry is dated at the server's start
            entry.setTime(store.startTime * 1000);
            zip.putNextEntry(entry);
            zip.write(Json.write(store.version).getBytes(Charset.forName("UTF-8")));
            zip.closeEntry();
            zip.close();
        } catch (IOException e) {
            throw new ApiHandler.ApiError("10500", "打包失败: " + e.getMessage());
        }
        return bytes.toByteArray();
    }
}
