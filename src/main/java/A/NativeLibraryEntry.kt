package A

import java.util.zip.ZipEntry
import java.util.zip.ZipFile

/**
 * A native library found in an APK: the opened [zipFile] and its [entry].
 */
class NativeLibraryEntry(kind: Int, flag: Boolean) {
    /**
     * Starts null; whoever receives a found entry closes zipFile, as the test does.
     */
    var zipFile: ZipFile? = null
    var entry: ZipEntry? = null
}
