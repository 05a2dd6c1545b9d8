/*
 * Value object for RemoteFile. Every field except the children is fixed at construction, and the
 * children are attached later through setFiles.
 */
package com.welnomex.command.runtime;

public class RemoteFileImpl implements RemoteFile
{
    private String path_;
    private long size_;
    private long lastModified_;
    private boolean directory_;
    private String md5_;
    /**
     * Null until setFiles is called. RemoteFileSystem leaves it null for plain files and at the
     * depth limit.
     */
    private RemoteFile[] files_;

    /**
     * md5 may be null when no hash was requested or hashing failed.
     */
    public RemoteFileImpl(String path, long size, long lastModified,
                          boolean directory, String md5)
    {
        path_ = path;
        size_ = size;
        lastModified_ = lastModified;
        directory_ = directory;
        md5_ = md5;
    }

    public String getPath()
    {
        return path_;
    }

    public long getSize()
    {
        return size_;
    }

    public long getLastModified()
    {
        return lastModified_;
    }

    public boolean isDirectory()
    {
        return directory_;
    }

    public RemoteFile[] getFiles()
    {
        return files_;
    }

    public void setFiles(RemoteFile[] files)
    {
        files_ = files;
    }

    public String getMD5()
    {
        return md5_;
    }
}
