/*
 * Encrypts byte arrays with AES in CBC mode with PKCS5 padding and returns the ciphertext as
 * Base64 text. One lazily created instance builds the key spec and IV spec once in its constructor
 * from fixed strings. The public encrypt hands them, with the transformation name, to the private
 * encrypt, which creates, initializes and runs a new Cipher on each call.
 */
package com.ixnodor.agent.app.encryption;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES128Encode {

    /**
     * The key string is converted with the ASCII charset and the IV string with the platform
     * default charset. AES accepts only 16, 24 or 32 key bytes and CBC needs a 16-byte IV, so the
     * strings must encode to those lengths.
     */
    private AES128Encode() {

        iv = ivParameter.getBytes();
        sKey = "YOUR_KEY_16BYTES";
        try {
            byte[] key = sKey.getBytes("ASCII");
            skforAES = new SecretKeySpec(key, "AES");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        IV = new IvParameterSpec(iv);
    }

    private final String CIPHERMODEPADDING = "AES/CBC/PKCS5Padding";/*加密算法、模式与填充方式*/
    private static AES128Encode instance;
    private SecretKeySpec skforAES = null;
    private byte[] iv;
    private static String ivParameter = "YOUR_IV_16_BYTES";
    private IvParameterSpec IV;
    String sKey ;

    /**
     * The outer null test skips the lock once the instance exists. The inner test keeps two
     * threads that both saw null from each building an instance.
     */
    public static AES128Encode getInstance() {
        if (instance == null) {
            synchronized (AES128Encode.class) {
                if (instance == null) {
                    instance = new AES128Encode();
                }
            }
        }
        return instance;
    }

    /**
     * 加密
     *
     * @param bytesToEncrypt 需要加密的字节
     * @return Base64 编码后的密文
     */
    public String encrypt(byte[] bytesToEncrypt) {
        // PKCS5 padding always adds 1 to 16 bytes, so 20 input bytes become 32 ciphertext bytes
        // before Base64 encoding.
        return Base64Encoder.encode(encrypt(CIPHERMODEPADDING, skforAES, IV, bytesToEncrypt));
    }

    /**
     * A fresh Cipher per call means calls share no cipher state. The parameters shadow the fields
     * of the same names.
     */
    private byte[] encrypt(String cipherMode, SecretKey skforAES, IvParameterSpec IV, byte[] bytesToEncrypt) {
        Cipher ci = null;
        try {
            ci = Cipher.getInstance(cipherMode);//创建密码器
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e1) {
            e1.printStackTrace();
        }
        try {
            ci.init(Cipher.ENCRYPT_MODE, skforAES,IV);//用密钥初始化Cipher对象
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        try {
            // Init must precede this call; doFinal pads and encrypts the whole array at once, and
            // a failure here is printed and yields null.
            return ci.doFinal(bytesToEncrypt);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

}
