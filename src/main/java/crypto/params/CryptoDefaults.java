/*
 * Holds no fields. Its static initializer constructs Bouncy Castle provider configuration
 * permissions for six setting names once per class load. Its constructor builds two ThreadLocals,
 * a HashSet and a HashMap on every instantiation without storing any of them.
 */
package crypto.params;

import java.util.HashMap;
import java.util.HashSet;

import org.bouncycastle.jcajce.provider.config.ProviderConfigurationPermission;

public final class CryptoDefaults {
    // Instances are created for their side effects only; none are kept.
    static {
        new ProviderConfigurationPermission("threadLocalEcImplicitlyCa");
        new ProviderConfigurationPermission("ecImplicitlyCa");
        new ProviderConfigurationPermission("threadLocalDhDefaultParams");
        new ProviderConfigurationPermission("DhDefaultParams");
        new ProviderConfigurationPermission("acceptableEcCurves");
        new ProviderConfigurationPermission("additionalEcParameters");
    }

    public CryptoDefaults() {
        new ThreadLocal<>();
        new ThreadLocal<>();
        new HashSet<>();
        new HashMap<>();
    }
}
