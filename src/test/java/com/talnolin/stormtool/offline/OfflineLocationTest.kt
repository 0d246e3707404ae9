/*
 * Exercises the offline location module through its public calls: OfflineManager, one shared
 * instance set up by init and torn down by destroy, and the content-provider protocol used between
 * apps. One test stores a fix and reads it back locally. One registers a fake provider of another
 * app whose cursor becomes the fix. One drives this app's own provider through the
 * ContentResolver, and one checks the reporter that productType 4 starts. All tests share the
 * instance, so destroy runs after each one to keep one test's init or uploads from reaching the
 * next.
 */
package com.talnolin.stormtool.offline

import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ApplicationInfo
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import com.amap.core.Collector
import com.amap.core.ProviderProtocol
import com.amap.location.common.KeyManager
import com.amap.location.common.model.LocationRequest
import com.amap.location.common.model.LocationResult
import com.amap.location.offline.FallbackConfig
import com.amap.location.offline.OfflineManager
import com.amap.location.offline.OfflineOptions
import com.talnolin.stormtool.AppTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** M1: the offline location module through its public calls. */
class OfflineLocationTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * office and elsewhere differ in both arguments, so a fix uploaded for office must not answer
     * elsewhere.
     */
    private val office = LocationRequest("460,0,4114,28672", "b0:95:8e:01:02:03")
    private val elsewhere = LocationRequest("460,0,4114,9999", "")

    /** Another app's offline provider: it answers from the fixes uploaded to it. */
    class OtherAppProvider : ContentProvider() {
        companion object {
            /**
             * Shared by every provider instance and every test, and never cleared here. Lookups
             * rely on LocationRequest comparing by value, because the key used in query and update
             * is a new object that parseRequest builds from the strings.
             */
            val fixes = HashMap<LocationRequest, LocationResult>()
        }

        override fun onCreate() = true

        // args[1] and args[2] rebuild the request. The cursor carries true together with the
        // stored fix, or together with null when nothing was uploaded for that request. Null
        // selection args fail the !!.
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor =
            ProviderProtocol.buildCursor(true, fixes[ProviderProtocol.parseRequest(args!![1], args[2])])

        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
            // args[3] carries the uploaded fix. A request or fix that does not parse throws a
            // NullPointerException at the !! instead of being skipped.
            fixes[ProviderProtocol.parseRequest(args!![1], args[2])!!] = ProviderProtocol.parseResult(args[3])!!
            return 1
        }

        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    }

    @After
    fun destroy() {
        // Runs even when a test fails, so the instance never stays initialised into the next test.
        OfflineManager.getInstance().destroy()
    }

    @Test
    fun localLocatorAnswersWithTheFixUploadedForThatRequestOnly() {
        val manager = OfflineManager.getInstance()
        manager.init(app, OfflineOptions(), FallbackConfig())
        assertTrue(manager.isReady)

        manager.uploadLocation(office, LocationResult(31.2304, 121.4737, 25f))
        manager.requestLocation(office)

        assertEquals(121.4737, manager.getLocation(office, true).longitude, 0.0)
        // Nothing was uploaded for elsewhere, so the lookup must give null rather than the office
        // fix.
        assertNull(manager.getLocation(elsewhere, false))
        // Collector keeps every reported code in one list that is never cleared. containsAll
        // therefore also passes if an earlier test in the same run reported these codes.
        assertTrue(Collector.getEvents().containsAll(listOf(100033, 100034)))

        manager.destroy()
        assertFalse(manager.isReady)
        // The office lookup that answered before destroy now gives null.
        assertNull(manager.getLocation(office, true))
    }

    @Test
    fun anotherAppsProviderIsAskedFirstAndItsCursorComesBackAsTheFix() {
        // setupContentProvider registers the provider under its authority for the resolver.
        // addOrUpdateProvider makes PackageManager report it as owned by another package. Both are
        // set up so the authority named in providerAuthorities can be found and queried.
        Robolectric.setupContentProvider(OtherAppProvider::class.java, "com.other.offline")
        shadowOf(app.packageManager).addOrUpdateProvider(ProviderInfo().apply {
            authority = "com.other.offline"
            packageName = "com.other"
            name = OtherAppProvider::class.java.name
            applicationInfo = ApplicationInfo().apply { packageName = "com.other" }
        })
        val manager = OfflineManager.getInstance()
        manager.init(app, OfflineOptions().apply { providerAuthorities = arrayOf("com.other.offline") }, FallbackConfig())

        // The upload is expected to reach the other app's provider through update, which is why
        // its fixes map holds office afterwards.
        manager.uploadLocation(office, LocationResult(22.5431, 114.0579, 40f))

        val fix = manager.getLocation(office, true)
        // The fix has to come back from that provider's cursor unchanged, so latitude and accuracy
        // are compared exactly.
        assertEquals(22.5431, fix.latitude, 0.0)
        assertEquals(40f, fix.accuracy)
        assertTrue(OtherAppProvider.fixes.containsKey(office))
    }

    @Test
    fun offlineProviderAnswersOtherAppsThroughTheProtocol() {
        val uri = Uri.parse("content://com.talnolin.stormtool.offline")
        val fix = LocationResult(39.9042, 116.4074, 30f)
        val resolver = app.contentResolver

        assertEquals(1, resolver.update(uri, ContentValues(), null, ProviderProtocol.buildSelectionArgs("com.other", office, fix, 0)))
        // The query answers with a cursor that parseQueryResult turns back into success and
        // location.
        val answer = ProviderProtocol.parseQueryResult(resolver.query(uri, null, null, ProviderProtocol.buildSelectionArgs("com.other", office, null, 8), null))
        val none = ProviderProtocol.parseQueryResult(resolver.query(uri, null, null, ProviderProtocol.buildSelectionArgs("com.other", elsewhere, null, 8), null))

        assertTrue(answer.success)
        assertEquals(116.4074, answer.location.longitude, 0.0)
        // A request with no stored fix still reports success, with a null location, so a miss is
        // not treated as an error.
        assertTrue(none.success)
        assertNull(none.location)
        // An empty QueryResult reports failure, so the true values above must have come from the
        // cursors.
        assertFalse(ProviderProtocol.QueryResult().success)
    }

    @Test
    fun reporterCollectsForProductType4UntilDestroyed() {
        val manager = OfflineManager.getInstance()
        // productType 4 is what the test expects to start the reporter, and apiKey is expected to
        // reach KeyManager.
        manager.init(app, OfflineOptions().apply { productType = 4; apiKey = "key-1" }, FallbackConfig())

        assertTrue(Collector.isRunning())
        assertEquals("key-1", KeyManager.getApiKey())
        // The config that init handed to Collector is read back directly; these are the values
        // this product type is expected to set.
        assertEquals(5000L, Collector.getConfig().dataPolicy.getMaxUploadSize(0))
        assertTrue(Collector.getConfig().trackPolicy.isUploadAllowed(1))

        manager.destroy()
        // Collector.stop clears the config, so isRunning turning false shows that destroy stopped
        // the collector.
        assertFalse(Collector.isRunning())
    }
}
