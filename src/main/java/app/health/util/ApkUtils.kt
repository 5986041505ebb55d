/*
 * Collects unrelated helpers behind one class whose constructor integer selects behaviour. d and e
 * log ProfileInstaller messages unless that value is 8, getTimeMillis uses the since-boot clock
 * when it is 2, and getPreferenceSummary treats the preference as an EditTextPreference when it is
 * 6 and as a ListPreference otherwise. The companion holds stateless utilities: a bounded buffer
 * factory, quiet closing, filtering of Health Connect records by recording method, and native
 * library lookup in the app's APKs, where getApkPaths feeds both findNativeLibrary and
 * listLibraryAbis. c creates a thread pool that h later shuts down.
 */
package app.health.util

import android.content.Context
import android.graphics.Path
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log

import androidx.datastore.core.CorruptionException
import androidx.health.connect.client.records.Record
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference

import A.NativeLibraryEntry

import D.w_2

import D0.NativeLibraryLogger

import L.b_2

import c0.d_2

import j.j_2
import j.o

import java.io.Closeable
import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.regex.Pattern
import java.util.zip.ZipFile

import n1.ThreadFactories
import n1.h2

import o1.WritableBuffer

import okio.Buffer

import p.e_2
import p.g_2

/**
 * _value is fixed at construction and is the only instance state; every branching method switches
 * on it.
 */
class ApkUtils(
    val _value: Int
) : w_2, b_2, d_2, o, h2 {

    /**
     * _context is accepted and ignored.
     */
    constructor(_context: Any?, _value: Int) : this(_value)

    /**
     * 17 matches none of the switched cases, so this form takes every default branch; it also
     * calls e_2(0) and g_2() and discards their results.
     */
    constructor() : this(17) {
        e_2(0)
        g_2()
    }

    private fun emptyHook() {}
    private fun emptyHookWithArg(a: Int, data: Any?) {}
    /**
     * Rethrows the given exception instead of supplying a replacement value.
     */
    override fun b(corruptionException: CorruptionException): Any? { throw corruptionException }
    /**
     * Reports false for every key, and the paired setter a ignores its input, so nothing is
     * stored.
     */
    override fun g(key: j_2): Boolean { return false }
    override fun a(key: j_2, value: Boolean) {}
    override fun f(imeActive: Boolean, softInputState: Int, visibilityArg: Int, flags: Int) {}
    override fun d() {
        // Any value other than 8 logs the compressed-profile diagnostic at debug level.
        when (this._value) {
            8 -> {}
            else -> { Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED") }
        }
    }
    override fun onScrollProgress(left: Int, top: Int, oldLeft: Int, oldTop: Int) {}
    /**
     * When _value is not 8, resultCode is mapped to a status name; unlisted codes such as 9
     * produce an empty message.
     */
    override fun e(resultCode: Int, data: Any?) { when (this._value) {
            8 -> {}
            else -> { val message = when (resultCode) {
                    1 -> "RESULT_INSTALL_SUCCESS"
                    2 -> "RESULT_ALREADY_INSTALLED"
                    3 -> "RESULT_UNSUPPORTED_ART_VERSION"
                    4 -> "RESULT_NOT_WRITABLE"
                    5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                    6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
                    7 -> "RESULT_IO_EXCEPTION"
                    8 -> "RESULT_PARSE_EXCEPTION"
                    10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                    11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
                    else -> ""
                }
                when (resultCode) {
                    // Codes 6, 7 and 8 are logged at error level with data as the cause, so data
                    // must be a Throwable or null there or the cast throws; all other codes go to
                    // the debug log.
                    6, 7, 8 -> { Log.e("ProfileInstaller", message, data as Throwable?) }
                    else -> { Log.d("ProfileInstaller", message) }
                }
            }
        }
    }
    /**
     * Each call makes a new cached pool with a thread factory from ThreadFactories. h casts its
     * argument back to ExecutorService and calls shutdown, which lets queued tasks finish but
     * refuses new ones.
     */
    override fun c(): Any { return Executors.newCachedThreadPool(ThreadFactories.named("grpc-okhttp-%d")) }
    override fun h(executor: Any) { (executor as ExecutorService).shutdown() }
    fun getTimeMillis(): Long { return when (this._value) {
            // elapsedRealtime counts from boot and ignores wall-clock changes, which suits
            // measuring intervals; the default branch returns epoch wall-clock time.
            2 -> SystemClock.elapsedRealtime()
            else -> System.currentTimeMillis()
        } }
    fun getPreferenceSummary(preference: Preference): CharSequence? { when (this._value) {
            // The cast throws if the preference type does not match _value. An empty text or entry
            // falls back to a fixed string resource read through the preference's context.
            6 -> { val editTextPref = preference as EditTextPreference
                return if (TextUtils.isEmpty(editTextPref.text)) editTextPref.getContext().getString(2131624006) else editTextPref.text
            }
            else -> { val listPref = preference as ListPreference
                return if (TextUtils.isEmpty(listPref.entry)) listPref.getContext().getString(2131624006) else listPref.entry
            }
        } }

    companion object {
        @JvmField
        var primaryInstance: ApkUtils? = null

        @JvmField
        var secondaryInstance: ApkUtils? = null

        fun createBuffer(size: Int): WritableBuffer {
            // Capacity is clamped to between 4096 and 1048576 bytes; for example, 100 becomes 4096
            // and 2000000 becomes 1048576.
            return WritableBuffer(Buffer(), Math.min(1048576, Math.max(4096, size)))
        }

        fun closeQuietly(closeable: Closeable?) {
            if (closeable != null) {
                try {
                    // An IOException from close is swallowed, but other exceptions still
                    // propagate.
                    closeable.close()
                } catch (e: IOException) {
                }
            }
        }

        fun filterByRecordingMethod(
            recordingMethodsToFilter: List<Int>, records: List<Record>
        ): List<Record> {
            // An empty filter keeps every record and returns the same list instance, not a copy.
            if (recordingMethodsToFilter.isEmpty()) {
                return records
            }
            val filtered = mutableListOf<Record>()
            for (record in records) {
                // Records whose recording method appears in the filter are dropped; for example,
                // filter [1] keeps a record with method 2 and drops one with method 1. Result in
                // the log is true when the record is kept.
                val shouldFilter = recordingMethodsToFilter.contains(record.metadata.recordingMethod)
                Log.i(
                    "FLUTTER_HEALTH",
                    "Filtering record with recording method ${record.metadata.recordingMethod}, filtering by $recordingMethodsToFilter. Result: ${!shouldFilter}",
                )
                if (!shouldFilter) {
                    filtered.add(record)
                }
            }
            return filtered
        }

        fun getApkPaths(context: Context): Array<String> {
            val applicationInfo = context.applicationInfo
            val splitSourceDirs = applicationInfo.splitSourceDirs
            // The base APK always comes first, followed by any split APKs in the order the system
            // lists them.
            return if (splitSourceDirs == null || splitSourceDirs.isEmpty()) arrayOf(applicationInfo.sourceDir)
            else arrayOf(applicationInfo.sourceDir, *splitSourceDirs)
        }

        fun findNativeLibrary(
            context: Context, abis: Array<String>, libName: String, logger: NativeLibraryLogger
        ): NativeLibraryEntry? {
            // Returns on the first match, taking APKs in getApkPaths order and, within each APK,
            // ABIs in the order of abis, so earlier ABIs win.
            for (apkPath in getApkPaths(context)) {
                var zipFile: ZipFile? = null
                // Opening the APK is attempted up to five times.
                var attempt = 0
                while (true) {
                    if (attempt < 5) {
                        try {
                            zipFile = ZipFile(File(apkPath), ZipFile.OPEN_READ)
                            break
                        } catch (e: IOException) {
                            attempt++
                        }
                    } else {
                        break
                    }
                }
                // zipFile stays null after five failed opens, and that APK is skipped.
                if (zipFile != null) {
                    var pass = 0
                    while (true) {
                        if (pass < 5) {
                            for (abi in abis) {
                                val entryPath =
                                    "lib" + File.separatorChar + abi + File.separatorChar + libName
                                logger.log("Looking for %s in APK %s...", arrayOf(entryPath, apkPath))
                                val entry = zipFile.getEntry(entryPath)
                                if (entry != null) {
                                    // On a match the open ZipFile is handed to the returned entry
                                    // and not closed here, so closing it falls to the caller.
                                    val libEntry = NativeLibraryEntry(15, false)
                                    libEntry.zipFile = zipFile
                                    libEntry.entry = entry
                                    return libEntry
                                }
                            }
                            pass++
                        } else {
                            break
                        }
                    }
                    // The archive is closed only when no ABI matched in it.
                    try {
                        zipFile.close()
                    } catch (e: IOException) {
                    }
                }
            }
            return null
        }

        /** Collects the ABI folder names under `lib/` that contain [libName] in any of the APKs. */
        fun listLibraryAbis(context: Context, libName: String): Array<String> {
            // With '/' as the separator this matches a path such as lib/arm64-v8a/libfoo.so and
            // captures the single directory name between lib and libName; deeper nested paths do
            // not match.
            val pattern = Pattern.compile(
                "lib" + File.separatorChar + "([^\\" + File.separatorChar + "]*)" + File.separatorChar + libName
            )
            // A set is used so an ABI found in both the base and a split APK is reported once; the
            // returned array has no defined order.
            val abis = HashSet<String>()
            for (apkPath in getApkPaths(context)) {
                val zipFile: ZipFile
                try {
                    zipFile = ZipFile(File(apkPath), ZipFile.OPEN_READ)
                } catch (e: IOException) {
                    // An APK that cannot be opened is skipped without a retry, unlike in
                    // findNativeLibrary.
                    continue
                }
                val entries = zipFile.entries()
                while (entries.hasMoreElements()) {
                    val matcher = pattern.matcher(entries.nextElement().getName())
                    if (matcher.matches()) {
                        abis.add(matcher.group(1))
                    }
                }
                closeQuietly(zipFile)
            }
            return abis.toTypedArray()
        }

        fun createPath(startX: Float, startY: Float, endX: Float, endY: Float): Path {
            // The path holds one straight segment from the start point to the end point.
            val path = Path()
            path.moveTo(startX, startY)
            path.lineTo(endX, endY)
            return path
        }
    }
}
