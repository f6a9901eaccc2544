/*
 * Builds AttributionRetriever objects for Dagger from the providers of its seven dependencies. The
 * constructor only stores those providers. Nothing is resolved until get() runs, and then every
 * provider is asked again, in the order of the AttributionRetriever constructor's parameters.
 * Whether two retrievers share a dependency therefore depends only on how each provider is scoped.
 */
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
public final class AttributionRetrieverFactory implements Factory<AttributionRetriever> {
    public final Provider<MetrixLifecycle> metrixLifecycleProvider;

    public final Provider<ApiProvider> apiProviderProvider;

    public final Provider<EventCourier> eventCourierProvider;

    public final Provider<ir.dorravo.utils.ApplicationInfoHelper> appInfoProvider;

    public final Provider<ActivityTracker> activityTrackerProvider;

    public final Provider<AppState> appStateProvider;

    public final Provider<MetrixStorage> storageProvider;

    /**
     * Keeps the providers without calling them, so creating the factory creates no dependency. A
     * null provider fails only later, when get() calls it.
     */
    public AttributionRetrieverFactory(Provider<MetrixLifecycle> metrixLifecycleProvider,
                                       Provider<ApiProvider> apiProviderProvider, Provider<EventCourier> eventCourierProvider,
                                       Provider<ir.dorravo.utils.ApplicationInfoHelper> appInfoProvider,
                                       Provider<ActivityTracker> activityTrackerProvider, Provider<AppState> appStateProvider,
                                       Provider<MetrixStorage> storageProvider) {
        this.metrixLifecycleProvider = metrixLifecycleProvider;
        this.apiProviderProvider = apiProviderProvider;
        this.eventCourierProvider = eventCourierProvider;
        this.appInfoProvider = appInfoProvider;
        this.activityTrackerProvider = activityTrackerProvider;
        this.appStateProvider = appStateProvider;
        this.storageProvider = storageProvider;
    }

    @Override
    public AttributionRetriever get() {
        // An exception from any provider ends get() before the retriever is built, and the
        // providers after it are not called.
        MetrixLifecycle arg0 = metrixLifecycleProvider.get();
        ApiProvider arg1 = apiProviderProvider.get();
        // eventCourierProvider is unscoped in MetrixComponentImpl, so each AttributionRetriever
        // built here gets its own EventCourier.
        EventCourier arg2 = eventCourierProvider.get();
        ir.dorravo.utils.ApplicationInfoHelper arg3 = appInfoProvider.get();
        ActivityTracker arg4 = activityTrackerProvider.get();
        AppState arg5 = appStateProvider.get();
        MetrixStorage arg6 = storageProvider.get();
        // Arguments go by position, so arg0 through arg6 must stay in the order the
        // AttributionRetriever constructor declares.
        return new AttributionRetriever(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
    }
}
