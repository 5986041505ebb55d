package A

import java.util.zip.ZipEntry
import java.util.zip.ZipFile

/**
 * A native library found in an APK: the opened zip [b] and its entry [c].
 */
class c_2(kind: Int, flag: Boolean) {
    var b: ZipFile? = null
    var c: ZipEntry? = null
}
