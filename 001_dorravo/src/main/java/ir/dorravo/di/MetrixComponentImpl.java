/*
 * Builds the object graph behind MetrixComponent by hand, in the style Dagger generates. The
 * constructor keeps three parent components, and initialize creates one Provider per dependency,
 * handing each factory the providers it needs. Most providers are wrapped in DoubleCheck, so each
 * yields one shared instance for the life of this component. Objects that belong to a parent
 * component are reached through small static adapter classes that ask the parent again on every
 * get(). The public accessors and the two inject methods only read these providers or the parents,
 * so initialize must finish before any of them is called.
 */
package ir.dorravo.di;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import ir.dorravo.AttributionRetriever;
import ir.dorravo.AttributionRetrieverFactory;
import ir.dorravo.DeeplinkLauncher;
import ir.dorravo.DeeplinkLauncherFactory;
import ir.dorravo.ManifestConfigurator;
import ir.dorravo.ManifestConfiguratorFactory;
import ir.dorravo.SignatureVerifier;
import ir.dorravo.SignatureVerifierFactory;
import ir.dorravo.UserConfiguration;
import ir.dorravo.UserConfigurationFactory;
import ir.dorravo.UserInfoHolder;
import ir.dorravo.UserInfoHolderFactory;
import ir.dorravo.api.ApiProvider;
import ir.dorravo.api.ApiProviderFactory;
import ir.dorravo.core.LegacySupport;
import ir.dorravo.core.LegacySupportFactory;
import ir.dorravo.core.MetrixLifecycle;
import ir.dorravo.core.MetrixLifecycleFactory;
import ir.dorravo.core.PendingLimits;
import ir.dorravo.core.PendingLimitsFactory;
import ir.dorravo.eventstore.EventCourier;
import ir.dorravo.eventstore.EventCourierFactory;
import ir.dorravo.eventstore.EventDispatcher;
import ir.dorravo.eventstore.EventDispatcherFactory;
import ir.dorravo.eventstore.EventStore;
import ir.dorravo.eventstore.EventStoreFactory;
import ir.dorravo.eventstore.ParcelStampFactory;
import ir.dorravo.eventstore.ParcelStampFactoryFactory;
import ir.dorravo.internal.MetrixGlobalLifecycle;
import ir.dorravo.internal.MetrixMoshi;
import ir.dorravo.internal.MetrixStorage;
import ir.dorravo.internal.ServerConfig;
import ir.dorravo.internal.dagger.MetrixInternalComponent;
import ir.dorravo.lifecycle.AppState;
import ir.dorravo.lifecycle.Lifecycle;
import ir.dorravo.lifecycle.dagger.LifecycleComponent;
import ir.dorravo.localdata.DeviceNetworkInfo;
import ir.dorravo.localdata.DeviceNetworkInfoFactory;
import ir.dorravo.localdata.KeyValueDatabase;
import ir.dorravo.localdata.LocationResolver;
import ir.dorravo.localdata.LocationResolverFactory;
import ir.dorravo.localdata.PhoneServiceProvider;
import ir.dorravo.localdata.PhoneServiceProviderFactory;
import ir.dorravo.messaging.EventsPosterTask;
import ir.dorravo.referrer.Referrer;
import ir.dorravo.referrer.dagger.ReferrerComponent;
import ir.dorravo.referrer.internal.ReferrerLifecycle;
import ir.dorravo.session.SessionEndDetectorTask;
import ir.dorravo.session.ActivityTracker;
import ir.dorravo.tracking.ActivityTrackerFactory;
import ir.dorravo.session.SessionCounter;
import ir.dorravo.tracking.SessionCounterFactory;
import ir.dorravo.session.SessionEndStorage;
import ir.dorravo.tracking.SessionEndStorageFactory;
import ir.dorravo.session.SessionManager;
import ir.dorravo.tracking.SessionManagerFactory;
import ir.dorravo.utils.ApplicationInfoHelper;
import ir.dorravo.utils.DeviceInfoHelper;
import ir.dorravo.utils.ManifestReader;

import javax.inject.Provider;

/**
 * Every Provider field is assigned exactly once, inside initialize, and is public and non-final,
 * so replacing one after construction changes only later get() calls. Objects that factories have
 * already built keep the instance they were given.
 */
public final class MetrixComponentImpl implements MetrixComponent {
    /**
     * Kept so that accessors such as getMoshi and eventProcessor can reach parent-owned objects
     * directly, without going through a provider.
     */
    public final MetrixInternalComponent internalComponent;

    public final ReferrerComponent referrerComponent;

    public final LifecycleComponent lifecycleComponent;

    /**
     * Unscoped adapter over the internal component. It is handed to most factories below as the
     * source of the Android Context.
     */
    public Provider<Context> contextProvider;

    public Provider<MetrixLifecycle> metrixLifecycleProvider;

    public Provider<ManifestReader> manifestReaderProvider;

    public Provider<UserConfiguration> userConfigurationProvider;

    public Provider<SignatureVerifier> signatureVerifierProvider;

    public Provider<ManifestConfigurator> manifestConfiguratorProvider;

    public Provider<KeyValueDatabase> keyValueDatabaseProvider;

    public Provider<MetrixStorage> storageProvider;

    public Provider<SessionCounter> sessionCounterProvider;

    public Provider<LegacySupport> legacySupportProvider;

    public Provider<AppState> appStateProvider;

    public Provider<UserInfoHolder> userInfoHolderProvider;

    public Provider<MetrixMoshi> moshiProvider;

    public Provider<ApiProvider> apiProvider;

    public Provider<ServerConfig> serverConfigProvider;

    public Provider<PendingLimits> pendingLimitsProvider;

    public Provider<EventStore> eventStoreProvider;

    public Provider<ParcelStampFactory> parcelStampFactoryProvider;

    public Provider<MetrixGlobalLifecycle> globalLifecycleProvider;

    public Provider<ReferrerLifecycle> referrerLifecycleProvider;

    public Provider<EventDispatcher> eventDispatcherProvider;

    public Provider<SessionEndStorage> sessionEndStorageProvider;

    public Provider<EventCourier> eventCourierProvider;

    public Provider<ApplicationInfoHelper> applicationInfoHelperProvider;

    public Provider<Lifecycle> lifecycleProvider;

    public Provider<ActivityTracker> activityTrackerProvider;

    public Provider<AttributionRetriever> attributionRetrieverProvider;

    public Provider<DeviceNetworkInfo> deviceNetworkInfoProvider;

    public Provider<LocationResolver> locationResolverProvider;

    public Provider<PhoneServiceProvider> phoneServiceProvider;

    public Provider<SessionManager> sessionManagerProvider;

    public Provider<Referrer> referrerProvider;

    public Provider<DeeplinkLauncher> deeplinkLauncherProvider;

    /**
     * The parent components are stored before initialize runs, because accessors such as getMoshi
     * and getReferrer read these fields directly. initialize itself works only from its
     * parameters.
     */
    public MetrixComponentImpl(MetrixModule metrixModule,
                                MetrixInternalComponent metrixInternalComponent, ReferrerComponent referrerComponent,
                                LifecycleComponent lifecycleComponent) {
        this.internalComponent = metrixInternalComponent;
        this.referrerComponent = referrerComponent;
        this.lifecycleComponent = lifecycleComponent;
        initialize(metrixModule, metrixInternalComponent, referrerComponent, lifecycleComponent);
    }

    /**
     * The statement order is a dependency order. Each factory receives provider fields that
     * earlier lines have already set. Moving a line below one of its users would pass a still-null
     * field into that factory, and the failure would only show on the first get().
     */
    public final void initialize(final MetrixModule metrixModule,
                            final MetrixInternalComponent metrixInternalComponent, final ReferrerComponent referrerComponent,
                            final LifecycleComponent lifecycleComponent) {
        this.contextProvider = new ContextProvider(metrixInternalComponent);
        // DoubleCheck.provider caches the first object the factory returns and hands back that
        // same object on later calls, even across threads. This is what makes MetrixLifecycle a
        // single instance per component.
        this.metrixLifecycleProvider = DoubleCheck.provider(new MetrixLifecycleFactory(contextProvider));
        this.manifestReaderProvider = new ManifestReaderProvider(metrixInternalComponent);
        // These factories take no dependencies and are shared static instances. DoubleCheck still
        // caches the object they create, so UserConfiguration and SignatureVerifier are each built
        // once.
        this.userConfigurationProvider = DoubleCheck.provider(UserConfigurationFactory.InstanceHolder.instance);
        this.signatureVerifierProvider = DoubleCheck.provider(SignatureVerifierFactory.InstanceHolder.instance);
        // manifestConfiguratorProvider shares signatureVerifierProvider with apiProvider, so the
        // configurator and the API layer see the same SignatureVerifier instance.
        this.manifestConfiguratorProvider = DoubleCheck.provider(new ManifestConfiguratorFactory(manifestReaderProvider, userConfigurationProvider, signatureVerifierProvider));
        // Left unscoped here, so any sharing of KeyValueDatabase rests on KeyValueDatabaseFactory
        // itself.
        this.keyValueDatabaseProvider = new KeyValueDatabaseFactory(metrixModule, contextProvider);
        // Not scoped here, so every get() asks the internal component again. Whether MetrixStorage
        // is shared depends on that component. Several scoped factories below receive this
        // provider.
        this.storageProvider = new StorageProvider(metrixInternalComponent);
        // SessionCounter and LegacySupport are scoped. LegacySupport is therefore built from the
        // same SessionCounter that the courier, session manager and deeplink launcher receive.
        this.sessionCounterProvider = DoubleCheck.provider(new SessionCounterFactory(storageProvider));
        this.legacySupportProvider = DoubleCheck.provider(new LegacySupportFactory(keyValueDatabaseProvider, sessionCounterProvider));
        this.appStateProvider = new AppStateProvider(lifecycleComponent);
        // UserInfoHolder is scoped. apiProvider and the event dispatcher both depend on this
        // provider, so all three share one holder.
        this.userInfoHolderProvider = DoubleCheck.provider(new UserInfoHolderFactory(metrixLifecycleProvider, legacySupportProvider, appStateProvider, storageProvider));
        this.moshiProvider = new MoshiProvider(metrixInternalComponent);
        this.apiProvider = DoubleCheck.provider(new ApiProviderFactory(userInfoHolderProvider, signatureVerifierProvider, moshiProvider));
        this.serverConfigProvider = new ServerConfigProvider(metrixInternalComponent);
        // PendingLimits is built once from whatever ServerConfig the internal component returns
        // when it is first requested, and that result is then cached.
        this.pendingLimitsProvider = DoubleCheck.provider(new PendingLimitsFactory(serverConfigProvider));
        this.eventStoreProvider = DoubleCheck.provider(new EventStoreFactory(pendingLimitsProvider, moshiProvider, contextProvider));
        // ParcelStampFactory has no dependencies, so one cached instance is shared by every
        // EventDispatcher consumer.
        this.parcelStampFactoryProvider = DoubleCheck.provider(ParcelStampFactoryFactory.InstanceHolder.instance);
        this.globalLifecycleProvider = new GlobalLifecycleProvider(metrixInternalComponent);
        this.referrerLifecycleProvider = new ReferrerLifecycleProvider(referrerComponent);
        // globalLifecycleProvider fills two constructor parameters here. Both slots therefore
        // resolve to whatever the internal component returns from globalLifecycle().
        // EventDispatcher is scoped, so the dispatcher injected into tasks is the same one that
        // every EventCourier built below receives.
        this.eventDispatcherProvider = DoubleCheck.provider(new EventDispatcherFactory(eventStoreProvider, parcelStampFactoryProvider, serverConfigProvider, apiProvider, userInfoHolderProvider, contextProvider, globalLifecycleProvider, referrerLifecycleProvider, globalLifecycleProvider, moshiProvider));
        this.sessionEndStorageProvider = DoubleCheck.provider(new SessionEndStorageFactory(storageProvider));
        // Left unscoped, so each get() builds a fresh EventCourier. Its five dependencies are all
        // scoped or parent-owned, so those fresh couriers still share one dispatcher, one session
        // counter and one session-end store.
        this.eventCourierProvider = new EventCourierFactory(eventDispatcherProvider, sessionCounterProvider, serverConfigProvider, userConfigurationProvider, sessionEndStorageProvider);
        this.applicationInfoHelperProvider = new AppInfoHelperProvider(metrixInternalComponent);
        this.lifecycleProvider = new LifecycleProvider(lifecycleComponent);
        // ActivityTracker is scoped and shared by the attribution retriever and the session
        // manager. Both therefore observe the same tracker over the same Lifecycle.
        this.activityTrackerProvider = DoubleCheck.provider(new ActivityTrackerFactory(lifecycleProvider, serverConfigProvider));
        // This factory receives the unscoped eventCourierProvider, so any courier it obtains is
        // not the same object as one obtained by SessionManager.
        this.attributionRetrieverProvider = DoubleCheck.provider(new AttributionRetrieverFactory(metrixLifecycleProvider, apiProvider, eventCourierProvider, applicationInfoHelperProvider, activityTrackerProvider, appStateProvider, storageProvider));
        // The three device-data helpers below each need only the Context and are cached after
        // their first creation.
        this.deviceNetworkInfoProvider = DoubleCheck.provider(new DeviceNetworkInfoFactory(contextProvider));
        this.locationResolverProvider = DoubleCheck.provider(new LocationResolverFactory(contextProvider));
        this.phoneServiceProvider = DoubleCheck.provider(new PhoneServiceProviderFactory(contextProvider));
        this.sessionManagerProvider = DoubleCheck.provider(new SessionManagerFactory(eventCourierProvider,
                serverConfigProvider, activityTrackerProvider, sessionCounterProvider, contextProvider,
                sessionEndStorageProvider, storageProvider));
        // The Referrer adapter is unscoped. DeeplinkLauncher receives this provider, while
        // getReferrer reads the referrer component directly.
        this.referrerProvider = new ReferrerProvider(referrerComponent);
        this.deeplinkLauncherProvider = DoubleCheck.provider(new DeeplinkLauncherFactory(sessionCounterProvider, apiProvider, referrerLifecycleProvider, referrerProvider, contextProvider, appStateProvider, storageProvider));
    }

    /**
     * Returns the cached configurator. Its first call also triggers creation of the manifest
     * reader, UserConfiguration and SignatureVerifier through their providers.
     */
    @Override
    public ManifestConfigurator getManifestConfigurator() {
        return manifestConfiguratorProvider.get();
    }

    /**
     * This bypasses moshiProvider but gives the same result, because that adapter performs the
     * same call and null check on the internal component.
     */
    @Override
    public MetrixMoshi getMoshi() {
        return Preconditions.checkNotNull(
                internalComponent.metrixMoshi(), "Cannot return null from a non-@Nullable component method");
    }

    @Override
    public UserInfoHolder userIdHolder() {
        return userInfoHolderProvider.get();
    }

    @Override
    public AttributionRetriever attributionRetriever() {
        return attributionRetrieverProvider.get();
    }

    @Override
    public ApplicationInfoHelper getApplicationInfoHelper() {
        // Reads the parent on every call, as AppInfoHelperProvider does. A null from the parent
        // raises a NullPointerException carrying this message.
        return Preconditions.checkNotNull(
               internalComponent.applicationInfoHelper(), "Cannot return null from a non-@Nullable component method");
    }

    @Override
    public DeviceNetworkInfo deviceNetworkInfo() {
        return deviceNetworkInfoProvider.get();
    }

    @Override
    public DeviceInfoHelper getDeviceInfoHelper() {
        // DeviceInfoHelper has no provider field and is only ever obtained directly from the
        // internal component.
        return Preconditions.checkNotNull(
                internalComponent.deviceInfoHelper(), "Cannot return null from a non-@Nullable component method");
    }

    @Override
    public LocationResolver locationResolver() {
        return locationResolverProvider.get();
    }

    @Override
    public PhoneServiceProvider phoneServiceProvider() {
        return phoneServiceProvider.get();
    }

    @Override
    public SignatureVerifier signatureVerifier() {
        return signatureVerifierProvider.get();
    }

    @Override
    public EventCourier eventProcessor() {
        // Builds a new EventCourier on each call, mirroring EventCourierFactory. The only
        // difference is that ServerConfig is fetched from the internal component here instead of
        // through serverConfigProvider. The other four arguments are scoped, so every courier
        // shares them.
        return new EventCourier(eventDispatcherProvider.get(), sessionCounterProvider.get(),
                Preconditions.checkNotNull(
                internalComponent.serverConfig(), "Cannot return null from a non-@Nullable component method"),
                userConfigurationProvider.get(),
                sessionEndStorageProvider.get());
    }

    @Override
    public SessionManager sessionManager() {
        return sessionManagerProvider.get();
    }

    @Override
    public SessionCounter sessionCounter() {
        return sessionCounterProvider.get();
    }

    @Override
    public UserConfiguration userConfiguration() {
        return userConfigurationProvider.get();
    }

    @Override
    public DeeplinkLauncher deeplinkLauncher() {
        return deeplinkLauncherProvider.get();
    }

    @Override
    public LegacySupport legacySupport() {
        return legacySupportProvider.get();
    }

    @Override
    public Referrer getReferrer() {
        // This reads the referrer component directly and gives the same result as
        // referrerProvider.get().
        return Preconditions.checkNotNull(
                referrerComponent.referrer(), "Cannot return null from a non-@Nullable component method");
    }

    @Override
    public void inject(SessionEndDetectorTask sessionEndDetectorTask) {
        injectSessionEndDetectorTask(sessionEndDetectorTask);
    }

    private SessionEndDetectorTask injectSessionEndDetectorTask(
            SessionEndDetectorTask instance) {
        // The session manager is assigned first. The dispatcher is then only requested, without
        // being stored, so that later work in the task finds it already created.
        instance.sessionManager = sessionManagerProvider.get();
        // makes sure the event dispatcher is created
        eventDispatcherProvider.get();
        // appState comes straight from the lifecycle component rather than appStateProvider. The
        // effect is identical: one call and one null check.
        instance.appState = Preconditions.checkNotNull(
                lifecycleComponent.appState(), "Cannot return null from a non-@Nullable component method");
        return instance;
    }

    @Override
    public void inject(EventsPosterTask eventsPosterTask) {
        injectEventsPosterTask(eventsPosterTask);
    }

    /**
     * Only the dispatcher is injected. Because it is scoped, the task receives the same
     * EventDispatcher that every courier uses.
     */
    private EventsPosterTask injectEventsPosterTask(EventsPosterTask instance) {
        instance.eventDispatcher = eventDispatcherProvider.get();
        return instance;
    }

    /**
     * Adapts a parent component accessor to a Provider. get() performs no caching: each call asks
     * the internal component again and throws NullPointerException if it returns null. The other
     * static classes below follow the same pattern for their own accessor.
     */
    public static class ContextProvider implements Provider<Context> {
        public final MetrixInternalComponent metrixInternalComponent;

        public ContextProvider(MetrixInternalComponent metrixInternalComponent) {
            this.metrixInternalComponent = metrixInternalComponent;
        }

        @Override
        public Context get() {
            return Preconditions.checkNotNull(
                   metrixInternalComponent.context(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Used only by the scoped ManifestConfigurator factory, so in practice it is asked once, when
     * the configurator is first built.
     */
    public static class ManifestReaderProvider implements Provider<ManifestReader> {
        public final MetrixInternalComponent metrixInternalComponent;

        public ManifestReaderProvider(MetrixInternalComponent metrixInternalComponent) {
            this.metrixInternalComponent = metrixInternalComponent;
        }

        @Override
        public ManifestReader get() {
            return Preconditions.checkNotNull(metrixInternalComponent.manifestReader(),
                    "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Scoped consumers such as SessionCounter and UserInfoHolder receive this adapter. Each of
     * them therefore gets whatever instance the internal component returns at the moment it is
     * built.
     */
    public static class StorageProvider implements Provider<MetrixStorage> {
        public final MetrixInternalComponent metrixInternalComponent;

        public StorageProvider(MetrixInternalComponent metrixInternalComponent) {
            this.metrixInternalComponent = metrixInternalComponent;
        }

        @Override
        public MetrixStorage get() {
            return Preconditions.checkNotNull(
                    metrixInternalComponent.metrixStorage(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Reads appState() from the lifecycle component. UserInfoHolder, AttributionRetriever and
     * DeeplinkLauncher all depend on this adapter.
     */
    public static class AppStateProvider implements Provider<AppState> {
        public final LifecycleComponent lifecycleComponent;

        public AppStateProvider(LifecycleComponent lifecycleComponent) {
            this.lifecycleComponent = lifecycleComponent;
        }

        @Override
        public AppState get() {
            return Preconditions.checkNotNull(lifecycleComponent.appState(),
                    "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Also used by apiProvider, the event store and the dispatcher. Whether they share one
     * MetrixMoshi depends on the internal component.
     */
    public static class MoshiProvider implements Provider<MetrixMoshi> {
        public final MetrixInternalComponent metrixInternalComponent;

        public MoshiProvider(MetrixInternalComponent metrixInternalComponent) {
            this.metrixInternalComponent = metrixInternalComponent;
        }

        @Override
        public MetrixMoshi get() {
            return Preconditions.checkNotNull(metrixInternalComponent.metrixMoshi(),
                    "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * This adapter is unscoped, unlike PendingLimits. Any consumer that calls get() repeatedly
     * sees the internal component's current answer, while PendingLimits keeps the value it read
     * first.
     */
    public static class ServerConfigProvider implements Provider<ServerConfig> {
        public final MetrixInternalComponent metrixInternalComponent;

        public ServerConfigProvider(MetrixInternalComponent metrixInternalComponent) {
            this.metrixInternalComponent = metrixInternalComponent;
        }

        @Override
        public ServerConfig get() {
            return Preconditions.checkNotNull(metrixInternalComponent.serverConfig(),
                    "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * The event dispatcher factory receives this same adapter twice.
     */
    public static class GlobalLifecycleProvider implements Provider<MetrixGlobalLifecycle> {
        public final MetrixInternalComponent metrixInternalComponent;

        public GlobalLifecycleProvider(MetrixInternalComponent metrixInternalComponent) {
            this.metrixInternalComponent = metrixInternalComponent;
        }

        @Override
        public MetrixGlobalLifecycle get() {
            return Preconditions.checkNotNull(metrixInternalComponent.globalLifecycle(),
                    "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Adapts referrerLifecycle() from the referrer component. Both EventDispatcher and
     * DeeplinkLauncher depend on it.
     */
    public static class ReferrerLifecycleProvider implements Provider<ReferrerLifecycle> {
        public final ReferrerComponent referrerComponent;

        public ReferrerLifecycleProvider(ReferrerComponent referrerComponent) {
            this.referrerComponent = referrerComponent;
        }

        @Override
        public ReferrerLifecycle get() {
            return Preconditions.checkNotNull(referrerComponent.referrerLifecycle(),
                    "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Backs AttributionRetriever's ApplicationInfoHelper. getApplicationInfoHelper reaches the
     * same parent accessor without this class.
     */
    public static class AppInfoHelperProvider implements Provider<ApplicationInfoHelper> {
        public final MetrixInternalComponent metrixInternalComponent;

        public AppInfoHelperProvider(MetrixInternalComponent metrixInternalComponent) {
            this.metrixInternalComponent = metrixInternalComponent;
        }

        @Override
        public ApplicationInfoHelper get() {
            return Preconditions.checkNotNull(metrixInternalComponent.applicationInfoHelper(),
                    "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Supplies the Lifecycle that the scoped ActivityTracker is built on. It is used nowhere else
     * in this component.
     */
    public static class LifecycleProvider implements Provider<Lifecycle> {
        public final LifecycleComponent lifecycleComponent;

        public LifecycleProvider(LifecycleComponent lifecycleComponent) {
            this.lifecycleComponent = lifecycleComponent;
        }

        @Override
        public Lifecycle get() {
            return Preconditions.checkNotNull(lifecycleComponent.lifecycle(),
                    "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Each get() asks the referrer component again. DeeplinkLauncher, which is scoped, holds this
     * provider rather than a fixed Referrer.
     */
    public static class ReferrerProvider implements Provider<Referrer> {
        public final ReferrerComponent referrerComponent;

        public ReferrerProvider(ReferrerComponent referrerComponent) {
            this.referrerComponent = referrerComponent;
        }

        @Override
        public Referrer get() {
            return Preconditions.checkNotNull(referrerComponent.referrer(),
                    "Cannot return null from a non-@Nullable component method");
        }
    }
}
