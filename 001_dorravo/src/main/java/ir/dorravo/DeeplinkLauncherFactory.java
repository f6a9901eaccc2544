/*
 * Supplies DeeplinkLauncher instances through Dagger's Factory interface. The constructor only
 * keeps seven providers. get() asks each of them for a value in turn and passes the results
 * straight into the DeeplinkLauncher constructor. Every get() call builds a new launcher, so
 * whether the pending deeplink is shared depends on how the caller scopes this factory.
 */
package ir.dorravo;

import android.content.Context;

import dagger.internal.Factory;

import ir.dorravo.api.ApiProvider;
import ir.dorravo.internal.MetrixStorage;
import ir.dorravo.lifecycle.AppState;
import ir.dorravo.referrer.Referrer;
import ir.dorravo.referrer.internal.ReferrerLifecycle;
import ir.dorravo.session.SessionCounter;

import javax.inject.Provider;

/**
 * Supplies DeeplinkLauncher. Arguments are passed by position, so match them by the constructor's
 * order rather than by field name.
 */
public final class DeeplinkLauncherFactory implements Factory<DeeplinkLauncher> {
    public final Provider<SessionCounter> sessionCounterProvider;

    public final Provider<ApiProvider> apiProviderProvider;

    public final Provider<ReferrerLifecycle> lifecycleProvider;

    public final Provider<Referrer> referrerProvider;

    public final Provider<Context> contextProvider;

    public final Provider<AppState> appStateProvider;

    public final Provider<MetrixStorage> storageProvider;

    /**
     * Stores the providers unresolved, so no dependency is created until get() runs.
     */
    public DeeplinkLauncherFactory(Provider<SessionCounter> sessionCounterProvider, Provider<ApiProvider> apiProviderProvider, Provider<ReferrerLifecycle> lifecycleProvider, Provider<Referrer> referrerProvider, Provider<Context> contextProvider, Provider<AppState> appStateProvider, Provider<MetrixStorage> storageProvider) {
        this.sessionCounterProvider = sessionCounterProvider;
        this.apiProviderProvider = apiProviderProvider;
        this.lifecycleProvider = lifecycleProvider;
        this.referrerProvider = referrerProvider;
        this.contextProvider = contextProvider;
        this.appStateProvider = appStateProvider;
        this.storageProvider = storageProvider;
    }

    @Override
    public DeeplinkLauncher get() {
        // Each call resolves all seven providers again. An exception from one of them ends get()
        // before the later providers are called.
        SessionCounter arg0 = sessionCounterProvider.get();
        ApiProvider arg1 = apiProviderProvider.get();
        ReferrerLifecycle arg2 = lifecycleProvider.get();
        Referrer arg3 = referrerProvider.get();
        // In the component this is ContextProvider, so a null context throws NullPointerException
        // here, before DeeplinkLauncher is built.
        Context arg4 = contextProvider.get();
        AppState arg5 = appStateProvider.get();
        MetrixStorage arg6 = storageProvider.get();
        // The last argument is the MetrixStorage that backs DeeplinkLauncher's persisted listener
        // flag.
        return new DeeplinkLauncher(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
    }
}
