package security.digest;

import java.util.HashMap;

import digests.Md5Digest;
import digests.ParameterizedDigest;
import digests.Sha1Digest;
import digests.Sha224Digest;
import digests.Sha256Digest;
import digests.SizedDigest;
import digests.StrengthDigest;

import factories.SwitchFactory;

import suppliers.SwitchSupplier;

/**
 * Runs once, on first use of the class; only defaultMode stays visible to other code.
 */
public abstract class DigestAlgorithmTable {

    public static final int defaultMode;

    static {
        defaultMode = 0;

        // The table is filled here but not kept anywhere.
        HashMap entries = new HashMap<>();

        // Each bare construction discards its result, so only work done inside the constructor has
        // any effect.
        new Md5Digest();
        entries.put("MD5", new SwitchSupplier(14, null));
        new Sha1Digest();
        entries.put("SHA-1", new SwitchFactory(15, null));
        new Sha224Digest();
        entries.put("SHA-224", new SwitchSupplier(15, null));
        new Sha256Digest();
        entries.put("SHA-256", new SwitchFactory(16, null));

        // These keys come from each digest's getAlgorithmName, so a name equal to an earlier key
        // replaces that entry.
        entries.put(new ParameterizedDigest(0).getAlgorithmName(), new SwitchSupplier(16, null));
        entries.put(new ParameterizedDigest(1).getAlgorithmName(), new SwitchFactory(17, null));
        entries.put(new SizedDigest(224).getAlgorithmName(), new SwitchSupplier(17, null));
        entries.put(new SizedDigest(256).getAlgorithmName(), new SwitchFactory(18, null));
        entries.put(new SizedDigest(384).getAlgorithmName(), new SwitchSupplier(18, null));
        entries.put(new SizedDigest(512).getAlgorithmName(), new SwitchFactory(13, null));
        entries.put(new StrengthDigest(128).getAlgorithmName(), new SwitchSupplier(13, null));
        entries.put(new StrengthDigest(256).getAlgorithmName(), new SwitchFactory(14, null));
    }
}
