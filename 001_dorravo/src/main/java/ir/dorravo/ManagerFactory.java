package ir.dorravo;

import dagger.internal.Factory;

import ir.dorravo.core.LegacySupport;
import ir.dorravo.core.MetrixLifecycle;
import ir.dorravo.internal.MetrixStorage;
import ir.dorravo.lifecycle.AppState;

import javax.inject.Provider;

/**
 * Creates a fresh UserIdManager per get(). The component wraps this factory in DoubleCheck, so
 * there one instance serves every caller.
 */
public final class ManagerFactory implements Factory<UserIdManager> {
    public final Provider<MetrixLifecycle> pluginProvider;

    public final Provider<LegacySupport> adapterProvider;

    public final Provider<AppState> appStateProvider;

    public final Provider<MetrixStorage> storageProvider;

    public ManagerFactory(Provider<MetrixLifecycle> pluginProvider, Provider<LegacySupport> adapterProvider, Provider<AppState> appStateProvider, Provider<MetrixStorage> storageProvider) {
        this.pluginProvider = pluginProvider;
        this.adapterProvider = adapterProvider;
        this.appStateProvider = appStateProvider;
        this.storageProvider = storageProvider;
    }

    @Override
    public UserIdManager get() {
        // The dependencies are fetched again on each call, in the order UserIdManager's
        // constructor takes them.
        MetrixLifecycle arg0 = pluginProvider.get();
        LegacySupport arg1 = adapterProvider.get();
        AppState arg2 = appStateProvider.get();
        MetrixStorage arg3 = storageProvider.get();
        return new UserIdManager(arg0, arg1, arg2, arg3);
    }
}
