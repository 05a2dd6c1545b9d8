/*
 * Describes a file or directory by path, size, modification time, child entries and MD5 text.
 */
package com.welnomex.command.runtime;

public interface RemoteFile
{
    String getPath();

    long getSize();

    long getLastModified();

    boolean isDirectory();

    RemoteFile[] getFiles();

    String getMD5();
}
