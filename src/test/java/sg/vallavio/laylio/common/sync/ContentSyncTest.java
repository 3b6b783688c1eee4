/*
 * Tests the app's sync from start to end. Each test starts a backend server on a fresh copy of the
 * sample data and runs the manual sync or the sync adapter. It then reads the synced product,
 * stations and feeds back through the observables, which load through a fragment activity's
 * LoaderManager. addStationToTheBackend edits the copy between syncs, so a later sync has a change
 * to deliver.
 */
package sg.vallavio.laylio.common.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.accounts.Account;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import sg.vallavio.ProcessStart;
import sg.vallavio.SampleData;
import sg.vallavio.config.listeners.FeedsObservable;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.news.Feed;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio2.R;
import stubs.backend.BackendServer;

/** The sync from the backend stand-in into the content provider, read back through the observables. */
@RunWith(RobolectricTestRunner.class)
public class ContentSyncTest {
    private Path data;
    private BackendServer backend;
    private FragmentActivity activity;
    private String authority;
    private String productId;

    @Before
    public void setUp() throws Exception {
        // The content providers must exist before the sync writes into them and before the
        // observables query them.
        ProcessStart.installProviders();
        // Each test gets its own copy, so edits to stations.json never reach other tests or the
        // sample data itself.
        data = SampleData.copy();
        backend = BackendServer.start(data, 0);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        authority = activity.getString(R.string.contentprovider_authority);
        productId = activity.getString(R.string.product_id);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The observable's first value. */
    private static <T> T first(Observable<T> observable) {
        // Subscribes, pumps the main looper until one value arrives (failing after ten seconds),
        // then unsubscribes, so later changes stop adding to the list.
        List<T> values = new ArrayList<>();
        Subscription subscription = observable.subscribe(values::add);
        SampleData.await(() -> !values.isEmpty());
        subscription.unsubscribe();
        return values.get(0);
    }

    private Observable<List<Station>> stations() {
        return new StationsObservable(authority).selectByParentId(productId, activity, LoaderManager.getInstance(activity));
    }

    @Test
    public void syncFillsTheProviderAndTheObservablesEmitTheModels() {
        SampleData.sync(backend);

        Product product = first(new ProductObservable(authority).selectByParentId(productId, activity, LoaderManager.getInstance(activity)));
        assertEquals(productId, product.getId());
        List<Station> stations = first(stations());
        assertTrue(stations.size() >= 2);
        assertFalse(stations.get(0).getName().isEmpty());
        Map<String, List<Feed>> feeds = first(new FeedsObservable(authority).create(activity, LoaderManager.getInstance(activity)));
        assertFalse(feeds.isEmpty());
    }

    @Test
    public void changedDataIsSyncedAgainAndEmittedAgain() throws IOException {
        SampleData.sync(backend);
        List<List<Station>> emitted = new ArrayList<>();
        Subscription subscription = stations().subscribe(emitted::add);
        // Waiting for the first emission here means the second one awaited below can only come
        // from the second sync.
        SampleData.await(() -> emitted.size() == 1);

        addStationToTheBackend();
        SampleData.sync(backend);

        SampleData.await(() -> emitted.size() == 2);
        subscription.unsubscribe();
        // The edited backend holds exactly one station more, so the second emission must be one
        // longer than the first.
        assertEquals(emitted.get(0).size() + 1, emitted.get(1).size());
    }

    @Test
    public void theSystemsPeriodicSyncRunsTheLastManualSyncAgain() throws Exception {
        SampleData.sync(backend);
        int stored = first(stations()).size();
        addStationToTheBackend();

        // the system binds the sync service and starts a sync of the account
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // The calling uid is set to the system's just before, so the binder is obtained and called
        // as the system process would call it.
        IBinder binder = Robolectric.buildService(SyncService.class).create().get().onBind(new Intent("android.content.SyncAdapter"));
        Account account = new Account(activity.getString(R.string.sync_account_name), activity.getString(R.string.sync_account_type));
        // No endpoints are passed with this sync, yet the extra station must still arrive, so the
        // service has to reach the backend that the earlier manual sync used.
        ISyncAdapter.Stub.asInterface(binder).startSync(null, authority, account, new Bundle());

        List<Integer> sizes = new ArrayList<>();
        Subscription subscription = stations().subscribe(stations -> sizes.add(stations.size()));
        // contains rather than a count of emissions, since the observable may first emit the
        // stored size and the larger size only once the sync has written.
        SampleData.await(() -> sizes.contains(stored + 1));
        subscription.unsubscribe();
    }

    private void addStationToTheBackend() throws IOException {
        Path document = data.resolve("radioactive/laylio-org/laylio2/stations.json");
        // Inserts a minimal station with id extra before the first object that starts with {"id",
        // turning [{"id"... into [{"id":"extra"},{"id"...; replaceFirst takes a regex, hence the
        // escaped brace.
        Files.write(document, Files.readString(document).replaceFirst("\\{\"id\"", "{\"id\":\"extra\"},{\"id\"").getBytes());
    }

    @Test
    public void anUnreachableBackendKeepsTheStoredData() {
        SampleData.sync(backend);
        int stored = first(stations()).size();

        // With the server stopped the sync below reaches no backend, and the station count must
        // still equal the one stored before.
        backend.stop();
        SampleData.sync(backend);

        assertEquals(stored, first(stations()).size());
    }
}
