package org.fhissen.crypto;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class InitCrypto {

    /**
     * Registers the Bouncy Castle JCE provider for the algorithms the JDK lacks.
     */
    public static void INITUNSAFE() {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }
}
