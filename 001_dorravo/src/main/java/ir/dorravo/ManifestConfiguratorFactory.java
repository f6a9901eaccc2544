/*
 * Creates ManifestConfigurator objects for Dagger from three providers: a manifest reader, the
 * user configuration and a signature verifier. The providers are stored when the factory is built
 * and are queried only inside get(), which hands their values to the ManifestConfigurator
 * constructor.
 */
package ir.dorravo;

import dagger.internal.Factory;

import ir.dorravo.utils.ManifestReader;

import javax.inject.Provider;

/**
 * Builds a new ManifestConfigurator on every get(). Only the DoubleCheck wrapper in
 * MetrixComponentImpl makes it one shared instance.
 */
public final class ManifestConfiguratorFactory implements Factory<ManifestConfigurator> {
    public final Provider<ManifestReader> manifestReaderProvider;

    public final Provider<UserConfiguration> userConfigurationProvider;

    public final Provider<SignatureVerifier> signatureVerifierProvider;

    /**
     * Keeps the three providers unresolved, so nothing is read from the manifest here.
     */
    public ManifestConfiguratorFactory(Provider<ManifestReader> manifestReaderProvider, Provider<UserConfiguration> userConfigurationProvider, Provider<SignatureVerifier> signatureVerifierProvider) {
        this.manifestReaderProvider = manifestReaderProvider;
        this.userConfigurationProvider = userConfigurationProvider;
        this.signatureVerifierProvider = signatureVerifierProvider;
    }

    @Override
    public ManifestConfigurator get() {
        // The providers are resolved in the order the ManifestConfigurator constructor takes its
        // arguments.
        ManifestReader arg0 = manifestReaderProvider.get();
        UserConfiguration arg1 = userConfigurationProvider.get();
        SignatureVerifier arg2 = signatureVerifierProvider.get();
        // UserConfiguration comes from its own provider, so the configurator shares it with others
        // only if that provider returns one instance.
        return new ManifestConfigurator(arg0, arg1, arg2);
    }
}
