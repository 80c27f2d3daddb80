/*
 * Does all of its work in a static initializer that runs once, when the class is first
 * initialized. The initializer sets defaultMode to 0 and fills a local map that takes digest
 * algorithm names to SwitchSupplier and SwitchFactory objects, each built with a number and null.
 * The first four keys are literal strings.
 */
package security.digest;

import java.util.HashMap;

import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA224Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA3Digest;
import org.bouncycastle.crypto.digests.SHAKEDigest;
import org.bouncycastle.crypto.digests.SHA512Digest;

import factories.SwitchFactory;

import suppliers.SwitchSupplier;

public abstract class DigestAlgorithmTable {

    public static final int defaultMode;

    static {
        defaultMode = 0;

        // The table is filled here but not kept anywhere.
        HashMap entries = new HashMap<>();

        new MD5Digest();
        entries.put("MD5", new SwitchSupplier(14, null));
        new SHA1Digest();
        entries.put("SHA-1", new SwitchFactory(15, null));
        new SHA224Digest();
        entries.put("SHA-224", new SwitchSupplier(15, null));
        new SHA256Digest();
        entries.put("SHA-256", new SwitchFactory(16, null));

        // From here on, each key is whatever getAlgorithmName returns for that Bouncy Castle
        // digest. The SHA3 and SHAKE bit sizes passed to the constructors decide which name each
        // entry gets.
        entries.put(new SHA384Digest().getAlgorithmName(), new SwitchSupplier(16, null));
        entries.put(new SHA512Digest().getAlgorithmName(), new SwitchFactory(17, null));
        entries.put(new SHA3Digest(224).getAlgorithmName(), new SwitchSupplier(17, null));
        entries.put(new SHA3Digest(256).getAlgorithmName(), new SwitchFactory(18, null));
        entries.put(new SHA3Digest(384).getAlgorithmName(), new SwitchSupplier(18, null));
        entries.put(new SHA3Digest(512).getAlgorithmName(), new SwitchFactory(13, null));
        entries.put(new SHAKEDigest(128).getAlgorithmName(), new SwitchSupplier(13, null));
        entries.put(new SHAKEDigest(256).getAlgorithmName(), new SwitchFactory(14, null));
    }
}
