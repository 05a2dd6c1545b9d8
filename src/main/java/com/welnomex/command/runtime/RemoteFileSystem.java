/*
 * Builds a RemoteFileImpl tree from the local file system down to a given depth. Each node records
 * path, length and modification time, and optionally an MD5 hex string for regular files. Both
 * public entry points go through the recursive describe method.
 */
package com.welnomex.command.runtime;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RemoteFileSystem
{
    /**
     * This overload never computes MD5.
     */
    public static RemoteFile getRemoteFile(String path, int depth)
    {
        return describe(new File(path), depth, false);
    }

    /**
     * Only the path of the given file is used. Its other values are re-read from disk.
     */
    public static RemoteFile getRemoteFile(RemoteFile file, int depth, boolean performMD5)
    {
        return describe(new File(file.getPath()), depth, performMD5);
    }

    /**
     * depth counts levels including this node. Depth 1 or less returns the node alone, and depth 2
     * adds its direct children. The recursion passes depth-1 to each child.
     */
    private static RemoteFileImpl describe(File file, int depth, boolean performMD5)
    {
        boolean folder = file.isDirectory();
        // Directories and missing paths always get a null MD5.
        String md5 = performMD5 && file.isFile() ? md5(file) : null;
        RemoteFileImpl result = new RemoteFileImpl(file.getPath(), file.length(),
                                                   file.lastModified(), folder, md5);
        File[] children = folder && depth > 1 ? file.listFiles() : null;
        // File.listFiles returns null on an I/O error, in which case the children stay null even
        // for a folder.
        if (children != null)
        {
            RemoteFile[] files = new RemoteFile[children.length];
            for (int i = 0; i < children.length; i++)
            {
                files[i] = describe(children[i], depth - 1, performMD5);
            }
            result.setFiles(files);
        }
        return result;
    }

    private static String md5(File file)
    {
        try (InputStream in = new FileInputStream(file))
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // Feeds the digest in chunks of up to 8192 bytes until read returns -1 at end of
            // stream.
            for (int n = in.read(buffer); n != -1; n = in.read(buffer))
            {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            byte[] sum = digest.digest();
            for (int i = 0; i < sum.length; i++)
            {
                // Each byte becomes two lowercase hex digits. For byte 0x3a, (0x3a >> 4) & 0xf = 3
                // and 0x3a & 0xf = 0xa, giving "3a". The mask also removes sign extension, so byte
                // -1 yields "ff".
                hex.append(Character.forDigit((sum[i] >> 4) & 0xf, 16))
                   .append(Character.forDigit(sum[i] & 0xf, 16));
            }
            return hex.toString();
        }
        catch (IOException e)
        {
            return null;
        }
        catch (NoSuchAlgorithmException e)
        {
            return null;
        }
    }
}
