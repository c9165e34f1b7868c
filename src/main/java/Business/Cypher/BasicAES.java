package Business.Cypher;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the sign-in token that goes after "Basic " in the Authorization header. The output is
 * Base64 (no line breaks) of a random 16-byte IV followed by the AES/CBC/PKCS5 cipher text; the
 * server decrypts it with the same key.
 */
public class BasicAES {
    private static final byte[] KEY = "Rallenor#Tag-Key".getBytes(StandardCharsets.UTF_8);
    private static BasicAES instance;

    public static synchronized BasicAES GetInstance() {
        if (instance == null) {
            instance = new BasicAES();
        }
        return instance;
    }

    public String encryptAndEncode(String text) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] token = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, token, 0, iv.length);
            System.arraycopy(encrypted, 0, token, iv.length, encrypted.length);
            return Base64.encodeToString(token, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
