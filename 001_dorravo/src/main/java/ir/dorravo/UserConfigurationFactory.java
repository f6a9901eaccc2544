/*
 * Dagger factory for UserConfiguration, which needs no dependencies.
 */
package ir.dorravo;

import dagger.internal.Factory;

public final class UserConfigurationFactory implements Factory<UserConfiguration> {
    @Override
    public UserConfiguration get() {
        // Returns a new UserConfiguration on every call; nothing here caches it.
        return new UserConfiguration();
    }

    /**
     * The holder class defers creating the shared, stateless factory until its first use.
     */
    public static final class InstanceHolder {
        public static final UserConfigurationFactory instance = new UserConfigurationFactory();
    }
}
