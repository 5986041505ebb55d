/*
 * Tests ApkUtils. Its constructor Int picks the behaviour each instance shows: install-diagnostic
 * logging, executor creation, the clock, or the preference summary. The tests also cover its
 * companion helpers for buffer sizing, quiet closing, filtering records by recording method,
 * finding native libraries in the base and split APKs, and building paths.
 */
package app.health.util

import D0.NativeLibraryLogger
import android.os.SystemClock
import android.util.Log
import androidx.datastore.core.CorruptionException
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.time.Instant
import java.util.concurrent.Callable
import java.util.concurrent.CyclicBarrier
import java.util.concurrent.ExecutorService
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ApkUtilsTest {
    @get:Rule val folder = TemporaryFolder()
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun installDiagnosticsAreLoggedUnlessTheRoleIsSilent() {
        val failure = IOException("disk full")
        // Role 0 logs code 1 at debug, code 7 at error with its throwable, and code 9 as an empty
        // debug message, and d() logs the compressed-profile diagnostic.
        ApkUtils(0).apply { e(1, null); e(7, failure); e(9, null); d() }
        // Role 8 logs nothing, so only the four entries from role 0 are expected.
        ApkUtils(8).apply { e(1, null); e(7, failure); d() }
        val logs = ShadowLog.getLogsForTag("ProfileInstaller")
        assertEquals(
            listOf(Log.DEBUG to "RESULT_INSTALL_SUCCESS", Log.ERROR to "RESULT_IO_EXCEPTION", Log.DEBUG to "", Log.DEBUG to "DIAGNOSTIC_PROFILE_IS_COMPRESSED"),
            logs.map { it.type to it.msg },
        )
        assertSame(failure, logs[1].throwable)
    }

    @Test
    fun executorThreadsAreNumberedAndTheExecutorIsShutDown() {
        val utils = ApkUtils(0)
        val pool = utils.c() as ExecutorService
        // The barrier of 2 makes each task wait for the other, so two threads must exist at once,
        // and the names are compared as a set because their order is not fixed.
        val barrier = CyclicBarrier(2)
        val names = List(2) { pool.submit(Callable { barrier.await(); Thread.currentThread().name }) }.map { it.get() }
        assertEquals(setOf("grpc-okhttp-0", "grpc-okhttp-1"), names.toSet())
        // h takes the executor that c returned and shuts it down.
        utils.h(pool)
        assertTrue(pool.isShutdown)
    }

    @Test
    fun clockIsElapsedRealtimeOnlyForRoleTwo() {
        // This is an equality check, so it holds only while the clock does not advance between the
        // two reads.
        assertEquals(SystemClock.elapsedRealtime(), ApkUtils(2).getTimeMillis())
        val before = System.currentTimeMillis()
        // Any other role reads the wall clock, which must fall between the two surrounding
        // readings.
        assertTrue(ApkUtils(0).getTimeMillis() in before..System.currentTimeMillis())
    }

    @Test
    fun preferenceSummaryIsTheValueOrTheNotSetString() {
        val text = EditTextPreference(context)
        // Role 6 reads an EditTextPreference, and a null text gives "Not set".
        assertEquals("Not set", ApkUtils(6).getPreferenceSummary(text))
        text.text = "Anna"
        assertEquals("Anna", ApkUtils(6).getPreferenceSummary(text))
        val list = ListPreference(context).apply { entries = arrayOf("Kilometres", "Miles"); entryValues = arrayOf("km", "mi") }
        assertEquals("Not set", ApkUtils(0).getPreferenceSummary(list))
        list.value = "mi"
        // The value "mi" sits at index 1 of entryValues, so the summary is entries[1], "Miles".
        assertEquals("Miles", ApkUtils(0).getPreferenceSummary(list))
        // Role 6 casts to EditTextPreference, so a ListPreference throws.
        assertThrows(ClassCastException::class.java) { ApkUtils(6).getPreferenceSummary(ListPreference(context)) }
    }

    @Test
    fun bufferCapacityIsClamped() {
        // Capacities are clamped to the range 4096 to 1048576: 100 becomes 4096, 8192 is kept, and
        // 2000000 becomes 1048576.
        assertEquals(listOf(4096, 8192, 1048576), listOf(100, 8192, 2000000).map { ApkUtils.createBuffer(it).capacity })
    }

    @Test
    fun closeQuietlySwallowsOnlyIOException() {
        ApkUtils.closeQuietly(null)
        ApkUtils.closeQuietly { throw IOException("gone") }
        // Only IOException is swallowed, and any other exception propagates.
        assertThrows(IllegalStateException::class.java) { ApkUtils.closeQuietly { throw IllegalStateException() } }
    }

    @Test
    fun recordsWithAListedRecordingMethodAreDropped() {
        // Records r1, r2 and r3 have recording methods 1, 2 and 3.
        val records = (1..3).map { ExerciseSessionRecord(Instant.EPOCH, null, Instant.EPOCH, null, 0, metadata = Metadata("r$it", it)) }
        assertEquals(listOf(records[0], records[2]), ApkUtils.filterByRecordingMethod(listOf(2), records))
        // An empty method list returns the very same list instance.
        assertSame(records, ApkUtils.filterByRecordingMethod(emptyList(), records))
    }

    /**
     * Writes a zip holding an empty entry for each name and returns its path.
     */
    private fun apk(name: String, vararg entries: String) = File(folder.root, name).also { file ->
        ZipOutputStream(file.outputStream()).use { zip -> entries.forEach { zip.putNextEntry(ZipEntry(it)) } }
    }.path

    @Test
    fun nativeLibrariesAreFoundInTheBaseApkThenTheSplits() {
        val base = apk("base.apk", "lib/x86/libfoo.so")
        val split = apk("split.apk", "lib/arm64-v8a/libfoo.so", "lib/x86/libfoo.so", "lib/x86/libbar.so")
        context.applicationInfo.sourceDir = base
        context.applicationInfo.splitSourceDirs = arrayOf(split)
        assertArrayEquals(arrayOf(base, split), ApkUtils.getApkPaths(context))

        // Base is searched first, and x86 there wins over arm64-v8a in the split, so APK order
        // outranks ABI order, and each APK tries every ABI in turn.
        val found = ApkUtils.findNativeLibrary(context, arrayOf("arm64-v8a", "x86"), "libfoo.so", NativeLibraryLogger())!!
        assertEquals(base to "lib/x86/libfoo.so", found.zipFile!!.name to found.entry!!.name)
        assertEquals("Looking for lib/arm64-v8a/libfoo.so in APK $base...", ShadowLog.getLogsForTag("NativeLibrary")[0].msg)
        val fromSplit = ApkUtils.findNativeLibrary(context, arrayOf("arm64-v8a"), "libfoo.so", NativeLibraryLogger())!!
        assertEquals(split to "lib/arm64-v8a/libfoo.so", fromSplit.zipFile!!.name to fromSplit.entry!!.name)
        assertNull(ApkUtils.findNativeLibrary(context, arrayOf("armeabi-v7a"), "libfoo.so", NativeLibraryLogger()))
        // The caller owns the returned ZipFile and must close it.
        found.zipFile!!.close()
        fromSplit.zipFile!!.close()

        // x86 appears in both APKs but is listed once, and libbar.so is not counted.
        assertEquals(listOf("arm64-v8a", "x86"), ApkUtils.listLibraryAbis(context, "libfoo.so").sorted())
        // Checks, through Linux's /proc/self/fd, that the failed lookups and listLibraryAbis left
        // no APK open.
        val openApks = File("/proc/self/fd").listFiles()!!.map { it.canonicalPath }.filter { it.startsWith(folder.root.canonicalPath) }
        assertEquals(emptyList<String>(), openApks)
    }

    @Test
    fun pathRunsFromTheFirstPointToTheSecond() {
        // The path runs from (1, 2) to (7, 10), and approximate gives triples of fraction, x and
        // y, so there is one triple for each end.
        assertArrayEquals(floatArrayOf(0f, 1f, 2f, 1f, 7f, 10f), ApkUtils.createPath(1f, 2f, 7f, 10f).approximate(0.5f), 0.001f)
    }

    @Test
    fun corruptionIsRethrown() {
        val corruption = CorruptionException("bad file", null)
        // b rethrows the very exception it was given.
        assertSame(corruption, assertThrows(CorruptionException::class.java) { ApkUtils(0).b(corruption) })
    }
}
