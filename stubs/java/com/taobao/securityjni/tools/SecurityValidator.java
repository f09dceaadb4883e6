// Stand-in for the security SDK's (securityjni) integrity checks. A native library passes only when
// its file's SHA-256 is one of the hashes the SDK ships (SoVersion); the credibility check needs the
// vendor's native library and server, which can't be had, so it never passes.
package com.taobao.securityjni.tools;

import android.content.ContextWrapper;

import com.taobao.securityjni.soversion.SoVersion;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityValidator {

    /**
     * True when the app's native library of that name has one of the known SHA-256 hashes.
     */
    public static boolean validateSha256(String name) {
        String path = System.mapLibraryName(name);
        String libraryPath = System.getProperty("java.library.path", "");
        for (String folder : libraryPath.split(File.pathSeparator)) {
            File library = new File(folder, path);
            if (library.isFile() && isKnown(sha256(library))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCredible(ContextWrapper context) {
        return false;
    }

    private static boolean isKnown(String hash) {
        for (String known : SoVersion.hashes) {
            if (known.equals(hash)) {
                return true;
            }
        }
        return false;
    }

    private static String sha256(File file) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
