package stopwatch.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * A class to verify the validity of the stopwatch license file.
 * The DSA public key required to verify the signature is read from the
 * <code>publicKey</code> property of the file <code>pubkey.properties</code>
 * in the same package.
 */
public class LicenseUtils
{
    private static Properties properties = new Properties();

    public static Properties getProperties()
    {
        return properties;
    }

    public static boolean isValidLicense(File licFile)
    {
        try
        {
            // Read the base-64 encoded public key
            Properties keyProps = new Properties();
            InputStream kin = LicenseUtils.class.getResourceAsStream("pubkey.properties");
            keyProps.load(kin);
            kin.close();

            if (keyProps.getProperty("publicKey") == null)
                throw new Exception("missing publicKey property");

            // Check that license file exists
            if (!licFile.exists())
                throw new Exception("license file does not exist");

            // Read license file
            FileInputStream lin = new FileInputStream(licFile);
            properties.clear();
            properties.load(lin);
            lin.close();

            if (properties.getProperty("signature") == null)
                throw new Exception("missing signature property");

            // First check non-DSA signed licenses, with possible leading zero hexits
            String licenseData = getLicenseData(properties, ' ');
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(licenseData.getBytes());
            String hexits = new BigInteger(1, md.digest()).toString(16);
            if (hexits.equals(properties.getProperty("signature")))
                return true;
            hexits = "0" + hexits;
            if (hexits.equals(properties.getProperty("signature")))
                return true;

            // Decode base-64 encoded DSA signature
            byte[] signature = Base64.decode(properties.getProperty("signature").getBytes());

            // Build the license data
            licenseData = getLicenseData(properties, '\n');

            // Verify the signature with the 'DER' encoded key in the configuration properties
            Signature dsa = Signature.getInstance("SHA1withDSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(keyProps.getProperty("publicKey").getBytes()));
            KeyFactory keyFactory = KeyFactory.getInstance("DSA");
            PublicKey publicKey = keyFactory.generatePublic(keySpec);
            dsa.initVerify(publicKey);
            dsa.update(licenseData.getBytes());
            if (!dsa.verify(signature))
                return false;

            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Returns a string of key=values sorted in order of key name.
     */
    private static String getLicenseData(Properties props, char lineTerminator)
    {
        List<String> keys = new ArrayList<String>();
        Enumeration<?> propertyNames = props.propertyNames();
        while (propertyNames.hasMoreElements())
        {
            String name = (String)propertyNames.nextElement();
            if (!name.equals("signature"))
                keys.add(name);
        }

        Collections.sort(keys);
        StringBuffer sb = new StringBuffer();
        for (String key : keys)
            sb.append(key + "=" + props.getProperty(key) + lineTerminator);

        return sb.toString();
    }
}
