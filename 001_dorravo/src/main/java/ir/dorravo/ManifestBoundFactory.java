package ir.dorravo;

import dagger.internal.Factory;

import ir.dorravo.utils.ManifestReader;

import javax.inject.Provider;

/**
 * Builds a new ManifestConfigurator on every get(). Only the DoubleCheck wrapper in
 * MetrixComponentImpl makes it one shared instance.
 */
public final class ManifestBoundFactory implements Factory<ManifestConfigurator> {
    public final Provider<ManifestReader> manifestReaderProvider;

    public final Provider<UserConfiguration> deviceProvider;

    public final Provider<SignatureVerifier> configProvider;

    public ManifestBoundFactory(Provider<ManifestReader> manifestReaderProvider, Provider<UserConfiguration> deviceProvider, Provider<SignatureVerifier> configProvider) {
        this.manifestReaderProvider = manifestReaderProvider;
        this.deviceProvider = deviceProvider;
        this.configProvider = configProvider;
    }

    @Override
    public ManifestConfigurator get() {
        // The providers are resolved in the order the ManifestConfigurator constructor takes its
        // arguments.
        ManifestReader arg0 = manifestReaderProvider.get();
        UserConfiguration arg1 = deviceProvider.get();
        SignatureVerifier arg2 = configProvider.get();
        return new ManifestConfigurator(arg0, arg1, arg2);
    }
}
