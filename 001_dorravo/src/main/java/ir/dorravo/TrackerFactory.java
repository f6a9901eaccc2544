package ir.dorravo;

import dagger.internal.Factory;

import ir.dorravo.api.ApiProvider;
import ir.dorravo.core.MetrixLifecycle;
import ir.dorravo.eventstore.EventCourier;
import ir.dorravo.internal.MetrixStorage;
import ir.dorravo.lifecycle.AppState;
import ir.dorravo.session.ActivityTracker;

import javax.inject.Provider;

/**
 * Supplies AttributionRetriever from seven providers. Each get() builds a new instance; scoping is
 * left to the caller, which wraps this factory in DoubleCheck.
 */
public final class TrackerFactory implements Factory<AttributionRetriever> {
    public final Provider<MetrixLifecycle> pluginProvider;

    public final Provider<ApiProvider> mapperProvider;

    public final Provider<EventCourier> queueProvider;

    public final Provider<ir.dorravo.utils.ApplicationInfoHelper> appInfoProvider;

    public final Provider<ActivityTracker> utilsProvider;

    public final Provider<AppState> appStateProvider;

    public final Provider<MetrixStorage> storageProvider;

    public TrackerFactory(Provider<MetrixLifecycle> pluginProvider,
                          Provider<ApiProvider> mapperProvider, Provider<EventCourier> queueProvider,
                          Provider<ir.dorravo.utils.ApplicationInfoHelper> appInfoProvider,
                          Provider<ActivityTracker> utilsProvider, Provider<AppState> appStateProvider,
                          Provider<MetrixStorage> storageProvider) {
        this.pluginProvider = pluginProvider;
        this.mapperProvider = mapperProvider;
        this.queueProvider = queueProvider;
        this.appInfoProvider = appInfoProvider;
        this.utilsProvider = utilsProvider;
        this.appStateProvider = appStateProvider;
        this.storageProvider = storageProvider;
    }

    @Override
    public AttributionRetriever get() {
        MetrixLifecycle arg0 = pluginProvider.get();
        ApiProvider arg1 = mapperProvider.get();
        // queueProvider is unscoped in MetrixComponentImpl, so each AttributionRetriever built
        // here gets its own EventCourier.
        EventCourier arg2 = queueProvider.get();
        ir.dorravo.utils.ApplicationInfoHelper arg3 = appInfoProvider.get();
        ActivityTracker arg4 = utilsProvider.get();
        AppState arg5 = appStateProvider.get();
        MetrixStorage arg6 = storageProvider.get();
        return new AttributionRetriever(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
    }
}
