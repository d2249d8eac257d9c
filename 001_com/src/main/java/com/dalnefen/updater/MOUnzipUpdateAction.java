/*
 * Extracts the ZIP archive named by --file into the directory that contains it. Each entry's
 * target is first checked by canonical path against that directory.
 * extractZipEntryFileFromArchiveTo then passes the target through resolveFilePath, so it must also
 * lie within the cache root. Entries are handled in archive order: directories are created and
 * files are copied. Any failure stops extraction with an exception.
 */
package com.dalnefen.updater;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class MOUnzipUpdateAction extends MOAbstractUpdateAction {
    public MOUnzipUpdateAction(String appName, String command,
                               String[] args)
    {
        super(appName, command, args);
        _init();
    }
    
    public void extractZipEntryFileFromArchiveTo(ZipEntry zipEntry,
                                                 ZipFile archive,
                                                 File target)
        throws IOException, SecurityException, ZipException
    {
        // Also runs property substitution on the path, so a "${...}" in an entry name is expanded.
        target = resolveFilePath(target.toString());
        if (zipEntry.isDirectory()) {
            // mkdirs returns false if the directory already exists, for example after an earlier
            // file entry created it as a parent, and that case raises this IOException.
            boolean didCreate = target.mkdirs();
            if (!didCreate) {
                throw new IOException("Could not create the directory at path: " + target);
            }
        } else {
            InputStream dataStream = archive.getInputStream(zipEntry);
            File parentDir = target.getParentFile();
            if (parentDir != null) {
                // Creates missing parents for file entries whose directory entry is absent or
                // comes later in the archive.
                parentDir.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(target);
            BufferedOutputStream bos = new BufferedOutputStream(fos, 2048);
            byte[] buffer = new byte[65535];
            int numRead;
            do {
                numRead = dataStream.read(buffer);
                if (numRead > 0) {
                    bos.write(buffer, 0, numRead);
                }
            } while (numRead >= 0);
        
            bos.close();
            fos.close();
            dataStream.close();
        }
    }
    
    public void unzipFile(File fileObj)
        throws IOException, ZipException
    {
        if (fileObj.exists()) {
            File unzipDir = fileObj.getParentFile();
            ZipFile zipFile = new ZipFile(fileObj);
            Enumeration fileEnum = zipFile.entries();
            // The canonical form with a trailing separator makes the prefix test match whole path
            // components: base "/c/app/" accepts "/c/app/x" but rejects "/c/app2/x", which a bare
            // "/c/app" prefix would accept.
            String basePath = new File(unzipDir, ".").getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            ZipEntry zipEntry;
            while (fileEnum.hasMoreElements()) {
                zipEntry = (ZipEntry)fileEnum.nextElement();
                File entryTarget = new File(unzipDir, zipEntry.getName());
                // Canonical paths resolve ".." and symbolic links, so an entry named "../x" is
                // rejected here before anything is written.
                if (!entryTarget.getCanonicalPath().startsWith(basePath)) {
                    zipFile.close();
                    throw new IOException("Archive entry lies outside the extraction directory: " + zipEntry.getName());
                }
                extractZipEntryFileFromArchiveTo(zipEntry, zipFile,
                                                 entryTarget);
            }
            zipFile.close();
        } else {
            throw new IOException("Could not open the file: " + fileObj);
        }
    }

    public void performAction() throws Exception
    {
        File fileObj = resolveFilePath(getValueForArgument(FILE_ARG));
        // A null result or a directory is reported as having no ZIP file; a path that does not
        // exist passes this test and then fails in unzipFile.
        if (fileObj != null && !fileObj.isDirectory()) {
            unzipFile(fileObj);
        } else {
            throw new IOException("No ZIP file exists at: " + fileObj);
        }
    }

    private void _init()
    {
    }

    public static final String UNZIPFILE_CMD = "UnzipFile";

    public static final String FILE_ARG = "--file";
}
