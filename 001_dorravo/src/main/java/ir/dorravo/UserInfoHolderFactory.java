/*
 * Builds UserInfoHolder objects for Dagger from four providers: the lifecycle, legacy support, app
 * state and storage. The constructor only stores them. get() resolves them and passes the values
 * in constructor order.
 */
package ir.dorravo;

import dagger.internal.Factory;

import ir.dorravo.core.LegacySupport;
import ir.dorravo.core.MetrixLifecycle;
import ir.dorravo.internal.MetrixStorage;
import ir.dorravo.lifecycle.AppState;

import javax.inject.Provider;

/**
 * Creates a fresh UserInfoHolder per get(). The component wraps this factory in DoubleCheck, so
 * there one instance serves every caller.
 */
public final class UserInfoHolderFactory implements Factory<UserInfoHolder> {
    public final Provider<MetrixLifecycle> metrixLifecycleProvider;

    public final Provider<LegacySupport> legacySupportProvider;

    public final Provider<AppState> appStateProvider;

    public final Provider<MetrixStorage> storageProvider;

    /**
     * No provider is called here, so creating the factory touches neither storage nor lifecycle.
     */
    public UserInfoHolderFactory(Provider<MetrixLifecycle> metrixLifecycleProvider, Provider<LegacySupport> legacySupportProvider, Provider<AppState> appStateProvider, Provider<MetrixStorage> storageProvider) {
        this.metrixLifecycleProvider = metrixLifecycleProvider;
        this.legacySupportProvider = legacySupportProvider;
        this.appStateProvider = appStateProvider;
        this.storageProvider = storageProvider;
    }

    @Override
    public UserInfoHolder get() {
        // The dependencies are fetched again on each call, in the order UserInfoHolder's
        // constructor takes them.
        MetrixLifecycle arg0 = metrixLifecycleProvider.get();
        LegacySupport arg1 = legacySupportProvider.get();
        AppState arg2 = appStateProvider.get();
        MetrixStorage arg3 = storageProvider.get();
        // The MetrixStorage passed last backs the persisted user id, so holders built on the same
        // storage read the same stored id.
        return new UserInfoHolder(arg0, arg1, arg2, arg3);
    }
}
