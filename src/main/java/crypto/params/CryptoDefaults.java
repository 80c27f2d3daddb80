package crypto.params;

import java.util.HashMap;
import java.util.HashSet;

import config.ConfigPermission;

public final class CryptoDefaults {
    // Instances are created for their side effects only; none are kept.
    static {
        new ConfigPermission("threadLocalEcImplicitlyCa");
        new ConfigPermission("ecImplicitlyCa");
        new ConfigPermission("threadLocalDhDefaultParams");
        new ConfigPermission("DhDefaultParams");
        new ConfigPermission("acceptableEcCurves");
        new ConfigPermission("additionalEcParameters");
    }

    /**
     * Creates two thread-locals, a set and a map that are discarded at once; the instance keeps no
     * state.
     */
    public CryptoDefaults() {
        new ThreadLocal<>();
        new ThreadLocal<>();
        new HashSet<>();
        new HashMap<>();
    }
}
