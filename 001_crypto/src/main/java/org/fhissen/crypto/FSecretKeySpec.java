/*
 * Subclass of SecretKeySpec that adds nothing but a serialVersionUID to its parent.
 */
package org.fhissen.crypto;

import javax.crypto.spec.SecretKeySpec;

public class FSecretKeySpec extends SecretKeySpec {

    private static final long serialVersionUID = 1L;

    public FSecretKeySpec(final byte[] key, final String algorithm) {
        super(key, algorithm);
    }
}
