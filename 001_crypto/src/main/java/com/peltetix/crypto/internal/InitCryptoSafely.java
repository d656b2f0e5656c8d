/*
 * Runs a one-time license check ahead of the crypto setup. It reads a license text and signature
 * from class resources, or from a JSON file beside the library that it downloads when absent,
 * verifies the signature and checks the text's expiry field. Only when that passes does it call
 * InitCrypto.INITUNSAFE, and the outcome is cached in static fields so later INIT calls return it
 * directly.
 */
package com.peltetix.crypto.internal;

import com.peltetix.crypto.CryptoMain;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.Signature;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

import org.fhissen.crypto.InitCrypto;
import org.fhissen.utils.FileUtils;
import org.fhissen.utils.StreamCopy;

public class InitCryptoSafely {

    /**
     * initialized is set at the start of the first INIT call, before any check, so every later
     * call returns the result of that first attempt, even a failed one.
     */
    private static boolean initialized = false;
    private static boolean initialized_value = false;

    /**
     * Filled only for a verified license whose second field is unlimited; license_print gates
     * printLicense on that same case.
     */
    private static String license_text = null;
    private static boolean license_print = false;

    // true as long as no valid license has been verified
    private static boolean nock = true;

    /**
     * A system property can override the download address.
     */
    private static final String LIU = System.getProperty("com.peltetix.crypto.licenseserver", "https://license-server.example/crococryptlib/onlinelicense");
    private static final char[] LIF = new char[]{'c', 'r', 'o', 'c', 'o', '.', 'd', 'a', 't'};

    public static final boolean nock() {
        return nock;
    }

    public static final boolean INIT() {
        if (initialized)
            return initialized_value;

        initialized = true;

        try {
            String s = StreamCopy.read(InitCryptoSafely.class.getResourceAsStream("l"));
            byte[] si = StreamCopy.readBytes(InitCryptoSafely.class.getResourceAsStream("v"));

            // no embedded license: fall back to the license file next to the library
            if(s == null || si == null || s.length() == 0 || si.length == 0) {
            
                // locate the license file
                String decodedPath =
                                URLDecoder.decode(InitCryptoSafely.class.getProtectionDomain().getCodeSource()
                                                .getLocation().getPath(), "UTF-8");
                // The license file is looked up in the parent directory of the location this class
                // was loaded from, after URL escapes such as %20 are decoded.
                File whereami = new File(decodedPath).getParentFile();
                File l = new File(whereami, new String(LIF));

                // does not exist yet? download!
                boolean doit = true;
                // A file of at least 100 bytes counts as present; a smaller one triggers a
                // download that overwrites it.
                if (l.exists() && l.isFile() && l.length() >= 100)
                    doit = false;
                if (doit) {
                    System.err.println("CrococryptLib: No license found. Trying to perform online activation as trial version...");
                    
                    // downloadOL returns null on success, otherwise a message; a message aborts
                    // through the catch below, which marks initialization failed.
                    String down = downloadOL(l);
                    if (down != null) {
                        System.err.println("CrococryptLib: Online activation failed! "+down);
                        System.err.println("CrococryptLib: Go to http://www.vendor.example/crococryptlib to download a pre-activated trial");
                        throw new IllegalArgumentException();
                    }
                }
           
                // parse
                JSONObject js = new JSONObject(FileUtils.readFile(l));
                // Field l holds the license text and v the Base64 signature; optString gives an
                // empty string for a missing key, which the next check rejects.
                s = js.optString("l");
                si = Base64.decodeBase64(js.optString("v"));
                
                // fail if not!
                if(s == null || si == null || s.length() == 0 || si.length == 0) {
                    System.err.println("CrococryptLib: Online license failure! This should never happen, mail us at crococrypt@vendor.example");
                    throw new IllegalArgumentException();
                }
            }

            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(new PK());
            signature.update(s.getBytes("UTF-8"));
            // A signature mismatch fails initialization without throwing.
            if (!signature.verify(si)) {
                System.err.println();
                System.err.println("CrococryptLib: The license file is invalid.");
                System.err.println();
                initialized_value = false;
            } else {
                initialized_value = true;
                // A verified text needs exactly three semicolon-separated fields: the second is
                // unlimited or an expiry in epoch milliseconds, the third is printed text; x;0;y
                // is rejected because the expiry must be positive.
                String[] parts = s.split(";");
                if(parts.length != 3) {
                     System.err.println("CrococryptLib: Internal license error1.");
                    throw new IllegalArgumentException();
                }
                if("unlimited".equalsIgnoreCase(parts[1])) {
                    license_text = "CrococryptLib: Licensed for "+parts[2];
                    license_print = true;
                } else {
                    long l = 0;
                    try {
                        l = Long.parseLong(parts[1]);
                    } catch(Exception e) {
                         System.err.println("CrococryptLib: Internal license error2.");
                        throw new IllegalArgumentException();
                    }
                    
                    // Past or non-positive expiries throw here, so the catch marks initialization
                    // failed even though the signature was valid.
                    if(l > 0 && System.currentTimeMillis() < l) {
                        System.out.println("CrococryptLib: "+parts[2]);
                    } else {
                        System.err.println("CrococryptLib: This license is no longer valid. Please consider to buy a valid license from www.vendor.example.");
                        throw new IllegalArgumentException();
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("CrococryptLib: The license file is invalid.");
            if (CryptoMain.DEBUGMODE)
                e.printStackTrace();
            initialized_value = false;
        }

        // nock reflects only the license outcome, so a later provider failure leaves nock false
        // while INIT still returns false.
        nock = !initialized_value;

        if (initialized_value) {
            initialized_value = false;
            // Throwable is caught so that a missing class also ends as a false result instead of
            // escaping INIT.
            try {
                InitCrypto.INITUNSAFE();
                initialized_value = true;
            } catch (Throwable t) {
                initialized_value = false;
                if(CryptoMain.DEBUGMODE)
                    t.printStackTrace();
                System.err.println();
                System.err
                                .println("ERROR!\nA current version of the required open-source JCE crypto provider 'Bouncy Castle' could not be found in the classpath!");
            }
        }

        return initialized_value;
    }

    public static final void printLicense() {
        if (license_text != null && license_text.length() > 0 && license_print)
            System.out.println(license_text);
    }
    
    /**
     * Fetches the license JSON from LIU with 15-second timeouts, checks that it parses, and writes
     * it to f; returns null on success or a user message on any failure, deleting a written file
     * of 100 bytes or less.
     */
    private static final String downloadOL(final File f) {
        try {
            HttpURLConnection c = (HttpURLConnection) (new URL(LIU).openConnection());
            c.setReadTimeout(15000);
            c.setConnectTimeout(15000);
            if(c.getResponseCode() != 200) {
                return "Server did not respond properly, please restart and try again";
            }
            
            
            StringBuffer answer = new StringBuffer();
            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
            while ((line = reader.readLine()) != null) {
              answer.append(line);
            }
            reader.close();
            String ans = answer.toString();
            
            // the response has to be valid JSON
            try {
                new JSONObject(ans);
            } catch(Exception e) {
                
                if(CryptoMain.DEBUGMODE)
                    e.printStackTrace();
                
                return "Server response failure, please restart and try again";
            }
            
             
            FileUtils.writeFileUTF8(ans, f.getAbsolutePath());
            
            if(f.exists() && f.isFile() && f.length() > 100)
                return null;
            
            try {
                f.delete();
            } catch(Exception e) {
            }
            
            return "Online license could not be written to the filesystem!";
            
        } catch(SocketTimeoutException e) {
            if(CryptoMain.DEBUGMODE)
                e.printStackTrace();
            return "Server timeout, do you have an active Internet connection?";
        } catch(ConnectException e) {
            if(CryptoMain.DEBUGMODE)
                e.printStackTrace();
            return "Server timeout, do you have an active Internet connection?";
        } catch(Exception e) {
            if(CryptoMain.DEBUGMODE)
                e.printStackTrace();
        }
        return "Unkown internal error";
    }
}
